/*
 * Runs the game on an MIDP canvas. The constructor builds the shared RaceGame rendering objects,
 * parses the text and frame tables from bundled resources and reads saved progress, so it must run
 * before any static helper that uses instance or those tables. start() launches a thread whose
 * loop calls tick() and then repaints about every 25 ms. tick passes the elapsed time to
 * RaceGame.update while racing; paint either hands over to RaceGame.renderFrame or draws the level
 * select. Key events become small game codes kept in keys and go to RaceGame.handleKeyAction while
 * racing, or to select() otherwise.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.rms.RecordStore;

// The game's canvas and engine: sprite frames, texts, fonts, keys, resources, the frame loop, the level select
// and the saved progress. The art is missing: a sprite frame is drawn as its rectangle in one flat colour.
public class Display extends Canvas implements Runnable
{
	/**
	 * Set by the constructor; loadResource needs it to reach getResourceAsStream, so resources
	 * can't load before a Display exists.
	 */
	public static Display instance;
	/**
	 * Milliseconds of the last tick, stored by tick and handed to RaceGame.renderFrame in paint so
	 * drawing uses the same step as the logic.
	 */
	public static int frameDelta;
	public boolean repaintPending;

	/**
	 * Indexed by loadResource's id: 0 levels, 1 texts, 2 frames.
	 */
	private static final String[] RESOURCES = {"/levels.bin", "/text.txt", "/frames.txt"};
	// the game mode of each level
	private static final byte[] LEVEL_MODES = {0, 4, 1, 0, 4, 3, 1, 2, 3, 0, 4, 1, 2, 4, 3, 0, 1, 2};
	// the direction code that keypad digits 2, 4, 6 and 8 also give
	private static final int[] DIGIT_DIRECTIONS = {0, 0, 1, 0, 3, 0, 4, 0, 2, 0};
	private static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * Indexed by the game codes from codesOf; the highest is 21 for the # key, hence 22 slots.
	 */
	private static boolean[] keys = new boolean[22];
	/**
	 * Four bytes a frame, in order width, height, anchorX, anchorY, with frame n at n * 4; room
	 * for 287 frames, each value read back unsigned as 0 to 255.
	 */
	private static byte[] frames = new byte[287 * 4];
	private static Hashtable texts = new Hashtable();
	private static Graphics paintGraphics;
	/**
	 * When set, getGraphics returns this instead of paint's Graphics; setting null falls back to
	 * paintGraphics.
	 */
	private static Graphics target;
	private static Font font = SMALL_FONT;
	/**
	 * racing chooses between the race and the level select in tick, paint and key handling; retry
	 * is set by showScreen(36) and consumed by the next tick; selected is a row within the current
	 * stage.
	 */
	private static boolean racing;
	private static boolean retry;
	private static int selected;
	/**
	 * The run loop keeps going only while this field is the thread running it.
	 */
	private Thread thread;
	private long lastTickTime;

	public Display()
	{
		instance = this;
		setFullScreenMode(true);
		byte[] sine = new byte[256];
		// 256 steps a full turn with amplitude 63, rounded: i = 64 gives sin(π/2) = 1, so 63; i =
		// 192 gives -63.
		for (int i = 0; i < 256; i++)
			sine[i] = (byte) Math.floor(63 * Math.sin(Math.PI * i / 128) + 0.5);
		RaceGame.sineTable = sine;
		RaceGame.backBuffer = Image.createImage(RaceGame.screenWidth, RaceGame.screenHeight);
		RaceGame.backGraphics = RaceGame.backBuffer.getGraphics();
		RaceGame.framePixels = new int[RaceGame.screenWidth * RaceGame.screenHeight];
		RaceGame.prevFramePixels = new int[RaceGame.screenWidth * RaceGame.screenHeight];
		RaceGame.updateProjection();
		RaceGame.camera = new Camera();
		RaceGame.camera.setPerspective(RaceGame.cameraFov, (float) RaceGame.screenWidth / RaceGame.screenHeight, 1.0F, 2000.0F);
		RaceGame.background = new Background();
		RaceGame.background.setColor(0xFFE8F0F8);
		RaceGame.ambientLight = newLight(Light.AMBIENT, GameData.ambientIntensity);
		RaceGame.fillLight = newLight(Light.OMNI, GameData.pointLightIntensity);
		RaceGame.directionalLight = newLight(Light.DIRECTIONAL, GameData.directionalIntensity);
		RaceGame.models = new Group[41];
		for (int i = 0; i < RaceGame.models.length; i++)
			RaceGame.models[i] = new Group();
		RaceGame.sceneryGroups = new Group[4];
		for (int i = 0; i < RaceGame.sceneryGroups.length; i++)
			RaceGame.sceneryGroups[i] = new Group();
		RaceGame.carMeshes = new Mesh[] {newMesh(), newMesh()};
		RaceGame.zoneMesh = newMesh();
		RaceGame.shadowMesh = newMesh();
		RaceGame.itemShadowMesh = newMesh();
		// Texts and frames are parsed after the RaceGame objects exist; readProgress comes last so
		// saved values overwrite the defaults.
		readTexts(new String((byte[]) loadResource(1)));
		readFrames(new String((byte[]) loadResource(2)));
		readProgress();
	}

	private static Light newLight(int mode, float intensity)
	{
		Light light = new Light();
		light.setMode(mode);
		light.setIntensity(intensity);
		return light;
	}

	// a blank placeholder model, with a Material to colour
	private static Mesh newMesh()
	{
		Appearance appearance = new Appearance();
		appearance.setMaterial(new Material());
		// One triangle strip of three indices from 0 over an empty VertexBuffer.
		return new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] {3}), appearance);
	}

	// text.txt: one "id<TAB>text" a line
	private static void readTexts(String file)
	{
		int start = 0;
		// A line with no tab, or a tab in its first column, is skipped; a later line with the same
		// id overwrites the earlier text; an id that isn't an integer throws NumberFormatException
		// out of the constructor.
		while (start < file.length())
		{
			int end = file.indexOf('\n', start);
			if (end < 0)
				end = file.length();
			// The tab is searched from the line start and may lie on a later line, so tab < end
			// rejects it; trim() also strips a trailing '\r'.
			int tab = file.indexOf('\t', start);
			if (tab > start && tab < end)
				texts.put(new Integer(Integer.parseInt(file.substring(start, tab))), file.substring(tab + 1, end).trim());
			start = end + 1;
		}
	}

	// frames.txt: one "id width height anchorX anchorY" a line, '#' starts a comment line
	private static void readFrames(String file)
	{
		int[] values = new int[5];
		int count = 0;
		int value = -1;
		boolean comment = false;
		// Runs one step past the end with a made-up '\n' so a last line without a newline is still
		// stored.
		for (int i = 0; i <= file.length(); i++)
		{
			char c = i < file.length() ? file.charAt(i) : '\n';
			// '#' stops digit collection for the rest of the line, but numbers before it still
			// count: "5 30 20 15 10 # x" stores frame 5.
			if (c == '#')
				comment = true;
			if (c >= '0' && c <= '9' && !comment)
			{
				// value -1 means no number in progress; "12" goes 1, then 12.
				value = (value < 0 ? 0 : value * 10) + c - '0';
				continue;
			}
			// Any non-digit ends a number; numbers past the fifth on a line are ignored.
			if (value >= 0 && count < 5)
				values[count++] = value;
			value = -1;
			if (c == '\n')
			{
				// Only a line with exactly five numbers is stored: "7 30 20 15 10" sets
				// frames[28..31] to 30, 20, 15, 10.
				if (count == 5)
					for (int k = 0; k < 4; k++)
						frames[values[0] * 4 + k] = (byte) values[k + 1];
				count = 0;
				comment = false;
			}
		}
	}

	public static boolean isKeyDown(int key)
	{
		return keys[key];
	}

	public static int getPackedByte(int frame, int prop)
	{
		// prop 0 width, 1 height, 2 anchorX, 3 anchorY; & 0xFF turns a stored 200 back into 200
		// instead of -56.
		return frames[frame * 4 + prop] & 0xFF;
	}

	public static void drawTile(int x, int y, int frame)
	{
		Graphics g = getGraphics();
		g.setColor(0x6080A0);
		// The anchor lands on (x, y): a 30×20 frame with anchor (15, 10) drawn at (100, 50) fills
		// from (85, 40) to (115, 60).
		g.fillRect(x - getPackedByte(frame, 2), y - getPackedByte(frame, 3), getPackedByte(frame, 0), getPackedByte(frame, 1));
	}

	private static Font fontOf(int id)
	{
		return id == 46 ? LARGE_FONT : SMALL_FONT;
	}

	/**
	 * style is ignored; only id 46 picks the large font, and any other id the small one.
	 */
	public static void setFont(int id, int style)
	{
		font = fontOf(id);
	}

	public static int getFontHeight(int id)
	{
		return fontOf(id).getHeight();
	}

	/**
	 * Measures with the id's font, not with the font last set by setFont.
	 */
	public static int stringWidth(int id, String s, int start, int length)
	{
		return fontOf(id).substringWidth(s, start, length);
	}

	public static void drawSubstring(String s, int start, int length, int x, int y, int anchor)
	{
		// MIDP text anchors reject VCENTER, so all anchoring is worked out here and the text drawn
		// at TOP | LEFT; e.g. HCENTER for a 40-pixel string at x = 120 starts it at 100.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= font.substringWidth(s, start, length) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= font.substringWidth(s, start, length);
		if ((anchor & Graphics.VCENTER) != 0)
			y -= font.getHeight() >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= font.getHeight();
		else if ((anchor & Graphics.BASELINE) != 0)
			y -= font.getBaselinePosition();
		Graphics g = getGraphics();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawSubstring(s, start, length, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static String getString(int id)
	{
		// Returns null for an id that text.txt did not define.
		return (String) texts.get(new Integer(id));
	}

	// the text with {0}, {1} … replaced by the arguments
	public static String formatMessage(int id, String[] args)
	{
		String text = getString(id);
		for (int i = 0; i < args.length; i++)
		{
			// Only the first occurrence of each placeholder is replaced, and at + 3 skips a
			// one-digit placeholder: "Lap {0} of {1}" with {"2", "3"} gives "Lap 2 of 3".
			int at = text.indexOf("{" + i + "}");
			if (at >= 0)
				text = text.substring(0, at) + args[i] + text.substring(at + 3);
		}
		return text;
	}

	public static void setGraphics(Graphics g)
	{
		target = g;
	}

	public static Graphics getGraphics()
	{
		return target != null ? target : paintGraphics;
	}

	public static Object loadResource(int id)
	{
		try
		{
			// Reads the whole resource in 1 KB chunks and returns a byte[]; any exception,
			// including the null stream of a resource that can't be found, is printed and gives
			// null.
			InputStream in = instance.getClass().getResourceAsStream(RESOURCES[id]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// Leaves the race: 36 races the level again, the others go to the level select.
	public static void showScreen(int screen)
	{
		// retry only takes effect on the next tick; any screen other than 36 leaves both flags
		// false, so the level select shows.
		racing = false;
		retry = screen == 36;
	}

	private static int firstLevel()
	{
		int level = 0;
		// Sums the sizes of the earlier stages: stage 2 gives 6 + 6 = 12, so its levels are 12 to
		// 17.
		for (int i = 0; i < GameData.stageIndex; i++)
			level += GameData.stageSizes[i];
		return level;
	}

	private static void race(int level)
	{
		// levelIndex and gameMode are set before loadLevel and startStage, and racing only
		// afterwards, so tick and paint reach RaceGame once the level is set up; level 7 gets mode
		// LEVEL_MODES[7] = 2.
		RaceGame.levelIndex = level;
		RaceGame.gameMode = LEVEL_MODES[level];
		GameData.sceneryType = GameData.stageIndex;
		RaceGame.loadLevel();
		RaceGame.startStage();
		racing = true;
	}

	// Saves the progress to the record store "RaceGame".
	public void saveProgress()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout: per level an int and two bytes (18 × 6 = 108 bytes), then the 18 unlock
			// flags row by row, then stage and difficulty: 128 bytes that readProgress reads in
			// the same order.
			for (int i = 0; i < GameData.levelCount; i++)
			{
				out.writeInt(RaceGame.bestScores[i]);
				out.writeByte(RaceGame.stageStars[i]);
				out.writeByte(RaceGame.bestStars[i]);
			}
			for (int s = 0; s < GameData.unlocks.length; s++)
				for (int i = 0; i < GameData.unlocks[s].length; i++)
					out.writeBoolean(GameData.unlocks[s][i]);
			out.writeByte(GameData.stageIndex);
			out.writeByte(GameData.difficulty);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("RaceGame", true);
			// The first save adds the record, which is record 1 in a new store; later saves
			// overwrite record 1. On any exception the trace is printed and the progress isn't
			// written.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void readProgress()
	{
		try
		{
			// Opened with create so a first run finds an empty store and keeps the defaults; if
			// reading fails part-way, the fields read so far keep their new values.
			RecordStore store = RecordStore.openRecordStore("RaceGame", true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < GameData.levelCount; i++)
				{
					RaceGame.bestScores[i] = in.readInt();
					RaceGame.stageStars[i] = in.readByte();
					RaceGame.bestStars[i] = in.readByte();
				}
				for (int s = 0; s < GameData.unlocks.length; s++)
					for (int i = 0; i < GameData.unlocks[s].length; i++)
						GameData.unlocks[s][i] = in.readBoolean();
				GameData.stageIndex = in.readByte();
				GameData.difficulty = in.readByte();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void start()
	{
		// Reset so the first tick's delta counts from now and not from an earlier run.
		lastTickTime = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}

	public void stop()
	{
		// The loop sees this at its next check and ends after the current frame.
		thread = null;
	}

	public void run()
	{
		// The identity test also ends an older loop once start() has launched a new thread.
		while (thread == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			tick((int) (now - lastTickTime));
			lastTickTime = now;
			repaint();
			// Blocks until paint has run, so tick and paint never overlap.
			serviceRepaints();
			try
			{
				// Aims at 25 ms a frame: 10 ms of work sleeps 15 ms; 30 ms of work still sleeps 1
				// ms.
				Thread.sleep(Math.max(1, 25 - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	// one step of the game: a retry that the last race asked for, then the race's logic
	void tick(int delta)
	{
		frameDelta = delta;
		// Checked before racing: showScreen(36) cleared racing, and race() sets it again so the
		// restarted level updates in this same tick.
		if (retry)
		{
			retry = false;
			race(RaceGame.levelIndex);
		}
		if (racing)
			RaceGame.update(delta);
	}

	protected void paint(Graphics g)
	{
		// Kept so the static drawing helpers find this frame's Graphics.
		paintGraphics = g;
		if (racing)
		{
			RaceGame.renderFrame(frameDelta);
			return;
		}
		// the level select: the levels of the current stage with their medal and stars
		g.setClip(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
		g.setColor(0x102030);
		g.fillRect(0, 0, RaceGame.screenWidth, RaceGame.screenHeight);
		// The title uses the large font (46) and the rows the small one (45).
		setFont(46, 3);
		String title = getString(GameData.stageTexts[GameData.stageIndex]);
		drawSubstring(title, 0, title.length(), RaceGame.screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
		setFont(45, 3);
		int first = firstLevel();
		for (int i = 0; i < GameData.stageSizes[GameData.stageIndex]; i++)
		{
			int level = first + i;
			// Rows sit 40 pixels apart from y = 50: row 2 is at 130.
			int y = 50 + i * 40;
			String name = String.valueOf(level + 1);
			if (i == selected)
				drawTile(20, y + 10, 110);
			// A locked level shows nothing beyond that marker.
			if (GameData.unlocks[GameData.stageIndex][i])
			{
				drawSubstring(name, 0, name.length(), 30, y + 10, Graphics.VCENTER | Graphics.LEFT);
				// bestStars picks the medal frame; 0 means no medal.
				if (RaceGame.bestStars[level] > 0)
					drawTile(60, y, RaceGame.medalFrames[RaceGame.bestStars[level]]);
				for (int k = 0; k < 5; k++)
					drawTile(90 + k * 19, y, k < RaceGame.stageStars[level] ? 199 : 200);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		// One key can give two codes: KEY_NUM8 gives {18, 2}, so both are marked down and
		// select(2) moves down.
		int[] codes = codesOf(keyCode);
		for (int i = 0; i < codes.length; i++)
		{
			keys[codes[i]] = true;
			if (racing)
				RaceGame.handleKeyAction(codes[i]);
			else
				select(codes[i]);
		}
	}

	/**
	 * Clears the same codes, so a digit and its direction are released together.
	 */
	protected void keyReleased(int keyCode)
	{
		int[] codes = codesOf(keyCode);
		for (int i = 0; i < codes.length; i++)
			keys[codes[i]] = false;
	}

	// keypad digit n gives 10+n (2, 4, 6, 8 also their direction), * 20, # 21, else UP 1, DOWN 2, LEFT 3, RIGHT 4, FIRE 7
	private int[] codesOf(int keyCode)
	{
		// Digits, * and # are matched before getGameAction; digit 4 gives {14,
		// DIGIT_DIRECTIONS[4]} = {14, 3}.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			int digit = keyCode - KEY_NUM0;
			return DIGIT_DIRECTIONS[digit] == 0 ? new int[] {10 + digit} : new int[] {10 + digit, DIGIT_DIRECTIONS[digit]};
		}
		if (keyCode == KEY_STAR)
			return new int[] {20};
		if (keyCode == KEY_POUND)
			return new int[] {21};
		switch (getGameAction(keyCode))
		{
			case UP:
				return new int[] {1};
			case DOWN:
				return new int[] {2};
			case LEFT:
				return new int[] {3};
			case RIGHT:
				return new int[] {4};
			case FIRE:
				return new int[] {7};
			default:
				// A key with no mapping gives no codes and changes nothing.
				return new int[0];
		}
	}

	// the level select's keys: UP/DOWN move, LEFT/RIGHT change stage among the unlocked ones, FIRE races
	private static void select(int code)
	{
		int size = GameData.stageSizes[GameData.stageIndex];
		// Wraps around: UP at row 0 gives (0 + 6 - 1) % 6 = 5.
		if (code == 1)
			selected = (selected + size - 1) % size;
		else if (code == 2)
			selected = (selected + 1) % size;
		else if (code == 3 && GameData.stageIndex > 0)
			GameData.stageIndex--;
		else if (code == 4 && GameData.stageIndex < 2 && GameData.unlocks[GameData.stageIndex + 1][0])
			GameData.stageIndex++;
		else if ((code == 7 || code == 15) && GameData.unlocks[GameData.stageIndex][selected])
			race(firstLevel() + selected);
	}
}
