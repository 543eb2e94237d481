// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class Background extends Object3D
{
	int color;
	boolean colorClear = true;

	public void setColor(int argb)
	{
		color = argb;
	}

	public void setColorClearEnable(boolean enable)
	{
		colorClear = enable;
	}
}
