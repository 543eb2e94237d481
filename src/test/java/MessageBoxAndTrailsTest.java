/*
 * Checks two drawing pieces of the game against their output. The message box is laid out and
 * painted onto a black 240x320 image, through the graphics held in Display's static state. The
 * trail mesh is filled with two segments and flushed, and the test reads back its vertex count and
 * colour bytes. It also checks that clearing keeps the same scene group.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.VertexBuffer;
import org.junit.Test;

// The in-game message box and the snow trails.
public class MessageBoxAndTrailsTest
{
	@Test
	public void aLongMessageWrapsInsideTheCentredBox() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceLevel(display, 0);
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// update() paints through the static graphics, so it is set first and reset to null
		// afterwards, leaving no reference to this image in the shared state.
		Display.setGraphics(g);
		RaceGame.messageBox.update();
		Display.setGraphics(null);
		MenuConfig box = RaceGame.messageBox;
		assertEquals(0, box.getX());
		assertEquals(240, box.getWidth());
		assertTrue(box.getHeight() > 32 + 3 * Display.getFontHeight(45));
		// The box is centred vertically: a height of 100 would give y = (320 - 100) / 2 = 110.
		assertEquals((320 - box.getHeight()) / 2, box.getY());
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		int textPixels = 0;
		// Only the text is pure white on the black fill, and every such pixel must lie 32 px in
		// from each side of the full-width box and within its rows.
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF)
			{
				textPixels++;
				int x = i % 240;
				int y = i / 240;
				assertTrue(x >= 32 && x < 208 && y >= box.getY() && y < box.getY() + box.getHeight());
			}
		assertTrue(textPixels > 0);
	}

	@Test
	public void theTrailMeshHoldsAQuadASegmentUntilTheNextFlush()
	{
		TrailMesh trails = new TrailMesh();
		trails.clearSegments();
		// Each segment becomes four vertices of three colour bytes, so two segments give 8
		// vertices and 24 bytes: 0x181818 fills the first 12 with 0x18, and colour 0 zeroes the
		// rest.
		trails.addSegment(10.0F, 20.0F, 11.0F, 10.0F, 40.0F, 11.0F, 0x181818);
		trails.addSegment(0.0F, 0.0F, 11.0F, 30.0F, 0.0F, 11.0F, 0);
		trails.flush();
		Group scene = trails.scene;
		VertexBuffer vertices = ((Mesh) scene.getChild(0)).getVertexBuffer();
		assertEquals(8, vertices.getVertexCount());
		byte[] colors = new byte[24];
		vertices.getColors().get(0, 8, colors);
		for (int i = 0; i < 24; i++)
			assertEquals(i < 12 ? 0x18 : 0, colors[i]);
		// clearSegments keeps the same Group and leaves the old mesh in it; only the next flush
		// empties it.
		trails.clearSegments();
		assertSame(scene, trails.scene);
		assertEquals(1, trails.scene.getChildCount());
		trails.flush();
		assertEquals(0, trails.scene.getChildCount());
	}
}
