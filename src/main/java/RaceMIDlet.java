/*
 * Lifecycle entry: the first start makes a new Display current and starts it, later starts restart
 * it and resume the menu, and pause and destroy stop it.
 */
import javax.microedition.midlet.MIDlet;

// The start: the MIDlet that the host calls.
public class RaceMIDlet extends MIDlet
{
	protected void startApp()
	{
		if (Display.instance == null)
		{
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(new Display());
			Display.instance.start();
		}
		else
		{
			Display.instance.start();
			RaceGame.resumeMenu();
		}
	}

	protected void pauseApp()
	{
		Display.instance.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		Display.instance.stop();
	}
}
