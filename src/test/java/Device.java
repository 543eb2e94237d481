import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// A headless MicroEmulator device for the tests, set up as org.microemu.app.Headless does, with a memory record store,
// and the steps with which the tests drive the game as Display does.
class Device
{
	static final Image screen;

	static
	{
		EmulatorContext context = new EmulatorContext()
		{
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return component;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return Device.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		// "--rms memory" keeps record stores in memory. The device has to be set up before any
		// Display or Image is made.
		new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		screen = Image.createImage(240, 320);
	}

	// a new Display over fresh progress: levels 0-2 open, nothing saved
	static Display newDisplay() throws Exception
	{
		// listRecordStores is null when no store exists, so deleting only runs when a store is
		// there.
		if (RecordStore.listRecordStores() != null)
			RecordStore.deleteRecordStore("RaceGame");
		// The game state is static and outlives each test, so every test starts from these values.
		GameData.unlocks = new boolean[3][6];
		GameData.unlocks[0][0] = GameData.unlocks[0][1] = GameData.unlocks[0][2] = true;
		GameData.stageIndex = 0;
		GameData.difficulty = 0;
		for (int i = 0; i < GameData.levelCount; i++)
		{
			RaceGame.bestScores[i] = 0;
			RaceGame.stageStars[i] = 0;
			RaceGame.bestStars[i] = 0;
		}
		set(Display.class, "selected", new Integer(0));
		set(Display.class, "racing", Boolean.FALSE);
		set(Display.class, "retry", Boolean.FALSE);
		// The constructor reads the progress, so the store is cleared and the state reset before
		// it runs.
		return new Display();
	}

	static void press(Display display, int keyCode)
	{
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	// runs the frame loop for ms milliseconds of game time, 25 ms a frame
	static void run(Display display, int ms)
	{
		// ms rounds up to whole 25 ms steps: 30 ms gives 2 steps.
		for (int t = 0; t < ms; t += 25)
		{
			display.tick(25);
			// Tick then paint, like the frame loop but on this thread and without sleeping, so
			// game time is exact.
			display.paint(screen.getGraphics());
		}
	}

	// from the level select: opens the level, picks it and races it, up to the intro box
	static void raceLevel(Display display, int level) throws Exception
	{
		// Level 7 is stage 1, slot 1.
		GameData.stageIndex = (byte) (level / 6);
		GameData.unlocks[level / 6][level % 6] = true;
		set(Display.class, "selected", new Integer(level % 6));
		// Keypad 5 gives code 15, which select treats as FIRE.
		press(display, Canvas.KEY_NUM5);
	}

	// closes the intro box and the hint and starts the race, then waits out the countdown
	static void startRace(Display display)
	{
		for (int i = 0; i < 3; i++)
		{
			press(display, Canvas.KEY_NUM5);
			run(display, 25);
		}
		run(display, 3000);
	}

	// races the level to its results
	static void raceToResults(Display display, int level, int objective, int bonus) throws Exception
	{
		raceLevel(display, level);
		startRace(display);
		finishRace(display, objective, bonus);
	}

	// lets the race end with the given objective value and bonus score, then shows the whole results card
	static void finishRace(Display display, int objective, int bonus) throws Exception
	{
		set("raceClock", new Integer(25));
		set("carScore", new int[] {10, 1});
		set("medalScore", new Integer(objective));
		set("bonusScore", new Integer(bonus));
		// Steps until resultsTime turns non-negative, then 10 s for the card.
		while (intOf("resultsTime") < 0)
			run(display, 25);
		run(display, 10000);
	}

	static Object get(Class type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// null as the target because the fields are static.
		return field.get(null);
	}

	static void set(Class type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Object get(String name) throws Exception
	{
		return get(RaceGame.class, name);
	}

	static void set(String name, Object value) throws Exception
	{
		set(RaceGame.class, name, value);
	}

	static int intOf(String name) throws Exception
	{
		return ((Number) get(name)).intValue();
	}

	static boolean isOn(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}
}
