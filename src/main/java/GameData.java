import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;

// The game's tables and its progress state.
public final class GameData
{
	public static final int levelCount = 18;
	// rider collision frames for the 23 angle sectors (RaceGame.angleSector): player and rival, then the other units
	public static final int[] riderHitboxes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
	public static final int[] unitHitboxes = {134, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147,
			148, 149, 150, 151, 152, 153, 154, 155, 156};
	// by entity type: 0 = the rival heads for it, 2 = solid obstacle, 1 = neither
	public static final byte[] markerKinds = {1, 1, 1, 1, 1, 1, 1, 2, 1, 0, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 1, 2,
			1, 1, 2, 2, 1, 2, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1};
	// by entity type: its collision frame
	public static final short[] entityShapes = {175, 168, 168, 168, 168, 168, 168, 169, 174, 170, 171, 175, 172, 173, 169,
			175, 171, 175, 175, 175, 175, 169, 169, 169, 172, 169, 172, 174, 169, 169, 175, 169, 171, 171, 169, 169, 169,
			169, 175, 175, 175, 175, 174, 175, 175, 175};
	// seven segments a digit: top, upper left, upper right, middle, lower left, lower right, bottom
	public static final boolean[] digitSegments = {
			true, true, true, false, true, true, true,
			false, false, true, false, false, true, false,
			true, false, true, true, true, false, true,
			true, false, true, true, false, true, true,
			false, true, true, true, false, true, false,
			true, true, false, true, false, true, true,
			true, true, false, true, true, true, true,
			true, false, true, false, false, true, false,
			true, true, true, true, true, true, true,
			true, true, true, true, false, true, true};
	// milliseconds an effect particle of each kind lives
	public static final int[] lifetimeTable = {0, 800, 1000, 1000, 600, 800, 800, 1200, 2500, 600, 1000, 1000, 1000, 1000,
			700, 600, 1200, 2500};
	// a level: bump damage numerator and denominator, trail length, unit speed numerator and denominator, unit top speed
	public static final int[] levelSettings = {
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500,
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500,
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500,
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500,
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500,
			1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500, 1, 2, 400, 1, 1, 500};
	// a level: the bonus score of ranks 1 to 4
	public static final int[] scoreThresholds = {
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000,
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000,
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000,
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000,
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000,
			3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000, 3000, 6000, 10000, 15000};
	// text ids: caption of a scoring sound, of a pick-up, of a reward, of a stage
	public static final int[] scoreCaptions = {75, 75, 75, 75, 75, 75, 75, 76, 76, 77, 78, 79, 80, 81, 82, 83, 84, 84, 76,
			76, 76};
	public static final int[] pickupEvents = {75, 130, 131, 132, 133, 134, 135};
	public static final int[] rewardTexts = {136, 136, 137, 138, 139, 140, 141};
	public static final int[] stageTexts = {47, 48, 49};
	// frame of the running power-up
	public static final int[] powerUpIcons = {176, 177, 178, 179, 180, 181, 182};
	// total stars that unlock a reward
	public static final int[] rewardStarTotals = {15, 30, 45, 60, 75, 90};
	/**
	 * The sizes add up to levelCount (18). Display treats level = stage × 6 + slot in places, and
	 * LEVEL_MODES holds 18 entries.
	 */
	public static final int[] stageSizes = {6, 6, 6};
	// a level: light colours at the start and after a minute
	public static final int[] ambientStartColors = {0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0,
			0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0,
			0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0};
	public static final int[] ambientEndColors = {0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0,
			0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0, 0xA0A0A0,
			0x806050, 0x806050, 0x806050, 0x806050, 0x806050, 0x806050};
	public static final int[] directionalStartColors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
			0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
			0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
	public static final int[] directionalEndColors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
			0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
			0xFF9060, 0xFF9060, 0xFF9060, 0xFF9060, 0xFF9060, 0xFF9060};
	public static float ambientIntensity = 1.0F;
	public static float directionalIntensity = 1.0F;
	public static float pointLightIntensity = 0.0F;
	public static float blinkRate = 0.0F;

	// progress: the playable levels of each stage, the current stage, the difficulty
	public static boolean[][] unlocks = new boolean[3][6];
	/**
	 * Saved as a single byte.
	 */
	public static byte stageIndex;
	public static byte difficulty;
	public static boolean bossDefeated;
	// options and per-race state
	public static boolean hintsEnabled = true;
	public static int helpHintState;
	public static boolean slowMotionEnabled = true;
	public static int sceneryType;

	static
	{
		// The first three levels of stage 0 start open, and readProgress replaces these with saved
		// values.
		unlocks[0][0] = true;
		unlocks[0][1] = true;
		unlocks[0][2] = true;
	}

	public static void resetRaceState()
	{
		helpHintState = 0;
	}

	public static void advanceStage()
	{
		// Stops at 2, the last stage.
		if (stageIndex < 2)
			stageIndex++;
	}

	public static void drawPanel(int x, int y, int w, int h, Graphics g)
	{
		g.setColor(0x203048);
		g.fillRect(x, y, w, h);
	}

	public static void setMeshColor(Mesh mesh, int rgb)
	{
		for (int i = 0; i < mesh.getSubmeshCount(); i++)
			mesh.getAppearance(i).getMaterial().setColor(Material.DIFFUSE, 0xFF000000 | rgb);
	}
}
