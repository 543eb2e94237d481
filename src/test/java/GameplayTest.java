/*
 * Plays the game end to end through the headless Device helper. Each test builds a Display over
 * freshly reset progress, feeds key presses and fixed 25 ms ticks, then reads RaceGame and Display
 * fields by reflection. Together they cover the MIDlet's frame loop, the level select, race start,
 * each game mode, the results choice, saving and reloading progress, the camera keys, pause and
 * resume, and slow motion.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

// The game played through RaceMIDlet and Display as a player would.
public class GameplayTest
{
	@Test
	public void startOpensTheLevelSelectAndRunsTheFrameLoop() throws Exception
	{
		Device.newDisplay();
		// Cleared so the asserts prove that startApp made a new Display and that its thread
		// ticked.
		Display.instance = null;
		Display.frameDelta = 0;
		RaceMIDlet midlet = new RaceMIDlet();
		midlet.startApp();
		Thread.sleep(200);
		midlet.pauseApp();
		Thread.sleep(100);
		assertNotNull(Display.instance);
		assertTrue(Display.frameDelta > 0);
		assertFalse(((Boolean) Device.get(Display.class, "racing")).booleanValue());
	}

	@Test
	public void fireRacesTheChosenLevel() throws Exception
	{
		Display display = Device.newDisplay();
		// KEY_NUM8 moves down to level 1, and KEY_NUM5 gives code 15, which races it;
		// LEVEL_MODES[1] is 4.
		Device.press(display, Canvas.KEY_NUM8);
		Device.press(display, Canvas.KEY_NUM5);
		assertEquals(1, RaceGame.levelIndex);
		assertEquals(4, RaceGame.gameMode);
		assertEquals(1, Device.intOf("menuState"));
		assertEquals(108, Device.intOf("menuTextId"));
		// Each press moves the intro box on: text 108, then 110, then closed.
		Device.press(display, Canvas.KEY_NUM5);
		assertEquals(110, Device.intOf("menuTextId"));
		Device.press(display, Canvas.KEY_NUM5);
		assertEquals(0, Device.intOf("menuState"));
		Device.run(display, 1000);
		// A second of waiting without a press doesn't start the race.
		assertFalse(Device.isOn("hasStarted"));
		Device.press(display, Canvas.KEY_NUM5);
		Device.run(display, 1000);
		assertTrue(Device.intOf("countdownTime") > 0);
		Device.run(display, 2000);
		int baseY = Device.intOf("baseY");
		Device.run(display, 1000);
		assertEquals(0, Device.intOf("countdownTime"));
		assertTrue(Device.intOf("baseY") < baseY);
	}

	@Test
	public void everyModeRunsToItsEndAndTheResults() throws Exception
	{
		// One level per mode: LEVEL_MODES gives 0, 1, 2, 3, 4 for levels 0, 2, 7, 5, 1.
		int[] levels = {0, 2, 7, 5, 1};
		// a falling rider's slow motion would stretch the results card past the 8 s waited for it
		GameData.slowMotionEnabled = false;
		for (int mode = 0; mode < 5; mode++)
		{
			Display display = Device.newDisplay();
			Device.raceLevel(display, levels[mode]);
			assertEquals(mode, RaceGame.gameMode);
			Device.startRace(display);
			// Up to 400 s of game time, in 100 ms steps, until resultsTime turns non-negative.
			for (int t = 0; t < 400000 && Device.intOf("resultsTime") < 0; t += 100)
				Device.run(display, 100);
			int[] carScore = (int[]) Device.get("carScore");
			// Each mode ends differently: mode 2 by the rival's score reaching 1, mode 4 by the
			// player's reaching 10, the others by the clock reaching 0.
			if (mode == 2)
				assertEquals(1, carScore[1]);
			else if (mode == 4)
				assertEquals(10, carScore[0]);
			else
				assertEquals(0, Device.intOf("raceClock"));
			Device.run(display, 8000);
			assertTrue(Device.isOn("resultChoicesShown"));
		}
		GameData.slowMotionEnabled = true;
	}

	@Test
	public void theResultsChoiceRetriesOrContinues() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceToResults(display, 0, 8000, 0);
		assertFalse(Device.isOn("retrySelected"));
		Device.press(display, Canvas.KEY_NUM8);
		assertTrue(Device.isOn("retrySelected"));
		Device.press(display, Canvas.KEY_NUM5);
		// 50 ms lets the next tick pick up the retry and restart level 0 with its intro text 105.
		Device.run(display, 50);
		assertTrue(((Boolean) Device.get(Display.class, "racing")).booleanValue());
		assertEquals(0, RaceGame.levelIndex);
		assertEquals(105, Device.intOf("menuTextId"));

		Device.startRace(display);
		Device.finishRace(display, 8000, 0);
		// Two up presses move the choice off retry, so fire goes back to the level select.
		Device.press(display, Canvas.KEY_NUM2);
		Device.press(display, Canvas.KEY_NUM2);
		Device.press(display, Canvas.KEY_NUM5);
		Device.run(display, 50);
		assertFalse(((Boolean) Device.get(Display.class, "racing")).booleanValue());
	}

	@Test
	public void aMedalIsSavedAndReadBack() throws Exception
	{
		Display display = Device.newDisplay();
		// An objective of 20000 with a bonus of 6000 is expected to earn three stars.
		Device.raceToResults(display, 0, 20000, 6000);
		int score = RaceGame.bestScores[0];
		assertEquals(3, RaceGame.bestStars[0]);
		RaceGame.bestStars[0] = 0;
		RaceGame.stageStars[0] = 0;
		RaceGame.bestScores[0] = 0;
		// The values were cleared in memory, so a new Display only gets them back by reading the
		// saved record.
		new Display();
		assertEquals(3, RaceGame.bestStars[0]);
		assertEquals(3, RaceGame.stageStars[0]);
		assertEquals(score, RaceGame.bestScores[0]);
	}

	@Test
	public void starAndHashChangeTheCameraView() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceLevel(display, 0);
		Device.startRace(display);
		Device.set("cameraMode", new Integer(0));
		Device.press(display, Canvas.KEY_STAR);
		assertEquals(2, Device.intOf("cameraMode"));
		Device.run(display, 500);
		Device.press(display, Canvas.KEY_POUND);
		assertEquals(0, Device.intOf("cameraMode"));
	}

	@Test
	public void pauseAndResumeKeepTheOpenMessage() throws Exception
	{
		Device.newDisplay();
		Display.instance = null;
		RaceMIDlet midlet = new RaceMIDlet();
		midlet.startApp();
		midlet.pauseApp();
		Thread.sleep(100);
		// Uses the Display that startApp created while the MIDlet is paused.
		Device.raceLevel(Display.instance, 0);
		MenuConfig box = RaceGame.messageBox;
		midlet.startApp();
		midlet.pauseApp();
		Thread.sleep(100);
		// Resuming builds a new message box yet keeps the open message, text 105.
		assertNotSame(box, RaceGame.messageBox);
		assertEquals(1, Device.intOf("menuState"));
		assertEquals(105, Device.intOf("menuTextId"));
	}

	@Test
	public void aFallingRiderSlowsTheRaceAndBlursIt() throws Exception
	{
		Display display = Device.newDisplay();
		Device.raceLevel(display, 0);
		Device.startRace(display);
		((int[]) Device.get("state"))[1] = 1;
		int tick = RaceGame.tick;
		// A 100 ms tick advances tick by only 50 while the rider falls, and rendering switches to
		// modeBlend.
		display.tick(100);
		assertEquals(tick + 50, RaceGame.tick);
		assertEquals(RaceGame.modeBlend, RaceGame.renderMode);
		display.paint(Device.screen.getGraphics());
		GameData.slowMotionEnabled = false;
		display.tick(100);
		GameData.slowMotionEnabled = true;
		// With slow motion off the full 100 ms counts, 50 + 100 = 150 in all, and rendering is
		// direct.
		assertEquals(tick + 150, RaceGame.tick);
		assertEquals(RaceGame.modeDirect, RaceGame.renderMode);
	}
}
