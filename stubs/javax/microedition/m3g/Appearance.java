// Stand-in for the JSR-184 renderer: keeps what it is given, draws no 3D.
package javax.microedition.m3g;

/**
 * Keeps only material and polygon mode, unlike M3G's Appearance, which also has textures and fog.
 */
public class Appearance extends Object3D
{
	private Material material;
	private PolygonMode polygonMode;

	public void setMaterial(Material material)
	{
		this.material = material;
	}

	public Material getMaterial()
	{
		return material;
	}

	public void setPolygonMode(PolygonMode polygonMode)
	{
		this.polygonMode = polygonMode;
	}
}
