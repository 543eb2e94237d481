// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D
{
	private VertexArray positions;
	private float positionScale;
	private float[] positionBias;
	private VertexArray colors;

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		this.positions = positions;
		positionScale = scale;
		positionBias = bias;
	}

	public void setColors(VertexArray colors)
	{
		this.colors = colors;
	}

	public VertexArray getColors()
	{
		return colors;
	}

	public int getVertexCount()
	{
		return positions == null ? 0 : positions.getVertexCount();
	}
}
