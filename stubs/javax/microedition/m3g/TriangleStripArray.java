// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer
{
	private int firstIndex;
	private int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths)
	{
		this.firstIndex = firstIndex;
		this.stripLengths = new int[stripLengths.length];
		System.arraycopy(stripLengths, 0, this.stripLengths, 0, stripLengths.length);
	}
}
