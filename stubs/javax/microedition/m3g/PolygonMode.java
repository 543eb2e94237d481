// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class PolygonMode extends Object3D
{
	public static final int CULL_BACK = 160;
	public static final int CULL_FRONT = 161;
	public static final int CULL_NONE = 162;

	private int culling = CULL_BACK;

	public void setCulling(int mode)
	{
		culling = mode;
	}
}
