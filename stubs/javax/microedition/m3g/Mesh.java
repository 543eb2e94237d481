// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class Mesh extends Node
{
	private VertexBuffer vertices;
	private IndexBuffer submesh;
	private Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance)
	{
		this.vertices = vertices;
		this.submesh = submesh;
		this.appearance = appearance;
	}

	public VertexBuffer getVertexBuffer()
	{
		return vertices;
	}

	public int getSubmeshCount()
	{
		return 1;
	}

	public Appearance getAppearance(int index)
	{
		return appearance;
	}
}
