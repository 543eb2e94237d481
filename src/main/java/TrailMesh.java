/*
 * Collects trail segments into fixed arrays and turns them into one M3G mesh. addSegment widens
 * each segment into a four-vertex quad in the x-y plane, flush builds a new Group holding one mesh
 * with a strip per quad, and clearSegments starts the next batch. scene must be read after flush,
 * since flush replaces it.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// The snow trails: the segments added in one tick, drawn as one mesh of thin quads in their plane.
public class TrailMesh
{
	private static final int MAX_SEGMENTS = 700;
	public Group scene = new Group();
	/**
	 * Four vertices of three components per segment; stored as shorts, so coordinates lose their
	 * fraction.
	 */
	private short[] positions = new short[MAX_SEGMENTS * 12];
	private byte[] colors = new byte[MAX_SEGMENTS * 12];
	private int count;

	public void clearSegments()
	{
		count = 0;
	}

	// a quad one unit to each side of the segment
	public void addSegment(float x1, float y1, float z1, float x2, float y2, float z2, int rgb)
	{
		// Segments past the 700th are dropped.
		if (count >= MAX_SEGMENTS)
			return;
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		float nx = 1.0F;
		float ny = 0.0F;
		if (length > 0.0F)
		{
			// Unit normal (-dy, dx) / length; a zero-length segment uses (1, 0). From (0, 0) to
			// (0, 10) the normal is (-1, 0), so the quad spans x from -1 to 1.
			nx = -dy / length;
			ny = dx / length;
		}
		for (int v = 0; v < 4; v++)
		{
			// Even vertices get +normal and odd ones -normal, the first pair at the start, so each
			// quad's four vertices form a two-triangle strip.
			float side = (v & 1) == 0 ? 1.0F : -1.0F;
			int p = (count * 4 + v) * 3;
			positions[p] = (short) ((v < 2 ? x1 : x2) + side * nx);
			positions[p + 1] = (short) ((v < 2 ? y1 : y2) + side * ny);
			positions[p + 2] = (short) (v < 2 ? z1 : z2);
			colors[p] = (byte) (rgb >> 16);
			colors[p + 1] = (byte) (rgb >> 8);
			colors[p + 2] = (byte) rgb;
		}
		count++;
	}

	public void flush()
	{
		scene = new Group();
		if (count == 0)
			return;
		VertexArray positionArray = new VertexArray(count * 4, 3, 2);
		positionArray.set(0, count * 4, positions);
		VertexArray colorArray = new VertexArray(count * 4, 3, 1);
		colorArray.set(0, count * 4, colors);
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positionArray, 1.0F, null);
		vertices.setColors(colorArray);
		int[] strips = new int[count];
		for (int i = 0; i < count; i++)
			strips[i] = 4;
		PolygonMode polygonMode = new PolygonMode();
		// No culling, so the quads show from either side.
		polygonMode.setCulling(PolygonMode.CULL_NONE);
		Appearance appearance = new Appearance();
		appearance.setPolygonMode(polygonMode);
		scene.addChild(new Mesh(vertices, new TriangleStripArray(0, strips), appearance));
	}
}
