import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// The snow trails: the segments added in one tick, drawn as one mesh of thin quads in their plane.
public class Camera2
{
	private static final int MAX_SEGMENTS = 700;
	public Group scene = new Group();
	private float[] segments = new float[MAX_SEGMENTS * 6];
	private int[] colors = new int[MAX_SEGMENTS];
	private int count;

	public void update()
	{
		count = 0;
	}

	public void addSegment(float x1, float y1, float z1, float x2, float y2, float z2, int rgb)
	{
		if (count >= MAX_SEGMENTS)
			return;
		int i = count * 6;
		segments[i] = x1;
		segments[i + 1] = y1;
		segments[i + 2] = z1;
		segments[i + 3] = x2;
		segments[i + 4] = y2;
		segments[i + 5] = z2;
		colors[count++] = rgb;
	}

	public void flush()
	{
		scene = new Group();
		if (count == 0)
			return;
		short[] positions = new short[count * 12];
		byte[] rgb = new byte[count * 12];
		int[] strips = new int[count];
		for (int s = 0; s < count; s++)
		{
			int i = s * 6;
			float dx = segments[i + 3] - segments[i];
			float dy = segments[i + 4] - segments[i + 1];
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// one unit to each side of the line
			float nx = 1.0F;
			float ny = 0.0F;
			if (length > 0.0F)
			{
				nx = -dy / length;
				ny = dx / length;
			}
			for (int v = 0; v < 4; v++)
			{
				int end = (v >> 1) * 3;
				float side = (v & 1) == 0 ? 1.0F : -1.0F;
				int p = (s * 4 + v) * 3;
				positions[p] = (short) (segments[i + end] + side * nx);
				positions[p + 1] = (short) (segments[i + end + 1] + side * ny);
				positions[p + 2] = (short) segments[i + end + 2];
				rgb[p] = (byte) (colors[s] >> 16);
				rgb[p + 1] = (byte) (colors[s] >> 8);
				rgb[p + 2] = (byte) colors[s];
			}
			strips[s] = 4;
		}
		VertexArray positionArray = new VertexArray(count * 4, 3, 2);
		positionArray.set(0, count * 4, positions);
		VertexArray colorArray = new VertexArray(count * 4, 3, 1);
		colorArray.set(0, count * 4, rgb);
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positionArray, 1.0F, null);
		vertices.setColors(colorArray);
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		Appearance appearance = new Appearance();
		appearance.setPolygonMode(polygonMode);
		scene.addChild(new Mesh(vertices, new TriangleStripArray(0, strips), appearance));
	}
}
