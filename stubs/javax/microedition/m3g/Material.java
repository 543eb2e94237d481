// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class Material extends Object3D
{
	public static final int AMBIENT = 1024;
	public static final int DIFFUSE = 2048;
	public static final int EMISSIVE = 4096;
	public static final int SPECULAR = 8192;

	// ambient, diffuse, emissive, specular: one bit each, from AMBIENT up
	private int[] colors = {0x00333333, 0xFFCCCCCC, 0, 0};

	public void setColor(int target, int argb)
	{
		for (int i = 0; i < 4; i++)
		{
			if ((target & (AMBIENT << i)) != 0)
			{
				colors[i] = argb;
			}
		}
	}

	public int getColor(int target)
	{
		for (int i = 0; i < 4; i++)
		{
			if (target == AMBIENT << i)
			{
				return colors[i];
			}
		}
		return 0;
	}
}
