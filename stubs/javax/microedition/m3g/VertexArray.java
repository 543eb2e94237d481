// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
	private int numVertices;
	private int numComponents;
	private byte[] bytes;
	private short[] shorts;

	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		this.numVertices = numVertices;
		this.numComponents = numComponents;
		// Any size but 1 gets shorts here, while JSR-184 throws IllegalArgumentException unless
		// componentSize is 1 or 2.
		if (componentSize == 1)
		{
			bytes = new byte[numVertices * numComponents];
		}
		else
		{
			shorts = new short[numVertices * numComponents];
		}
	}

	public void set(int firstVertex, int numVertices, short[] values)
	{
		System.arraycopy(values, 0, shorts, firstVertex * numComponents, numVertices * numComponents);
	}

	public void set(int firstVertex, int numVertices, byte[] values)
	{
		System.arraycopy(values, 0, bytes, firstVertex * numComponents, numVertices * numComponents);
	}

	public void get(int firstVertex, int numVertices, byte[] values)
	{
		System.arraycopy(bytes, firstVertex * numComponents, values, 0, numVertices * numComponents);
	}

	public int getVertexCount()
	{
		return numVertices;
	}
}
