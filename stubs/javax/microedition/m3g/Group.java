// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private Vector children = new Vector();

	public void addChild(Node child)
	{
		children.addElement(child);
	}

	public int getChildCount()
	{
		return children.size();
	}

	public Node getChild(int index)
	{
		return (Node) children.elementAt(index);
	}
}
