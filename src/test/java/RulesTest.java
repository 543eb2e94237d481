/*
 * Drives the game through the Device helpers and reflection to check its rules. It covers key
 * mapping, level loading against the raw levels.bin records, message formatting, stars and unlocks
 * after a race, and the clock direction in each mode. It also checks zone scoring, the position of
 * the medal hint, seven-segment digits and collisions of turned hitboxes. Each test starts from
 * Device.newDisplay(), but RaceGame and GameData keep static state. So a test that changes a flag,
 * such as slowMotionEnabled, sets it back at its end.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// The game's rules: keys, the level file, messages, medals, stars and unlocks, the clock, the zone, the digits and collisions.
public class RulesTest
{
	@Test
	public void keysMapToTheGameCodes() throws Exception
	{
		Display display = Device.newDisplay();
		display.keyPressed(Canvas.KEY_NUM2);
		// A single key can set two game codes: KEY_NUM2 raises both 12 and 1, and releasing it
		// clears both.
		assertTrue(Display.isKeyDown(12) && Display.isKeyDown(1));
		display.keyReleased(Canvas.KEY_NUM2);
		assertFalse(Display.isKeyDown(12) || Display.isKeyDown(1));
		display.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Display.isKeyDown(15));
		assertFalse(Display.isKeyDown(7));
		display.keyReleased(Canvas.KEY_NUM5);
		// The fire code is looked up through getKeyCode(Canvas.FIRE), because pressing KEY_NUM5
		// raises 15 but not 7.
		display.keyPressed(display.getKeyCode(Canvas.FIRE));
		assertTrue(Display.isKeyDown(7));
		display.keyReleased(display.getKeyCode(Canvas.FIRE));
		display.keyPressed(Canvas.KEY_STAR);
		display.keyPressed(Canvas.KEY_POUND);
		assertTrue(Display.isKeyDown(20) && Display.isKeyDown(21));
	}

	@Test
	public void theLevelFileGivesEachLevelItsCourse() throws Exception
	{
		Device.newDisplay();
		// The file is read in level order. Each level has a header of a skipped short, the row
		// count, the object count and a skipped byte. Then come that many records of signed
		// column, unsigned row and type.
		InputStream file = Display.class.getResourceAsStream("/levels.bin");
		DataInputStream in = new DataInputStream(file);
		for (int level = 0; level < GameData.levelCount; level++)
		{
			in.readUnsignedShort();
			int rows = in.readUnsignedShort();
			int count = in.readUnsignedShort();
			in.readByte();
			RaceGame.levelIndex = level;
			RaceGame.loadLevel();
			int[] courseTypes = (int[]) Device.get("courseTypes");
			int[] courseX = (int[]) Device.get("courseX");
			int[] courseY = (int[]) Device.get("courseY");
			// courseLength is rows * 30 in 8-bit fixed point (the shift binds after the product):
			// 10 rows give 300 << 8 = 76800.
			assertEquals(rows * 30 << 8, Device.intOf("courseLength"));
			assertEquals(count, courseTypes.length);
			int kept = 0;
			for (int i = 0; i < count; i++)
			{
				int column = in.readByte();
				int row = in.readUnsignedShort();
				int type = in.readUnsignedByte();
				// Types 46 to 57 are not stored, so kept lags behind i. Types 38 to 41 are stored
				// as 44, and the unused slots left at the end must stay 0.
				if (type >= 46 && type <= 57)
					continue;
				assertEquals(type >= 38 && type <= 41 ? 44 : type, courseTypes[kept]);
				// Both coordinates are 30 units per cell, scaled by 256, and x is shifted by a
				// fixed offset: column 2 gives 31484160 + 15360.
				assertEquals(31484160 + column * 30 * 256, courseX[kept]);
				assertEquals(row * 30 * 256, courseY[kept]);
				kept++;
			}
			for (; kept < count; kept++)
				assertEquals(0, courseTypes[kept]);
		}
		in.close();
	}

	@Test
	public void messagesTakeTheirArguments() throws Exception
	{
		Device.newDisplay();
		// Message 115 puts string 136 in its argument slot. A message given no arguments comes
		// back as its plain string.
		assertEquals("Reward unlocked: Red helmet", Display.formatMessage(115, new String[] {Display.getString(136)}));
		assertEquals(Display.getString(105), Display.formatMessage(105, new String[0]));
	}

	@Test
	public void starsFollowTheScoreRankAndTheMedalAndThreeMedalsOpenLevelFour() throws Exception
	{
		Display display = Device.newDisplay();
		// level 0 (zone) gold, level 1 (wall smash, lower time is better) silver, level 2 (duel) bronze; score rank 2
		int[] objectives = {20000, 100000, 8000};
		int[] stars = {3, 2, 1};
		for (int level = 0; level < 3; level++)
		{
			assertFalse(GameData.unlocks[0][3]);
			// Each run stops at the results, and pressing KEY_NUM5 then running 50 leaves them
			// before the next level. Unlock [0][3] must stay closed until all three levels have a
			// medal.
			Device.raceToResults(display, level, objectives[level], 6000);
			assertEquals(3 - level, RaceGame.bestStars[level]);
			assertEquals(stars[level], RaceGame.stageStars[level]);
			Device.press(display, Canvas.KEY_NUM5);
			Device.run(display, 50);
		}
		assertTrue(GameData.unlocks[0][3]);
		assertFalse(GameData.unlocks[0][4]);
	}

	@Test
	public void noMedalOpensNothingAndOffersTheRetry() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceToResults(display, 0, 7000, 20000);
		assertEquals(0, RaceGame.bestStars[0]);
		assertEquals(0, RaceGame.stageStars[0]);
		// With no stars, the results screen starts with retry selected.
		assertTrue(Device.isOn("retrySelected"));
		assertFalse(GameData.unlocks[0][3]);
	}

	@Test
	public void aMedalOnTheSecondToLastLevelOpensTheNextStage() throws Exception
	{
		Display display = Device.newDisplay();
		// A medal on level 4 opens [0][5] and the first level of stage 1, and it moves both
		// stageIndex and difficulty to 1.
		Device.raceToResults(display, 4, 70000, 0);
		assertTrue(GameData.unlocks[0][5]);
		assertTrue(GameData.unlocks[1][0]);
		assertEquals(1, GameData.stageIndex);
		assertEquals(1, GameData.difficulty);
		Device.press(display, Canvas.KEY_NUM5);
		Device.run(display, 50);
		// Leaving the results shows message 116. KEY_NUM5 then dismisses it without racing, and
		// four KEY_NUM2 presses followed by KEY_NUM5 start level 6.
		assertEquals(116, Device.intOf("menuTextId"));
		Device.press(display, Canvas.KEY_NUM5);
		assertFalse(((Boolean) Device.get(Display.class, "racing")).booleanValue());
		for (int i = 0; i < 4; i++)
			Device.press(display, Canvas.KEY_NUM2);
		Device.press(display, Canvas.KEY_NUM5);
		assertEquals(6, RaceGame.levelIndex);
	}

	@Test
	public void crossingAStarTotalUnlocksAReward() throws Exception
	{
		Display display = Device.newDisplay();
		// Levels 10 to 16 get 2 stars each, 14 in all. This race's stars then push the total past
		// a reward, which is announced as message 115 with reward text 1 as its argument.
		for (int level = 10; level < 17; level++)
			RaceGame.stageStars[level] = 2;
		Device.raceToResults(display, 0, 14000, 3000);
		Device.press(display, Canvas.KEY_NUM5);
		Device.run(display, 50);
		assertEquals(115, Device.intOf("menuTextId"));
		assertEquals(GameData.rewardTexts[1], Device.intOf("menuFirstArgId"));
	}

	@Test
	public void theClockCountsDownInModesZeroOneThreeAndUpInTwoAndFour() throws Exception
	{
		// levels[mode] is the level raced for each mode index. Slow motion is turned off so that
		// the clock moves by exactly the 1000 run.
		int[] levels = {0, 2, 7, 5, 1};
		GameData.slowMotionEnabled = false;
		for (int mode = 0; mode < 5; mode++)
		{
			Display display = Device.newDisplay();
			Device.raceLevel(display, levels[mode]);
			Device.startRace(display);
			int clock = Device.intOf("raceClock");
			Device.run(display, 1000);
			// Modes 2 and 4 count up by +1000, and modes 0, 1 and 3 count down by -1000.
			assertEquals(mode == 2 || mode == 4 ? 1000 : -1000, Device.intOf("raceClock") - clock);
		}
		GameData.slowMotionEnabled = true;
	}

	@Test
	public void aRiderInABottomCornerIsOutsideTheZone() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceLevel(display, 0);
		Device.startRace(display);
		int objective = Device.intOf("medalScore");
		// The riders sit 6000 right of the lane's left edge, the player 35000 below baseY and the
		// rival 30000 above it. After one tick the medal score must be unchanged.
		int left = Device.intOf("laneLeftX") + 6000;
		int baseY = Device.intOf("baseY");
		// the player near the bottom left corner, the rival near the top left one
		((int[]) Device.get("posX"))[0] = left;
		((int[]) Device.get("posY"))[0] = baseY + 35000;
		((int[]) Device.get("posX"))[1] = left;
		((int[]) Device.get("posY"))[1] = baseY - 30000;
		display.tick(25);
		assertEquals(objective, Device.intOf("medalScore"));
	}

	@Test
	public void theTopMedalHintStandsByTheCountOfItsOwnLevel() throws Exception
	{
		// level 16 (knock-downs): its gold is 7 knock-downs, one digit, so the hint is not moved left for a second
		Display display = Device.newDisplay();
		Device.raceLevel(display, 16);
		Device.startRace(display);
		// The medal state and alertTimer are forced so that the hint is drawn. The hint colour
		// must start at x 187, not 186.
		Device.set("medalScore", new Integer(14000));
		Device.set("medalRank", new Integer(3));
		Device.set("alertTimer", new Integer(1200));
		display.paint(Device.screen.getGraphics());
		int[] pixel = new int[2];
		Device.screen.getRGB(pixel, 0, 2, 186, 58, 2, 1);
		assertTrue((pixel[0] & 0xFFFFFF) != 0x6080A0 && (pixel[1] & 0xFFFFFF) == 0x6080A0);
	}

	@Test
	public void theCountdownDigitsAreDrawnFromTheirSegments() throws Exception
	{
		Device.newDisplay();
		int[] pixel = new int[1];
		// digit, then for the top, middle and lower left segment a point on it; 1 is drawn 20 px to the left
		int[][] points = {{1, 100, 130, 100, 160, 80, 175}, {2, 120, 130, 120, 160, 100, 175}, {3, 120, 130, 120, 160, 100, 175}};
		for (int d = 0; d < points.length; d++)
		{
			Image image = Image.createImage(240, 320);
			Graphics g = image.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			Device.set("graphics", g);
			RaceGame.drawSevenSegmentDigit(120, 160, points[d][0], 40, 60, 5, 2);
			// Indices 0, 3 and 4 are the top, middle and lower left segments, in the order of the
			// probe points.
			int[] segments = {0, 3, 4};
			for (int s = 0; s < 3; s++)
			{
				image.getRGB(pixel, 0, 1, points[d][1 + s * 2], points[d][2 + s * 2], 1, 1);
				// A probe is white exactly when digitSegments turns that segment on. The table
				// holds 7 entries per digit, so digit 2 segment 3 is entry 17.
				assertEquals(GameData.digitSegments[points[d][0] * 7 + segments[s]], (pixel[0] & 0xFFFFFF) == 0xFFFFFF);
			}
		}
	}

	@Test
	public void rotatedRidersCollideByTheirTurnedBox() throws Exception
	{
		Device.newDisplay();
		// checkOverlap is private, so it is reached by reflection with its fourteen int parameters
		// and one boolean.
		Method overlap = RaceGame.class.getDeclaredMethod("checkOverlap", new Class[] {int.class, int.class, int.class,
				int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class,
				int.class, int.class, boolean.class});
		overlap.setAccessible(true);
		// a thrown object (frame 172) 30 px right of and 20 px above the rider, then at the corner of the turned box
		assertFalse(hits(overlap, 0, 30, -20));
		// The same offset (30, -20) misses at angle 0 but hits at angle 40. At angle 40, (0, -20)
		// hits and (-10, -40) misses.
		assertTrue(hits(overlap, 40, 30, -20));
		assertTrue(hits(overlap, 40, 0, -20));
		assertFalse(hits(overlap, 40, -10, -40));
	}

	private static boolean hits(Method overlap, int angle, int dx, int dy) throws Exception
	{
		// The rider's hitbox frame is picked by angle sector. Both objects sit near 100000, and
		// pixel offsets are scaled by 256, so dx 30 gives 107680.
		int frame = GameData.riderHitboxes[RaceGame.angleSector(angle)];
		return ((Boolean) overlap.invoke(null, new Object[] {new Integer(100000), new Integer(100000), new Integer(0),
				new Integer(0), new Integer(angle), new Integer(0), new Integer(frame), new Integer(100000 + dx * 256),
				new Integer(100000 + dy * 256), new Integer(0), new Integer(0), new Integer(0), new Integer(0),
				new Integer(172), Boolean.TRUE})).booleanValue();
	}
}
