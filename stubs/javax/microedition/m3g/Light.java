// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class Light extends Node
{
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;
	public static final int OMNI = 130;

	private int color = 0xFFFFFF;
	private int mode = DIRECTIONAL;
	private float intensity = 1.0F;

	public void setColor(int rgb)
	{
		color = rgb;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
	}
}
