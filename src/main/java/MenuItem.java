// One entry of a MenuConfig box: its text and its styles (9 font, 0 colour style).
public class MenuItem
{
	String label;
	int[] styles = new int[10];

	public MenuItem(String label, int id, MenuConfig parent, int extra)
	{
		this.label = label;
		styles[9] = parent.options[12];
		styles[0] = parent.options[0];
	}

	public void setStyle(int key, int value)
	{
		styles[key] = value;
	}

	public void setLabel(String label, int extra)
	{
		this.label = label;
	}
}
