import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// The in-game message box: options 10 width, 3 side padding, 4 top and bottom padding, 2 x, 12 title font,
// 0 colour style; update() lays it out across the screen, vertically centred, and paints it with its items.
public class MenuConfig
{
	int[] options = new int[13];
	private Vector items = new Vector();
	private int y;
	private int height;

	public void setOption(int key, int value)
	{
		options[key] = value;
	}

	public void addItem(MenuItem item)
	{
		items.addElement(item);
	}

	public void update()
	{
		// The text fits inside the side padding on both sides: width 200 with padding 10 leaves
		// 180.
		int textWidth = options[10] - 2 * options[3];
		int textHeight = 0;
		for (int i = 0; i < items.size(); i++)
		{
			MenuItem item = (MenuItem) items.elementAt(i);
			// The first pass only measures (g is null), so the height is known before the panel is
			// drawn under the text.
			textHeight += wrap(item, textWidth, null, 0) * Display.getFontHeight(item.styles[9]);
		}
		height = textHeight + options[4];
		// >> binds looser than -, so the free space is halved: screen 320 and height 100 give
		// offset + 110.
		y = RaceGame.screenOffsetY + (RaceGame.screenHeight - height >> 1);
		Graphics g = Display.getGraphics();
		GameData.drawPanel(options[2], y, options[10], height, g);
		// Half the vertical padding goes above the text and half below.
		int top = y + (options[4] >> 1);
		for (int i = 0; i < items.size(); i++)
		{
			MenuItem item = (MenuItem) items.elementAt(i);
			Display.setFont(item.styles[9], item.styles[0]);
			top += wrap(item, textWidth, g, top) * Display.getFontHeight(item.styles[9]);
		}
	}

	// Breaks the item's text into lines at spaces to fit width; draws them from top when g is set. Returns the lines.
	private int wrap(MenuItem item, int width, Graphics g, int top)
	{
		String text = item.label;
		int font = item.styles[9];
		int lines = 0;
		int start = 0;
		while (start < text.length())
		{
			int end = start;
			while (end < text.length())
			{
				int space = text.indexOf(' ', end + 1);
				if (space < 0)
					space = text.length();
				// end > start keeps the first word even when it alone is too wide, so every line
				// takes at least one word and the loop advances.
				if (end > start && Display.stringWidth(font, text, start, space - start) > width)
					break;
				end = space;
			}
			if (g != null)
				Display.drawSubstring(text, start, end - start, options[2] + (options[10] >> 1),
						top + lines * Display.getFontHeight(font), Graphics.TOP | Graphics.HCENTER);
			lines++;
			// +1 steps over the space at the break.
			start = end + 1;
		}
		return lines;
	}

	public int getX()
	{
		return options[2];
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return options[10];
	}

	public int getHeight()
	{
		return height;
	}
}
