// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
	private static Graphics3D instance;

	private Object target;
	private int lightCount;

	private Graphics3D()
	{
	}

	public static Graphics3D getInstance()
	{
		if (instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target)
	{
		this.target = target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void clear(Background background)
	{
		// With no bound target this stub returns silently, where JSR-184 throws
		// IllegalStateException.
		if (target == null || background != null && !background.colorClear)
		{
			return;
		}
		Graphics g = (Graphics) target;
		g.setColor(background == null ? 0x000000 : background.color & 0xFFFFFF);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	public void setCamera(Camera camera, Transform transform)
	{
	}

	public void resetLights()
	{
		lightCount = 0;
	}

	public int addLight(Light light, Transform transform)
	{
		return lightCount++;
	}

	public void render(Node node, Transform transform)
	{
	}
}
