/*
 * Runs one race of a vertically scrolling car game, with all of its state held in static fields
 * and methods. loadLevel reads a course, and startStage then resets everything and opens the intro
 * message. After that, each update call advances one frame of simulation, renderFrame draws it
 * with M3G models plus 2D tiles, and handleKeyAction applies discrete actions. Seven slots share
 * parallel arrays: slot 0 is the key-driven player, slot 1 the AI rival, and slots 2..6 are course
 * units bound to entities through enemySlots. Positions are 8.8 fixed-point world units (256 per
 * pixel), and a full heading turn is 65536.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class RaceGame
{
	/**
	 * Drawing origin of the play area on the display; every screen coordinate adds it.
	 */
	public static int offsetX = 0;
	public static int screenOffsetY = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Computed once when the class loads, from the initial height of 320, giving 278. Later
	 * changes to screenHeight do not update it. renderFrame centres the countdown digit on half of
	 * it.
	 */
	public static int contentHeight = screenHeight - 42;
	/**
	 * Index of the level being played. Per-level tables are read at levelIndex × 6
	 * (levelSettings), × 4 (scoreThresholds) and × 3 (medalLimits), so it must hold a valid level
	 * before loadLevel and startStage run.
	 */
	public static int levelIndex = -1;
	/**
	 * Set when the confirm action arrives while the result choices are visible. update clears it
	 * on its next run and calls showLevelOutcome.
	 */
	private static boolean finished;
	/**
	 * Recomputed by drawHud while results are shown. It becomes true once every star and the medal
	 * have been revealed, and only then may actions 1 and 2 toggle retrySelected.
	 */
	private static boolean resultChoicesShown;
	/**
	 * Set by updateProgress when this level's new stars cross one or more reward thresholds.
	 * showLevelOutcome then opens the reward message before any other outcome.
	 */
	private static boolean rewardUnlocked;
	/**
	 * Number of GameData.rewardStarTotals thresholds reached after adding the new stars. It is
	 * used directly as the index into GameData.rewardTexts.
	 */
	private static int rewardIndex;
	/**
	 * Set when finishing a level opens the next stage; showLevelOutcome then switches to screen 26
	 * instead of screen 5.
	 */
	public static boolean stageAdvanced;
	/**
	 * Set together with stageAdvanced. While true, the results offer a single option, and
	 * showLevelOutcome shows message 116 first.
	 */
	private static boolean stageUnlocked;
	/**
	 * Set when the last level of a stage earns its first medal; showLevelOutcome then shows the
	 * stage text before leaving.
	 */
	private static boolean stageCompleted;
	/**
	 * Which result option is highlighted. updateProgress forces it true when no medal was won, and
	 * showLevelOutcome then goes to screen 36.
	 */
	private static boolean retrySelected;
	/**
	 * Milliseconds of simulated time since startStage, advanced by the possibly halved frame
	 * delta. It drives blinking, pulsing colours and the light colour blend.
	 */
	public static int tick;
	/**
	 * Race clock in milliseconds. It starts at 60000 and counts down in modes 0, 1 and 3, and
	 * starts at 0 and counts up in modes 2 and 4; drawClock renders it.
	 */
	private static int raceClock;
	private static int trackColumns;
	/**
	 * View origin in world units, copied from cameraX and baseY by syncCamera; every
	 * world-to-screen conversion subtracts it.
	 */
	public static int viewX;
	public static int viewY;
	/**
	 * Fraction applied to bump damage taken by the player, loaded per level in startStage. With
	 * 1/2, a hit computed as 20 costs the player 10.
	 */
	private static int bumpDamageNum = 1;
	private static int bumpDamageDen = 2;
	/**
	 * Only used at class load to size historyX and historyY as 400 / 100 = 4 samples; the value
	 * startStage loads later does not resize them.
	 */
	private static int trailLength = 400;
	/**
	 * Per-level fraction that scales the rival's and units' sideways pull and the collision
	 * impulse limit for slots other than the player.
	 */
	private static int speedNum = 1;
	private static int speedDen = 1;
	/**
	 * Per-level top speed. It is the rival's forward limit, units ride at it or at twice it, and
	 * skidding or spinning cars may reach four times it.
	 */
	private static int engineMaxSpeed = 500;
	/**
	 * Best totalScore per level; it is only replaced when the run also earned a medal.
	 */
	public static int[] bestScores = new int[GameData.levelCount];
	/**
	 * Stars kept per level by updateProgress; their sum decides how many rewards are unlocked.
	 */
	public static byte[] stageStars = new byte[GameData.levelCount];
	/**
	 * Best medal rank (0..3) per level. A rank of at least 1 on each of the first three levels
	 * unlocks the fourth entry of stage 0.
	 */
	public static byte[] bestStars = new byte[GameData.levelCount];
	/**
	 * Message box built by openMenu; renderFrame updates and frames it while menuState is 1.
	 */
	public static MenuConfig messageBox;
	/**
	 * Intro message per gameMode, opened by startStage; the five entries cover modes 0 to 4.
	 */
	public static final short[] modeIntroTextIds = {105, 106, 107, 109, 108};
	/**
	 * Double-tap window. Action 2 sets it to 200 ms and update counts it down, so a second action
	 * 2 inside that window starts the boost.
	 */
	private static int doubleTapTimer;
	/**
	 * Ram boost started by the double tap. It drives the player at up to 1500, raises the player's
	 * collision impulse limit to 15000, and ends on contact with the other rider or when the
	 * player drops below the bottom limit.
	 */
	private static boolean boosting;
	/**
	 * Remaining milliseconds of each pickup type for the two riders, indexed [rider][type]. The
	 * code reads type 1 (doubles damage the other rider takes), 2 (speed boost), 4 (doubles
	 * knockback dealt), 5 (blocks damage taken) and 6 (swaps the direction key groups).
	 */
	private static int[][] powerUpTimers = new int[2][7];
	/**
	 * Percentage applied to the vertical scroll step; startStage sets 70, 80 or 90 from
	 * GameData.difficulty.
	 */
	public static int difficultyFactor = 70;
	/**
	 * Set by the confirm dash or by picking up type 2. The player's next updateCar consumes it as
	 * a -2500 vertical knock velocity.
	 */
	private static boolean dashRequested = false;
	/**
	 * Time in ms over which scrollRampTime grows to full. Scroll speed and the sideways pull of a
	 * tilted heading therefore rise linearly over the first three seconds of a race.
	 */
	private static int scrollRampDuration = 3000;
	/**
	 * Multiplier in the scroll and sideways pull; at full ramp the force is -25 × dt per frame
	 * before heading scaling.
	 */
	private static int gravityScale = 25;
	private static int scrollRampTime;
	private static int animTimer;
	/**
	 * World y of the view. update adds the scroll step to it and to the riders each frame, so
	 * riders keep their screen position while the course moves past them.
	 */
	private static int baseY;
	/**
	 * Camera x in world units; it eases toward cameraTargetX by at most 32 units per ms.
	 */
	private static int cameraX;
	/**
	 * World x of each slot in 8.8 fixed point (256 units per pixel): slot 0 is the player, 1 the
	 * rival, and 2..6 units bound through enemySlots.
	 */
	private static int[] posX = new int[7];
	private static int[] posY = new int[7];
	/**
	 * Set when a slot crashes into obstacle type 7. A crashed slot with this flag moves by 70
	 * units per ms, the rate at which updateEntities moves type 7 obstacles, so it travels with
	 * the obstacle.
	 */
	private static boolean[] slotActive = new boolean[7];
	/**
	 * True for units spawned from course type 27; they neither drive nor follow the scroll.
	 */
	private static boolean[] staticUnit = new boolean[7];
	/**
	 * True for units from type 42, which ride at engineMaxSpeed instead of twice it.
	 */
	private static boolean[] slowUnit = new boolean[7];
	/**
	 * Set by resetUnit and clearUnit while the slot waits below the view. Ghosted slots skip car
	 * and wall collisions. Once a ghosted slot is back within 768 units of the bottom limit,
	 * update clears the flag and picks a new x with findSpawnX.
	 */
	private static boolean[] carGhosted = new boolean[7];
	/**
	 * Height above the track, in world units. Slot-to-slot collisions need heights within 28672 of
	 * each other, and checkHits ignores entities for slots higher than 28672.
	 */
	private static int[] jumpHeight = new int[7];
	/**
	 * Rider heights from the previous frame. renderRiders compares them to pitch the model while
	 * rising or falling from a ramp.
	 */
	private static int[] prevJumpHeight = new int[7];
	private static int[] jumpVelocity = new int[7];
	private static int[] slowTimer = new int[7];
	/**
	 * Speed the current bounce was launched with. RAMP_LAUNCH_SPEED marks a ramp jump, which falls
	 * under lighter gravity and rebounds with a third of its speed; other jumps rebound with two
	 * thirds while at least 400.
	 */
	private static int[] launchVelocity = new int[7];
	/**
	 * Milliseconds spent with the heading between 45 and about 104 degrees to either side;
	 * reaching TUMBLE_TIME starts a tumble.
	 */
	private static int[] sidewaysTime = new int[7];
	/**
	 * Tumble speed, picked as 4..9. tumbleAngle grows by rate × dt, and the renderers rotate the
	 * model by tumbleAngle / 6 degrees.
	 */
	private static int[] tumbleRate = new int[7];
	private static int[] tumbleAngle = new int[7];
	/**
	 * Heading with 65536 per full turn, so 8192 is 45 degrees. angle >> 8 gives 256 steps per
	 * turn, which is used for sector lookups and the sine table.
	 */
	private static int[] angle = new int[7];
	/**
	 * While true, the heading is clamped to ±8192. Strong hits clear it so the car spins freely;
	 * it is set again when the steer velocity has decayed to zero with the heading inside ±8192.
	 */
	private static boolean[] headingClamped = new boolean[7];
	/**
	 * Cleared at the start of each updateCar and set while the heading is past 45 degrees. A
	 * skidding car is not held at the bottom limit, and it shoves whatever it hits.
	 */
	private static boolean[] skidding = new boolean[7];
	/**
	 * Speed along y; updateCar turns it into forwardSpeed × dt / 16 units per frame, so positive
	 * values move toward larger y.
	 */
	private static int[] forwardSpeed = new int[7];
	/**
	 * Set to 1500 ms when bump damage lands and counted down in updateActor.
	 */
	private static int[] damageTimer = new int[7];
	/**
	 * Outline point (0..7, from findNearestOutlinePoint) that took the last bump.
	 */
	private static int[] lastHitPoint = new int[7];
	/**
	 * One of the STATE_ constants; stateTime counts milliseconds spent in the spinning, crashed or
	 * respawning state.
	 */
	private static int[] state = new int[7];
	private static int[] stateTime = new int[7];
	/**
	 * Camera x movement applied this frame, including shake; meter sparkle effects add it so they
	 * stay fixed on screen.
	 */
	private static int scrollXStep;
	private static int cameraTargetX;
	/**
	 * Angular velocity. updateCar adds carSteerVel × dt / 32 to the heading, and updateActor
	 * decays it toward zero.
	 */
	private static int[] carSteerVel = new int[7];
	/**
	 * Knockback velocity. updateCar moves a slot by vel × dt / 64, and updateActor decays it by
	 * about 3 units per ms; 2000 over a 32 ms frame moves 1000 units.
	 */
	private static int[] carVelX = new int[7];
	private static int[] carVelY = new int[7];
	/**
	 * Contact point of the last hit, stored with this frame's scroll step added; applyBumpDamage
	 * uses it to pick which outline point is damaged.
	 */
	private static int[] contactX = new int[7];
	private static int[] contactY = new int[7];
	/**
	 * Impulse received this frame. update clears it for the two riders before moving them, and
	 * afterwards compares the two magnitudes to decide who takes bump damage.
	 */
	private static int[] impulseX = new int[7];
	private static int[] impulseY = new int[7];
	/**
	 * While nonzero, the slot's own drive and sideways pull are skipped, so only knockback moves
	 * it; hits set it to 200 ms.
	 */
	private static int[] carStunTimer = new int[7];
	/**
	 * Per-slot counters of consecutive contact frames: [0] moving left or touching the left wall,
	 * [1] right, [2] moving toward smaller y, [3] toward larger y, [4] not moved at all.
	 */
	private static int[][] stuckCounters = new int[7][5];
	/**
	 * While positive, the player and the rival brake toward reverse speed instead of driving;
	 * counted down in each updateCar.
	 */
	private static int[] recoveryTimer = new int[7];
	/**
	 * Player positions sampled every 100 ms, newest first. The rival's chase target is the last
	 * and oldest entry, so it follows where the player was a few hundred ms earlier.
	 */
	private static int[] historyX = new int[trailLength / 100];
	private static int[] historyY = new int[trailLength / 100];
	private static int historyTimer;
	/**
	 * Bonus meter on a 0..4096 scale, where 4096 is full and 1365 about a third. bonusMeter is the
	 * target and bonusMeterShown eases toward it by 1 per ms; while shown exceeds the target, the
	 * player gets the speed boost.
	 */
	private static int bonusMeterShown;
	private static int bonusMeter;
	/**
	 * Milliseconds the player has held the bRight keys inside the inner bottom zone; reset when
	 * that stops.
	 */
	private static int edgePushTime;
	/**
	 * Point the rival steers toward, chosen by updateTarget; targetY is shifted with the scroll
	 * each frame.
	 */
	private static int targetX;
	private static int targetY;
	/**
	 * Set when the rival runs out of health while spinning hard with a free heading. The sideways
	 * bonus in updateActor is only granted while this is false.
	 */
	private static boolean spinBonusAwarded;
	/**
	 * Set when the player hits something while boosting, so knocking out the rival's health then
	 * pays 3000 instead of 2000.
	 */
	private static boolean ramHit;
	/**
	 * Cooldown in ms between near-miss awards for the player.
	 */
	private static int nearMissCooldown;
	/**
	 * Rival swerve script. aiPhases phases remain, each lasting aiTimer ms and turning one way per
	 * aiDirection (0 raises the heading, 1 lowers it); the direction alternates with each phase.
	 */
	private static int aiTimer;
	private static int aiPhases;
	private static int aiDirection;
	/**
	 * Displacement actually applied to the slot this frame; zero when a collision blocked the
	 * move.
	 */
	private static int[] lastMoveX = new int[7];
	private static int[] lastMoveY = new int[7];
	/**
	 * Extra velocity built up by pushing against a speed or heading limit. It adds to movement and
	 * decays by dt / 2 per frame.
	 */
	private static int[] driftVelX = new int[7];
	private static int[] driftVelY = new int[7];
	/**
	 * Game mode 0..4, ruled by updateRound. Mode 0 scores time alone in the centre zone. Modes 1
	 * and 3 run a 60 s clock. Mode 2 counts up until the player has been reset once, and mode 4
	 * counts up until carScore[0] reaches 10.
	 */
	public static int gameMode;
	/**
	 * Vertical limits around baseY. Riders are held between baseY - viewLimitTop and baseY +
	 * viewLimitBottom, and viewLimitInner marks the bottom zone where holding bRight counts as
	 * edge pushing.
	 */
	public static int viewLimitBottom;
	public static int viewLimitInner;
	public static int viewLimitTop;
	/**
	 * totalScore is distanceScore + bonusScore, recomputed by addScore; both parts are kept at
	 * zero or above.
	 */
	private static int totalScore;
	private static int distanceScore;
	private static int bonusScore;
	/**
	 * -1 while the race runs. From the end of the race it counts ms up, timing the results reveal
	 * in drawHud; confirm jumps it to 20000.
	 */
	private static int resultsTime;
	/**
	 * Set when the rival should drive straight at its target, bypassing the distance thresholds in
	 * updateOpponentMotion.
	 */
	private static boolean forceSteer;
	/**
	 * Four x,y pairs relative to laneCenterX and baseY, set in startStage; the fleeing rival
	 * considers them as escape goals.
	 */
	private static int[] arenaPoints;
	/**
	 * Alternating offsets, each multiplied by 30 pixels, that updateTarget tries in order when its
	 * target or the way to it is blocked.
	 */
	private static final byte[] offsetTable;
	private static int scrollYStep;
	/**
	 * Unit positions before this frame's move, used by checkHits to sweep each unit from its old
	 * position to its new one.
	 */
	private static int[] prevUnitX;
	private static int[] prevUnitY;
	/**
	 * True until the first full update after startStage; it suppresses meter sparkles on that
	 * frame.
	 */
	private static boolean firstTick;
	private static int comboCount;
	private static boolean rivalHit;
	/**
	 * Per-race flags for one-time bonuses; the first award of most of them pays more than repeats.
	 */
	private static boolean[] achievementUnlocked;
	/**
	 * Keeps slow motion on while positive; resetStateTimer and the bottom-exit checks set it to 0.
	 */
	private static int slowMotionTimer;
	/**
	 * Medal tile per rank 1..3; index 0 has no tile.
	 */
	public static final short[] medalFrames;
	/**
	 * Extra model rotations in degrees, added in renderRiders; lean is set in each updateCar from
	 * the sideways move.
	 */
	private static float[] riderPitch;
	private static float[] riderLean;
	/**
	 * -1 when idle; after a pickup it counts ms up to 2048 and returns to -1.
	 */
	private static int pickupTimer;
	/**
	 * Which rider took the current pickup; drawPanel shows the icon only for the player's.
	 */
	private static int powerUpOwner;
	/**
	 * Camera setup 0, 1 or 2, cycled by actions 20 and 21. Modes 0 and 1 offset and pitch the
	 * camera in setupCamera and get perspective in updateCursor; mode 2 stays flat and is the only
	 * mode that shows off-screen markers.
	 */
	private static int cameraMode;
	/**
	 * Outputs of updateCursor, read right after the call.
	 */
	private static int projectedX;
	private static int projectedY;
	/**
	 * Height over width, computed at class load as 320 / 240 ≈ 1.333. Model x is scaled by
	 * pixelScaleX × screenAspect, which equals pixelScaleY, so both axes share one scale.
	 */
	public static float screenAspect;
	/**
	 * Camera offsets and pitch in degrees for camera mode 0; the chase values below serve mode 1.
	 */
	private static float cameraOffsetZ;
	private static float cameraOffsetY;
	private static float cameraPitch;
	private static float chaseOffsetZ;
	private static float chaseOffsetY;
	private static float chasePitch;
	private static Graphics graphics;
	/**
	 * Off-screen image used in the blend and fade render modes; framePixels and prevFramePixels
	 * hold its pixels for blendPixels.
	 */
	public static Image backBuffer;
	public static Graphics backGraphics;
	public static int[] framePixels;
	public static int[] prevFramePixels;
	/**
	 * Render mode values. modeDirect draws straight to the display, modeBlend draws into
	 * backBuffer and mixes with the previous frame, and modeFade adds a second rider pass into
	 * backBuffer.
	 */
	public static int modeDirect;
	public static int renderMode;
	public static int modeBlend;
	public static int modeFade;
	/**
	 * True on frames run at half speed. HUD effects and meter sparkles are not drawn then.
	 */
	private static boolean slowMotion;
	/**
	 * Four percentage weights per GameData.sceneryType row, used by spawnRow to pick the next
	 * scenery variant.
	 */
	private static final int[] sceneryWeights;
	/**
	 * Fill light flicker. While blinkOn is true, the fill light appears only on frames where
	 * blinkToggle is set; the on period lasts 300..599 ms and the off period 2000..7999 ms.
	 */
	private static boolean blinkOn;
	private static boolean blinkToggle;
	private static int flickerTimer;
	/**
	 * Course objects loaded by loadLevel, with x and y in 8.8 and a type code. updateEntities
	 * walks them in stored order and stops at the first one not yet due, so it depends on that
	 * order.
	 */
	private static int[] courseX;
	private static int[] courseY;
	private static int[] courseTypes;
	/**
	 * Entity index driven by each unit slot 2..6, or -1 when the slot is free.
	 */
	private static int[] enemySlots;
	/**
	 * Live entities, at most 30; removal moves the last entry into the gap.
	 */
	private static int[] entityX;
	private static int[] entityY;
	private static int[] entityTypes;
	private static int entityCount;
	/**
	 * Distance along the course in 8.8. It changes by the scroll step and is wrapped by adding
	 * courseLength when it goes below zero.
	 */
	private static int coursePos;
	/**
	 * Course row last processed, where a row is 7680 units (30 pixels); a spawn pass runs whenever
	 * coursePos enters a lower row.
	 */
	private static int lastCourseRow;
	/**
	 * Set when the spawn pass reaches the end of courseTypes. It is cleared once coursePos wraps
	 * past the spawn distance, so the course repeats.
	 */
	public static boolean courseExhausted;
	/**
	 * Next course entry to consider for spawning.
	 */
	private static int nextCourseIndex;
	private static int courseLength;
	/**
	 * Duration in ms per pickup type. Type 3 has 0, and update times its on-screen icon with 2048
	 * ms instead.
	 */
	private static final int[] powerUpDurations;
	/**
	 * Per-rider counter shown in the HUD; it ends modes 2 and 4 and is raised by resetUnit and by
	 * mode-specific contacts.
	 */
	private static int[] carScore;
	/**
	 * Medal score. It is ms in the zone for mode 0, points from knock-outs and unit contacts in
	 * modes 1 and 3, and elapsed ms in modes 2 and 4; getTimeRank compares it with medalLimits.
	 */
	private static int medalScore;
	/**
	 * Start countdown in ms, set to 2999 so the digit shows 3, 2, 1; update freezes the world
	 * until it reaches 0.
	 */
	private static int countdownTime;
	/**
	 * False until the player confirms the pre-race medal table; update does nothing while it is
	 * false.
	 */
	private static boolean hasStarted;
	/**
	 * Banner queue of up to ten message ids with their priorities. Index 0 is the one on screen,
	 * and -1 means empty.
	 */
	private static int[] dialogueText;
	private static byte[] dialoguePriorities;
	private static int dialogIndex;
	/**
	 * Time left for the head banner: 1200 ms, or 2400 ms for message 104.
	 */
	private static int eventTimer;
	private static int medalTextId;
	private static int starTextId;
	private static int powerUpType;
	private static int alertTimer;
	private static final short[] medalTextIds;
	private static final short[] starTextIds;
	/**
	 * Last announced star and medal ranks, so addScore reports only changes.
	 */
	private static int starRank;
	private static int medalRank;
	/**
	 * Camera shake. While shakeTimer is positive, random offsets within ±shakeRange are added to
	 * the camera and the scroll.
	 */
	private static int shakeTimer;
	private static int shakeRange;
	/**
	 * Corner outlines per heading sector: eight values (four x,y corners) per sector, each a
	 * percentage of the hitbox width or height. Sector s starts at index s × 8.
	 */
	private static int[] angleTable;
	/**
	 * Intersection point written by intersectLines when storeHit is set.
	 */
	private static int hitX;
	private static int hitY;
	/**
	 * Shared scratch array. computeBoxCorners writes four corners here in 8.8, and checkOverlap
	 * writes the resolved position [0..1], the contact point [2..3] and the scaled move [4..5].
	 * Callers must read it before the next call overwrites it.
	 */
	private static int[] boxCorners;
	/**
	 * Scratch corners, edge axes and axis origins for checkOverlap, in pixels.
	 */
	private static int[] cornersA;
	private static int[] cornersB;
	private static int[] edgeAxesA;
	private static int[] edgeAxesB;
	private static int[] edgeOriginsA;
	private static int[] edgeOriginsB;
	/**
	 * M3G camera, background and shared transform used by every render call; each user resets the
	 * transform before use.
	 */
	public static Camera camera;
	public static float cameraFov;
	public static float cameraDistance;
	public static Background background;
	public static Transform transform;
	/**
	 * World units per screen pixel for the 3D scene, set by updateProjection.
	 */
	public static float pixelScaleX;
	public static float pixelScaleY;
	/**
	 * Models indexed by the ids that renderEntityModels and renderEffectModels choose.
	 */
	public static Group[] models;
	public static Mesh zoneMesh;
	/**
	 * Two scenery tiles, drawn at sceneryY[i] with variant sceneryVariants[i]. spawnRow moves the
	 * second tile into the first slot and adds a new one further on.
	 */
	public static Group[] sceneryGroups;
	public static int[] sceneryY;
	public static int[] sceneryVariants;
	/**
	 * Length of one scenery tile in world units, 510 pixels.
	 */
	public static int sceneryTileLength;
	/**
	 * Scenery picker, reseeded with levelIndex in startStage so each level gets the same scenery
	 * sequence.
	 */
	private static Random random;
	public static Mesh[] carMeshes;
	public static Mesh shadowMesh;
	public static Mesh itemShadowMesh;
	public static Light ambientLight;
	public static Light fillLight;
	public static Light directionalLight;
	/**
	 * Digit tiles 0..9 for the clock and for the score counter.
	 */
	private static final int[] clockDigitFrames;
	private static final int[] scoreDigitFrames;
	private static int frameSkip;
	/**
	 * -1 when idle. After a pickup it counts ms until the pickup's duration, while drawPanel shows
	 * the pickup icon.
	 */
	private static int powerUpElapsed;
	/**
	 * Set whenever the bonus meter display changes; drawPanel turns it into meter sparkles and
	 * then clears it.
	 */
	public static boolean meterChanged;
	/**
	 * Tile triples for drawBar: start cap, repeating segment, end cap.
	 */
	private static final int[] meterBackFrames;
	private static boolean meterSparkling;
	private static short pulseDelay;
	private static final int[] meterFillFrames;
	/**
	 * Lane geometry set in startStage: 9 columns of 30 pixels between laneLeftX and laneRightX,
	 * with centre laneCenterX, and the race start at startY.
	 */
	private static int startRow;
	private static int laneLeftX;
	private static int laneRightX;
	private static int startY;
	private static int laneWidth;
	private static int laneCenterX;
	/**
	 * Effect kinds picked at random for hit bursts from the player's and the rival's side.
	 */
	private static final byte[] burstKinds;
	private static final byte[] rivalBurstKinds;
	/**
	 * Tile ids for effect animations. Frames are chosen from the remaining lifetime, so index 0 is
	 * shown last.
	 */
	private static short[] debrisFrames;
	private static short[] sparkFrames;
	private static short[] meterSparkFrames;
	private static short[] smokeFrames;
	private static short[] boostFrames;
	private static short[] explosionFrames;
	private static short[] burstFrames10;
	private static short[] burstFrames11;
	private static short[] burstFrames12;
	private static short[] burstFrames13;
	private static short[] thrownFrames;
	private static short[] sprayFrames;
	private static short[] explosionTrailFrames;
	/**
	 * Effect pool of 200 slots; kind 0 marks a free slot.
	 */
	private static byte[] effectKinds;
	private static int[] effectX;
	private static int[] effectY;
	private static int[] effectPrevScreenX;
	private static int[] effectPrevScreenY;
	private static int[] effectVelX;
	private static int[] effectVelY;
	private static int[] lifetimes;
	/**
	 * Compact list of the used slot numbers, effectCount long; stored as bytes and read back with
	 * & 255.
	 */
	private static byte[] activeEffects;
	private static int effectCount;
	private static boolean explosionActive;
	private static boolean riderExploded;
	/**
	 * State of nextRandom, seeded from the system clock.
	 */
	private static long randomSeed;
	/**
	 * Sine lookup with 256 steps per turn, indexed by angle >> 8; it must be filled before update
	 * runs.
	 */
	public static byte[] sineTable;
	/**
	 * Health per rider per outline point, refilled to half of maxHealth on reset.
	 */
	private static int[][] pointHealth;
	/**
	 * Overall health per slot; reaching zero or below sends the slot into the spinning state.
	 */
	private static int[] slotHealth;
	private static int maxHealth;
	/**
	 * Clock digits produced by splitDigits with weights of 600000, 60000, 10000, 1000 and 100 ms.
	 */
	private static int[] digits;
	private static final int[] digitWeights;
	/**
	 * Collects skid mark segments: cleared at the start of each update, filled by drawTrails and
	 * rendered in renderScene.
	 */
	private static TrailMesh trailMesh;
	/**
	 * Per-slot trail history of 25 poses, newest at index 0.
	 */
	private static int[][] histX;
	private static int[][] histY;
	private static int[][] histAngle;
	/**
	 * Whether each slot leaves skid marks this frame. update stops every trail first, and the
	 * motion code restarts the ones still skidding.
	 */
	private static boolean[] trailActive;
	private static int[] trailStepTimer;
	/**
	 * Pixel shifts (x,y per corner) applied to trail corners when the heading is within about 46
	 * degrees of straight.
	 */
	private static final int[] cornerOffsets;
	private static int[] prevCorners;
	/**
	 * Two flags per slot, each enabling trails on one pair of box corners.
	 */
	private static boolean[][] edgeTrails;
	private static boolean[][] histEdgeTrailA;
	private static boolean[][] histEdgeTrailB;
	private static int[] deltaX;
	/**
	 * 1 while a message box is open; update then does nothing, and the confirm action closes the
	 * box.
	 */
	private static byte menuState;
	private static int menuTextId;
	private static int menuFirstArgId;
	private static int menuSecondArgId;
	/**
	 * Three medal thresholds per level, in the units of medalScore. Mode 4 medals need a value at
	 * or below a limit; other modes need one at or above.
	 */
	public static final int[] medalLimits;

	private static final int MAX_SLOTS = 7;
	/**
	 * Slot states: 0 riding, 1 spinning out of control, 2 respawning from below the view, 3
	 * crashed into an obstacle.
	 */
	private static final int STATE_SPINNING = 1;
	private static final int STATE_CRASHED = 3;
	private static final int STATE_RESPAWNING = 2;
	/**
	 * Index into achievementUnlocked for the rival sliding sideways with no health left.
	 */
	private static final int ACH_ATTACK_CHAIN = 6;
	private static final int COLLISION_SCORE_STEP = 5;
	/**
	 * Milliseconds sideways before a tumble starts.
	 */
	private static final int TUMBLE_TIME = 300;
	/**
	 * Launch speed of ramp jumps; it is compared by equality to tell ramp jumps from other
	 * bounces.
	 */
	private static final int RAMP_LAUNCH_SPEED = 1200;
	private static final int SCORE_PART = 2000;
	/**
	 * Milliseconds before a spinning or crashed rider is reset; units are removed after
	 * UNIT_DOWN_TIME instead.
	 */
	private static final int RIDER_DOWN_TIME = 1500;
	private static final int UNIT_DOWN_TIME = 800;
	/**
	 * Steer velocity above which a slot leaves trails; above it the rival, while riding with a
	 * clamped heading, also adds dt / 5 points.
	 */
	private static final int HIGH_STEER_PENALTY = 1000;
	/**
	 * Bounce speeds at or above this keep rebounding; tumbling bounces launch at this plus 200.
	 */
	private static final int WARNING_THRESHOLD = 400;
	private static final int STATE_RIDING = 0;
	/**
	 * Health value treated as empty.
	 */
	private static final int RACER_NONE = 0;
	/**
	 * Slots below this index are riders; the rest are units.
	 */
	private static final int NUM_CARS = 2;
	private static final int MAX_CARS = 7;

	static {
		// Layout tables below are built but never stored
		int[] frameIds = {53, 54, 55, 56, 57};
		// With screenHeight 320 these give viewLimitBottom = 46601 - 10752 = 35849, viewLimitInner
		// = 22793 and viewLimitTop = 36245 units, about 140, 89 and 141 pixels. They are not
		// recomputed if the screen size changes.
		viewLimitBottom = 45000 * screenHeight / 309 - 10752;
		viewLimitInner = viewLimitBottom - 13056;
		viewLimitTop = 35000 * screenHeight / 309;
		offsetTable = new byte[] {-1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6};
		prevUnitX = new int[5];
		prevUnitY = new int[5];
		achievementUnlocked = new boolean[8];
		medalFrames = new short[] {-1, 98, 100, 99};
		riderPitch = new float[2];
		riderLean = new float[2];
		int[] spacingPattern = {1, 2, 2, 2, 2, 1, 2, 2, 2, 2, 1, 1, 1, 2, 2, 2, 2, 1, 2, 2, 2, 2, 1};
		cameraMode = 1;
		screenAspect = (float) screenHeight / screenWidth;
		cameraOffsetZ = -200.0F;
		cameraOffsetY = -400.0F;
		cameraPitch = 43.0F;
		chaseOffsetZ = -30.0F;
		chaseOffsetY = -400.0F;
		chasePitch = 37.0F;
		modeDirect = 0;
		renderMode = modeDirect;
		modeBlend = 3;
		modeFade = 4;
		slowMotion = false;
		sceneryWeights = new int[] {55, 30, 10, 5, 25, 25, 25, 25, 30, 10, 30, 30};
		enemySlots = new int[5];
		entityX = new int[30];
		entityY = new int[30];
		entityTypes = new int[30];
		courseExhausted = false;
		powerUpDurations = new int[] {10000, 5000, 5000, 0, 5000, 5000, 5000};
		carScore = new int[2];
		dialogueText = new int[10];
		dialoguePriorities = new byte[10];
		medalTextIds = new short[] {98, 94, 95, 99, 96, 97};
		starTextIds = new short[] {100, 101, 102, 103};
		angleTable = new int[] {0, 92, 86, 100, 100, 7, 20, 0, 0, 88, 67, 100, 100, 14, 38, 0, 0, 76, 49, 100, 100, 28, 51, 0,
				0, 67, 33, 100, 100, 35, 65, 0, 0, 37, 21, 100, 100, 58, 85, 0, 0, 0, 100, 0, 100, 100, 0, 100, 0, 63,
				21, 0, 100, 42, 85, 100, 0, 33, 33, 0, 110, 75, 75, 110, 0, 24, 49, 0, 110, 82, 61, 110, 0, 12, 67, 0,
				110, 96, 48, 110, 0, 8, 86, 0, 110, 103, 30, 110, 0, 0, 100, 0, 100, 100, 0, 100, 14, 0, 100, 10, 76,
				110, 0, 102, 35, 0, 100, 17, 58, 110, 0, 96, 59, 0, 100, 24, 41, 110, 0, 81, 74, 0, 105, 30, 30, 110, 0,
				71, 90, 0, 100, 63, 20, 100, 0, 40, 0, 0, 100, 0, 100, 100, 0, 100, 80, 100, 100, 37, 20, 0, 0, 60, 69,
				100, 100, 70, 35, 0, 0, 39, 59, 100, 100, 76, 51, 0, 0, 29, 35, 100, 100, 83, 68, 0, 0, 14, 14, 100,
				100, 90, 86, 0, 0, 8};
		boxCorners = new int[8];
		cornersA = new int[8];
		cornersB = new int[8];
		edgeAxesA = new int[4];
		edgeAxesB = new int[4];
		edgeOriginsA = new int[2];
		edgeOriginsB = new int[2];
		cameraFov = 60.0F;
		cameraDistance = 600.0F;
		transform = new Transform();
		sceneryY = new int[2];
		sceneryVariants = new int[2];
		sceneryTileLength = 130560;
		random = new Random();
		clockDigitFrames = new int[] {67, 68, 69, 70, 71, 72, 73, 74, 75, 76};
		scoreDigitFrames = new int[] {57, 58, 59, 60, 61, 62, 63, 64, 65, 66};
		frameSkip = 0;
		meterChanged = true;
		meterBackFrames = new int[] {82, 81, 83};
		meterFillFrames = new int[] {89, 84, 90};
		burstKinds = new byte[] {10, 11, 12};
		rivalBurstKinds = new byte[] {10, 11, 13};
		thrownFrames = null;
		debrisFrames = new short[] {39, 40, 41, 42};
		sparkFrames = new short[] {213, 212, 211};
		meterSparkFrames = new short[] {88, 87, 86};
		burstFrames10 = new short[] {29, 28, 27};
		burstFrames11 = new short[] {32, 31, 30};
		burstFrames12 = new short[] {38, 37, 36};
		burstFrames13 = new short[] {35, 34, 33};
		thrownFrames = new short[] {167, 166, 165, 164, 163};
		sprayFrames = new short[] {205, 204, 203, 202, 201};
		explosionTrailFrames = new short[] {210, 209, 208, 207, 206};
		smokeFrames = new short[] {47, 46, 45, 44, 43};
		explosionFrames = new short[] {51, 50, 49, 48, 286};
		boostFrames = new short[] {133, 132, 131};
		effectKinds = new byte[200];
		effectX = new int[200];
		effectY = new int[200];
		effectPrevScreenX = new int[200];
		effectPrevScreenY = new int[200];
		effectVelX = new int[200];
		effectVelY = new int[200];
		lifetimes = new int[200];
		activeEffects = new byte[200];
		randomSeed = System.currentTimeMillis();
		sineTable = null;
		pointHealth = new int[2][8];
		slotHealth = new int[7];
		digits = new int[5];
		digitWeights = new int[] {600000, 60000, 10000, 1000, 100};
		short[] headerTiles = {-233, -108, -202, -202};
		short[] barTiles = {-46, -46, -46, -44, -26, -49, -26, -19, -26, -49, -26, -48, -46, -46, -46};
		short[] barTilesAlt = {-46, -46, -46, -44, -26, -23, -26, -19, -26, -23, -26, -48, -46, -46, -46};
		short[] frameTiles = {-233, -234, -222, -257, -242, -258, -242, -240, -242, -258, -242, -253, -224, -233, -234};
		short[] frameTilesAlt = {-235, -236, -223, -257, -242, -241, -242, -240, -242, -241, -242, -253, -225, -235, -236};
		(new short[1][])[0] = new short[] {-235};
		short[][] cornerTiles = {{-236, -239}, {-234, -236}};
		(new short[1][])[0] = new short[] {-239};
		short[][] edgeTiles = {{-243, -244}, {-245, -246}};
		short[][] edgeTilesAlt = {{-247, -248}, {-249, -250}};
		(new short[1][])[0] = new short[] {-354};
		short[][] iconPair = {{-357}, {-360}};
		short[][] gridTiles = {{-1, -1, -233, -263}, {-1, -1, -233, -262}, {-268, -268, -268, -262}, {-272, -272, -272, -262},
				{-270, -270, -270, -262}, {-271, -271, -271, -262}, {-269, -269, -269, -262}, {-1, -1, -1, -260}};
		short[][] gridTilesMirrored = {{-264, -233, -1, -1}, {-265, -233, -1, -1}, {-265, -268, -268, -268},
				{-265, -272, -272, -272}, {-265, -270, -270, -270}, {-265, -271, -271, -271}, {-265, -269, -269, -269},
				{-261, -1, -1, -1}};
		(new short[1][])[0] = new short[] {-251};
		(new short[1][])[0] = new short[] {-252};
		byte[] screenLayout = {1, 1, -6, 0, 0, 1, 13, -6, 0, 0, 1, 1, -6, 0, 6, 1, 13, -6, 0, 6, 1, 1, -6, 0, 12, 1, 13, -6, 0,
				15, 2, 0, -6, 0, 18, 13, -6, 0, 9, 2, 1, -6, 0, 12, 13, -6, 0, 21, 1, 0, -6, 0, 24, 1, 15, -6, 0, 27, 2,
				1, -6, 0, 18, 5, -6, 0, 30, 2, 9, -6, 0, 33, 13, -6, 0, 21, 1, 5, -6, 0, 36, 1, 9, -6, 0, 39, 2, 0, -8,
				0, 42, 11, -8, 0, 45, 2, 1, -6, 0, 18, 14, -6, 0, 27, 2, 1, -6, 0, 24, 13, -6, 0, 21, 2, 1, -6, 0, 9,
				12, -6, 0, 3, 2, 0, -6, 0, 9, 13, -6, 0, 9};
		short[] panelTiles = {-108, -111, -70, -82, -76, -84, -76, -74, -76, -84, -76, -83, -101, -101, -101};
		short[] panelTilesAlt = {-108, -111, -70, -82, -76, -75, -76, -74, -76, -75, -76, -83, -101, -101, -101};
		(new short[1][])[0] = new short[] {-68, -69};
		short[][] markerTiles = {{-106}, {-107}};
		(new short[1][])[0] = new short[] {-353};
		short[][] iconPairAlt = {{-356}, {-359}};
		(new short[1][])[0] = new short[] {-71};
		(new short[1][])[0] = new short[] {-72};
		(new short[1][])[0] = new short[] {-73};
		short[][] arrowTiles = {{-73}, {-72}};
		(new short[1][])[0] = new short[] {-81};
		short[][] crossTiles = {{-102, -1}, {-1, -1}, {-104, -1}};
		short[][] crossTilesUp = {{-104, -1}, {-1, -1}, {-104, -103}};
		short[][] crossTilesDown = {{-102, -105}, {-1, -105}, {-1, -1}};
		short[][] crossTilesFull = {{-102, -103}, {-1, -103}, {-1, -105}};
		short[][] columnTiles = {{-85}, {-85}, {-85}};
		short[][] columnTilesGap = {{-86}, {-1}, {-86}};
		short[][] pillarTiles = {{-87}, {-87}};
		(new short[1][])[0] = new short[] {-109, -110};
		(new short[1][])[0] = new short[] {-112};
		short[][] blockTiles = {{-78, -77}, {-80, -79}};
		short[][] stackTiles = {{-109, -110}, {-112, -1}, {-109, -110}};
		byte[] menuLayout = {1, 1, -2, 0, 0, 1, 14, -2, 0, 3, 1, 5, -2, 0, 6, 1, 9, -2, 0, 9, 2, 5, -2, 0, 12, 12, -2, 0, 45,
				2, 8, -2, 0, 15, 12, -2, 0, 48, 1, 5, -2, 0, 18, 1, 9, -2, 0, 21, 1, 6, -2, 0, 24, 1, 9, -2, 0, 27, 2,
				4, -2, 0, 30, 12, -2, 0, 51, 2, 11, -2, 0, 33, 12, -2, 0, 45, 2, 5, -2, 0, 36, 12, -2, 0, 54, 2, 10, -2,
				0, 39, 12, -2, 0, 48, 1, 2, -2, 0, 42, 1, 11, -2, 0, 57, 1, 11, -2, 0, 60, 2, 3, -2, 0, 63, 12, -2, 0,
				51, 2, 1, -2, 0, 66, 12, -2, 0, 48, 2, 2, -2, 0, 69, 12, -2, 0, 45, 2, 2, -2, 0, 72, 12, -2, 0, 48, 2,
				1, -2, 0, 75, 12, -2, 0, 45};
		short[] borderTiles = {-208, -209, -207, -201, -200, -206, -200, -198, -200, -206, -200, -205, -208, -209, -207};
		short[] borderTilesAlt = {-208, -209, -207, -201, -200, -199, -200, -198, -200, -199, -200, -205, -208, -209, -207};
		short[][] boxTiles = {{-219, -196, -197}, {-15, -16, -203}, {-17, -18, -203}, {-195, -193, -194}};
		short[][] boxTilesAlt = {{-219, -196, -197}, {-204, -203, -203}, {-202, -204, -203}, {-195, -193, -194}};
		(new short[1][])[0] = new short[] {-213};
		(new short[1][])[0] = new short[] {-27};
		(new short[1][])[0] = new short[] {-358};
		(new short[1][])[0] = new short[] {-66, -66, -66, -67, -66, -66, -66};
		(new short[1][])[0] = new short[] {-352};
		short[][] iconPairDim = {{-355}, {-358}};
		(new short[1][])[0] = new short[] {-217};
		(new short[1][])[0] = new short[] {-214};
		(new short[1][])[0] = new short[] {-215};
		(new short[1][])[0] = new short[] {-216};
		(new short[1][])[0] = new short[] {-218};
		(new short[1][])[0] = new short[] {-210};
		(new short[1][])[0] = new short[] {-211};
		(new short[1][])[0] = new short[] {-212};
		byte[] dialogLayout = {2, 0, -4, 0, 0, 12, -5, 0, 0, 2, 0, -4, 0, 3, 12, -5, 0, 3, 2, 1, -4, 0, 6, 13, -5, 0, 6, 1, 5,
				-2, 0, 9, 1, 10, -2, 0, 9, 1, 10, -2, 0, 12, 1, 4, -2, 0, 15, 2, 5, -5, 0, 18, 12, -5, 0, 0, 2, 9, -5,
				0, 21, 0, -4, 0, 3, 2, 0, -2, 0, 27, 12, -2, 0, 27, 2, 0, -3, 0, 30, 12, -5, 0, 0, 2, 12, -2, 0, 33, 0,
				-4, 0, 3, 2, 0, -2, 0, 36, 12, -2, 0, 36, 2, 2, -2, 0, 39, 14, -2, 0, 39, 2, 2, -3, 0, 42, 12, -5, 0, 0,
				2, 14, -2, 0, 45, 0, -4, 0, 3};
		histX = new int[7][25];
		histY = new int[7][25];
		histAngle = new int[7][25];
		trailActive = new boolean[7];
		cornerOffsets = new int[] {3, 4, -3, 4, -3, -4, 3, -4};
		prevCorners = new int[8];
		edgeTrails = new boolean[7][2];
		histEdgeTrailA = new boolean[7][25];
		histEdgeTrailB = new boolean[7][25];
		deltaX = new int[7];
		medalLimits = new int[] {8000, 14000, 20000, 150000, 120000, 90000, 8000, 12000, 16000, 10000, 18000, 25000, 135000,
				105000, 75000, 4000, 8000, 12000, 4000, 8000, 12000, 30000, 45000, 60000, 6000, 12000, 18000, 10000,
				15000, 20000, 120000, 90000, 60000, 4000, 8000, 12000, 35000, 50000, 65000, 120000, 90000, 60000, 8000,
				12000, 20000, 10000, 15000, 20000, 6000, 10000, 14000, 30000, 40000, 50000};
	}

    // Draws one digit from the segment table in GameData.digitSegments (seven flags per digit).
    public static final void drawSevenSegmentDigit(int x, int y, int digit, int width, int height, int thickness, int offset) {
        // Segments span a box of width × height centred on (x, y). The seven flags per digit in
        // GameData.digitSegments light, in order, the top, upper left, upper right, middle, lower
        // left, lower right and bottom segments, as the coordinates below show.
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        if (digit == 1) {
            x -= halfWidth;
        }
        if (GameData.digitSegments[digit * 7]) {
            drawThickLine(x - halfWidth, y - halfHeight, x + halfWidth, y - halfHeight, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 1]) {
            drawThickLine(x - halfWidth, y - halfHeight, x - halfWidth, y, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 2]) {
            drawThickLine(x + halfWidth, y - halfHeight, x + halfWidth, y, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 3]) {
            drawThickLine(x - halfWidth, y, x + halfWidth, y, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 4]) {
            drawThickLine(x - halfWidth, y, x - halfWidth, y + halfHeight, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 5]) {
            drawThickLine(x + halfWidth, y, x + halfWidth, y + halfHeight, thickness, offset);
        }
        if (GameData.digitSegments[digit * 7 + 6]) {
            drawThickLine(x - halfWidth, y + halfHeight, x + halfWidth, y + halfHeight, thickness, offset);
        }
    }

    private static void drawThickLine(int x1, int y1, int x2, int y2, int thickness, int offset) {
        // Endpoints with equal x are drawn as a vertical stroke; every other pair is drawn as a
        // horizontal one, which covers all seven segments.
        boolean useXStep = true;

        if (x1 == x2)
            useXStep = false;

        boolean flipSide = true;

        // Each pass draws one parallel line on the graphics chosen by the last renderFrame.
        // Offsets run 0, +1, -1, +2, -2 pixels as flipSide alternates, and each line is shortened
        // at both ends by (i + 1) / 2 plus offset, bevelling the tips. The last two passes are
        // black and frame the white core; with thickness 5, lines at 0, +1 and -1 are white and
        // those at ±2 black.
        for (int i = 0; i < thickness; i++) {
            if (i >= thickness - 2) {
                graphics.setColor(0x000000);
            } else {
                graphics.setColor(0xffffff);
            }
            if (useXStep) {
                int c = ((i + 1) >> 1);

                if (flipSide) {
                    c = -c;
                }

                graphics.drawLine((x1 + ((i + 1) >> 1)) + offset, y1 + c, (x2 - ((i + 1) >> 1)) - offset, y2 + c);

                // Inner white lines also get a black dot at each end, outlining the tips.
                if (i < thickness - 2) {
                    graphics.setColor(0x000000);
                    graphics.drawLine((x1 + ((i + 1) >> 1)) + offset, y1 + c, (x1 + ((i + 1) >> 1)) + offset,
                            y1 + c);
                    graphics.drawLine((x2 - ((i + 1) >> 1)) - offset, y2 + c, (x2 - ((i + 1) >> 1)) - offset,
                            y2 + c);
                }
            } else {
                int c = ((i + 1) >> 1);

                if (flipSide) {
                    c = -c;
                }

                graphics.drawLine(x1 + c, (y1 + ((i + 1) >> 1)) + offset, x2 + c, (y2 - ((i + 1) >> 1) - offset));

                if (i < thickness - 2) {
                    graphics.setColor(0x000000);
                    graphics.drawLine(x1 + c, (y1 + ((i + 1) >> 1)) + offset, x1 + c,
                            (y1 + ((i + 1) >> 1)) + offset);
                    graphics.drawLine(x2 + c, (y2 - ((i + 1) >> 1)) - offset, x2 + c,
                            (y2 - ((i + 1) >> 1)) - offset);
                }
            }
            flipSide = !flipSide;
        }
    }

    /**
     * Actions 1 and 2 toggle the highlighted result option, and action 2 also boosts on a double
     * tap. Actions 7 and 15 confirm; actions 20 and 21 cycle the camera.
     */
    public static final void handleKeyAction(int action) {
        switch (action) {
            case 1:
                // The toggle applies only once the choices are shown and no unlock or completion
                // message is pending, and not while the reward message is open.
                if (resultChoicesShown && !stageUnlocked && !stageCompleted && (!rewardUnlocked || menuState != 1)) {
                    retrySelected = !retrySelected;
                    return;
                }
                break;
            case 2:
                if (resultChoicesShown && !stageUnlocked && !stageCompleted && (!rewardUnlocked || menuState != 1)) {
                    retrySelected = !retrySelected;
                    return;
                }
                // A second action 2 within 200 ms, with at least a third of the meter shown,
                // during the race and with no message open, spends that third and starts the
                // boost. Both meter values are set so no draining speed boost follows.
                if (doubleTapTimer > 0 && bonusMeterShown >= 1365 && resultsTime == -1 && menuState != 1) {
                    boosting = true;
                    bonusMeterShown -= 1365;
                    bonusMeter = bonusMeterShown;
                    meterChanged = true;
                }
                // Every action 2 reopens the 200 ms double-tap window.
                doubleTapTimer = 200;
                return;
            case 7:
            case 15:
                // With a message open, the first confirm may show the help hint once. Otherwise it
                // closes the box, and when the reward, unlock or completion message was the one
                // shown, it continues to the next outcome step.
                if (menuState == 1) {
                    if (GameData.helpHintState == 0 && GameData.hintsEnabled) {
                        openMenu(110, -1, -1);
                        GameData.helpHintState = 1;
                    } else {
                        if (rewardUnlocked) {
                            menuState = 0;
                            rewardUnlocked = false;
                            showLevelOutcome();
                            return;
                        }
                        if (!stageUnlocked && !stageCompleted) {
                            menuState = 0;
                        } else {
                            menuState = 0;
                            stageUnlocked = false;
                            stageCompleted = false;
                            showLevelOutcome();
                        }
                    }
                } else if (!hasStarted) {
                    // Before the race, confirm dismisses the medal table and starts the countdown.
                    hasStarted = true;
                }
                // During results, confirm jumps the timer to 20000 ms so the whole reveal shows at
                // once. If the choices were already visible, it sets finished, which the next
                // update turns into showLevelOutcome.
                if (resultsTime > -1) {
                    resultsTime = 20000;
                    if (resultChoicesShown) {
                        finished = true;
                        menuState = 0;
                    }
                }
                // Dash: while riding and the meter is not being spent, confirm lowers the meter
                // target by 1024 (a quarter), so the speed boost runs while it drains. The dash
                // itself fires only if some meter was shown, and the player's next updateCar
                // applies it.
                if (state[0] == STATE_RIDING && bonusMeter >= bonusMeterShown
                        && resultsTime == -1) {
                    bonusMeter -= 1024;
                    if (bonusMeter < 0)
                        bonusMeter = 0;
                    if (bonusMeterShown > 0) {
                        dashRequested = true;
                    }
                }
                break;
            // Cycles cameraMode backwards, wrapping from 0 to 2; action 21 cycles forwards.
            case 20:
                cameraMode--;
                if (cameraMode < 0)
                    cameraMode = 2;
                break;
            case 21:
                cameraMode++;
                if (cameraMode > 2)
                    cameraMode = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Adds an explosion effect 3264 units (12.75 pixels) above the point, five bubbles and a 500
     * ms camera shake of up to 1200 units. riderExploded is set only for slots 0 and 1, which lets
     * update run slow motion while the explosion lives.
     */
    private static void spawnExplosion(int x, int y, int extraVelY, int slot) {
        spawnEffect((byte) 7, x, y - 2304 - 960, 0, extraVelY, 0);
        emitBubbles(x, y, extraVelY);
        shakeRange = 1200;
        shakeTimer = 500;
        explosionActive = true;
        riderExploded = false;
        if (slot < NUM_CARS)
            riderExploded = true;
    }

    private static final void fillArray(int[] arr, int value) {
        for (int p = 0; p < arr.length; p++)
            arr[p] = value;
    }

    /**
     * Applies the player's key input to forwardSpeed and angle for one frame of dt ms; updateCar
     * turns those into movement afterwards.
     */
    private static final void updatePlayerMotion(int dt) {
        // the displayed bonus value eases towards its target
        if (bonusMeterShown < bonusMeter) {
            meterChanged = true;
            // Eases by 1 unit per ms and is clamped so it never passes the target; going from 0 to
            // 1365 takes about 1.4 s. meterChanged makes drawPanel add sparkles.
            bonusMeterShown += dt;
            if (bonusMeterShown > bonusMeter)
                bonusMeterShown = bonusMeter;
        } else if (bonusMeterShown > bonusMeter) {
            meterChanged = true;
            bonusMeterShown -= dt;
            if (bonusMeterShown < bonusMeter)
                bonusMeterShown = bonusMeter;
        }

        if (meterChanged) {
            pulseDelay -= dt;
        }

        // Acceleration is 1.5 units per ms, so a 32 ms frame adds 48, or 9 while slowed (divided
        // by 5). slideStep is the 1-per-ms rate used for skids and drift.
        int baseStep = dt * 3 >> 1;
        int accelStep = baseStep;
        if (slowTimer[0] > 0)
            accelStep /= 5;

        int slideStep = dt;
        if (slowTimer[0] > 0)
            slideStep /= 5;

        boolean bDownboost = false;
        // Below the bottom limit, the bRight input is forced on and turning is disabled until the
        // player is back in range.
        if (posY[0] > baseY + viewLimitBottom)
            bDownboost = true;
        boolean bDrift = false;

        if (state[0] == STATE_RIDING) {
            // Recovery brakes toward reverse, down to -500.
            if (recoveryTimer[0] > 0) {
                forwardSpeed[0] -= baseStep;
                if (forwardSpeed[0] < -500)
                    forwardSpeed[0] = -500;
            } else if (angle[0] < -8192 || angle[0] > 8192) {
                // A heading beyond 45 degrees slides: speed gains two thirds of slideStep per
                // frame, up to four times the engine limit.
                skidding[0] = true;
                forwardSpeed[0] += slideStep * 2 / 3;
                if (forwardSpeed[0] > engineMaxSpeed * 4)
                    forwardSpeed[0] = engineMaxSpeed * 4;
            } else {
                // Boosting doubles acceleration and caps speed at 1500 instead of 500, leaving
                // trails on both corner pairs.
                if (boosting && resultsTime == -1) {
                    forwardSpeed[0] += accelStep * 2;
                    if (forwardSpeed[0] > 1500)
                        forwardSpeed[0] = 1500;
                    startTrail(0, true, true);
                } else {
                    boolean bRight;
                    // While pickup 6 runs, the two key groups swap roles.
                    if (powerUpTimers[0][6] > 0) {
                        bRight = Display.isKeyDown(1) || Display.isKeyDown(11) || Display.isKeyDown(13);
                    } else {
                        bRight = Display.isKeyDown(2) || Display.isKeyDown(17) || Display.isKeyDown(19);
                    }
                    boolean bLeft;
                    if (powerUpTimers[0][6] > 0) {
                        bLeft = Display.isKeyDown(2) || Display.isKeyDown(17) || Display.isKeyDown(19);
                    } else {
                        bLeft = Display.isKeyDown(1) || Display.isKeyDown(11) || Display.isKeyDown(13);
                    }
                    // Holding bRight inside the inner bottom zone counts as edge pushing.
                    if (bRight && posY[0] >= baseY + viewLimitInner) {
                        edgePushTime += dt;
                        bDrift = true;
                    }
                    if (bDownboost) {
                        bRight = true;
                        bLeft = false;
                    }

                    // Speed is capped at ±500. Pushing past the cap builds driftVelY by slideStep
                    // instead, which updateCar adds to the y move.
                    if (bRight && resultsTime == -1) {
                        forwardSpeed[0] += accelStep;
                        if (forwardSpeed[0] > 500) {
                            forwardSpeed[0] = 500;
                            driftVelY[0] += slideStep * 1;
                        }
                        // After the scroll ramp completes, starting from a near standstill
                        // (nonzero speed under 100) leaves trails.
                        if (scrollRampTime >= scrollRampDuration && forwardSpeed[0] != 0 && Math.abs(forwardSpeed[0]) < 100) {
                            startTrail(0, true, true);
                        }
                    } else if (bLeft && resultsTime == -1) {
                        forwardSpeed[0] -= accelStep;
                        if (forwardSpeed[0] < -500) {
                            forwardSpeed[0] = -500;
                            driftVelY[0] -= slideStep * 1;
                        }
                    } else {
                        if (forwardSpeed[0] > 0) {
                            forwardSpeed[0] -= accelStep;
                            if (forwardSpeed[0] < 0)
                                forwardSpeed[0] = 0;
                        } else if (forwardSpeed[0] < 0) {
                            forwardSpeed[0] += accelStep;
                            if (forwardSpeed[0] > 0)
                                forwardSpeed[0] = 0;
                        }
                    }
                }
            }
        }

        if (state[0] == STATE_SPINNING) {
            if (angle[0] < -8192 || angle[0] > 8192) {
                skidding[0] = true;
                forwardSpeed[0] += slideStep * 2 / 3;
                if (forwardSpeed[0] > engineMaxSpeed * 4)
                    forwardSpeed[0] = engineMaxSpeed * 4;
            } else {
                forwardSpeed[0] += slideStep;
                if (forwardSpeed[0] > engineMaxSpeed)
                    forwardSpeed[0] = engineMaxSpeed;
            }
        }

        if (state[0] == STATE_RESPAWNING) {
            forwardSpeed[0] = -250;
        }

        if (!bDrift && !bDownboost) {
            edgePushTime = 0;
        }

        int turnStep = dt * 34;
        if (slowTimer[0] > 0)
            turnStep /= 5;
        if (Math.abs(angle[0]) > 8192) {
            turnStep = 0;
            startTrail(0, true, true);
        }
        if ((state[0] == STATE_RIDING || !carGhosted[0]) && tumbleAngle[0] == 0) {
            boolean bTurnRight;
            if (powerUpTimers[0][6] > 0) {
                bTurnRight = Display.isKeyDown(4) || Display.isKeyDown(13) || Display.isKeyDown(19);
            } else {
                bTurnRight = Display.isKeyDown(3) || Display.isKeyDown(11) || Display.isKeyDown(17);
            }
            boolean bTurnLeft;
            if (powerUpTimers[0][6] > 0) {
                bTurnLeft = Display.isKeyDown(3) || Display.isKeyDown(11) || Display.isKeyDown(17);
            } else {
                bTurnLeft = Display.isKeyDown(4) || Display.isKeyDown(13) || Display.isKeyDown(19);
            }
            if (bDownboost) {
                bTurnRight = false;
                bTurnLeft = false;
            }
            if (bTurnRight && resultsTime == -1) {
                angle[0] -= turnStep;
                if (turnStep > 0 && angle[0] < -8192) {
                    angle[0] = -8192;
                    driftVelX[0] -= slideStep * 1;
                }
                if (scrollRampTime >= scrollRampDuration && angle[0] != 0 && Math.abs(angle[0]) < 2560) {
                    startTrail(0, true, false);
                }
            } else if (bTurnLeft && resultsTime == -1) {
                angle[0] += turnStep;
                if (turnStep > 0 && angle[0] > 8192) {
                    angle[0] = 8192;
                    driftVelX[0] += slideStep * 1;
                }
                if (scrollRampTime >= scrollRampDuration && angle[0] != 0 && Math.abs(angle[0]) < 2560) {
                    startTrail(0, true, false);
                }
            } else if (angle[0] < 0) {
                angle[0] += turnStep;
                if (turnStep > 0 && angle[0] > 0)
                    angle[0] = 0;
            } else if (angle[0] > 0) {
                angle[0] -= turnStep;
                if (turnStep > 0 && angle[0] < 0)
                    angle[0] = 0;
            }
        }
    }

    private static final void updateSlotMotion(int slot, int dt) {
        int accelStep = dt;
        if (slowTimer[slot] > 0)
            accelStep /= 5;
        if (state[slot] == STATE_RIDING) {
            if (angle[slot] < -8192 || angle[slot] > 8192) {
                skidding[slot] = true;
                forwardSpeed[slot] += accelStep / 3;
                if (forwardSpeed[slot] > engineMaxSpeed * 4)
                    forwardSpeed[slot] = engineMaxSpeed * 4;
            } else {
                if (posY[slot] >= baseY - viewLimitTop - (viewLimitTop >> 1)) {
                    if (slowUnit[slot]) {
                        forwardSpeed[slot] = engineMaxSpeed;
                    } else
                        forwardSpeed[slot] = (engineMaxSpeed * 2);
                } else {
                    forwardSpeed[slot] = 0;
                }
            }
        } else if (state[slot] == STATE_SPINNING) {
            if (angle[slot] < -8192 || angle[slot] > 8192) {
                skidding[slot] = true;
                forwardSpeed[slot] += accelStep / 3;
                if (forwardSpeed[slot] > engineMaxSpeed * 4)
                    forwardSpeed[slot] = engineMaxSpeed * 4;
            } else {
                forwardSpeed[slot] += accelStep;
                if (forwardSpeed[slot] > engineMaxSpeed * 3)
                    forwardSpeed[slot] = engineMaxSpeed * 3;
            }
        }
        int turnStep = dt * 16;
        if (slowTimer[slot] > 0)
            turnStep /= 5;
        if (Math.abs(angle[slot]) > 8192) {
            turnStep = 0;
            startTrail(slot, true, true);
        }
        if (state[slot] == STATE_RIDING && tumbleAngle[slot] == 0) {
            if (angle[slot] < 0) {
                angle[slot] += turnStep;
                if (turnStep > 0 && angle[slot] > 0)
                    angle[slot] = 0;
            } else if (angle[slot] > 0) {
                angle[slot] -= turnStep;
                if (turnStep > 0 && angle[slot] < 0)
                    angle[slot] = 0;
            }
        }
    }

    private static final void updateOpponentMotion(int dt) {
        if (aiPhases > 0) {
            aiTimer -= dt;
            if (aiTimer <= 0) {
                aiTimer = 650 + (nextRandom() % 162);
                aiPhases--;
                if (aiDirection == 0)
                    aiDirection = 1;
                else
                    aiDirection = 0;
            }
        }

        int dx = targetX - posX[1];
        int dy = targetY - posY[1];
        int targetDistance = Math.abs(dx) + Math.abs(dy);

        // speed and angle with a minimum magnitude, used to scale the steering thresholds
        int speed = forwardSpeed[1];
        if (Math.abs(speed) < 10) {
            if (speed < 0)
                speed = -10;
            else
                speed = 10;
        }
        int clampedAngle = RaceGame.angle[1];
        if (Math.abs(clampedAngle) < 100) {
            if (clampedAngle < 0)
                clampedAngle = -100;
            else
                clampedAngle = 100;
        }

        int accelStep = dt;
        if (slowTimer[1] > 0)
            accelStep /= 5;
        if (state[1] == STATE_RIDING) {
            if (recoveryTimer[1] > 0) {
                forwardSpeed[1] -= dt;
                if (forwardSpeed[1] < -engineMaxSpeed)
                    forwardSpeed[1] = -engineMaxSpeed;
            } else if (RaceGame.angle[1] < -8192 || RaceGame.angle[1] > 8192) {
                skidding[1] = true;
                forwardSpeed[1] += accelStep * 2 / 3;
                if (forwardSpeed[1] > engineMaxSpeed * 4)
                    forwardSpeed[1] = engineMaxSpeed * 4;
            } else if ((dy < 0 && dy < 17 * speed * 30 / 30
                    || dy > 0 && dy > 17 * speed * 30 / 30
                    || forceSteer)
                    && resultsTime == -1
                    && aiPhases == 0) {
                if (posY[1] < targetY) {
                    forwardSpeed[1] += accelStep;
                    if (forwardSpeed[1] > engineMaxSpeed)
                        forwardSpeed[1] = engineMaxSpeed;
                    if (scrollRampTime >= scrollRampDuration && forwardSpeed[1] != 0
                            && Math.abs(forwardSpeed[1]) < engineMaxSpeed / 5
                            && targetDistance > 2560) {
                        startTrail(1, true, true);
                    }
                } else if (posY[1] > targetY) {
                    forwardSpeed[1] -= accelStep;
                    if (forwardSpeed[1] < -engineMaxSpeed)
                        forwardSpeed[1] = -engineMaxSpeed;
                }
            } else {
                if (forwardSpeed[1] < 0) {
                    forwardSpeed[1] += accelStep;
                    if (forwardSpeed[1] > 0)
                        forwardSpeed[1] = 0;
                } else if (forwardSpeed[1] > 0) {
                    forwardSpeed[1] -= accelStep;
                    if (forwardSpeed[1] < 0)
                        forwardSpeed[1] = 0;
                }
            }
        } else if (state[1] == STATE_SPINNING) {
            if (RaceGame.angle[1] < -8192 || RaceGame.angle[1] > 8192) {
                skidding[1] = true;
                forwardSpeed[1] += accelStep * 2 / 3;
                if (forwardSpeed[1] > engineMaxSpeed * 4)
                    forwardSpeed[1] = engineMaxSpeed * 4;
            } else {
                forwardSpeed[1] += accelStep;
                if (forwardSpeed[1] > engineMaxSpeed)
                    forwardSpeed[1] = engineMaxSpeed;
            }
        } else if (state[1] == STATE_RESPAWNING) {
            forwardSpeed[1] = -250;
        }

        int turnStep = dt * 16;
        if (slowTimer[1] > 0)
            turnStep /= 5;
        if (Math.abs(RaceGame.angle[1]) > 8192) {
            turnStep = 0;
            startTrail(1, true, true);
        }
        if (state[1] == STATE_RIDING && tumbleAngle[1] == 0 && !carGhosted[1]) {
            if (aiPhases > 0) {
                if (aiDirection == 0) {
                    RaceGame.angle[1] += turnStep * 2;
                    if (turnStep > 0 && RaceGame.angle[1] > 8192)
                        RaceGame.angle[1] = 8192;
                } else {
                    RaceGame.angle[1] -= turnStep * 2;
                    if (turnStep > 0 && RaceGame.angle[1] < -8192)
                        RaceGame.angle[1] = -8192;
                }
            } else if ((dx < 0 && dx < 6 * clampedAngle / 5 * 30 / 30
                    || dx > 0 && dx > 6 * clampedAngle / 5 * 30 / 30
                    || forceSteer)
                    && resultsTime == -1) {
                if (posX[1] < targetX) {
                    RaceGame.angle[1] += turnStep;
                    if (turnStep > 0 && RaceGame.angle[1] > 8192)
                        RaceGame.angle[1] = 8192;
                    if (scrollRampTime >= scrollRampDuration && RaceGame.angle[1] != 0
                            && Math.abs(RaceGame.angle[1]) < 2560
                            && targetDistance > 2560) {
                        startTrail(1, true, false);
                    }
                } else if (posX[1] > targetX) {
                    RaceGame.angle[1] -= turnStep;
                    if (turnStep > 0 && RaceGame.angle[1] < -8192)
                        RaceGame.angle[1] = -8192;
                    if (scrollRampTime >= scrollRampDuration && RaceGame.angle[1] != 0
                            && Math.abs(RaceGame.angle[1]) < 2560
                            && targetDistance > 2560) {
                        startTrail(1, true, false);
                    }
                }
            } else {
                if (RaceGame.angle[1] < 0) {
                    RaceGame.angle[1] += turnStep;
                    if (turnStep > 0 && RaceGame.angle[1] > 0)
                        RaceGame.angle[1] = 0;
                } else if (RaceGame.angle[1] > 0) {
                    RaceGame.angle[1] -= turnStep;
                    if (turnStep > 0 && RaceGame.angle[1] < 0)
                        RaceGame.angle[1] = 0;
                }
            }
        }
    }

    private static final void updateActor(int dt, int car) {
        int steerDecay;
        if (car == 0) {
            nearMissCooldown -= dt;
            if (nearMissCooldown < 0) nearMissCooldown = 0;
        }
        if (car < NUM_CARS) {
            for (int j = 0; j < powerUpTimers[car].length; j++) {
                powerUpTimers[car][j] -= dt;
                if (powerUpTimers[car][j] < 0) powerUpTimers[car][j] = 0;
            }
        }
        steerDecay = (50 * dt) >> 4;
        if (driftVelX[car] < 0) {
            driftVelX[car] += dt / 2;
            if (driftVelX[car] > 0) driftVelX[car] = 0;
        }
        if (driftVelX[car] > 0) {
            driftVelX[car] -= dt / 2;
            if (driftVelX[car] < 0) driftVelX[car] = 0;
        }
        if (driftVelY[car] < 0) {
            driftVelY[car] += dt / 2;
            if (driftVelY[car] > 0) driftVelY[car] = 0;
        }
        if (driftVelY[car] > 0) {
            driftVelY[car] -= dt / 2;
            if (driftVelY[car] < 0) driftVelY[car] = 0;
        }
        if (tumbleAngle[car] > 0) {
            tumbleAngle[car] += dt * tumbleRate[car];
        } else if ((angle[car] < -8192 && angle[car] >= -18944 || angle[car] > 8192 && angle[car] <= 18944)
                && (slotHealth[car] > 0 || car != 1 || !spinBonusAwarded)) {
            sidewaysTime[car] += dt;
            if (car == 1 && slotHealth[1] == RACER_NONE && !spinBonusAwarded) {
                if (!achievementUnlocked[ACH_ATTACK_CHAIN]) {
                    achievementUnlocked[ACH_ATTACK_CHAIN] = true;
                    addScore(4000, 16, false);
                } else {
                    addScore(SCORE_PART, 16, false);
                }
            }
            if (sidewaysTime[car] >= TUMBLE_TIME) {
                sidewaysTime[car] = 0;
                tumbleAngle[car] = 1;
                if ((angle[car] > 8192 && angle[car] <= 18944)) sidewaysTime[car] = 1;
                jumpVelocity[car] = WARNING_THRESHOLD + 200;
                launchVelocity[car] = WARNING_THRESHOLD + 200;
                tumbleRate[car] = Math.abs(nextRandom() % (12 / 2)) + 4;
                emitSparks(posX[car] - 2816, posY[car]);
                emitSparks(posX[car] + 2816, posY[car]);
            }
        } else sidewaysTime[car] = 0;
        if (jumpVelocity[car] != 0 || jumpHeight[car] != 0) {
            jumpHeight[car] += ((jumpVelocity[car] * dt) >> 2);
            if (launchVelocity[car] == RAMP_LAUNCH_SPEED) {
                jumpVelocity[car] -= (9 * dt) >> 2;
            } else {
                jumpVelocity[car] -= (10 * dt) >> 2;
            }
            if (jumpHeight[car] <= 0) {
                jumpHeight[car] = 0;
                jumpVelocity[car] = 0;
                if (tumbleAngle[car] != 0) {
                    jumpVelocity[car] = WARNING_THRESHOLD + 200;
                    launchVelocity[car] = WARNING_THRESHOLD + 200;
                    tumbleRate[car] = Math.abs(nextRandom() % (12 / 2)) + 4;
                    emitSparks(posX[car] - 2816, posY[car]);
                    emitSparks(posX[car] + 2816, posY[car]);
                } else {
                    emitSparks(posX[car] - 1408, posY[car]);
                    emitSparks(posX[car] + 1408, posY[car]);
                    if (launchVelocity[car] >= WARNING_THRESHOLD) {
                        if (launchVelocity[car] == RAMP_LAUNCH_SPEED) {
                            jumpVelocity[car] = launchVelocity[car] / (12 / 4);
                        } else {
                            jumpVelocity[car] = (launchVelocity[car] * 2) / (12 / 4);
                        }
                        launchVelocity[car] = jumpVelocity[car];
                    } else launchVelocity[car] = 0;
                }
            }
        }
        if (resultsTime == -1) {
            if (state[car] == STATE_SPINNING || state[car] == STATE_CRASHED) {
                if ((stateTime[car] += dt) >= RIDER_DOWN_TIME || (posY[car]) >= (baseY + viewLimitBottom) || ((stateTime[car] >= UNIT_DOWN_TIME) && car > 1)) {
                    boolean reset = (state[car] == STATE_SPINNING || state[car] == STATE_CRASHED) && stateTime[car] >= RIDER_DOWN_TIME;
                    if (car < NUM_CARS) {
                        resetUnit(car, reset);
                    } else {
                        spawnExplosion(posX[car], posY[car], 0, car);
                        entityTypes[enemySlots[car - NUM_CARS]] = 44;
                        enemySlots[car - NUM_CARS] = -1;
                    }
                }
            }
            if (state[car] == STATE_RESPAWNING && (!carGhosted[car])) {
                stateTime[car] += dt;
                if (posY[car] <= baseY + viewLimitBottom - 13056) {
                    state[car] = STATE_RIDING;
                    stateTime[car] = 0;
                }
            }
        }
        damageTimer[car] -= dt;
        if (damageTimer[car] < 0) {
            damageTimer[car] = 0;
        }
        slowTimer[car] -= dt;
        if (slowTimer[car] < 0) {
            slowTimer[car] = 0;
        } else {
            startTrail(car, true, true);
        }
        if (carSteerVel[car] != 0) {
            if (Math.abs(carSteerVel[car]) > HIGH_STEER_PENALTY) {
                if (car == 1 && state[1] == STATE_RIDING && headingClamped[1]) {
                    addScore(dt / COLLISION_SCORE_STEP, 1, false);
                }
                startTrail(car, true, true);
            }
            if (carSteerVel[car] > 0) {
                if (headingClamped[car]) carSteerVel[car] = (carSteerVel[car] - steerDecay);
                else
                    carSteerVel[car] = (carSteerVel[car] - (steerDecay >> 2));
                if (carSteerVel[car] < 0) {
                    carSteerVel[car] = 0;
                    if (angle[car] >= -8192 && angle[car] <= 8192) headingClamped[car] = true;
                }
            } else {
                if (headingClamped[car]) carSteerVel[car] = (carSteerVel[car] + steerDecay);
                else
                    carSteerVel[car] = (carSteerVel[car] + (steerDecay >> 2));
                if (carSteerVel[car] > 0) {
                    carSteerVel[car] = 0;
                    if (angle[car] >= -8192 && angle[car] <= 8192) headingClamped[car] = true;
                }
            }
        }
        if (carVelX[car] != 0) {
            if (carVelX[car] > 0) {
                carVelX[car] = (carVelX[car] - steerDecay);
                if (carVelX[car] < 0) {
                    carVelX[car] = 0;
                }
            } else {
                carVelX[car] = (carVelX[car] + steerDecay);
                if (carVelX[car] > 0) {
                    carVelX[car] = 0;
                }
            }
        }
        if (carVelY[car] != 0) {
            if (carVelY[car] > 0) {
                carVelY[car] = (carVelY[car] - steerDecay);
                if (carVelY[car] < 0) {
                    carVelY[car] = 0;
                    return;
                }
            } else {
                carVelY[car] = (carVelY[car] + steerDecay);
                if (carVelY[car] > 0) {
                    carVelY[car] = 0;
                }
            }
        }
    }

  private static final void updateCar(int dt, int car)
  {
    int savedAngle = angle[car];
    skidding[car] = false;
    lastMoveX[car] = 0;
    lastMoveY[car] = 0;
    int otherCar = 0;
    if (car == 0)
    {
      otherCar = 1;
    }
    updateActor(dt, car);
    if (car == 1)
    {
      updateOpponentMotion(dt);
    }
    else if (car == 0)
    {
      if (dashRequested)
      {
        dashRequested = false;
        carVelY[car] -= 2500;
      }
      updatePlayerMotion(dt);
    }
    else
    {
      updateSlotMotion(car, dt);
    }
    int moveX = 0 + (carVelX[car] * dt >> 6);
    int moveY = 0 + (carVelY[car] * dt >> 6);
    int speedBoost = 0;
    if (car == 0 && bonusMeter < bonusMeterShown || car == 0 && powerUpTimers[0][2] > 0)
    {
      speedBoost = 1;
      computeBoxCorners(posX[0], posY[0], angle[0], lookupByAngle(GameData.riderHitboxes, angle[0] >> 8), false);
      spawnEffect((byte) 6, boxCorners[4], boxCorners[5], nextRandom() % 4096, -(nextRandom() & 0xfff), 0);
      spawnEffect((byte) 6, boxCorners[6], boxCorners[7], nextRandom() % 4096, -(nextRandom() & 0xfff), 0);
    }
    if (carStunTimer[car] == 0 && (car <= 1 || !staticUnit[car]))
    {
      int stepY;
      if (speedBoost != 0)
      {
        stepY = moveY + (forwardSpeed[car] * dt * 3 >> 5) / 1;
      }
      else
      {
        stepY = moveY + (forwardSpeed[car] * dt >> 4) / 1;
      }
      moveY = stepY + (driftVelY[car] * dt >> 4) / 1;
    }
    if (tumbleAngle[car] == 0)
    {
      int angleStep = carSteerVel[car] * dt >> 5;
      angle[car] += angleStep;
      if (headingClamped[car])
      {
        if (angle[car] < -8192)
        {
          angle[car] = -8192;
        }
        if (angle[car] > 8192)
        {
          angle[car] = 8192;
        }
      }
      else
      {
        if (car == 1 && state[1] == STATE_RIDING)
        {
          addScore(Math.abs(angleStep >> 8) * 6, 2, false);
        }
        // keep the angle within one full turn
        if (angle[car] < -32768)
        {
          angle[car] += 65536;
        }
        if (angle[car] > 32768)
        {
          angle[car] -= 65536;
        }
      }
    }
    byte slope = sineTable[angle[car] >> 8 & 0xff];
    int gravityForce = -(scrollRampTime * gravityScale * dt) / scrollRampDuration;
    if (Math.abs(angle[car]) <= 8192 && carStunTimer[car] == 0 && (car <= 1 || !staticUnit[car]))
    {
      int stepX;
      if (car == 0)
      {
        if (speedBoost != 0)
        {
          stepX = moveX + (-(slope * gravityForce * 3) >> 6) * 1 / 1 / 1;
        }
        else
        {
          stepX = moveX + (-(slope * gravityForce) >> 5) * 1 / 1 / 1;
        }
      }
      else if (car == 1 && aiPhases > 0)
      {
        stepX = moveX + (-(slope * gravityForce) >> 5) * speedNum / speedDen * 1 / 2 / 1;
        startTrail(1, true, true);
      }
      else
      {
        stepX = moveX + (-(slope * gravityForce) >> 5) * speedNum / speedDen / 1;
      }
      moveX = stepX + (driftVelX[car] * dt >> 4) / 1;
    }
    carStunTimer[car] -= dt;
    if (carStunTimer[car] < 0)
    {
      carStunTimer[car] = 0;
    }
    recoveryTimer[car] -= dt;
    if (recoveryTimer[car] < 0)
    {
      recoveryTimer[car] = 0;
    }
    int ownHitbox;
    if (car < NUM_CARS)
    {
      ownHitbox = lookupByAngle(GameData.riderHitboxes, angle[car] >> 8);
    }
    else
    {
      ownHitbox = lookupByAngle(GameData.unitHitboxes, angle[car] >> 8);
    }
    int hadContact = 0;
    int hitLeftWall = 0;
    int hitRightWall = 0;
    int hitIndex = -1;
    int deltaX = moveX * 30 / 30;
    int deltaY = moveY * 30 / 30;
    if (car == 0 && posY[0] + deltaY > baseY + viewLimitBottom && state[0] == STATE_RIDING && !skidding[0] && !RaceGame.boosting && edgePushTime < 99999999)
    {
      deltaY = baseY + viewLimitBottom - posY[0];
      forwardSpeed[0] = 0;
      driftVelY[0] = 0;
    }
    if (car == 1 && posY[1] + deltaY > baseY + viewLimitBottom && state[1] == STATE_RIDING && !skidding[1] && edgePushTime < 99999999)
    {
      deltaY = baseY + viewLimitBottom - posY[1];
    }
    if (resultsTime == -1)
    {
      if (car == 1 && posY[1] + deltaY < baseY - viewLimitTop)
      {
        deltaY = baseY - viewLimitTop - posY[1];
      }
      if (car == 0 && posY[0] + deltaY < baseY - viewLimitTop)
      {
        deltaY = baseY - viewLimitTop - posY[0];
        forwardSpeed[0] = 0;
        driftVelY[0] = 0;
      }
    }
    for (int other = 0; other < MAX_SLOTS; other++)
    {
      if (other != car && (other <= 1 || enemySlots[other - NUM_CARS] != -1))
      {
        int otherHitbox;
        if (other < NUM_CARS)
        {
          otherHitbox = lookupByAngle(GameData.riderHitboxes, angle[other] >> 8);
        }
        else
        {
          otherHitbox = lookupByAngle(GameData.unitHitboxes, angle[other] >> 8);
        }
        int inRange = 0;
        int depthDiff;
        if ((depthDiff = jumpHeight[car] - jumpHeight[other]) >= 0 && depthDiff <= 28672 || depthDiff <= 0 && depthDiff >= -28672)
        {
          inRange = 1;
        }
        if (carGhosted[car] || carGhosted[other])
        {
          inRange = 0;
        }
        if (inRange != 0 && checkOverlap(posX[car], posY[car], deltaX, deltaY, angle[car] >> 8, 0, ownHitbox, posX[other], posY[other], 0, 0,
            angle[other] >> 8, 0, otherHitbox, false))
        {
          hitIndex = other;
          otherCar = other;
          break;
        }
      }
    }
    if (hitIndex != -1)
    {
      int unitHitRider = 0;
      if (car > 1 && otherCar < NUM_CARS)
      {
        unitHitRider = 1;
      }
      int riderHitUnit = 0;
      if (car < NUM_CARS && otherCar > 1)
      {
        riderHitUnit = 1;
      }
      if (gameMode == 3 && (unitHitRider != 0 || riderHitUnit != 0) && resultsTime == -1)
      {
        if (unitHitRider != 0 && state[car] == STATE_RIDING)
        {
          carScore[otherCar]++;
          if (otherCar == 0)
          {
            addScore(2000, -1, true);
          }
          else
          {
            addScore(-1000, -1, true);
          }
        }
        if (riderHitUnit != 0 && state[otherCar] == STATE_RIDING)
        {
          carScore[car]++;
          if (car == 0)
          {
            addScore(2000, -1, true);
          }
          else
          {
            addScore(-1000, -1, true);
          }
        }
      }
      int struckCar = otherCar;
      if (deltaX != 0 || deltaY != 0)
      {
        contactX[otherCar] = boxCorners[2];
        contactY[otherCar] = boxCorners[3] + scrollYStep;
        impulseX[otherCar] = boxCorners[4] * 50 / dt;
        impulseY[otherCar] = boxCorners[5] * 50 / dt;
        if (unitHitRider != 0)
        {
          carVelY[car] = -impulseY[otherCar];
          int jitter = Math.abs(nextRandom() % 500);
          int spin = nextRandom() % 2200;
          if (posX[car] < posX[otherCar])
          {
            carVelX[car] = -2300 - jitter;
          }
          else
          {
            carVelX[car] = 2300 + jitter;
          }
          carSteerVel[car] = (carVelX[car] + spin) * 3 >> 1;
          headingClamped[car] = false;
          impulseY[otherCar] = impulseY[otherCar] / 2;
          if (state[car] == STATE_RIDING)
          {
            state[car] = STATE_SPINNING;
            slotHealth[car] = 0;
            stateTime[car] = 0;
          }
        }
        int maxImpulse = 4000 * speedNum / speedDen;
        if (car == 0)
        {
          maxImpulse = 4000;
          if (RaceGame.boosting)
          {
            maxImpulse = 15000;
            ramHit = true;
          }
          else if (speedBoost != 0)
          {
            maxImpulse = 6000;
          }
        }
        if (impulseX[otherCar] > maxImpulse)
        {
          impulseX[otherCar] = 100;
        }
        if (impulseX[otherCar] < -maxImpulse)
        {
          impulseX[otherCar] = -100;
        }
        if (impulseY[otherCar] > maxImpulse)
        {
          impulseY[otherCar] = 100;
        }
        if (impulseY[otherCar] < -maxImpulse)
        {
          impulseY[otherCar] = -100;
        }
        carStunTimer[otherCar] = 200;
        if (riderHitUnit != 0 && state[otherCar] == STATE_RIDING)
        {
          state[otherCar] = STATE_SPINNING;
          slotHealth[otherCar] = 0;
          stateTime[otherCar] = 0;
        }
        carSteerVel[otherCar] = 0;
        if (Math.abs(angle[otherCar]) <= 8192)
        {
          int side = 1;
          int contactY = RaceGame.contactY[otherCar] - scrollYStep;
          if (posY[otherCar] - contactY < 0)
          {
            side = -1;
          }
          carSteerVel[otherCar] += impulseX[otherCar] * side * 4 / 5;
          int hitAbove = posY[struckCar] - contactY >= 4896 ? 1 : 0;
          int hitBelow = contactY - posY[struckCar] >= 4896 ? 1 : 0;
          if (hitAbove != 0 || hitBelow != 0)
          {
            int impulseSize;
            if ((impulseSize = Math.abs(impulseX[otherCar])) > 2500)
            {
              headingClamped[otherCar] = false;
              int scaleNum = 1;
              int scaleDen = 1;
              if (impulseSize < 2650)
              {
                scaleNum = 2;
                scaleDen = 3;
              }
              else if (impulseSize > 2800)
              {
                scaleNum = 3;
                scaleDen = 2;
              }
              carSteerVel[otherCar] *= scaleNum;
              carSteerVel[otherCar] /= scaleDen;
            }
            else if (impulseSize > 1800 && otherCar == 1)
            {
              if (hitAbove != 0)
              {
                aiTimer = 14000;
                aiPhases = 1;
                if (posX[0] > posX[1])
                {
                  aiDirection = 1;
                }
                else
                {
                  aiDirection = 0;
                }
              }
              else if (hitBelow != 0)
              {
                aiTimer = 650 + Math.abs(nextRandom() % 81);
                aiPhases = Math.abs(nextRandom() % 2) + 3;
                if (posX[0] > posX[1])
                {
                  aiDirection = 0;
                }
                else
                {
                  aiDirection = 1;
                }
              }
            }
          }
        }
        if (unitHitRider == 0 && impulseX[car] == 0 && impulseY[car] == 0)
        {
          carVelX[car] = -(impulseX[otherCar] * 5) / 6;
          carVelY[car] = -(impulseY[otherCar] * 5) / 6;
        }
        if (otherCar == 1)
        {
          rivalHit = true;
        }
        if (skidding[car])
        {
          int pushY = deltaY * 30 / 30;
          posY[car] += pushY;
          lastMoveY[car] = pushY;
          posY[struckCar] += pushY;
          lastMoveY[struckCar] = pushY;
        }
        if (otherCar == 1)
        {
          carVelX[otherCar] = impulseX[otherCar];
          carVelY[otherCar] = impulseY[otherCar];
        }
        else
        {
          carVelX[otherCar] = impulseX[otherCar];
          carVelY[otherCar] = impulseY[otherCar];
        }
        if (car < NUM_CARS && powerUpTimers[car][4] > 0)
        {
          carVelX[otherCar] *= 2;
          carVelY[otherCar] *= 2;
        }
        if ((jumpHeight[car] < 28672 || jumpHeight[struckCar] < 28672) && launchVelocity[car] >= 600)
        {
          if (struckCar < NUM_CARS)
          {
            if (struckCar == 1 && car == 0 && tumbleAngle[0] == 0 && state[1] == STATE_RIDING && !achievementUnlocked[1])
            {
              resetStateTimer(struckCar);
              resetUnit(struckCar, true);
              addScore(6000, 11, false);
              achievementUnlocked[1] = true;
            }
            else if (struckCar != 0 || tumbleAngle[car] == 0)
            {
              resetStateTimer(struckCar);
              resetUnit(struckCar, true);
              if (struckCar == 1)
              {
                if (tumbleAngle[0] == 0 && car == 0)
                {
                  addScore(2000, 11, false);
                }
                else
                {
                  addScore(2000, 7, false);
                }
              }
            }
          }
          else
          {
            spawnExplosion(posX[struckCar], posY[struckCar], 0, struckCar);
            entityTypes[enemySlots[struckCar - NUM_CARS]] = 44;
            enemySlots[struckCar - NUM_CARS] = -1;
          }
        }
      }
      if (car < NUM_CARS && otherCar < NUM_CARS)
      {
        RaceGame.boosting = false;
      }
      hadContact = 1;
      if (Math.abs(impulseX[otherCar]) + Math.abs(impulseY[otherCar]) > 1500)
      {
        emitParticleBurst(posX[car] + posX[struckCar] >> 1, (posY[car] + posY[struckCar] >> 1) - 3264, impulseX[otherCar], impulseY[otherCar], otherCar);
      }
      emitSparks(posX[car] + posX[struckCar] >> 1, (posY[car] + posY[struckCar] >> 1) - 3264);
      angle[car] = savedAngle;
    }
    else
    {
      int wallSide = -1;
      if (!carGhosted[car] && anyPointPast(posX[car], posY[car], deltaX, deltaY, angle[car] >> 8, 0, ownHitbox, laneLeftX, 0))
      {
        wallSide = 0;
        hitLeftWall = 1;
      }
      else if (!carGhosted[car] && anyPointPast(posX[car], posY[car], deltaX, deltaY, angle[car] >> 8, 0, ownHitbox, laneRightX, 1))
      {
        wallSide = 1;
        hitRightWall = 1;
      }
      if (wallSide >= 0)
      {
        if (car == 1)
        {
          aiPhases = 0;
        }
        hadContact = 1;
        if (wallSide == 0)
        {
          emitSparks(laneLeftX, posY[car] - 6528);
        }
        else
        {
          emitSparks(laneRightX, posY[car] - 6528);
        }
        angle[car] = savedAngle;
        if (impulseX[car] == 0 && impulseY[car] == 0)
        {
          if (wallSide == 0)
          {
            contactX[car] = laneLeftX;
          }
          else
          {
            contactX[car] = laneRightX;
          }
          contactY[car] = posY[car] - (Display.getPackedByte(ownHitbox, 1) << 7) + scrollYStep;
          impulseX[car] = -(deltaX * 8 / 5 * 50) / dt;
          impulseY[car] = 0;
          int maxImpulse = 6000 * speedNum / speedDen;
          if (car == 0)
          {
            maxImpulse = 6000;
            if (speedBoost != 0)
            {
              maxImpulse = 9000;
            }
          }
          if (impulseX[car] > maxImpulse)
          {
            impulseX[car] = 100;
          }
          if (impulseX[car] < -maxImpulse)
          {
            impulseX[car] = -100;
          }
          carStunTimer[car] = 200;
          carSteerVel[car] = 0;
          if (Math.abs(angle[car]) <= 8192)
          {
            carSteerVel[car] = impulseX[car] >> 1;
          }
          carVelX[car] = impulseX[car] >> 1;
          if (car == 1 && state[1] == STATE_RIDING && Math.abs(impulseX[car]) > 4000 && !achievementUnlocked[0] && gameMode != 4)
          {
            achievementUnlocked[0] = true;
            resetStateTimer(car);
            resetUnit(car, true);
            addScore(4000, 10, false);
          }
        }
        if (gameMode == 4 && car < NUM_CARS)
        {
          resetStateTimer(car);
          resetUnit(car, true);
          if (car == 1)
          {
            addScore(0, 20, true);
            carScore[0]++;
            addScore(1000, -1, false);
          }
          else if (car == 0)
          {
            carScore[1]++;
          }
          riderExploded = false;
        }
      }
      else
      {
        posX[car] += deltaX;
        posY[car] += deltaY;
        lastMoveX[car] = deltaX;
        lastMoveY[car] = deltaY;
      }
    }
    if (hadContact != 0)
    {
      if (deltaX <= 0 && hitRightWall == 0)
      {
        stuckCounters[car][1] = 0;
      }
      else
      {
        stuckCounters[car][1]++;
      }
      if (deltaX >= 0 && hitLeftWall == 0)
      {
        stuckCounters[car][0] = 0;
      }
      else
      {
        stuckCounters[car][0]++;
      }
      if (deltaY > 0)
      {
        stuckCounters[car][3]++;
      }
      else
      {
        stuckCounters[car][3] = 0;
      }
      if (deltaY < 0)
      {
        stuckCounters[car][2]++;
      }
      else
      {
        stuckCounters[car][2] = 0;
      }
      if (lastMoveX[car] == 0 && lastMoveY[car] == 0)
      {
        stuckCounters[car][4]++;
      }
      else
      {
        stuckCounters[car][4] = 0;
      }
      // a car that has not moved for too long is wrecked
      if (stuckCounters[car][4] >= 20 && car < NUM_CARS)
      {
        fillArray(stuckCounters[car], 0);
        resetStateTimer(car);
        resetUnit(car, true);
      }
      // push a car out when it keeps pressing against something in one direction
      for (int direction = 0; direction < 4; direction++)
      {
        if (stuckCounters[car][direction] >= 5)
        {
          switch (direction)
          {
          case 0:
            carVelX[car] = 2000;
            break;
          case 1:
            carVelX[car] = -2000;
            break;
          case 2:
            carVelY[car] = 2000;
            break;
          case 3:
            carVelY[car] = -2000;
            break;
          default:
            break;
          }
          stuckCounters[car][direction] = 0;
          carStunTimer[car] = 1;
        }
      }
    }
    else
    {
      stuckCounters[car][4] = 0;
    }
    if (car < NUM_CARS)
    {
      riderLean[car] = -deltaX / dt / 3;
    }
  }

  private static final void updateRound(int dt)
  {
    switch (gameMode)
    {
    case 0:
      {
        GameData.setMeshColor(carMeshes[0], 16777215);
        GameData.setMeshColor(carMeshes[1], 16777215);
        raceClock -= dt;
        int opponentInZone = 0;
        int playerInZone = 0;
        for (int car = 0; car < NUM_CARS; car++)
        {
          if (isInCenterZone(posX[car], posY[car]) && state[car] == STATE_RIDING)
          {
            if (car == 0)
            {
              playerInZone = 1;
            }
            else
            {
              opponentInZone = 1;
            }
          }
        }
        if (resultsTime == -1)
        {
          if (playerInZone != 0 && opponentInZone == 0)
          {
            addScore(dt, -1, true);
            int pulse = sineTable[tick % 255];
            pulse += 63;
            GameData.setMeshColor(carMeshes[0], (255 - (pulse << 1) << 16) + 65280 + (255 - (pulse << 1)));
          }
          if (playerInZone == 0 && opponentInZone != 0)
          {
            addScore(-(dt >> 1), -1, true);
            int pulse = sineTable[tick % 255];
            pulse += 63;
            GameData.setMeshColor(carMeshes[1], (255 - (pulse << 1) << 16) + 65280 + (255 - (pulse << 1)));
          }
        }
        if (raceClock <= 0)
        {
          raceClock = 0;
          if (resultsTime == -1)
          {
            resultsTime = 0;
            updateProgress();
          }
        }
        break;
      }
    case 1:
      raceClock -= dt;
      if (raceClock <= 0)
      {
        raceClock = 0;
        if (resultsTime == -1)
        {
          resultsTime = 0;
          updateProgress();
        }
      }
      break;
    case 2:
      if (resultsTime == -1)
      {
        raceClock += dt;
        addScore(dt, -1, true);
      }
      if (carScore[1] >= 1 && resultsTime == -1)
      {
        resultsTime = 0;
        updateProgress();
      }
      break;
    case 3:
      raceClock -= dt;
      if (raceClock <= 0)
      {
        raceClock = 0;
        if (resultsTime == -1)
        {
          resultsTime = 0;
          updateProgress();
        }
      }
      break;
    case 4:
      if (resultsTime == -1)
      {
        raceClock += dt;
        addScore(dt, -1, true);
      }
      if (carScore[0] >= 10 && resultsTime == -1)
      {
        resultsTime = 0;
        updateProgress();
      }
      break;
    default:
      break;
    }
    if (resultsTime >= 0)
    {
      resultsTime += dt;
    }
  }

  // true when the point lies inside the circular zone around the arena centre
  private static boolean isInCenterZone(int x, int y)
  {
    int dx = x - laneCenterX;
    int dy = y - baseY + 5376;
    if ((long) dx * dx + (long) dy * dy < 530841600L)
    {
      return true;
    }
    return false;
  }

  private static int findEntityAt(int x, int y, int rows, int skipIndex, int height, boolean returnX)
  {
    for (int entity = 0; entity < entityCount; entity++)
    {
      if (entity != skipIndex && (returnX ? GameData.markerKinds[entityTypes[entity]] == 0 : GameData.markerKinds[entityTypes[entity]] == 2))
      {
        int left = entityX[entity] - 9216;
        int top = entityY[entity] - (10 + height << 8) * 30 / 30;
        int right = entityX[entity] + 9216;
        int bottom = entityY[entity] + rows * 2560;
        if (returnX)
        {
          if (y >= top && y <= bottom)
          {
            return entityX[entity];
          }
        }
        else if (x >= left && x <= right && y >= top && y <= bottom)
        {
          return entity;
        }
      }
    }
    return -1;
  }

    private static void updateTarget(int dt) {
        int oldTargetY = targetY;
        forceSteer = false;
        int prevX = historyX[historyX.length - 1];
        int prevY = historyY[historyY.length - 1];
        int lureX = findEntityAt(posX[1], posY[1], 35, -1, 0, true);
        
        if (gameMode == 0) {
            boolean prevInZone = isInCenterZone(prevX, prevY);
            boolean rivalInZone = isInCenterZone(posX[1], posY[1]);
            int centerY = (baseY << 1) - 17000 + 15000 >> 1;

            if (jumpHeight[1] > jumpHeight[0] && state[0] == STATE_RIDING) {
                targetX = prevX;
                targetY = prevY;
                forceSteer = true;
            } else if (state[0] == STATE_RIDING && (prevInZone || rivalInZone) && (prevInZone || !rivalInZone)) {
                targetX = prevX;
                targetY = prevY;
                forceSteer = true;
            } else {
                targetX = laneCenterX;
                targetY = centerY;

                int steerX;
                int steerY;
                int deltaX = Math.abs(prevX - targetX) * 30 / 30;
                int deltaY = Math.abs(prevY - targetY) * 30 / 30;
                
                int divX = deltaX >> 12;
                if (divX <= 0) divX = 1;
                int stepX = 20 / divX;
                
                int divY = deltaY >> 12;
                if (divY <= 0) divY = 1;
                int stepY = 20 / divY;
                
                byte waveX = sineTable[tick / 8 % 255];
                byte waveY = sineTable[(tick / 8 + 63) % 255];
                
                if (stepX >= 10) {
                    if (waveX < 0) waveX = -63;
                    else waveX = 63;
                    stepY = 0;
                }
                if (stepY >= 10) {
                    if (waveY < 0) waveY = -63;
                    else waveY = 63;
                    stepX = 0;
                }
                
                steerX = stepX * ((waveX << 3) * 30 / 30);
                steerY = stepY * ((waveY << 3) * 30 / 30);
                
                targetX += steerX;
                targetY += steerY;
            }
        } else if (gameMode == 1) {
            steerAround(prevX, prevY, dt, lureX, oldTargetY);
        } else if (gameMode == 3) {
            steerAround(prevX, prevY, dt, lureX, oldTargetY);
            for (int i = 0; i < entityCount; i++) {
                if (entityTypes[i] == 8 || entityTypes[i] == 42) {
                    if (entityY[i] > baseY - viewLimitTop) {
                        targetX = entityX[i];
                        targetY = entityY[i];
                        break;
                    }
                }
            }
        } else if (gameMode == 2) {
            targetX = prevX;
            targetY = prevY;
            forceSteer = true;
        } else if (gameMode == 4) {
            steerWithinBounds(posX[0], posY[0], dt, lureX, oldTargetY);
        }
        
        int strategyIdx = 0;
        int originalX = targetX;
        int moveDir = posX[0] < posX[1] ? -1 : 1;
        int firstGoodStrategy = -2;
        
        int currentObstacle = findEntityAt(posX[1], posY[1], 35, -1, 0, false);
        
        // try shifted x offsets until the target and the way to it are free
        do {
            int direction = targetX - posX[1] >= 0 ? 1 : -1;
            boolean rejected = false;
            boolean pathBlocked = false;
            
            int probeX = posX[1];
            boolean reachedTarget = false;
            
            if (targetX >= laneLeftX + 2816 && 
                targetX <= laneRightX - 2816 && 
                targetY >= baseY - viewLimitTop && 
                targetY <= baseY + viewLimitBottom &&
                findEntityAt(targetX, targetY, 35, -1, 0, false) <= -1) {
                if (firstGoodStrategy == -2) {
                    firstGoodStrategy = strategyIdx - 1;
                }
            } else {
                rejected = true;
            }
            
            if (!rejected) {
                do {
                    probeX += direction * 7680;
                    
                    if (direction < 0) {
                        if (probeX <= targetX) reachedTarget = true;
                    } else {
                        if (probeX >= targetX) reachedTarget = true;
                    }
                    
                    if (reachedTarget) break;
                    
                } while (targetX >= laneLeftX + 2816 && 
                         targetX <= laneRightX - 2816 && 
                         targetY >= baseY - viewLimitTop && 
                         targetY <= baseY + viewLimitBottom && 
                         findEntityAt(probeX, targetY, 35, currentObstacle, 0, false) <= -1);
                
                if (!reachedTarget) {
                    pathBlocked = true;
                    reachedTarget = true;
                }
            }
            
            if (!rejected && !pathBlocked) {
                return;
            }
            
            targetX = originalX + 
                (offsetTable[strategyIdx] * 30 << 8) * moveDir;
            strategyIdx++;
        } while (strategyIdx < offsetTable.length);
        
        if (firstGoodStrategy > -2) {
            if (firstGoodStrategy > -1) {
                targetX = originalX + 
                    (offsetTable[firstGoodStrategy] * 30 << 8) * moveDir;
                return;
            }
            targetX = originalX;
            return;
        }
        targetX = originalX;
    }

    private static void steerAround(int goalX, int goalY, int dt, int fallbackX, int fallbackY) {
        if (jumpHeight[1] > jumpHeight[0] && state[0] == STATE_RIDING) {
           targetX = goalX;
           targetY = goalY;
           forceSteer = true;    
           return;
        }
  
        if (state[0] != STATE_RIDING) {
           targetX = laneCenterX;     
           targetY = baseY;       
           if (fallbackX != -1) {      
              targetX = fallbackX;
              targetY = fallbackY;
              return;
           }
        } else {
           int distance = Math.abs(posX[1] - goalX) + Math.abs(posY[1] - goalY);
           int approaching = 0;
           int speedX;
           if (goalX > posX[1]) {
              speedX = lastMoveX[1] + lastMoveX[0];
           } else {
              speedX = -lastMoveX[1] - lastMoveX[0];
           }
  
           int speedY;
           if (goalY > posY[1]) {
              speedY = lastMoveY[1] + lastMoveY[0];
           } else {
              speedY = -lastMoveY[1] - lastMoveY[0];
           }
  
           if ((speedX + speedY) / dt > 0) {
              approaching = 1;
           }
  
           if (approaching != 0) {
              targetX = goalX;
              targetY = goalY;
              forceSteer = true;
              return;
           }
  
           int bestDist = 0;
           int bestX = 0;
           int bestY = 0;
           int playerHitbox = lookupByAngle(GameData.riderHitboxes, angle[0] >> 8);
           int rivalHitbox = lookupByAngle(GameData.riderHitboxes, angle[1] >> 8);
           computeBoxCorners(posX[1], posY[1], angle[1], rivalHitbox, true);
           boolean found = false;
           int bestIndex = -1;
  
           // pick the platform point farthest from the goal that can be reached unobstructed
           for (int point = 0; point < arenaPoints.length >> 1; point++) {
               int pointX = laneCenterX + arenaPoints[point << 1];
               int pointY = baseY + arenaPoints[(point << 1) + 1];
               int dx = goalX - pointX >> 8;
               int dy = goalY - pointY >> 8;
               int distSq;
               if ((distSq = dx * dx + dy * dy) > bestDist) {
                   int sector = angleSector(angle[0] >> 8);
                   int scaleX = Display.getPackedByte(playerHitbox, 0);
                   int scaleY = Display.getPackedByte(playerHitbox, 1);
                   int shiftX = Display.getPackedByte(playerHitbox, 2);
                   int shiftY = Display.getPackedByte(playerHitbox, 3);
                   int sectorBase = sector * 8;
                   boolean blocked = false;

                  for (int corner = 0; corner < 4; corner++) {
                     for (int edge = 0; edge < 4; edge++) {
                         int idx = edge * 2 + sectorBase;
                        int wrap = 0;
                        if (edge == 3) {
                           wrap = -8;
                        }

                        if (blocked = intersectLines(angleTable[idx] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 1] * scaleY / 100 - shiftY + (goalY >> 8), 
                                angleTable[idx + 2 + wrap] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 3 + wrap] * scaleY / 100 - shiftY + (goalY >> 8), 
                                (boxCorners[corner << 1] >> 8) + (posX[1] >> 8), 
                                (boxCorners[(corner << 1) + 1] >> 8) + (posY[1] >> 8), 
                                (boxCorners[corner << 1] >> 8) + (pointX >> 8), 
                                (boxCorners[(corner << 1) + 1] >> 8) + (pointY >> 8), false)) {
                           break;
                        }
                     }

                     if (blocked) {
                        break;
                     }
                  }

                  if (!blocked) {
                     bestDist = distSq;
                     bestX = pointX;
                     bestY = pointY;
                     found = true;
                     bestIndex = point;
                  }
               }
           }

           if (found) {
              targetX = bestX;
              targetY = bestY;
           } else {
              targetX = goalX;
              targetY = goalY;
              forceSteer = true;
           }

           if ((bestIndex == 5 || bestIndex == 6 || bestIndex == 7) && distance < 30720) {
              targetY += 52224;
           }
        }

     }

     private static void steerWithinBounds(int goalX, int goalY, int dt, int fallbackX, int fallbackY) {
        if (jumpHeight[1] > jumpHeight[0] && state[0] == STATE_RIDING) {
           targetX = goalX;
           targetY = goalY;
           forceSteer = true;
           return;
        }

        if (state[0] != STATE_RIDING) {
           targetX = laneCenterX;
           targetY = baseY;
           if (fallbackX != -1) {
              targetX = fallbackX;
              targetY = fallbackY;
              return;
           }
        } else {
           int distance = Math.abs(posX[1] - goalX) + Math.abs(posY[1] - goalY);
           int approaching = 0;
           int speedX;
           if (goalX > posX[1]) {
              speedX = lastMoveX[1] + lastMoveX[0];
           } else {
              speedX = -lastMoveX[1] - lastMoveX[0];
           }

           int speedY;
           if (goalY > posY[1]) {
              speedY = lastMoveY[1] + lastMoveY[0];
           } else {
              speedY = -lastMoveY[1] - lastMoveY[0];
           }

           int closing = (speedX + speedY) / dt;
           int goalLeft = goalX - laneLeftX;
           int ownLeft = posX[1] - laneLeftX;
           int goalRight = laneRightX - goalX;
           int ownRight = laneRightX - posX[1];
           
           int goalMargin;
           if (goalLeft < goalRight) {
              goalMargin = goalLeft;
           } else {
              goalMargin = goalRight;
           }

           int ownMargin;
           if (ownLeft < ownRight) {
              ownMargin = ownLeft;
           } else {
              ownMargin = ownRight;
           }

           if (closing + ((ownMargin - goalMargin) * 30 / 30 >> 8) > 0) {
              approaching = 1;
           }

           if (approaching != 0) {
              targetX = goalX;
              targetY = goalY;
              forceSteer = true;
              return;
           }

           int bestDist = 0;
           int bestX = 0;
           int bestY = 0;
           int edgeX = -666;
           int edgeY = -666;
           int playerHitbox = lookupByAngle(GameData.riderHitboxes, angle[0] >> 8);
           int rivalHitbox = lookupByAngle(GameData.riderHitboxes, angle[1] >> 8);
           computeBoxCorners(posX[1], posY[1], angle[1], rivalHitbox, true);
           boolean found = false;
           int bestIndex = -1;

           // the first two candidates lie above and below the centre, the rest are platform points
           for (int point = 0; point < (arenaPoints.length >> 1) + 2; point++) {
              int pointX;
              int pointY;
              if (point == 0) {
                 pointX = laneCenterX;
                 pointY = baseY + (-(screenHeight << 7) + 13056);
              } else if (point == 1) {
                 pointX = laneCenterX;
                 pointY = baseY + ((screenHeight << 7) - 13056);
              } else {
                 pointX = laneCenterX + arenaPoints[point - 2 << 1];
                 pointY = baseY + arenaPoints[(point - 2 << 1) + 1];
              }

              int dx = goalX - pointX >> 8;
              int dy = goalY - pointY >> 8;
              int distSq;
              if ((distSq = dx * dx + dy * dy) > bestDist) {
                   int sector = angleSector(angle[0] >> 8);
                   int scaleX = Display.getPackedByte(playerHitbox, 0);
                   int scaleY = Display.getPackedByte(playerHitbox, 1);
                   int shiftX = Display.getPackedByte(playerHitbox, 2);
                   int shiftY = Display.getPackedByte(playerHitbox, 3);
                   int sectorBase = sector * 8;
                   boolean blocked = false;

                  for (int corner = 0; corner < 4; corner++) {
                     for (int edge = 0; edge < 4; edge++) {
                         int idx = edge * 2 + sectorBase;
                        int wrap = 0;
                        if (edge == 3) {
                           wrap = -8;
                        }

                        if (blocked = intersectLines(angleTable[idx] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 1] * scaleY / 100 - shiftY + (goalY >> 8), 
                                angleTable[idx + 2 + wrap] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 3 + wrap] * scaleY / 100 - shiftY + (goalY >> 8), 
                                (boxCorners[corner << 1] >> 8) + (posX[1] >> 8), 
                                (boxCorners[(corner << 1) + 1] >> 8) + (posY[1] >> 8), 
                                (boxCorners[corner << 1] >> 8) + (pointX >> 8), 
                                (boxCorners[(corner << 1) + 1] >> 8) + (pointY >> 8), false)) {
                           break;
                        }
                     }

                     if (blocked) {
                        break;
                     }
                  }

                  if (!blocked) {
                     bestDist = distSq;
                     bestX = pointX;
                     bestY = pointY;
                     found = true;
                     bestIndex = point;
                     if (point < 2) {
                        edgeX = pointX;
                        edgeY = pointY;
                     }
                  }
               }
           }

           if (found) {
              targetX = bestX;
              targetY = bestY;
              if (edgeX != -666 && edgeY != -666) {
                 targetX = edgeX;
                 targetY = edgeY;
              }
           } else {
              targetX = goalX;
              targetY = goalY;
              forceSteer = true;
           }

           if ((bestIndex == 5 || bestIndex == 6 || bestIndex == 7) && distance < 30720) {
              targetY += 52224;
           }

        }
     }

     private static void updateEntities(int delta) {
        int spawnAhead = 128000;
        if (coursePos < 0) {
           coursePos += courseLength;
           nextCourseIndex = 0;
           lastCourseRow = coursePos / 30 >> 8;
        }

        int slot;
        for (int i = 0; i < entityCount; i++) {
           int y = entityY[i];
           if (y > baseY + viewLimitBottom) {
              if (entityTypes[i] == 8 || entityTypes[i] == 42 || entityTypes[i] == 27) {
                 for (slot = 0; slot < enemySlots.length; slot++) {
                    if (enemySlots[slot] == i) {
                       enemySlots[slot] = -1;
                       break;
                    }
                 }
              }

              if (i == entityCount - 1) {
                 entityCount--;
              } else {
                 // move the last entity into the freed place
                 if (entityTypes[entityCount - 1] == 8 || entityTypes[entityCount - 1] == 42 || entityTypes[entityCount - 1] == 27) {
                    for (slot = 0; slot < enemySlots.length; slot++) {
                       if (enemySlots[slot] == entityCount - 1) {
                          enemySlots[slot] = i;
                          break;
                       }
                    }
                 }

                 entityX[i] = entityX[entityCount - 1];
                 entityY[i] = entityY[entityCount - 1];
                 entityTypes[i] = entityTypes[entityCount - 1];
                 entityCount--;
                 i--;
              }
           } else if (entityTypes[i] == 7 && entityY[i] >= baseY - viewLimitTop - (viewLimitTop >> 1)) {
              entityY[i] -= 70 * delta * 30 / 30;
           }
        }

        int step;
        if ((step = coursePos / 30 >> 8) < lastCourseRow) {
           lastCourseRow = step;
           if (coursePos - spawnAhead <= 0 && courseExhausted) {
              courseExhausted = false;
              nextCourseIndex = 0;
           }

           if (courseExhausted) {
              return;
           }

           int spawnY = coursePos - spawnAhead > 0 ? coursePos - spawnAhead : coursePos - spawnAhead + courseLength;

           for (; courseY[nextCourseIndex] > spawnY; nextCourseIndex++) {
              if (entityCount >= 30) {
                 return;
              }

              boolean spawn = true;
              if (courseTypes[nextCourseIndex] == 8 || courseTypes[nextCourseIndex] == 42 || courseTypes[nextCourseIndex] == 27) {
                 for (slot = 0; slot < enemySlots.length; slot++) {
                    if (enemySlots[slot] == nextCourseIndex) {
                       spawn = false;
                       break;
                    }
                 }
              }

              if (spawn) {
                 entityX[entityCount] = courseX[nextCourseIndex];
                 entityTypes[entityCount] = courseTypes[nextCourseIndex];
                 entityY[entityCount] = baseY - (screenHeight << 8) - spawnAhead + (courseY[nextCourseIndex] - spawnY);
                 if (entityTypes[entityCount] == 8 || entityTypes[entityCount] == 42 || entityTypes[entityCount] == 27) {
                    for (slot = 0; slot < enemySlots.length; slot++) {
                       if (enemySlots[slot] == -1) {
                          enemySlots[slot] = entityCount;
                          resetSlot(slot + 2);
                          posX[slot + NUM_CARS] = entityX[entityCount];
                          posY[slot + NUM_CARS] = entityY[entityCount];
                          if (entityTypes[entityCount] == 8 || entityTypes[entityCount] == 42) {
                             staticUnit[slot + NUM_CARS] = false;
                             if (entityTypes[entityCount] == 8) {
                                slowUnit[slot + NUM_CARS] = false;
                             } else {
                                slowUnit[slot + NUM_CARS] = true;
                             }
                          } else {
                             staticUnit[slot + NUM_CARS] = true;
                             slowUnit[slot + NUM_CARS] = false;
                          }

                          entityCount++;
                          break;
                       }
                    }
                 } else {
                    entityCount++;
                 }
              }

              if (nextCourseIndex + 1 >= courseTypes.length) {
                 courseExhausted = true;
                 return;
              }
           }
        }

     }

   public static final int update(int frame) {
      trailMesh.clearSegments();
      if(menuState == 1) {
         return 0;
      } else if(!hasStarted) {
         return 0;
      } else {
         int delta = Display.frameDelta;
         if(frameSkip > 0) {
            frameSkip -= delta;
         }

         if(delta <= 0) {
            delta = 1;
         }

         if(delta > 150) {
            delta = 150;
         }

         rivalHit = false;
         ramHit = false;
         prevJumpHeight[0] = jumpHeight[0];
         prevJumpHeight[1] = jumpHeight[1];
         doubleTapTimer -= delta;
         if(doubleTapTimer < 0) {
            doubleTapTimer = 0;
         }

         comboCount -= delta;
         if(comboCount < 0) {
            comboCount = 0;
         }

         int fullDelta = delta;
         slowMotion = false;
         if((state[0] == STATE_SPINNING || state[1] == STATE_SPINNING || state[0] == STATE_CRASHED || state[1] == STATE_CRASHED) && resultsTime == -1 || slowMotionTimer > 0 || explosionActive && riderExploded) {
            if(GameData.slowMotionEnabled) {
               // run the frame at half speed
               delta /= 2;
               renderMode = modeBlend;
               slowMotion = true;
               meterChanged = true;
            } else {
               if(renderMode == modeFade || renderMode == modeBlend) {
                  backGraphics = backBuffer.getGraphics();
                  backGraphics.setColor(16777215);
                  backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                  backBuffer.getRGB(framePixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);

                  for(int i = 0; i < framePixels.length; ++i) {
                     prevFramePixels[i] = framePixels[i];
                  }
               }

               renderMode = modeDirect;
            }
         } else {
            if(renderMode == modeFade || renderMode == modeBlend) {
               backGraphics = backBuffer.getGraphics();
               backGraphics.setColor(16777215);
               backGraphics.fillRect(0, 0, screenWidth, screenHeight);
               backBuffer.getRGB(framePixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);

               for(int i = 0; i < framePixels.length; ++i) {
                  prevFramePixels[i] = framePixels[i];
               }
            }

            renderMode = modeDirect;
         }

         tick += delta;
         if(countdownTime > 0) {
            countdownTime -= delta;
            if(countdownTime < 0) {
               countdownTime = 0;
            }

            return 0;
         } else {
            if(alertTimer > 0) {
               alertTimer -= delta;
               if(alertTimer < 0) {
                  alertTimer = 0;
               }
            }

            for(int i = 0; i < MAX_SLOTS; ++i) {
               stopTrail(i, true, true);
            }

            scrollRampTime += delta;
            if(scrollRampTime < scrollRampDuration >> 1) {
               for(int i = 0; i < NUM_CARS; ++i) {
                  startTrail(i, false, true);
               }
            }

            if(scrollRampTime > scrollRampDuration) {
               scrollRampTime = scrollRampDuration;
            }

            if(shakeTimer > 0) {
               shakeTimer -= delta;
            }

            impulseX[0] = 0;
            impulseY[0] = 0;
            impulseX[1] = 0;
            impulseY[1] = 0;
            int prevX0 = posX[0];
            int prevY0 = posY[0];
            int prevX1 = posX[1];
            int prevY1 = posY[1];

            for(int i = 0; i < 5; ++i) {
               prevUnitX[i] = posX[i + NUM_CARS];
               prevUnitY[i] = posY[i + NUM_CARS];
            }

            updateEventTimer(delta);
            updateEntities(delta);
            if(slowMotionTimer > 0) {
               updateCar(fullDelta, 0);
            } else {
               updateCar(delta, 0);
            }

            updateCar(delta, 1);

            for(int i = 0; i < enemySlots.length; ++i) {
               if(enemySlots[i] != -1) {
                  updateCar(delta, i + 2);
               }
            }

            updateRound(delta);
            if(pickupTimer > -1) {
               pickupTimer += delta;
               if(pickupTimer >= 2048) {
                  pickupTimer = -1;
               }
            }

            if(powerUpElapsed > -1) {
               powerUpElapsed += delta;
               if(powerUpElapsed >= (powerUpType == 3?2048:powerUpDurations[powerUpType])) {
                  powerUpElapsed = -1;
               }
            }

            int offsetFromBase = posX[0] - laneCenterX;
            if(resultsTime == -1) {
               cameraTargetX = laneCenterX + offsetFromBase * 4 / 5;
            }

            // move the camera towards its target at a limited speed
            if(cameraTargetX > cameraX) {
               scrollXStep = delta << 5;
               if(scrollXStep + cameraX > cameraTargetX) {
                  scrollXStep = cameraTargetX - cameraX;
               }
            } else if(cameraTargetX < cameraX) {
               scrollXStep = -delta << 5;
               if(scrollXStep + cameraX < cameraTargetX) {
                  scrollXStep = cameraTargetX - cameraX;
               }
            } else {
               scrollXStep = 0;
            }

            if(shakeTimer > 0) {
               scrollXStep += nextRandom() % shakeRange * 30 / 30;
            }

            cameraX += scrollXStep;
            historyTimer -= delta;
            if(historyTimer <= 0) {
               historyTimer = 100;

               for(int i = historyX.length - 1; i >= 1; --i) {
                  historyX[i] = historyX[i - 1];
                  historyY[i] = historyY[i - 1];
               }

               historyX[0] = posX[0];
               historyY[0] = posY[0];
            }

            animTimer += delta;
            if(animTimer > 50) {
               int depthOffset = (jumpHeight[0] >> 4) * 30 / 30;
               if(state[0] == STATE_SPINNING) {
                  spawnEffect((byte)5, posX[0] - depthOffset, posY[0] - 3264 - depthOffset, 0, 0, 0);
               }

               if(state[1] == STATE_SPINNING) {
                  spawnEffect((byte)5, posX[1] - depthOffset, posY[1] - 3264 - depthOffset, 0, 0, 0);
               }

               for(int i = 0; i < enemySlots.length; ++i) {
                  if(state[i + NUM_CARS] == STATE_SPINNING) {
                     spawnEffect((byte)5, posX[i + NUM_CARS], posY[i + NUM_CARS] - 3264, 0, 0, 0);
                  }
               }

               animTimer = 0;
            }

            int scrollSpeed = -(scrollRampTime * gravityScale * delta) / scrollRampDuration;
            scrollYStep = sineTable[63] * scrollSpeed / 22 * 30 / 15 * difficultyFactor / 100;
            int scroll = scrollYStep;
            if(shakeTimer > 0) {
               scroll += nextRandom() % shakeRange * 30 / 30;
            }

            if(resultsTime > -1) {
               scroll = 0;
            }

            deltaX[0] = posX[0] - prevX0;
            deltaX[1] = posX[1] - prevX1;
            baseY += scroll;
            if(state[0] != STATE_CRASHED) {
               posY[0] += scrollYStep;
            } else if(slotActive[0]) {
               posY[0] -= 70 * delta * 30 / 30;
            }

            if(state[1] != STATE_CRASHED) {
               posY[1] += scrollYStep;
            } else if(slotActive[1]) {
               posY[1] -= 70 * delta * 30 / 30;
            }

            for(int i = 0; i < enemySlots.length; ++i) {
               if(enemySlots[i] != -1) {
                  if(!staticUnit[i + NUM_CARS]) {
                     if(state[i + NUM_CARS] != STATE_CRASHED && (posY[i + NUM_CARS] >= baseY - viewLimitTop || resultsTime > -1)) {
                        posY[i + NUM_CARS] += scrollYStep;
                     } else if(slotActive[i + NUM_CARS]) {
                        posY[i + NUM_CARS] -= 70 * delta * 30 / 30;
                     }
                  }

                  entityX[enemySlots[i]] = posX[i + NUM_CARS];
                  entityY[enemySlots[i]] = posY[i + NUM_CARS];
               }
            }

            coursePos += scroll;
            targetY += scrollYStep;
            checkHits(0, prevX0, prevY0);
            checkHits(1, prevX1, prevY1);

            for(int i = 0; i < enemySlots.length; ++i) {
               if(enemySlots[i] != -1) {
                  checkHits(i + 2, prevUnitX[i], prevUnitY[i]);
               }
            }

            int bump0 = sqrt(impulseX[0] * impulseX[0] + impulseY[0] * impulseY[0]);
            int bump1 = sqrt(impulseX[1] * impulseX[1] + impulseY[1] * impulseY[1]);
            if(bump0 > bump1 && state[0] == STATE_RIDING && resultsTime == -1) {
               applyBumpDamage(0, bump0);
            } else if(bump1 > bump0 && state[1] == STATE_RIDING && resultsTime == -1) {
               applyBumpDamage(1, bump1);
            }

            for(int i = 0; i < historyX.length; ++i) {
               historyY[i] += scrollYStep;
            }

            if(posY[1] <= baseY + viewLimitBottom + 768 && carGhosted[1]) {
               carGhosted[1] = false;
               posX[1] = findSpawnX(0);
            }

            if(posY[0] <= baseY + viewLimitBottom + 768 && carGhosted[0]) {
               carGhosted[0] = false;
               posX[0] = findSpawnX(1);
            }

            if(posY[1] > baseY + viewLimitBottom && state[1] != STATE_RESPAWNING) {
               posY[1] = baseY + viewLimitBottom;
               if(state[1] == STATE_RIDING) {
                  if(tumbleAngle[1] != 0) {
                     addScore(1000, 5, false);
                  } else {
                     addScore(500, 4, false);
                  }

                  clearUnit(1);
               }

               slowMotionTimer = 0;
            }

            if(posY[0] > baseY + viewLimitBottom && state[0] != STATE_RESPAWNING) {
               posY[0] = baseY + viewLimitBottom;
               if(state[0] == STATE_RIDING) {
                  clearUnit(0);
                  boosting = false;
               }

               slowMotionTimer = 0;
            }

            syncCamera();
            updateTarget(delta);
            updateTrailHistory(delta);
            updateEffects(delta);
            spawnRow();
            if(GameData.blinkRate > 0.0F) {
               updateBlink(delta);
            }

            drawTrails();
            if(finished) {
               finished = false;
               showLevelOutcome();
            }

            firstTick = false;
            return 0;
         }
      }
   }

   private static void applyKnockback(int velocity, int bump, int unit, int entity) {
      int frontBump = 0;
      int frontVel = 0;
      int sideBump = 0;
      int sideVel = 0;
      if(posX[unit] - entityX[entity] > 2816) {
         sideBump = bump;
         sideVel = velocity;
      } else if(posX[unit] - entityX[entity] < -2816) {
         sideBump = -bump;
         sideVel = -velocity;
      } else {
         frontBump = bump;
         frontVel = velocity;
      }

      if(sideVel != 0) {
         contactX[unit] = entityX[entity];
         contactY[unit] = entityY[entity] + scrollYStep;
         impulseX[unit] = sideBump;
         carStunTimer[unit] = 200;
         if(Math.abs(angle[unit]) <= 8192) {
            carSteerVel[unit] = sideVel;
         }

         carVelX[unit] = sideVel;
      } else if(frontVel != 0) {
         contactX[unit] = entityX[entity];
         contactY[unit] = entityY[entity] + scrollYStep;
         impulseY[unit] = frontBump;
         carStunTimer[unit] = 200;
         carVelY[unit] = frontVel;
      }

   }

   private static void checkHits(int unit, int oldX, int oldY) {
      int moveX = posX[unit] - oldX;
      int moveY = posY[unit] - oldY;
      int bodyHitbox;
      if(unit < NUM_CARS) {
         bodyHitbox = lookupByAngle(GameData.riderHitboxes, angle[unit] >> 8);
      } else {
         bodyHitbox = lookupByAngle(GameData.unitHitboxes, angle[unit] >> 8);
      }

      if(jumpHeight[unit] <= 28672 && !carGhosted[unit] && state[unit] != STATE_RESPAWNING) {
         for(int idx = 0; idx < entityCount; ++idx) {
            int type;
            if((type = entityTypes[idx]) != 44 && type != 45 && type != 17 && type != 18 && type != 20 && type != 19 && type != 30) {
               // variant types share the behaviour of their base type
               if(type == 38) {
                  type = 34;
               }

               if(type == 39) {
                  type = 35;
               }

               if(type == 40) {
                  type = 36;
               }

               if(type == 41) {
                  type = 37;
               }

               if(unit <= 1 || type > 6) {
                  if(checkOverlap(oldX, oldY, moveX, moveY, angle[unit] >> 8, 0, bodyHitbox, entityX[idx], entityY[idx], 0, 0, 0, 0, GameData.entityShapes[type], true)) {
                     switch(type) {
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                        if(unit == 0 && (type == 2 || type == 3 || type == 4 || type == 1 || type == 5)) {
                           addScore(100, 0, false);
                        }

                        if(unit == 0) {
                           powerUpType = type;
                           pickupTimer = 0;
                           powerUpElapsed = 0;
                           powerUpOwner = 0;
                           pushEvent(GameData.pickupEvents[powerUpType], 0);
                        }

                        if(unit == 1) {
                           powerUpType = type;
                           pickupTimer = 0;
                           powerUpElapsed = 0;
                           powerUpOwner = 1;
                        }

                        powerUpTimers[unit][type] = powerUpDurations[type];
                        if(type == 2) {
                           dashRequested = true;
                        }

                        if(type == 3 && unit < NUM_CARS) {
                           slotHealth[unit] = maxHealth;
                           fillArray(pointHealth[unit], maxHealth >> 1);
                        }

                        entityTypes[idx] = 44;
                        break;
                     case 7:
                     case 14:
                     case 21:
                     case 22:
                     case 23:
                     case 25:
                     case 28:
                     case 29:
                     case 31:
                     case 34:
                     case 35:
                     case 36:
                     case 37:
                        if(unit == 1) {
                           aiPhases = 0;
                           if(state[1] == STATE_RIDING) {
                              addScore(100, 3, false);
                           }
                        }

                        if(state[unit] != STATE_CRASHED) {
                           emitParticleBurst(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, nextRandom() % 1024, 0, unit);
                        }

                        int pushX = 0;
                        int pushVel = 0;
                        int halfWidth = Display.getPackedByte(GameData.entityShapes[type], 0) << 7;
                        if(type == 37) {
                           pushX = 3000;
                           pushVel = 2000;
                        } else if(type == 36) {
                           pushX = -3000;
                           pushVel = -2000;
                        } else if(posX[unit] - entityX[idx] > halfWidth && type != 31) {
                           pushX = 3000;
                           pushVel = 2000;
                        } else if(posX[unit] - entityX[idx] < -halfWidth && type != 31) {
                           pushX = -3000;
                           pushVel = -2000;
                        } else if(state[unit] != STATE_CRASHED) {
                           if(unit == 1 && state[1] == STATE_RIDING && type == 7) {
                              if(!achievementUnlocked[2]) {
                                 achievementUnlocked[2] = true;
                                 addScore(4000, 12, false);
                              } else {
                                 addScore(3000, 12, false);
                              }
                           } else if(unit == 1 && state[1] == STATE_RIDING && type == 14) {
                              if(!achievementUnlocked[3]) {
                                 addScore(4000, 13, false);
                                 achievementUnlocked[3] = true;
                              } else {
                                 addScore(3000, 13, false);
                              }
                           } else if(unit == 1 && state[1] == STATE_RIDING && slowTimer[1] > 0 && !achievementUnlocked[4]) {
                              addScore(4000, 14, false);
                              achievementUnlocked[4] = true;
                           }

                           slotHealth[unit] = 0;
                           if(unit < NUM_CARS) {
                              pointHealth[unit][4] = 0;
                              pointHealth[unit][0] = 0;
                              pointHealth[unit][1] = 0;
                           }

                           if(type == 7) {
                              slotActive[unit] = true;
                           }

                           state[unit] = STATE_CRASHED;
                           forwardSpeed[unit] = 0;
                           driftVelX[unit] = 0;
                           driftVelY[unit] = 0;
                           if(unit == 0) {
                              pushEvent(112, 1);
                           }

                           resetStateTimer(unit);
                           if(type == 7) {
                              emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, -17920);
                              if(Math.abs(nextRandom() % 10) <= 3 && unit < NUM_CARS) {
                                 spawnExplosion(posX[unit], posY[unit], -17920, unit);
                                 resetUnit(unit, false);
                              }
                           } else {
                              emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, 0);
                              if(Math.abs(nextRandom() % 10) <= 3 && unit < NUM_CARS) {
                                 spawnExplosion(posX[unit], posY[unit], 0, unit);
                                 resetUnit(unit, false);
                              }
                           }
                        }

                        if(pushX != 0) {
                           emitSparks(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264);
                           contactX[unit] = entityX[idx];
                           contactY[unit] = entityY[idx] + scrollYStep;
                           impulseX[unit] = pushX;
                           carStunTimer[unit] = 200;
                           carSteerVel[unit] = 0;
                           if(Math.abs(angle[unit]) <= 8192) {
                              carSteerVel[unit] = pushVel;
                           }

                           if(type != 37 && type != 36) {
                              carVelX[unit] = pushVel;
                           } else {
                              if(pushVel < 0) {
                                 carVelX[unit] = pushVel - 1000;
                              } else {
                                 carVelX[unit] = pushVel + 1000;
                              }

                              posY[unit] = oldY;
                           }
                        }
                        break;
                     case 9:
                        if(jumpHeight[unit] == 0) {
                           jumpVelocity[unit] = RAMP_LAUNCH_SPEED;
                           launchVelocity[unit] = RAMP_LAUNCH_SPEED;
                           if(unit == 0 && bonusMeter >= bonusMeterShown) {
                              bonusMeter += 1365;
                              if(bonusMeter > 4096) {
                                 bonusMeter = 4096;
                              }
                           }
                        }
                        break;
                     case 10:
                     case 32:
                     case 33:
                        entityTypes[idx] = 44;
                        emitSparks(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264);
                        applyKnockback(1300, 0, unit, idx);
                        break;
                     case 12:
                     case 24:
                     case 26:
                        entityTypes[idx] = 44;
                        int spread;
                        int velX;
                        if((spread = nextRandom() % 8192) < 0) {
                           velX = spread - 2000;
                        } else {
                           velX = spread + 2000;
                        }

                        spawnEffect(type == 26?(byte)17:(byte)8, entityX[idx], entityY[idx], velX, -15000, 0);
                        break;
                     case 13:
                        slowTimer[unit] = 2000;
                        break;
                     case 16:
                        if(unit == 1 && state[1] == STATE_RIDING) {
                           addScore(100, 3, false);
                        }

                        entityTypes[idx] = 44;
                        emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, 0);
                        emitSparks(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264);
                        applyKnockback(1300, 5000, unit, idx);
                        if(unit == 1 && state[1] == STATE_RIDING && slowTimer[1] > 0 && !achievementUnlocked[4]) {
                           addScore(4000, 14, false);
                           achievementUnlocked[4] = true;
                           resetStateTimer(unit);
                           resetUnit(unit, true);
                        }
                        break;
                     default:
                        break;
                     }
                  } else if(unit == 0 && (type == 14 || type == 7 || type == 35 || type == 34 || type == 31 || type == 22
                        || type == 23 || type == 21 || type == 25 || type == 29) && nearMissCooldown <= 0) {
                     // near miss: passed close above an obstacle
                     int dx = (oldX + moveX >> 8) - (entityX[idx] >> 8);
                     int dy = (oldY + moveY >> 8) - (entityY[idx] >> 8);
                     if(entityY[idx] > oldY + moveY && dx * dx + dy * dy < 2025) {
                        nearMissCooldown = 500;
                        if(state[0] == STATE_RIDING) {
                           addScore(50, 6, false);
                        }
                     }
                  }
               }
            }
         }

      }
   }

   private static void resetStateTimer(int unit) {
      stateTime[unit] = 0;
      slowMotionTimer = 0;
   }

   private static void damage(int unit, int amount) {
      if(unit < NUM_CARS) {
         int other = 0;
         if(unit == 0) {
            other = 1;
         }

         if(powerUpTimers[unit][5] > 0) {
            amount = 0;
         } else if(powerUpTimers[other][1] > 0) {
            amount *= 2;
         }
      }

      slotHealth[unit] -= amount;
      if(unit == 0 && slotHealth[unit] <= maxHealth / 4 && slotHealth[unit] + amount > maxHealth / 4) {
         pushEvent(104, 6);
      }

   }

    private static final void applyBumpDamage(int slot, int bumpForce) {
        int bumpDamage = (bumpForce - 1200) / 80;
        if (slot == 0) {
            bumpDamage = bumpDamage * bumpDamageNum / bumpDamageDen;
        }
        if (bumpDamage > 0) {
            damageTimer[slot] = 1500;
            int bodyHitbox;
            if (slot < NUM_CARS) {
                bodyHitbox = lookupByAngle(GameData.riderHitboxes, angle[slot] >> 8);
            } else {
                bodyHitbox = lookupByAngle(GameData.unitHitboxes, angle[slot] >> 8);
            }
            int hitPoint = RaceGame.findNearestOutlinePoint(posX[slot], posY[slot], contactX[slot], contactY[slot],
                angle[slot] >> 8, 0, bodyHitbox);
            if (slot < NUM_CARS) {
                pointHealth[slot][hitPoint] -= bumpDamage;
            }
            RaceGame.damage(slot, bumpDamage);
            if (hitPoint == 4) {
                if (slot < NUM_CARS) {
                    pointHealth[slot][hitPoint] -= bumpDamage << 1;
                }
                RaceGame.damage(slot, bumpDamage << 1);
            }
            lastHitPoint[slot] = hitPoint;
            if (slot == 1) {
                if (bonusMeter >= bonusMeterShown) {
                    bonusMeter += bumpDamage * 30;
                    if (bonusMeter > 4096) {
                        bonusMeter = 4096;
                    }
                }
            }
            if (slot == 1) {
                if (rivalHit) {
                    if (state[1] == STATE_RIDING) {
                        RaceGame.addScore(bumpDamage, -1, false);
                    }
                }
            }
            if (slotHealth[slot] <= 0) {
                spinBonusAwarded = false;
                if (slot == 1 && !headingClamped[1] && Math.abs(carSteerVel[1]) > 2100) {
                    if (!achievementUnlocked[5]) {
                        achievementUnlocked[5] = true;
                        RaceGame.addScore(4000, 15, false);
                        spinBonusAwarded = true;
                    } else {
                        achievementUnlocked[5] = true;
                        RaceGame.addScore(2000, 15, false);
                        spinBonusAwarded = true;
                    }
                } else if (slot == 1) {
                    if (ramHit) {
                        RaceGame.addScore(3000, 9, false);
                    } else {
                        RaceGame.addScore(2000, 7, false);
                    }
                }
                state[slot] = STATE_SPINNING;
                slotHealth[slot] = 0;
                if (slot == 0) {
                    RaceGame.pushEvent(111, 2);
                }
                RaceGame.resetStateTimer(slot);
            }
        }
    }

    private static final void emitSparks(int x, int y) {
        int riderDown;
        if (state[0] == STATE_RIDING && state[1] == STATE_RIDING) {
            riderDown = 0;
        } else {
            riderDown = 1;
        }
        int baseVelY = -scrollRampTime * 7;
        if (resultsTime > -1) {
            baseVelY = 3000;
        }
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseVelY + nextRandom() % 4096, 0);
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseVelY + nextRandom() % 4096, 0);
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseVelY + nextRandom() % 4096, 0);
        if ((RaceGame.nextRandom() & 7) == 1) {
            if (riderDown == 0) {
                RaceGame.spawnEffect((byte)6, x, y, 0, baseVelY + RaceGame.nextRandom() % 4096, 0);
            }
        }
        if ((RaceGame.nextRandom() & 7) == 1) {
            if (riderDown == 0) {
                RaceGame.spawnEffect((byte)5, x, y, 0, baseVelY + RaceGame.nextRandom() % 4096, 0);
            }
        }
        int k = 0;
        while (k < 3) {
            if ((RaceGame.nextRandom() & 7) == 1) {
                if (riderDown == 0) {
                    RaceGame.spawnEffect((byte)1, x, y, nextRandom() % 4096, baseVelY + nextRandom() % 4096, 0);
                }
            }
            k++;
        }
    }

    private static final void emitParticleBurst(int x, int y, int impactX, int impactY, int sourceUnit) {
        byte[] types = burstKinds;
        if (sourceUnit == 1) {
            types = rivalBurstKinds;
        }
        int baseVelY = -scrollRampTime * 7;
        if (resultsTime > -1) {
            baseVelY = 3000;
        }
        int spread = impactY * 8 + baseVelY * 3 / 2;
        int k = 0;
        while (k < 15) {
            int index = Math.abs(nextRandom() % types.length);
            int dx = nextRandom() % 7 << 8;
            int dy = nextRandom() % 7 << 8;
            RaceGame.spawnEffect(types[index], x + dx, y + dy,
                impactX * 2 + nextRandom() % 4096,
                spread + nextRandom() % 4096, 0);
            k++;
        }
    }

    private static final void emitBubbles(int x, int y, int offset) {
        int baseVelY = 0;
        baseVelY += -scrollRampTime * 4;
        if (resultsTime > -1) {
            baseVelY = 3000;
        }
        int spread = -8000 + baseVelY * 3 / 2 + offset;
        int k = 0;
        while (k < 5) {
            RaceGame.spawnEffect((byte)14, x + (nextRandom() % 7 << 8), y + (nextRandom() % 7 << 8),
                nextRandom() % 8000, spread + nextRandom() % 4096, 0);
            k++;
        }
    }

    private static final void emitSmokeLine(int x, int y, int baseVelY) {
        RaceGame.spawnEffect((byte)5, x, y, 0, baseVelY, 0);
        RaceGame.spawnEffect((byte)5, x - 2816, y, 0, baseVelY, 0);
        RaceGame.spawnEffect((byte)5, x + 2816, y, 0, baseVelY, 0);
        int k = 0;
        while (k < 3) {
            RaceGame.spawnEffect((byte)1, x, y, nextRandom() % 4096, baseVelY + (nextRandom() & 4095), 0);
            RaceGame.spawnEffect((byte)1, x - 2816, y, nextRandom() % 4096, baseVelY + (nextRandom() & 4095), 0);
            RaceGame.spawnEffect((byte)1, x + 2816, y, nextRandom() % 4096, baseVelY + (nextRandom() & 4095), 0);
            k++;
        }
    }

    // Returns which of the 8 outline points (4 corners, then edge midpoints) lies closest to the target.
    private static final int findNearestOutlinePoint(int originX, int originY, int targetX, int targetY, int direction, int frameSet, int spriteId) {
        int sector = RaceGame.angleSector(direction);
        int scaleX = Display.getPackedByte(spriteId, 0);
        int scaleY = Display.getPackedByte(spriteId, 1);
        int offX = Display.getPackedByte(spriteId, 2);
        int offY = Display.getPackedByte(spriteId, 3);
        int base = sector * 8 + frameSet * 72;
        int bestDist = Integer.MAX_VALUE;
        int pointX = 0;
        int pointY = 0;
        int i = 0;
        int closestIdx = 0;
        while (i < 8) {
            if (i < 4) {
                int idx = i * 2 + base;
                pointX = angleTable[idx] * scaleX / 100 - offX + (originX >> 8);
                pointY = angleTable[idx + 1] * scaleY / 100 - offY + (originY >> 8);
            } else if (i < 4 || i > 6) {
                if (i == 7) {
                    pointX = (angleTable[base] * scaleX / 100 - offX + (originX >> 8) + (angleTable[base + 6] * scaleX / 100 - offX + (originX >> 8))) / 2;
                    pointY = (angleTable[base + 1] * scaleY / 100 - offY + (originY >> 8) + (angleTable[base + 7] * scaleY / 100 - offY + (originY >> 8))) / 2;
                }
            } else {
                int idx = (i - 4) * 2 + base;
                pointX = (angleTable[idx] * scaleX / 100 - offX + (originX >> 8) + (angleTable[idx + 2] * scaleX / 100 - offX + (originX >> 8))) / 2;
                pointY = (angleTable[idx + 1] * scaleY / 100 - offY + (originY >> 8) + (angleTable[idx + 3] * scaleY / 100 - offY + (originY >> 8))) / 2;
            }
            int dx = (targetX >> 8) - pointX;
            int dy = (targetY >> 8) - pointY;
            int dist;
            if ((dist = dx * dx + dy * dy) < bestDist) {
                bestDist = dist;
                closestIdx = i;
            }
            i++;
        }
        return closestIdx;
    }

    private static int getScoreRank() {
        int rank = 0;
        int i = 0;
        while (i < 4) {
            if (bonusScore >= GameData.scoreThresholds[RaceGame.levelIndex * 4 + i]) {
                rank = i + 1;
            }
            i++;
        }
        return rank;
    }

    private static byte getTimeRank() {
        byte rank = 0;
        int i = 0;
        while (i < 3) {
            if (gameMode == 4) {
                if (medalScore <= RaceGame.medalLimits[RaceGame.levelIndex * 3 + i]) {
                    rank = (byte)(i + 1);
                }
            } else if (medalScore >= RaceGame.medalLimits[RaceGame.levelIndex * 3 + i]) {
                rank = (byte)(i + 1);
            }
            i++;
        }
        return rank;
    }

    private static void drawLabel(String text, int x, int y, int anchor, int font) {
        if (font != -1) {
            Display.setFont(font, 3);
        } else {
            Display.setFont(46, 3);
        }

        Display.drawSubstring(text, 0, text.length(), x, y, anchor);
    }

    private static void drawScrollingText(String text, int x, int y, int font, int timer, int iconId) {
        if (font != -1) {
            Display.setFont(font, 3);
        } else {
            Display.setFont(46, 3);
        }
        int offset = 0;
        int spread = (timer - 850) * RaceGame.screenWidth / 350;
        if (spread < 0) {
            spread = 0;
        }

        int halfWidth = Display.stringWidth(font, text, 0, text.length()) >> 1;

        for(int k = 0; k < text.length(); ++k) {
            int shift;
            if (k < text.length() >> 1) {
                shift = -(spread * ((text.length() >> 1) - k)) >> 1;
            } else {
                shift = spread * (k - (text.length() >> 1) + 1) >> 1;
            }

            if (k == 0 && iconId > -1) {
                Display.drawTile(x + offset - halfWidth + shift - 21 + 2 + RaceGame.offsetX, y + (Display.getFontHeight(46) >> 1) - 1 + RaceGame.screenOffsetY, iconId);
            }

            Display.drawSubstring(text, k, 1, x + offset - halfWidth + shift + RaceGame.offsetX, y + RaceGame.screenOffsetY, 20);
            offset += Display.stringWidth(font, text, k, 1);
        }

    }

    private static void drawHud(boolean skipOverlay) {
        if (gameMode == 0) {
            if (resultsTime == -1) {
                int red = sineTable[tick % 255];
                red += 63;
                graphics.setColor(red << 1, 0, 0);
            }
        } else if (gameMode == 1 || gameMode == 3 || gameMode == 4) {
            if (!skipOverlay && resultsTime == -1) {
                int target = 0;
                byte medal;
                if ((medal = getTimeRank()) < 4) {
                    if (gameMode != 4) {
                        target = medalLimits[RaceGame.levelIndex * 3 + (medal < 3 ? medal : 2)];
                    }

                    if (gameMode == 4) {
                        target = 10;
                    } else if (gameMode == 1) {
                        target /= 2000;
                    } else if (gameMode == 3) {
                        target /= 2000;
                    }
                }

                boolean blink = tick % 300 >= 150;
                if (medal < 4) {
                    int iconX = RaceGame.offsetX + RaceGame.screenWidth - 16 - 3;
                    if (target > 9) {
                        iconX -= 16;
                    }

                    int iconY = RaceGame.screenOffsetY + 72 - 3;
                    if (medal > 0 && alertTimer > 0 && gameMode != 4) {
                        Display.drawTile(iconX - 20 - 16 + 2, iconY - 20 - 1, medalFrames[medal]);
                    }
                }

                if (alertTimer <= 0 || blink || gameMode == 4) {
                    drawNumber(RaceGame.offsetX + RaceGame.screenWidth - 16 - 3, RaceGame.screenOffsetY + 72 - 3, scoreDigitFrames != null ? scoreDigitFrames : clockDigitFrames, carScore[0]);
                }
            }
        }

        if (resultsTime > -1 && !skipOverlay) {
            int lineHeight = Display.getFontHeight(45) + 1;
            int iconId;
            String value;
            switch (gameMode) {
                case 0:
                    iconId = 103;
                    value = new StringBuffer().append(Integer.toString(medalScore / 1000 / 60)).append(medalScore / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(medalScore / 1000 % 60)).toString();
                    break;
                case 1:
                    iconId = 104;
                    value = Integer.toString(carScore[0]);
                    break;
                case 2:
                    iconId = 106;
                    value = new StringBuffer().append(Integer.toString(medalScore / 1000 / 60)).append(medalScore / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(medalScore / 1000 % 60)).toString();
                    break;
                case 4:
                    iconId = 105;
                    value = new StringBuffer().append(Integer.toString(medalScore / 1000 / 60)).append(medalScore / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(medalScore / 1000 % 60)).toString();
                    break;
                default:
                    iconId = 107;
                    value = Integer.toString(carScore[0]);
                    break;
            }

            int iconHeight = iconId >= 0 ? Display.getPackedByte(iconId, 1) : Display.getFontHeight(45);
            int top = -lineHeight * (iconHeight > 0 ? 5 : 4) + RaceGame.screenOffsetY;
            if (resultsTime > 2000) {
                GameData.drawPanel(RaceGame.offsetX, (RaceGame.screenHeight >> 1) + top - lineHeight, RaceGame.screenWidth, lineHeight * 9 + iconHeight, graphics);
                meterChanged = true;

                for(int x = RaceGame.offsetX + 42; x - 42 < RaceGame.offsetX + RaceGame.screenWidth; x += 84) {
                    Display.drawTile(x, (RaceGame.screenHeight >> 1) + top - lineHeight, 217);
                    Display.drawTile(x, (RaceGame.screenHeight >> 1) + top + lineHeight * 8 + iconHeight, 215);
                }
            } else if (gameMode == 2 && resultsTime % 500 >= 250) {
                drawClock((RaceGame.screenWidth >> 1) + 68, RaceGame.screenHeight >> 1, false, false);
            }

            graphics.setColor(16777215);
            int stars = getScoreRank();
            byte medal = getTimeRank();
            int medalLabelWidth = Display.stringWidth(45, Display.getString(91), 0, Display.getString(91).length()) + 3;
            int starLabelWidth = Display.stringWidth(45, Display.getString(90), 0, Display.getString(90).length()) + 3;
            int secondOptionWidth = Display.stringWidth(45, Display.getString(92), 0, Display.getString(92).length()) + 4;
            int firstOptionWidth = Display.stringWidth(45, Display.getString(93), 0, Display.getString(93).length()) + 4;
            int earnedStars = stars;
            resultChoicesShown = false;
            if (resultsTime > 2400 + earnedStars * 600 + 2000) {
                if (medal == 3) {
                    ++stars;
                }

                if (medal == 1) {
                    --stars;
                } else if (medal == 0) {
                    stars = 0;
                    totalScore = 0;
                }

                resultChoicesShown = true;
            }

            int left = RaceGame.offsetX + 10;
            if (resultsTime > 2000) {
                drawLabel(Display.getString(89), RaceGame.offsetX + (RaceGame.screenWidth >> 1) - (Display.stringWidth(46, Display.getString(89), 0, Display.getString(89).length()) >> 1), (RaceGame.screenHeight >> 1) + top, 20, 46);
            }

            if (iconId >= 0 && resultsTime > 2600) {
                Display.drawTile(left + (Display.getPackedByte(iconId, 0) >> 1), (RaceGame.screenHeight >> 1) + top + lineHeight, iconId);
                drawLabel(value, left + Display.getPackedByte(iconId, 0), (RaceGame.screenHeight >> 1) + top + lineHeight + (iconHeight >> 1), 6, 45);
            }

            if (resultsTime > 2600) {
                drawLabel(Display.getString(90), left, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 20, 45);

                for(int k = 0; k < 5; ++k) {
                    Display.drawTile(left + starLabelWidth + k * 19, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 200);
                }
            }

            for(int k = 0; k < stars; ++k) {
                if (resultsTime > 1200 + k * 600 + 2000) {
                    Display.drawTile(left + starLabelWidth + k * 19, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 199);
                }
            }

            if (resultsTime > 1200 + earnedStars * 600 + 2000) {
                drawLabel(Display.getString(91), left, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, 20, 45);
            }

            if (resultsTime > 1800 + earnedStars * 600 + 2000 && medal > 0) {
                Display.drawTile(left + medalLabelWidth, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, medalFrames[medal]);
            }

            if (resultsTime > 1800 + earnedStars * 600 + 2000 && medal <= 0) {
                drawLabel(Display.getString(125), left + medalLabelWidth, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, 20, 45);
            }

            if (resultChoicesShown) {
                if (!stageUnlocked && !stageCompleted) {
                    if (!retrySelected) {
                        Display.drawTile(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 1, 110);
                        Display.drawTile(left + firstOptionWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 1, 111);
                    } else {
                        Display.drawTile(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 4 + 1, 110);
                        Display.drawTile(left + secondOptionWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 4 + 1, 111);
                    }

                    drawLabel(Display.getString(93), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 3, 20, 45);
                    drawLabel(Display.getString(92), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 4, 20, 45);
                } else {
                    int backWidth = Display.stringWidth(45, Display.getString(8), 0, Display.getString(8).length()) + 4;
                    Display.drawTile(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 2, 110);
                    Display.drawTile(left + backWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 2, 111);
                    drawLabel(Display.getString(8), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 3, 20, 45);
                }
            }

        }
    }

    private static void drawResultsTable() {
        int lineHeight = Display.getFontHeight(45) + 1;
        int height = lineHeight * 3;
        height += 63;
        int top = (RaceGame.screenHeight >> 1) - (height >> 1) + RaceGame.screenOffsetY;
        int left = 10 + RaceGame.offsetX;
        GameData.drawPanel(RaceGame.offsetX, top, RaceGame.screenWidth, height, graphics);
        int x = RaceGame.offsetX + 42;

        while(x - 42 < RaceGame.offsetX + RaceGame.screenWidth) {
            Display.drawTile(x, top, 217);
            Display.drawTile(x, top + height, 215);
            x += 84;
        }

        drawLabel(Display.getString(120), RaceGame.offsetX + (RaceGame.screenWidth >> 1) - (Display.stringWidth(46, Display.getString(120), 0, Display.getString(120).length()) >> 1), top + (lineHeight >> 1), 20, 46);
        Display.drawTile(left, top + lineHeight * 2, RaceGame.medalFrames[1]);
        Display.drawTile(left, top + lineHeight * 2 + 21, RaceGame.medalFrames[2]);
        Display.drawTile(left, top + lineHeight * 2 + 42, RaceGame.medalFrames[3]);
        int seconds1 = 0;
        int seconds2 = 0;
        int seconds3 = 0;
        int limit1 = RaceGame.medalLimits[RaceGame.levelIndex * 3];
        int limit2 = RaceGame.medalLimits[RaceGame.levelIndex * 3 + 1];
        int limit3 = RaceGame.medalLimits[RaceGame.levelIndex * 3 + 2];
        if (gameMode != 0 && gameMode != 4) {
            if (gameMode == 2) {
                seconds1 = limit1 / 1000 % 60;
                limit1 /= 1000 * 60;
                seconds2 = limit2 / 1000 % 60;
                limit2 /= 1000 * 60;
                seconds3 = limit3 / 1000 % 60;
                limit3 /= 1000 * 60;
            } else if (gameMode == 1) {
                limit1 /= 2000;
                limit2 /= 2000;
                limit3 /= 2000;
            } else if (gameMode == 3) {
                limit1 /= 2000;
                limit2 /= 2000;
                limit3 /= 2000;
            }
        } else {
            seconds1 = limit1 / 1000 % 60;
            limit1 /= 1000 * 60;
            seconds2 = limit2 / 1000 % 60;
            limit2 /= 1000 * 60;
            seconds3 = limit3 / 1000 % 60;
            limit3 /= 1000 * 60;
        }

        String unit = null;
        if (gameMode == 0) {
            unit = Display.getString(121);
        }

        if (gameMode == 1) {
            unit = Display.getString(122);
        }

        if (gameMode == 2 || gameMode == 4) {
            unit = Display.getString(121);
        }

        if (gameMode == 3) {
            unit = Display.getString(123);
        }

        if (gameMode != 3 && gameMode != 1) {
            drawLabel(new StringBuffer().append(limit1).append(seconds1 < 10 ? ":0" : ":").append(seconds1).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2, 20, 45);
            drawLabel(new StringBuffer().append(limit2).append(seconds2 < 10 ? ":0" : ":").append(seconds2).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2 + 21, 20, 45);
            drawLabel(new StringBuffer().append(limit3).append(seconds3 < 10 ? ":0" : ":").append(seconds3).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2 + 42, 20, 45);
        } else {
            drawLabel(new StringBuffer().append(limit1).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2, 20, 45);
            drawLabel(new StringBuffer().append(limit2).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2 + 21, 20, 45);
            drawLabel(new StringBuffer().append(limit3).append(" ").append(unit).toString(), left + 21, top + lineHeight * 2 + 42, 20, 45);
        }
    }

    private static void updateCursor(int rawX, int rawY) {
        float depthScale = 1.0F;
        if (cameraMode == 0) {
            depthScale = (RaceGame.screenHeight - rawY + (RaceGame.screenHeight >> 1)) * 309.0F / RaceGame.screenHeight * 0.0043F;
        } else if (cameraMode == 1) {
            depthScale = (RaceGame.screenHeight - rawY + (RaceGame.screenHeight >> 1)) * 309.0F / RaceGame.screenHeight * 0.005F;
        }

        if (cameraMode != 2) {
            projectedX = (int)(
                (rawX - (RaceGame.screenWidth >> 1)) / depthScale + (RaceGame.screenWidth >> 1)
            );
            projectedY = (int)(
                (rawY - (RaceGame.screenHeight >> 1)) / depthScale + (RaceGame.screenHeight >> 1)
            );
        } else {
            projectedX = rawX;
            projectedY = rawY;
        }
    }

// Race screen: 3D scene rendering, HUD, event banners and level loading.
    private static void setupCamera(Graphics3D g3d) {
        transform.setIdentity();
        transform.postTranslate(0.0F, 0.0F, cameraDistance);
        if (cameraMode == 0) {
            transform.postTranslate(0.0F, 0.0F, cameraOffsetZ);
            transform.postTranslate(0.0F, cameraOffsetY, 0.0F);
            transform.postRotate(cameraPitch, 1.0F, 0.0F, 0.0F);
        } else if (cameraMode == 1) {
            transform.postTranslate(0.0F, 0.0F, chaseOffsetZ);
            transform.postTranslate(0.0F, chaseOffsetY, 0.0F);
            transform.postRotate(chasePitch, 1.0F, 0.0F, 0.0F);
        }
        g3d.setCamera(camera, transform);
        blendLightColor(GameData.ambientStartColors[levelIndex], GameData.ambientEndColors[levelIndex], true);
        blendLightColor(GameData.directionalStartColors[levelIndex], GameData.directionalEndColors[levelIndex], false);
        g3d.resetLights();
        if (GameData.ambientIntensity > 0.0F) {
            g3d.addLight(ambientLight, transform);
        }
        if (GameData.pointLightIntensity > 0.0F && (!blinkOn || blinkToggle)) {
            float lightX = (offsetX + ((laneCenterX - viewX) >> 8)) * pixelScaleX * screenAspect;
            float lightY = (screenOffsetY + ((viewY - sceneryY[1] - 30720) >> 8)) * pixelScaleY;
            transform.setIdentity();
            transform.postTranslate(lightX, lightY, cameraDistance);
            g3d.addLight(fillLight, transform);
        }
        if (GameData.directionalIntensity > 0.0F) {
            transform.setIdentity();
            transform.postRotate(-45.0F, 0.0F, 1.0F, 0.0F);
            transform.postRotate(-45.0F, 1.0F, 0.0F, 0.0F);
            g3d.addLight(directionalLight, transform);
        }
    }

    public static final void renderScene() {
        graphics.setClip(offsetX, screenOffsetY, screenWidth, screenHeight);
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(graphics);
        g3d.clear(background);
        setupCamera(g3d);
        renderGroups(g3d);
        renderEntityModels(g3d);
        renderEffectModels(g3d);
        renderRiders(g3d);
        if (gameMode == 0 && resultsTime == -1) {
            float lightX = (offsetX + ((laneCenterX - viewX) >> 8)) * pixelScaleX * screenAspect;
            float lightY = (screenOffsetY + ((viewY - baseY + 5376) >> 8)) * pixelScaleY;
            transform.setIdentity();
            transform.postTranslate(lightX, lightY, 15.0F);
            transform.postScale(0.7F, 0.7F, 0.7F);
            g3d.render(zoneMesh, transform);
        }
        transform.setIdentity();
        g3d.render(trailMesh.scene, transform);
        g3d.releaseTarget();
        drawEffects(false, true, false, false);
        drawEffects(false, true, false, true);
    }

    public static final void blendLightColor(int from, int to, boolean primary) {
        int maxTick = 60000;
        int elapsed = ((tick > maxTick) ? maxTick : tick) / 100;
        int fromR = (from >> 16 & 0xFF) << 16;
        int fromG = (from >> 8 & 0xFF) << 16;
        int fromB = (from & 0xFF) << 16;
        int resultColor = fromR + ((((to >> 16) & 0xFF) << 16) - fromR) / 600 * elapsed >> 16 << 16 | fromG + ((((to >> 8) & 0xFF) << 16) - fromG) / 600 * elapsed >> 16 << 8 | fromB + ((((to) & 0xFF) << 16) - fromB) / 600 * elapsed >> 16;
        if (primary) {
            if (GameData.ambientIntensity > 0.0F)
                ambientLight.setColor(resultColor);
        } else if (GameData.directionalIntensity > 0.0F)
            directionalLight.setColor(resultColor);
    }

    private static void renderRiders(Graphics3D g3d) {
        Transform T = transform;
        boolean needsSecondPass = (renderMode == modeFade);
        boolean isSecondPass = false;
        int passes = needsSecondPass ? 2 : 1;
        float SHADOW_SCALE = 0.23F;
        float MODEL_Z = 10.0F;
        float CAR_SCALE = 0.23F;
        float p0x = (offsetX + ((posX[0] - viewX) >> 8)) * pixelScaleX * screenAspect;
        float p0y = (screenOffsetY + ((viewY - posY[0]) >> 8)) * pixelScaleY;
        float p0z = (jumpHeight[0] >> 12) * pixelScaleY * 3.0F * 30.0F / 30.0F;
        float p1x = (offsetX + ((posX[1] - viewX) >> 8)) * pixelScaleX * screenAspect;
        float p1y = (screenOffsetY + ((viewY - posY[1]) >> 8)) * pixelScaleY;
        float p1z = (jumpHeight[1] >> 12) * pixelScaleY * 3.0F * 30.0F / 30.0F;
        float carRotA0 = -((angle[0] >> 8) * 360.0F) / 256.0F;
        float carRotA1 = -((angle[1] >> 8) * 360.0F) / 256.0F;
        float tiltX1 = 0.0F;
        float tiltY1 = 0.0F;
        float tiltX0 = 0.0F;
        float tiltY0 = 0.0F;
        p0y += 2.0F;
        p1y += 2.0F;
        p1z += MODEL_Z;
        p0z += MODEL_Z;
        if (prevJumpHeight[0] < jumpHeight[0] && launchVelocity[0] == RAMP_LAUNCH_SPEED)
            tiltX0 = (117000 - jumpHeight[0]) >> 11;
        else if (prevJumpHeight[0] > jumpHeight[0] && launchVelocity[0] == RAMP_LAUNCH_SPEED)
            tiltX0 = (jumpHeight[0] - 117000) >> 11;
        if (prevJumpHeight[1] < jumpHeight[1] && launchVelocity[1] == RAMP_LAUNCH_SPEED)
            tiltX1 = (117000 - jumpHeight[1]) >> 11;
        else if (prevJumpHeight[1] > jumpHeight[1] && launchVelocity[1] == RAMP_LAUNCH_SPEED)
            tiltX1 = (jumpHeight[1] - 117000) >> 11;
        tiltX0 += riderPitch[0];
        tiltY0 += riderLean[0];
        tiltX1 += riderPitch[1];
        tiltY1 += riderLean[1];
        for (int p = 0; p < passes; p++) {
            if (p == 1 && needsSecondPass)
                isSecondPass = true;
            if (isSecondPass) {
                g3d.releaseTarget();
                g3d.bindTarget(backGraphics);
                background.setColorClearEnable(false);
                g3d.clear(background);
                background.setColorClearEnable(true);
                setupCamera(g3d);
            }
            T.setIdentity();
            T.postTranslate(p0x, p0y, p0z);
            T.postRotate(carRotA0, 0.0F, 0.0F, 1.0F);
            T.postRotate(tiltX0, 1.0F, 0.0F, 0.0F);
            T.postRotate(tiltY0, 0.0F, 1.0F, 0.0F);
            if (angle[0] > 0) {
                T.postRotate(-tumbleAngle[0]/6, 0.0F, 1.0F, 0.0F);
            } else {
                T.postRotate(tumbleAngle[0]/6, 0.0F, 1.0F, 0.0F);
            }
            
            T.postScale(CAR_SCALE, CAR_SCALE, CAR_SCALE);
            g3d.render(carMeshes[0], T);
            
            if (!isSecondPass) {
                T.setIdentity();
                T.postTranslate(p0x + 10.0F + p0z / 2.0F, p0y - 13.0F - (p0z / 2.0F), MODEL_Z);
                T.postRotate(carRotA0, 0.0F, 0.0F, 1.0F);
                T.postScale(SHADOW_SCALE, SHADOW_SCALE, SHADOW_SCALE);
                g3d.render(shadowMesh, T);
            }

            T.setIdentity();
            T.postTranslate(p1x, p1y, p1z);
            T.postRotate(carRotA1, 0.0F, 0.0F, 1.0F);
            T.postRotate(tiltX1, 1.0F, 0.0F, 0.0F);
            T.postRotate(tiltY1, 0.0F, 1.0F, 0.0F);
            if (angle[1] > 0)
                T.postRotate(-tumbleAngle[1]/6, 0.0F, 1.0F, 0.0F);
            else
                T.postRotate(tumbleAngle[1]/6, 0.0F, 1.0F, 0.0F);
            T.postScale(CAR_SCALE, CAR_SCALE, CAR_SCALE);
            g3d.render(carMeshes[1], T);
            if (!isSecondPass) {
                T.setIdentity();
                T.postTranslate(p1x + 10.0F + p1z / 2.0F, p1y - 13.0F - (p1z / 2.0F), MODEL_Z);
                T.postRotate(carRotA1, 0.0F, 0.0F, 1.0F);
                T.postScale(SHADOW_SCALE, SHADOW_SCALE, SHADOW_SCALE);
                g3d.render(shadowMesh, T);
            }
        }
    }

    public static final int renderFrame(int dt) {
        if (renderMode != modeDirect && renderMode != modeFade) {
            graphics = backGraphics;
            Display.setGraphics(graphics);
        } else
            graphics = Display.getGraphics();
        if (renderMode == modeFade) {
            backGraphics = backBuffer.getGraphics();
            backGraphics.setColor(16777215);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        renderScene();
        drawHud(false);
        if (countdownTime > 0 && menuState != 1 && hasStarted) {
            // pulsing countdown digit
            int digit = (countdownTime / 1000 + 1);
            int pulse = (countdownTime % 1000 + 1000);
            int pulseSquared = pulse * pulse;
            drawSevenSegmentDigit(offsetX + (screenWidth >> 1), screenOffsetY + (contentHeight >> 1), digit, 40 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 60 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 5 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 2 * (pulseSquared / 1000) / 1000 * screenWidth / 240);
        }
        boolean raceRunning;
        if (gameMode == 0 || gameMode == 2) {
            raceRunning = resultsTime == -1;
            if (raceRunning) {

                int savedClock = raceClock;
                byte rank = getTimeRank();
                int blink = tick % 300 >= 150 ? 1 : 0;
                if (rank < 4) {
                    int rightX = (offsetX + screenWidth - 3 + 17 + 9);
                    int iconX = rightX - 103 - 20 - 2;
                    int iconY = screenOffsetY + 72 - 20 - 10;
                    if (rank > 0 && alertTimer > 0)
                        Display.drawTile(iconX, iconY, medalFrames[rank]);
                }
                if (alertTimer <= 0 || blink != 0) {
                    int timeX = (offsetX + screenWidth - 3 + 17 + 9);
                    int timeY = screenOffsetY + 72;
                    raceClock = medalScore;
                    drawClock(timeX, timeY, true, true);

                }
                raceClock = savedClock;
            }
        }
        raceRunning = resultsTime == -1;
        if (raceRunning)
            renderEvent();
        graphics.setClip(offsetX, screenOffsetY, screenWidth, screenHeight);
        if (menuState == 1) {
            messageBox.update();
            graphics.setClip(messageBox.getX(), screenOffsetY, messageBox.getWidth(), screenHeight);
            for (int tileX = messageBox.getX() + 42; tileX - 42 < offsetX + screenWidth; tileX += 84) {
                Display.drawTile(tileX, messageBox.getY() + 2, 217);
                Display.drawTile(tileX, messageBox.getY() + messageBox.getHeight() + 2, 215);
            }
        } else if (!hasStarted)
            drawResultsTable();
        if (renderMode != modeDirect && renderMode != modeFade) {
            backBuffer.getRGB(framePixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
            blendPixels();
            Display.setGraphics((Graphics)null);
            Display.getGraphics().drawRGB(framePixels, 0, screenWidth, 0, 0, screenWidth, screenHeight, false);
        }
        drawPanel();
        if (resultsTime == -1 && !slowMotion)
            drawEffects(false, true, true, false);
        return 0;
    }

    private static void renderEvent() {
        if (dialogueText[0] != -1)
            if (dialogueText[0] == 104) {
                if (tick % 200 >= 100) {
                    drawLabel(Display.getString(104), offsetX + screenWidth >> 1, screenOffsetY + screenHeight / 3, 17, 46);

                }
            } else {
                int eventIcon = -1;
                switch (dialogueText[0]) {
                    case 75:
                    case 77:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                        eventIcon = 79;
                        break;

                    case 78:
                        eventIcon = 80;
                        break;

                    case 96:
                    case 97:
                    case 99:
                    case 111:
                    case 112:
                        eventIcon = 78;
                        break;

                    default:
                        break;
                }

                drawScrollingText(Display.getString(dialogueText[0]), offsetX + screenWidth >> 1, screenOffsetY + screenHeight / 3, 46, eventTimer, eventIcon);

            }
    }

    private static void pushEvent(int code, int priority) {
        if (dialogIndex < dialogueText.length && priority > dialoguePriorities[0]) {
            dialogueText[dialogIndex] = code;
            dialoguePriorities[dialogIndex] = (byte)priority;
            if (dialogIndex == 0) {
                eventTimer = 1200;
                if (code == 104)
                    eventTimer = 2400;
            }
            dialogIndex++;
        }
    }

    private static void updateEventTimer(int dt) {
        if (dialogueText[0] != -1) {
            eventTimer -= dt;
            if (eventTimer < 0) {
                eventTimer = 1200;
                for (int i = 0; i < dialogueText.length - 1; i++) {
                    dialogueText[i] = dialogueText[i + 1];
                    dialoguePriorities[i] = dialoguePriorities[i + 1];
                }
                dialogIndex--;
                if (dialogIndex < 0)
                    dialogIndex = 0;
                if (dialogueText[0] == 104)
                    eventTimer = 2400;
            }
        }
    }

    // mixes one quarter of the new frame with three quarters of the previous one
    private static void blendPixels() {
        if (renderMode == modeBlend)
            for (int i = 0; i < framePixels.length; i++) {
                framePixels[i] = (framePixels[i] >> 2 & 0x3F3F3F3F) + (prevFramePixels[i] >> 2 & 0x3F3F3F3F) + (prevFramePixels[i] >> 2 & 0x3F3F3F3F) + (prevFramePixels[i] >> 2 & 0x3F3F3F3F);
                prevFramePixels[i] = framePixels[i];
            }
    }

    private static void renderGroups(Graphics3D g3d) {
        Transform T = transform;
        for (int i = 0; i < 2; i++) {
            float gx = (offsetX + ((laneCenterX - viewX) >> 8)) * pixelScaleX * screenAspect;
            float gy = (screenOffsetY + ((viewY - sceneryY[i]) >> 8)) * pixelScaleY;
            float gz = 0.0F;
            float gs = 0.66F;
            T.setIdentity();
            T.postTranslate(gx, gy, gz);
            T.postScale(gs, gs, gs);
            g3d.render(sceneryGroups[sceneryVariants[i]], T);
        }
    }

    private static void spawnRow() {
        if (baseY + viewLimitBottom >= sceneryY[0] - sceneryTileLength)
            return;
        sceneryVariants[0] = sceneryVariants[1];
        sceneryY[0] = sceneryY[1];
        int rnd = Math.abs(random.nextInt()) % 101;
        int offsetIdx = 0;
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += sceneryWeights[GameData.sceneryType * 4 + i];
            if (rnd <= sum) {
                offsetIdx = i;
                break;
            }
        }
        sceneryVariants[1] = offsetIdx;
        sceneryY[1] = sceneryY[0] - sceneryTileLength;
      }

    private static void updateBlink(int dt) {
        flickerTimer -= dt;
        if (flickerTimer <= 0) {
            blinkOn = !blinkOn;
            if (blinkOn) {
                flickerTimer = Math.abs(nextRandom() % 300) + 300;
            } else {
                flickerTimer = Math.abs(nextRandom() % 6000) + 2000;
            }
        }
        blinkToggle = !blinkToggle;
    }

    public static final void loadLevel() {
        courseExhausted = false;
        byte[] data = (byte[]) Display.loadResource(0);
        int ofs = 0;
        short curLen = (short) ((data[ofs++] & 0xff) << 8);
        curLen |= (data[ofs++] & 0xff);
        // skip the records of the preceding levels
        for (int i = 0; i < levelIndex; i++) {
            ofs += curLen;
            curLen = (short) ((data[ofs++] & 0xff) << 8);
            curLen |= (data[ofs++] & 0xff);
        }
        short amapRows = (short) ((data[ofs++] & 0xff) << 8);
        amapRows |= (data[ofs++] & 0xff);
        courseLength = (amapRows * 30) << 8;
        coursePos = courseLength - (screenHeight << 8);
        lastCourseRow = coursePos / 30 + 256 >> 8;
        nextCourseIndex = 0;
        entityCount = 0;
        short objectCount = (short) ((data[ofs++] & 0xff) << 8);
        objectCount |= (data[ofs++] & 0xff);
        ofs++;
        courseX = new int[objectCount];
        courseY = new int[objectCount];
        courseTypes = new int[objectCount];
        int baseXPos = 31484160;
        for (int i = 0, n = 0; i < objectCount; ++i) {
            byte cellX = data[ofs++];
            short cellY = (short) ((data[ofs++] & 0xff) << 8);
            cellY |= (data[ofs++] & 0xff);
            byte code = data[ofs++];
            if (code >= 38 && code <= 41)
                code = 44;
            if (code >= 46 && code <= 57)
                continue;
            courseTypes[n] = code;
            courseX[n] = baseXPos + (cellX * 30 << 8);
            courseY[n] = cellY * 30 << 8;
            n++;
        }
    }

    public static final void startStage() {
        alertTimer = 0;
        bumpDamageNum = GameData.levelSettings[levelIndex * 6];
        bumpDamageDen = GameData.levelSettings[levelIndex * 6 + 1];
        trailLength = GameData.levelSettings[levelIndex * 6 + 2];
        speedNum = GameData.levelSettings[levelIndex * 6 + 3];
        speedDen = GameData.levelSettings[levelIndex * 6 + 4];
        engineMaxSpeed = GameData.levelSettings[levelIndex * 6 + 5];
        riderExploded = false;
        courseExhausted = false;
        coursePos = courseLength - (screenHeight << 8);
        lastCourseRow = (coursePos / 30 >> 8) + 1;
        nextCourseIndex = 0;
        entityCount = 0;
        hasStarted = false;
        firstTick = true;
        GameData.resetRaceState();
        riderPitch[0] = 0.0F;
        riderPitch[1] = 0.0F;
        riderLean[0] = 0.0F;
        riderLean[1] = 0.0F;
        random.setSeed(levelIndex);
        blinkOn = false;
        flickerTimer = 0;
        medalScore = 0;
        comboCount = 0;
        if (GameData.difficulty == 0)
            difficultyFactor = 70;
        else if (GameData.difficulty == 1)
            difficultyFactor = 80;
        else
            difficultyFactor = 90;
        openMenu(modeIntroTextIds[gameMode], -1, -1);
        starRank = 0;
        medalRank = 0;
        if (gameMode == 4) medalRank = 3;
        for (int i = 0; i < carGhosted.length; i++)
            carGhosted[i] = false;
        retrySelected = false;
        rewardUnlocked = false;
        stageUnlocked = false;
        stageCompleted = false;
        stageAdvanced = false;
        meterChanged = true;
        firstTick = true;
        resultChoicesShown = false;
        edgePushTime = 0;
        maxHealth = 126;
        spinBonusAwarded = false;
        pickupTimer = -1;
        powerUpElapsed = -1;
        powerUpType = -1;
        for (int i = 0; i < dialogueText.length; i++) {
            dialogueText[i] = -1;
            dialoguePriorities[i] = -1;
        }
        for (int i = 0; i < achievementUnlocked.length; i++)
            achievementUnlocked[i] = false;
        dialogIndex = 0;
        eventTimer = 0;
        medalTextId = -1;
        starTextId = -1;
        for (int i = 0; i < enemySlots.length; i++)
            enemySlots[i] = -1;
        nearMissCooldown = 0;
        dashRequested = false;
        slowMotionTimer = 0;
        boosting = false;
        doubleTapTimer = 0;
        finished = false;
        animTimer = 0;
        historyTimer = 0;
        tick = 0;
        if (gameMode == 0 || gameMode == 1 || gameMode == 3) raceClock = 60000;
        else raceClock = 0;
        fillArray(carScore, 0);
        resultsTime = -1;
        countdownTime = 2999;
        shakeTimer = 0;
        trailActive = new boolean[] { false, false, false, false, false, false, false };
        trailStepTimer = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        edgeTrails = new boolean[][] {
                { false, true }, { false, true }, { false, true }, { false, true },
                { false, true }, { false, true }, { false, true }
                };
        for (int i = 0; i < 25; i++) {
            histEdgeTrailA[0][i] = false;
            histEdgeTrailA[1][i] = false;
            histEdgeTrailB[0][i] = false;
            histEdgeTrailB[1][i] = false;
        }
        for (int i = 0; i < enemySlots.length; i++) {
            for (int j1 = 0; j1 < 25; j1++) {
                histEdgeTrailA[i + NUM_CARS][j1] = false;
                histEdgeTrailB[i + NUM_CARS][j1] = false;
            }
        }
        trailMesh = new TrailMesh();
        trackColumns = 9;
        startRow = 16384;
        laneLeftX = 31480320;
        startY = startRow * 30 << 8;
        laneRightX = laneLeftX + (trackColumns * 30 << 8);
        laneWidth = laneRightX - laneLeftX;
        laneCenterX = laneLeftX + (laneWidth >> 1);
        int halfHeight = screenHeight << 7;
        arenaPoints = new int[] { -(laneWidth >> 1) + 5632, -halfHeight + 13056, (laneWidth >> 1) - 5632, -halfHeight + 13056, -(laneWidth >> 1) + 5632, halfHeight - 26112, (laneWidth >> 1) - 5632, halfHeight - 26112};
        driftVelX[0] = 0;
        driftVelY[0] = 0;
        scrollRampTime = 0;
        bonusMeterShown = 0;
        bonusMeter = 0;
        posX[0] = laneLeftX + 25600;
        posY[0] = startY + 12800;
        sceneryVariants[0] = 0;
        sceneryVariants[1] = 0;
        sceneryY[0] = posY[0] + 46080;
        sceneryY[1] = sceneryY[0] - sceneryTileLength;
        baseY = startY;
        sidewaysTime[0] = 0;
        tumbleAngle[0] = 0;
        headingClamped[0] = true;
        forwardSpeed[0] = 0;
        carStunTimer[0] = 0;
        angle[0] = 0;
        state[0] = STATE_RIDING;
        stateTime[0] = 0;
        recoveryTimer[0] = 0;
        damageTimer[0] = 0;
        jumpHeight[0] = 0;
        jumpVelocity[0] = 0;
        launchVelocity[0] = 0;
        slowTimer[0] = 0;
        carSteerVel[0] = 0;
        carVelX[0] = 0;
        carVelY[0] = 0;
        if (gameMode == 1 || gameMode == 2)
            maxHealth <<= 1;
        slotHealth[0] = maxHealth;
        slotActive[0] = false;
        fillArray(pointHealth[0], maxHealth >> 1);
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
        fillArray(stuckCounters[0], 0);
        fillArray(powerUpTimers[0], 0);
        totalScore = 0;
        distanceScore = 0;
        bonusScore = 0;
        clearEffects();
        resetSlot(1);
        cameraX = (posX[0] + posX[1]) / 2;
        syncCamera();
    }

    private static void addScore(int amount, int sound, boolean isTrack) {
        if (resultsTime != -1) return;
        if ((sound == 13 || sound == 10 || sound == 17
                || sound == 12 || sound == 16
                || sound == 11 || sound == 14
                || sound == 15 )
                && bonusMeter >= bonusMeterShown)
            bonusMeter = 4096;
        if (sound != -1 && sound >= 6)
            pushEvent(GameData.scoreCaptions[sound], 3);
        if (isTrack) {
            if (gameMode == 2)
                distanceScore += amount >> 2;
            else if (gameMode != 4)
                distanceScore += amount;
            if (amount > 0 || gameMode == 0) {
                medalScore += amount;
                if (medalScore < 0)
                    medalScore = 0;
            }
            byte newMedalRank;
            if ((newMedalRank = getTimeRank()) != medalRank && gameMode != 4) {
                if (newMedalRank > medalRank)
                    medalTextId = medalTextIds[newMedalRank - 1];
                else
                    medalTextId = medalTextIds[newMedalRank + 3];
                medalRank = newMedalRank;
                pushEvent(medalTextId, 5);
                alertTimer = 1200;
            }
        } else {
            if (amount > 0) {
                if (GameData.difficulty == 1)
                    amount = amount * 120 / 100;
                if (GameData.difficulty == 2)
                    amount = amount * 140 / 100;
            }
            bonusScore += amount;
            int scoreRank;
            if ((scoreRank = getScoreRank()) != starRank) {
                starTextId = starTextIds[scoreRank - 1];
                starRank = scoreRank;
                pushEvent(starTextId, 4);
            }
        }
        if (bonusScore < 0)
            bonusScore = 0;
        if (distanceScore < 0)
            distanceScore = 0;
        totalScore = distanceScore + bonusScore;
    }

    private static final void resetUnit(int car, boolean withEffect) {
        if (withEffect)
            spawnExplosion(posX[car], posY[car], 0, car);
        if (gameMode != 3 && gameMode != 4)
            if (car == 1) {
                carScore[0]++;
                if (gameMode == 1)
                    addScore(2000, -1, true);
            } else {
                carScore[1]++;
                if (gameMode == 1)
                    addScore(-1000, -1, true);
            }
        if (car == 1 && bonusMeter >= bonusMeterShown) {
            bonusMeter *= 2;
            if (bonusMeter > 4096)
                bonusMeter = 4096;
        }
        state[car] = STATE_RESPAWNING;
        stateTime[car] = 0;
        carStunTimer[car] = 0;
        forwardSpeed[car] = 0;
        damageTimer[car] = 0;
        slowTimer[car] = 0;
        slotActive[car] = false;
        driftVelX[car] = 0;
        driftVelY[car] = 0;
        slotHealth[car] = maxHealth;
        fillArray(pointHealth[car], maxHealth >> 1);
        carSteerVel[car] = 0;
        carVelX[car] = 0;
        carVelY[car] = 0;
        angle[car] = 0;
        headingClamped[car] = true;
        sidewaysTime[car] = 0;
        tumbleAngle[car] = 0;
        jumpHeight[car] = 0;
        jumpVelocity[car] = 0;
        launchVelocity[car] = 0;
        carGhosted[car] = true;
        posY[car] = baseY + viewLimitBottom * 3 / 2;
        fillArray(stuckCounters[car], 0);
        if (car == 1) {
            aiPhases = 0;
            fillArray(powerUpTimers[1], 0);
            return;
        }
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
        if (bonusMeter == 0) {
            bonusMeterShown = 0;
            meterChanged = true;
        }
        fillArray(powerUpTimers[0], 0);
        comboCount = 0;
    }

    private static final void clearUnit(int car) {
        state[car] = STATE_RESPAWNING;
        stateTime[car] = 0;
        carStunTimer[car] = 0;
        forwardSpeed[car] = 0;
        damageTimer[car] = 0;
        slowTimer[car] = 0;
        slotActive[car] = false;
        driftVelX[car] = 0;
        driftVelY[car] = 0;
        carSteerVel[car] = 0;
        carVelX[car] = 0;
        carVelY[car] = 0;
        angle[car] = 0;
        headingClamped[car] = true;
        sidewaysTime[car] = 0;
        tumbleAngle[car] = 0;
        jumpHeight[car] = 0;
        jumpVelocity[car] = 0;
        launchVelocity[car] = 0;
        carGhosted[car] = true;
        posY[car] = baseY + viewLimitBottom * 3 / 2;
        fillArray(stuckCounters[car], 0);
        if (car == 1) {
            aiPhases = 0;
            return;
        }
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
    }

    private static final int findSpawnX(int slot) {
        int spawnX = laneCenterX;
        for (int k = 0; k < 20; k++) {
            int x = Math.abs(nextRandom() % (laneRightX - laneLeftX - 11264))
                    + 5632 + laneLeftX;
            if (Math.abs(x - posX[slot]) > 11264
                    && findEntityAt(x, posY[slot], 49, -1, 0, false) == -1) {
                spawnX = x;
                break;
            }
        }
        return spawnX;
    }

    private static void updateProgress() {
        byte previousBest = bestStars[levelIndex];
        byte stars;
        if ((stars = getTimeRank()) > previousBest)
            bestStars[levelIndex] = stars;
        if (totalScore > bestScores[levelIndex] && stars > 0)
            bestScores[levelIndex] = totalScore;
        int totalStars = 0;
        int starsGained = 0;
        for (int l = 0; l < GameData.levelCount; l++)
            totalStars += stageStars[l];
        byte levelStars = (byte) getScoreRank();
        if (stars == 0) {
            levelStars = 0;
            retrySelected = true;
        } else if (stars == 1 && levelStars > 0)
            levelStars--;
        else if (stars == 3)
            levelStars++;
        if (stageStars[levelIndex] < levelStars) {
            starsGained = levelStars - stageStars[levelIndex];
            stageStars[levelIndex] = levelStars;
            int rewardsBefore = 0;
            rewardIndex = 0;
            for (int j1 = 0; j1 < GameData.rewardStarTotals.length; j1++) {
                if (GameData.rewardStarTotals[j1] <= totalStars)
                    rewardsBefore++;
                if (GameData.rewardStarTotals[j1] <= totalStars + starsGained)
                    rewardIndex++;
            }
            if (rewardIndex != rewardsBefore)
                rewardUnlocked = true;
        }
        if (stars == 0)
            return;
        int levelInStage = levelIndex;
        for (int k1 = 0; k1 < GameData.stageIndex; k1++)
            levelInStage -= GameData.stageSizes[k1];
        if (levelIndex < 3) {
            if (GameData.stageIndex == 0 && !GameData.unlocks[GameData.stageIndex][3]) {
                boolean allCleared = false;
                for (int l1 = 0; l1 < 3; l1++) {
                    if (bestStars[l1] >= 1) {
                        allCleared = true;
                        continue;
                    }
                    allCleared = false;
                    break;
                }
                if (allCleared)
                    GameData.unlocks[GameData.stageIndex][3] = true;
            }
        } else if (levelInStage + 1 == GameData.stageSizes[GameData.stageIndex] - 1 && GameData.stageIndex + 1 < 3 && !GameData.unlocks[GameData.stageIndex + 1][0]) {
            GameData.unlocks[GameData.stageIndex][levelInStage + 1] = true;
            GameData.unlocks[GameData.stageIndex + 1][0] = true;
            GameData.difficulty = (byte) (GameData.stageIndex + 1 < 3 ? GameData.stageIndex + 1 : GameData.stageIndex);
            GameData.advanceStage();
            stageAdvanced = true;
            stageUnlocked = true;
            retrySelected = false;
        } else if (levelInStage + 1 < GameData.stageSizes[GameData.stageIndex] && !GameData.unlocks[GameData.stageIndex][levelInStage + 1])
            GameData.unlocks[GameData.stageIndex][levelInStage + 1] = true;
        else if (levelInStage + 1 == GameData.stageSizes[GameData.stageIndex] && previousBest == 0 && stars > 0) {
            retrySelected = false;
            stageCompleted = true;
        }
        Display.instance.saveProgress();
    }

    private static void showLevelOutcome() {
        if (rewardUnlocked) {
            resultsTime = -1;
            openMenu(115, GameData.rewardTexts[rewardIndex], -1);
            return;
        }
        if (stageUnlocked) {
            resultsTime = -1;
            openMenu(116, -1, -1);
            return;
        }
        if (stageCompleted) {
            resultsTime = -1;
            openMenu(117, GameData.stageTexts[GameData.stageIndex], -1);
            return;
        }
        if (retrySelected) {
            Display.showScreen(36);
            return;
        }
        Display.instance.repaintPending = false;
        if (stageAdvanced) {
            Display.showScreen(26);
            return;
        }
        if (GameData.bossDefeated) {
            Display.showScreen(25);
            return;
        } else {
            Display.showScreen(5);
            return;
        }
    }

    // Segment (x1,y1)-(x2,y2) against segment (x3,y3)-(x4,y4), parameters in 8.8 fixed point;
    // optionally stores the point on the first line in hitX/hitY.
    private static final boolean intersectLines(int x1, int y1, int x2, int y2, int x3, int y3,
                                                int x4, int y4, boolean storeHit) {
        long denom;
        if ((denom = x1 * (y4 - y3) + x2 * (y3 - y4) + x4 * (y2 - y1) + x3 * (y1 - y2)) == 0L)
            return false;
        long t = (x1 * (y4 - y3) + x3 * (y1 - y4) + x4 * (y3 - y1) << 8) / denom;
        long u = -(x1 * (y3 - y2) + x2 * (y1 - y3) + x3 * (y2 - y1) << 8) / denom;
        if (storeHit) {
            hitX = (int) (x1 + (t * (x2 - x1) >> 8));
            hitY = (int) (y1 + (t * (y2 - y1) >> 8));
        }
        if (0L <= t && t <= 256L && 0L <= u && u <= 256L)
            return true;
        return false;
    }

    private static void computeBoxCorners(int x, int y, int angle, int hitbox, boolean relative) {
        int sector = angleSector(angle >> 8);
        int width = Display.getPackedByte(hitbox, 0);
        int height = Display.getPackedByte(hitbox, 1);
        int offX = Display.getPackedByte(hitbox, 2);
        int offY = Display.getPackedByte(hitbox, 3);
        int base = sector * 8;
        if (relative) {
            x = 0;
            y = 0;
        }
    
        for (int point = 0; point < 8; point++)
            if (point % 2 == 0)
                boxCorners[point] = angleTable[base + point] * width / 100 - offX + (x >> 8) << 8;
            else
                boxCorners[point] = angleTable[base + point] * height / 100 - offY + (y >> 8) << 8;
    }

    private static final void buildBasis(int[] corners, int[] axes, int[] axisOrigins) {
        axes[0] = corners[2] - corners[0];
        axes[1] = corners[3] - corners[1];
        axes[2] = corners[6] - corners[0];
        axes[3] = corners[7] - corners[1];
        for (int l = 0; l < 2; l++) {
            int lengthSq;
            if ((lengthSq = axes[l << 1] * axes[l << 1] + axes[(l << 1) + 1] * axes[(l << 1) + 1]) == 0)
                lengthSq = 1;
            axes[l << 1] = (axes[l << 1] << 16) / lengthSq;
            axes[(l << 1) + 1] = (axes[(l << 1) + 1] << 16) / lengthSq;
            axisOrigins[l] = corners[0] * axes[l << 1] + corners[1] * axes[(l << 1) + 1];
        }
    }

    // Projects the four corners onto both axes from buildBasis and checks the ranges overlap.
    private static final boolean overlapsOnAxes(int[] axes, int[] axisOrigins, int[] corners) {
        for (int l = 0; l < 2; l++) {
            int proj;
            int minProj;
            int maxProj;
            proj = maxProj = minProj = corners[0] * axes[l << 1] + corners[1] * axes[(l << 1) + 1];
            for (int l1 = 1; l1 < 4; l1++) {
                if ((proj = corners[l1 << 1] * axes[l << 1] + corners[(l1 << 1) + 1] * axes[(l << 1) + 1]) < minProj)
                    minProj = proj;
                else if (proj > maxProj)
                    maxProj = proj;
            }
            if (minProj > 65536 + axisOrigins[l] || maxProj < axisOrigins[l])
                return false;
        }
        return true;
    }

  private static final void drawBar(int x, int y, int spare, int width, int[] tiles, int endOffset, boolean scrolling) {
    int segmentWidth = Display.getPackedByte(tiles[1], 0);
    int capWidth = Display.getPackedByte(tiles[2], 0);
    Display.getGraphics().setClip(x, screenOffsetY, width, screenHeight);
    Display.drawTile(x + width - 2, y, tiles[2]);
    int fillWidth;
    if ((fillWidth = width - capWidth) > width) {
      fillWidth = width;
    }

    if (fillWidth < 0) {
      fillWidth = 0;
    }

    Display.getGraphics().setClip(x, screenOffsetY, fillWidth, screenHeight);
    int passes = 1;
    if (scrolling) {
      passes = 2;
    }

    for (int pass = 0; pass < passes; ++pass) {
      int drawX = x;
      int startX = x;
      int travelled = 0;
      if (scrolling) {
        drawX -= segmentWidth;
        startX -= segmentWidth;
      }

      while (drawX < x + width - capWidth) {
        if (scrolling) {
          // the second pass overlays a faster-moving highlight
          if (pass == 0) {
            Display.drawTile(startX + (travelled + tick / 40) % (fillWidth + segmentWidth), y, tiles[1]);
          } else {
            Display.drawTile(startX + (travelled + tick / 20) % (fillWidth + segmentWidth), y, 85);
          }
        } else {
          Display.drawTile(drawX, y, tiles[1]);
        }

        drawX += segmentWidth;
        travelled += segmentWidth;
      }
    }
    Display.getGraphics().setClip(x, screenOffsetY, width, screenHeight);
    Display.drawTile(x + endOffset - 1, y, tiles[0]);
  }

  private static final void drawNumber(int centerX, int y, int[] digitTiles, int value) {
    int tensX;
    int digitWidth = Display.getPackedByte(digitTiles[0], 0);
    int left = centerX - (digitWidth >> 1);
    if (value > 9) {
      Display.drawTile(tensX = left - digitWidth, y, digitTiles[value / 10]);
      Display.drawTile(tensX + digitWidth, y, digitTiles[value % 10]);
    } else {
      Display.drawTile(left, y, digitTiles[value]);
    }
  }

  private static final void drawClock(int x, int y, boolean forceShow, boolean shortForm) {
    int drawX = x - 103;
    splitDigits(raceClock);
    for (int digit = 0; digit < 5; digit++) {
      // in modes 0, 1 and 3 the digits blink once the value is at most 10000
      if ((gameMode != 3 && gameMode != 0 && gameMode != 1) || raceClock > 10000 || resultsTime > -1 || tick % 250 >= 125 || forceShow) {
        Display.drawTile(drawX, y, clockDigitFrames[digits[digit]]);
      }

      drawX += 17;
      if (shortForm && digit > 2) {
        break;
      }
      if (digit == 1 || digit == 3) {
        if ((gameMode != 3 && gameMode != 0 && gameMode != 1) || raceClock > 10000 || resultsTime > -1 || tick % 250 >= 125 || forceShow) {
          Display.drawTile(drawX, y, 77);
        }

        drawX += 9;
      }
    }
  }

  private static final void clearEffects() {
    for(int i = 0; i < 200; ++i) {
      effectKinds[i] = 0;
    }

    effectCount = 0;
  }

  private static final void spawnEffect(byte kind, int x, int y, int velX, int velY, int lifeOffset) {
    if (effectCount >= 200) {
      return;
    }

    int slot;
    for(slot = 0; slot < 200 && effectKinds[slot] != 0; ++slot) {
    }

    activeEffects[effectCount++] = (byte)slot;
    effectKinds[slot] = kind;
    effectX[slot] = x;
    effectY[slot] = y;
    effectVelX[slot] = velX;
    effectVelY[slot] = velY;
    lifetimes[slot] = GameData.lifetimeTable[kind];
    if (kind != 7) {
      lifetimes[slot] -= nextRandom() & 0x01ff;
    }

    lifetimes[slot] -= lifeOffset;
  }

  private static final void updateEffects(int dt) {
    explosionActive = false;

    for(int i = 0; i < effectCount; ++i) {
      int slot = activeEffects[i] & 255;

      switch(effectKinds[slot]) {
        case 8:
        case 17:
          if (lifetimes[slot] < GameData.lifetimeTable[effectKinds[slot]] * 3 / 4) {
            effectVelY[slot] += dt * 70;
            if (effectVelY[slot] > -4000) {
              effectVelY[slot] = -4000;
            }
          }
            break;
        case 10:
        case 11:
        case 12:
        case 13:
          if (lifetimes[slot] < GameData.lifetimeTable[effectKinds[slot]] * 3 / 4) {
            effectVelY[slot] += dt * 30;
            if (effectVelY[slot] > -4000) {
              effectVelY[slot] = -4000;
            }
          }
          break;
        case 14:
          if (lifetimes[slot] < GameData.lifetimeTable[effectKinds[slot]] * 3 / 4) {
            effectVelY[slot] += dt * 30;
          }

          spawnEffect((byte)5, effectX[slot], effectY[slot], 0, 0, 0);
          spawnEffect((byte)15, effectX[slot], effectY[slot], 0, 0, 0);
          break;
        case 16:
          if (resultsTime == -1) {
            effectX[slot] += scrollXStep;
            effectY[slot] += scrollYStep;
          }

          if (lifetimes[slot] % 600 > 300) {
            effectVelY[slot] += dt;
          } else {
            effectVelY[slot] -= dt;
          }
          break;
      }

      lifetimes[slot] -= dt;
      if (lifetimes[slot] > 0) {
        effectX[slot] += (effectVelX[slot] * dt >> 8) * 30 / 30;
        effectY[slot] += (effectVelY[slot] * dt >> 8) * 30 / 30;

        switch(effectKinds[slot]) {
          case 7:
            explosionActive = true;
            break;
        }
      } else {
        effectKinds[slot] = 0;
        activeEffects[i] = activeEffects[--effectCount];
        --i;
      }
    }

  }

  private static final void drawEffects(boolean unused, boolean skipHits, boolean onlyKind16, boolean onlyKind7) {
    if (onlyKind16) {
      graphics.setClip(offsetX + 11, screenOffsetY, screenWidth, screenHeight);
    }
    for(int i = 0; i < effectCount; ++i) {
      int slot = activeEffects[i] & 255;
      if (skipHits && effectKinds[slot] == 8
          || skipHits && effectKinds[slot] == 17
          || (onlyKind16 && effectKinds[slot] != 16 || !onlyKind16 && effectKinds[slot] == 16)
          || (onlyKind7 && effectKinds[slot] != 7 || !onlyKind7 && effectKinds[slot] == 7)) {
        continue;
      }
      int screenX = (effectX[slot] - viewX >> 8) + offsetX + (screenWidth >> 1);
      int screenY = (effectY[slot] - viewY >> 8) + screenOffsetY + (screenHeight >> 1);
      if (effectKinds[slot] != 16) {
        updateCursor(screenX, screenY);
        screenX = projectedX;
        screenY = projectedY;
      }

      int dx;
      int dy;
      int frame;
      switch(effectKinds[slot]) {
        case 1:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[1] / debrisFrames.length)) > debrisFrames.length - 1) {
            frame = debrisFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, debrisFrames[frame]);
          break;
        case 2:
          // first frame: remember the position, then draw as a trail
          effectKinds[slot] = 3;
          effectPrevScreenX[slot] = screenX;
          effectPrevScreenY[slot] = screenY;
        case 3:
          dx = screenX - effectPrevScreenX[slot];
          dy = screenY - effectPrevScreenY[slot];
          effectPrevScreenX[slot] = screenX;
          effectPrevScreenY[slot] = screenY;
          int shade = lifetimes[slot] >> 2;
          graphics.setColor(shade, shade, 0);
          graphics.drawLine(screenX, screenY, screenX - dx, screenY - dy);
          if ((frame = (lifetimes[slot] - 512) / (GameData.lifetimeTable[4] / sparkFrames.length)) > sparkFrames.length - 1) {
            frame = sparkFrames.length - 1;
          }

          if (frame >= 0) {
            Display.drawTile(screenX, screenY, sparkFrames[frame]);
          }
          break;
        case 4:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[4] / sparkFrames.length)) > sparkFrames.length - 1) {
            frame = sparkFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, sparkFrames[frame]);
          break;
        case 5:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[5] / smokeFrames.length)) > smokeFrames.length - 1) {
            frame = smokeFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, smokeFrames[frame]);
          break;
        case 6:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[6] / boostFrames.length)) > boostFrames.length - 1) {
            frame = boostFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, boostFrames[frame]);
          break;
        case 7:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[7] / explosionFrames.length)) > explosionFrames.length - 1) {
            frame = explosionFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, explosionFrames[frame]);
          break;
        case 8:
          frame = lifetimes[slot] / 50 % thrownFrames.length;
          Display.drawTile(screenX, screenY, thrownFrames[frame]);
          break;
        case 9:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[9] / sprayFrames.length)) > sprayFrames.length - 1) {
            frame = sprayFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, sprayFrames[frame]);
          break;
        case 10:
          frame = lifetimes[slot] / 50 % burstFrames10.length;
          Display.drawTile(screenX, screenY, burstFrames10[frame]);
          break;
        case 11:
          frame = lifetimes[slot] / 50 % burstFrames11.length;
          Display.drawTile(screenX, screenY, burstFrames11[frame]);
          break;
        case 12:
          frame = lifetimes[slot] / 50 % burstFrames12.length;
          Display.drawTile(screenX, screenY, burstFrames12[frame]);
          break;
        case 13:
          frame = lifetimes[slot] / 50 % burstFrames13.length;
          Display.drawTile(screenX, screenY, burstFrames13[frame]);
          break;
        case 15:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[15] / explosionTrailFrames.length)) > explosionTrailFrames.length - 1) {
            frame = explosionTrailFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, explosionTrailFrames[frame]);
          break;
        case 16:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[16] / meterSparkFrames.length)) > meterSparkFrames.length - 1) {
            frame = meterSparkFrames.length - 1;
          }

          Display.drawTile(screenX, screenY, meterSparkFrames[frame]);
          break;
        default:
          break;
      }
    }

  }

  private static final void renderEffectModels(Graphics3D gfx3d) {
    final Transform tf = transform;
    for (int i = 0; i < effectCount; i++) {
      int slot = activeEffects[i] & 255;
      int modelIndex = -1;
      switch (effectKinds[slot]) {
        case 8:
          modelIndex = 6;
          break;
        case 17:
          modelIndex = 14;
          break;
        default:
          break;
      }

      if (modelIndex == -1) {
        continue;
      }

      float x = ((effectX[slot] - viewX >> 8) + offsetX) * pixelScaleX * screenAspect;
      float y = ((viewY - effectY[slot] >> 8) + screenOffsetY) * pixelScaleY;
      final float z = 5.0f;
      final float spin = lifetimes[slot] / 6;

      tf.setIdentity();
      tf.postTranslate(x, y, z);
      tf.postRotate(spin, 0.0f, 0.0f, 1.0f);
      tf.postRotate(spin, 0.0f, 1.0f, 0.0f);
      tf.postRotate(spin, 1.0f, 0.0f, 0.0f);

      float s = 0.23f;
      tf.postScale(s, s, s);
      gfx3d.render(models[modelIndex], tf);

      tf.setIdentity();
      tf.postTranslate(x + 20.0f, y - 26.0f, z);
      tf.postScale(s, s, s);
      gfx3d.render(itemShadowMesh, tf);
    }
  }

  public static final int nextRandom() {
    randomSeed = (25214903917L * randomSeed + 11L) & 0x0000ffffffffffffL;
    return (int)(randomSeed >>> 16);
  }

  private static final void syncCamera() {
    viewX = cameraX;
    viewY = baseY;
  }

  // integer square root, one result bit per step
  private static final int sqrt(int value) {
    int root = 0;
    int bit = 32768;
    int shift = 15;

    do {
      int currentShift = shift;
      shift = currentShift - 1;
      int step;
      if (value >= (step = ((root << 1) + bit) << currentShift)) {
        root += bit;
        value -= step;
      }
    } while ((bit >>= 1) != 0);

    return root;
  }

  private static final void splitDigits(int value) {
    for (int i = 0; i < 5; i++) {
      final int div = value / digitWeights[i];
      digits[i] = div;
      value -= div * digitWeights[i];
    }
  }

  private static void drawTrails() {
    for (int lane = 0; lane < MAX_SLOTS; lane++) {
      int color = 0x181818;
      if (slowTimer[lane] > 0) {
        color = 0;
      }
      int start = trailActive[lane] && resultsTime == -1 ? 0 : 1;
      int hitbox;
      if (lane < NUM_CARS) {
        hitbox = start == 0 ? lookupByAngle(GameData.riderHitboxes, angle[lane] >> 8) : lookupByAngle(GameData.riderHitboxes, histAngle[lane][0] >> 8);
      } else {
        hitbox = start == 0 ? lookupByAngle(GameData.unitHitboxes, angle[lane] >> 8) : lookupByAngle(GameData.unitHitboxes, histAngle[lane][0] >> 8);
      }

      boolean prevA;
      boolean prevB;
      if (trailActive[lane] && resultsTime == -1) {
        computeBoxCorners(posX[lane], posY[lane], angle[lane], hitbox, false);
        prevA = edgeTrails[lane][0];
        prevB = edgeTrails[lane][1];
      } else {
        computeBoxCorners(histX[lane][0], histY[lane][0], histAngle[lane][0], hitbox, false);
        prevA = histEdgeTrailA[lane][0];
        prevB = histEdgeTrailB[lane][0];
      }

      for (int point = 0; point < 8; point++) {
        if (start == 0 ? angle[lane] > -8448 && angle[lane] < 8448 : histAngle[lane][0] > -8448 && histAngle[lane][0] < 8448) {
          prevCorners[point] = boxCorners[point] + (cornerOffsets[point] << 8);
        } else {
          prevCorners[point] = boxCorners[point];
        }
      }

      if (trailActive[lane] && resultsTime == -1 && slowTimer[lane] <= 0) {
        int velY = -scrollRampTime * 7;
        for (int row = 0; row < 3; row++) {
          if (edgeTrails[lane][0]) {
            spawnEffect((byte)9, prevCorners[0], prevCorners[1] + row * 1024, nextRandom() % 1024, velY, 0);
            spawnEffect((byte)9, prevCorners[2], prevCorners[3] + row * 1024, nextRandom() % 1024, velY, 0);
          }

          if (edgeTrails[lane][1]) {
            spawnEffect((byte)9, prevCorners[4], prevCorners[5] + row * 1024, nextRandom() % 1024, velY, 0);
            spawnEffect((byte)9, prevCorners[6], prevCorners[7] + row * 1024, nextRandom() % 1024, velY, 0);
          }
        }
      }

      for (; start < 25; start++) {
        if (lane < NUM_CARS) {
          hitbox = lookupByAngle(GameData.riderHitboxes, histAngle[lane][start] >> 8);
        } else {
          hitbox = lookupByAngle(GameData.unitHitboxes, histAngle[lane][start] >> 8);
        }

        computeBoxCorners(histX[lane][start], histY[lane][start], histAngle[lane][start], hitbox, false);
        for (int point = 0; point < 8; point++) {
          if (histAngle[lane][start] > -8448 && histAngle[lane][start] < 8448) {
            boxCorners[point] += cornerOffsets[point] << 8;
          }
        }

        boolean curA = histEdgeTrailA[lane][start];
        boolean curB = histEdgeTrailB[lane][start];
        for (int point = 0; point < 8; point += 2) {
          if (prevA && curA && point >= 4 || prevB && curB && point < 4) {
            float x1 = ((prevCorners[point] - viewX >> 8) + offsetX) * pixelScaleX * screenAspect;
            float y1 = ((viewY - prevCorners[point + 1] >> 8) + screenOffsetY) * pixelScaleY;
            float x2 = ((boxCorners[point] - viewX >> 8) + offsetX) * pixelScaleX * screenAspect;
            float y2 = ((viewY - boxCorners[point + 1] >> 8) + screenOffsetY) * pixelScaleY;
            trailMesh.addSegment(x1, y1, 11.0f, x2, y2, 11.0f, color);
          }
        }

        for (int point = 0; point < 8; point++) {
          prevCorners[point] = boxCorners[point];
        }

        prevA = curA;
        prevB = curB;
      }

    }
    trailMesh.flush();
  }

  private static void updateTrailHistory(int dt) {
    if (resultsTime != -1) {
      return;
    }
    for (int i = 0; i < MAX_SLOTS; i++) {
      trailStepTimer[i] += dt;
      if (trailActive[i]) {
        if (trailStepTimer[i] > 250) {
          trailStepTimer[i] -= 250;
          shiftHistory(i);
        }
      } else if (trailStepTimer[i] > 250) {
        trailStepTimer[i] -= 250;
        for (int k = 24; k > 0; k--) {
          histX[i][k] = histX[i][k - 1];
          histY[i][k] = histY[i][k - 1];
          histAngle[i][k] = histAngle[i][k - 1];
          histEdgeTrailA[i][k] = histEdgeTrailA[i][k - 1];
          histEdgeTrailB[i][k] = histEdgeTrailB[i][k - 1];
        }

        histEdgeTrailA[i][0] = false;
        histEdgeTrailB[i][0] = false;
      }
    }
  }

  private static void shiftHistory(int lane) {
    if (resultsTime != -1) {
      return;
    }
    for (int k = 24; k > 0; k--) {
      histX[lane][k] = histX[lane][k - 1];
      histY[lane][k] = histY[lane][k - 1];
      histAngle[lane][k] = histAngle[lane][k - 1];
      histEdgeTrailA[lane][k] = histEdgeTrailA[lane][k - 1];
      histEdgeTrailB[lane][k] = histEdgeTrailB[lane][k - 1];
    }

    histX[lane][0] = posX[lane];
    histY[lane][0] = posY[lane];
    histAngle[lane][0] = angle[lane];
    histEdgeTrailA[lane][0] = edgeTrails[lane][0];
    histEdgeTrailB[lane][0] = edgeTrails[lane][1];
  }

  private static void startTrail(int lane, boolean flagA, boolean flagB) {
    if (tumbleAngle[lane] != 0 || jumpHeight[lane] != 0) {
      return;
    }
    trailActive[lane] = true;
    if (flagA) {
      edgeTrails[lane][0] = true;
    }
    if (flagB) {
      edgeTrails[lane][1] = true;
    }
  }

  private static void stopTrail(int lane, boolean flagA, boolean flagB) {
    if (resultsTime != -1) {
      return;
    }
    if (trailActive[lane]) {
      shiftHistory(lane);
    }
    trailActive[lane] = false;
    if (flagA) {
      edgeTrails[lane][0] = false;
    }
    if (flagB) {
      edgeTrails[lane][1] = false;
    }
  }

  public static final void resumeMenu() {
    if (menuState != 1) {
      return;
    }
    openMenu(menuTextId, menuFirstArgId, menuSecondArgId);
  }

  private static void openMenu(int textId, int firstArgId, int secondArgId) {
    menuTextId = textId;
    menuFirstArgId = firstArgId;
    menuSecondArgId = secondArgId;
    messageBox = new MenuConfig();
    messageBox.setOption(10, screenWidth);
    messageBox.setOption(3, 32);
    messageBox.setOption(4, 64);
    messageBox.setOption(2, 0);
    messageBox.setOption(12, 46);
    messageBox.setOption(0, 3);

    String label = null;
    MenuItem item;
    if (textId == 116) {
      if (GameData.difficulty == 0) {
        label = Display.formatMessage(116, new String[]{Display.getString(45)});
        item = new MenuItem(label, -1, messageBox, -1);
      } else {
        label = Display.formatMessage(116, new String[]{Display.getString(46)});
        item = new MenuItem(label, -1, messageBox, -1);
      }
    } else if (firstArgId < 0) {
      label = Display.getString(textId);
      item = new MenuItem(label, -1, messageBox, -1);
    } else if (secondArgId >= 0) {
      label = Display.formatMessage(textId, new String[]{Display.getString(firstArgId), Display.getString(secondArgId)});
      item = new MenuItem(label, -1, messageBox, -1);
    } else {
      label = Display.formatMessage(textId, new String[]{Display.getString(firstArgId)});
      item = new MenuItem(label, -1, messageBox, -1);
    }

    item.setStyle(9, 45);
    item.setStyle(0, 3);
    item.setLabel(label, -1);
    messageBox.addItem(item);
    menuState = 1;
  }

    // Tests two rotated boxes for overlap; unless testOnly is set, the push-back data is stored in boxCorners
    private static final boolean checkOverlap(int x1, int y1, int dx1, int dy1, int angle1, int frame1, int size1,
            int x2, int y2, int dx2, int dy2, int angle2, int frame2, int size2, boolean testOnly) {
        int nextX1 = x1 + dx1;
        int nextY1 = y1 + dy1;
        int nextX2 = x2 + dx2;
        int nextY2 = y2 + dy2;
        int deltaY;
        if ((deltaY = nextY1 - nextY2) <= 21248 && deltaY >= -21248) {
            int deltaX;
            if ((deltaX = nextX1 - nextX2) <= 20480 && deltaX >= -20480) {
                int width1 = Display.getPackedByte(size1, 0);
                int height1 = Display.getPackedByte(size1, 1);
                int offX1 = Display.getPackedByte(size1, 2);
                int offY1 = Display.getPackedByte(size1, 3);
                int width2 = Display.getPackedByte(size2, 0);
                int height2 = Display.getPackedByte(size2, 1);
                int offX2 = Display.getPackedByte(size2, 2);
                int offY2 = Display.getPackedByte(size2, 3);
                int left1 = nextX1 - (offX1 << 8);
                int top1 = nextY1 - (offY1 << 8);
                int right1 = left1 + (width1 << 8);
                int bottom1 = top1 + (height1 << 8);
                int left2 = nextX2 - (offX2 << 8);
                int top2 = nextY2 - (offY2 << 8);
                if (bottom1 >= top2 && left1 <= left2 + (width2 << 8) && top1 <= top2 + (height2 << 8) && right1 >= left2) {
                    int sector1 = angleSector(angle1);
                    int sector2 = angleSector(angle2);
                    int base1 = sector1 * 8 + frame1 * 72;
                    int base2 = sector2 * 8 + frame2 * 72;
                    cornersA[0] = angleTable[base1] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[1] = angleTable[base1 + 1] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[2] = angleTable[base1 + 2] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[3] = angleTable[base1 + 3] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[4] = angleTable[base1 + 4] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[5] = angleTable[base1 + 5] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[6] = angleTable[base1 + 6] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[7] = angleTable[base1 + 7] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersB[0] = angleTable[base2] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[1] = angleTable[base2 + 1] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[2] = angleTable[base2 + 2] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[3] = angleTable[base2 + 3] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[4] = angleTable[base2 + 4] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[5] = angleTable[base2 + 5] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[6] = angleTable[base2 + 6] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[7] = angleTable[base2 + 7] * height2 / 100 - offY2 + (nextY2 >> 8);
                    buildBasis(cornersA, edgeAxesA, edgeOriginsA);
                    buildBasis(cornersB, edgeAxesB, edgeOriginsB);
                    boolean overlap = overlapsOnAxes(edgeAxesA, edgeOriginsA, cornersB) && overlapsOnAxes(edgeAxesB, edgeOriginsB, cornersA);
                    if (!overlap) {
                        return false;
                    }
                    if (testOnly) {
                        return true;
                    }
                    int hitDistance = 0;
                    int cornerX = 0;
                    int cornerY = 0;
                    for (int pass = 0; pass < 2; pass++) {
                        int ownWidth;
                        int ownHeight;
                        int ownOffX;
                        int ownOffY;
                        int ownX;
                        int ownY;
                        int otherWidth;
                        int otherHeight;
                        int otherOffX;
                        int otherOffY;
                        int otherX;
                        int otherY;
                        if (pass == 0) {
                            ownWidth = width1;
                            ownHeight = height1;
                            ownOffX = offX1;
                            ownOffY = offY1;
                            ownX = x1;
                            ownY = y1;
                            otherWidth = width2;
                            otherHeight = height2;
                            otherOffX = offX2;
                            otherOffY = offY2;
                            otherX = nextX2;
                            otherY = nextY2;
                        } else {
                            ownWidth = width2;
                            ownHeight = height2;
                            ownOffX = offX2;
                            ownOffY = offY2;
                            ownX = x2;
                            ownY = y2;
                            otherWidth = width1;
                            otherHeight = height1;
                            otherOffX = offX1;
                            otherOffY = offY1;
                            otherX = nextX1;
                            otherY = nextY1;
                        }
                        int nearest = Integer.MAX_VALUE;
                        cornerX = 0;
                        cornerY = 0;
                        // Find the corner nearest to the moved position
                        for (int corner = 0; corner < 4; corner++) {
                            int index = corner * 2 + base1;
                            if (pass == 1) {
                                index = corner * 2 + base2;
                            }
                            int pointX = angleTable[index] * ownWidth / 100 - ownOffX + (ownX >> 8);
                            int pointY = angleTable[index + 1] * ownHeight / 100 - ownOffY + (ownY >> 8);
                            int distX = (nextX1 >> 8) - pointX;
                            int distY = (nextY1 >> 8) - pointY;
                            int distance;
                            if ((distance = distX * distX + distY * distY) < nearest) {
                                nearest = distance;
                                cornerX = pointX;
                                cornerY = pointY;
                            }
                        }
                        int endX;
                        int endY;
                        if (pass == 0) {
                            cornerX += dx1 >> 8;
                            cornerY += dy1 >> 8;
                            endX = cornerX - (dx1 >> 8) * 100;
                            endY = cornerY - (dy1 >> 8) * 100;
                        } else {
                            endX = cornerX + (dx1 >> 8) * 100;
                            endY = cornerY + (dy1 >> 8) * 100;
                        }
                        hitDistance = 0;
                        // Intersect the movement line with each edge of the other box
                        for (int edge = 0; edge < 4; edge++) {
                            int index = edge * 2 + base2;
                            if (pass == 1) {
                                index = edge * 2 + base1;
                            }
                            int wrap = 0;
                            if (edge == 3) {
                                wrap -= 8;
                            }
                            if (intersectLines(cornerX, cornerY, endX, endY,
                                    angleTable[index] * otherWidth / 100 - otherOffX + (otherX >> 8),
                                    angleTable[index + 1] * otherHeight / 100 - otherOffY + (otherY >> 8),
                                    angleTable[index + 2 + wrap] * otherWidth / 100 - otherOffX + (otherX >> 8),
                                    angleTable[index + 3 + wrap] * otherHeight / 100 - otherOffY + (otherY >> 8), true)) {
                                int hitDeltaX = hitX - cornerX;
                                int hitDeltaY = hitY - cornerY;
                                int distance;
                                if ((distance = hitDeltaX * hitDeltaX + hitDeltaY * hitDeltaY) >= hitDistance) {
                                    hitDistance = distance + 1;
                                }
                            }
                        }
                        if (hitDistance > 0) {
                            hitDistance = sqrt(hitDistance) << 8;
                            break;
                        }
                    }
                    int pushBack = hitDistance + 256;
                    int speed;
                    if ((speed = sqrt(dx1 * dx1 + dy1 * dy1)) < 1) {
                        speed = 1;
                    }
                    int ratio = (pushBack << 8) / speed;
                    int backX = dx1 * ratio >> 8;
                    int backY = dy1 * ratio >> 8;
                    int resolvedX = nextX1 - backX;
                    int resolvedY = nextY1 - backY;
                    boxCorners[0] = resolvedX;
                    boxCorners[1] = resolvedY;
                    boxCorners[2] = cornerX - (backX >> 8) << 8;
                    boxCorners[3] = cornerY - (backY >> 8) << 8;
                    boxCorners[4] = dx1 * 6 / 5 * 30 / 30;
                    boxCorners[5] = dy1 * 6 / 5 * 30 / 30;
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    // Checks whether any corner of the moved box lies past the border (side 0: left of it, side 1: right of it)
    private static final boolean anyPointPast(int x, int y, int dx, int dy, int angle, int frame, int size,
            int border, int side) {
        int sector = angleSector(angle);
        int width = Display.getPackedByte(size, 0);
        int offX = Display.getPackedByte(size, 2);
        int nextX = x + dx;
        int base = sector * 8 + frame * 72;
        boolean past = false;
        for (int corner = 0; corner < 4; corner++) {
            int index = corner * 2 + base;
            if (side == 0 && angleTable[index] * width / 100 - offX + (nextX >> 8) <= border >> 8) {
                past = true;
                break;
            }
            if (side == 1 && angleTable[index] * width / 100 - offX + (nextX >> 8) >= border >> 8) {
                past = true;
                break;
            }
        }
        return past;
    }

    private static final void resetSlot(int slot) {
        carStunTimer[slot] = 0;
        carSteerVel[slot] = 0;
        carVelX[slot] = 0;
        carVelY[slot] = 0;
        forwardSpeed[slot] = 0;
        damageTimer[slot] = 0;
        sidewaysTime[slot] = 0;
        tumbleAngle[slot] = 0;
        slotHealth[slot] = maxHealth;
        headingClamped[slot] = true;
        angle[slot] = 0;
        state[slot] = STATE_RIDING;
        stateTime[slot] = 0;
        aiPhases = 0;
        posX[slot] = laneLeftX + 43520;
        posY[slot] = startY + 12800;
        recoveryTimer[slot] = 0;
        fillArray(stuckCounters[slot], 0);
        jumpHeight[slot] = 0;
        jumpVelocity[slot] = 0;
        launchVelocity[slot] = 0;
        driftVelX[slot] = 0;
        driftVelY[slot] = 0;
        slowTimer[slot] = 0;
        slotActive[slot] = false;
        if (slot == 1) {
            fillArray(powerUpTimers[1], 0);
            fillArray(pointHealth[slot], maxHealth >> 1);
        }
    }

    private static void renderEntityModels(Graphics3D g3d) {
        Transform t = transform;
        for (int i = 0; i < entityCount; i++) {
            if (entityTypes[i] < 46) {
                int id = -1;
                switch (entityTypes[i]) {
                    case 1:
                        id = 35;
                        break;
                    case 2:
                        id = 36;
                        break;
                    case 3:
                        id = 37;
                        break;
                    case 4:
                        id = 38;
                        break;
                    case 5:
                        id = 39;
                        break;
                    case 6:
                        id = 40;
                        break;
                    case 7:
                        id = 1;
                        break;
                    case 8:
                    case 27:
                    case 42:
                        id = 2;
                        break;
                    case 9:
                        id = 3;
                        break;
                    case 10:
                        id = 4;
                        break;
                    case 12:
                        id = 6;
                        break;
                    case 13:
                        id = 25;
                        break;
                    case 14:
                        id = 7;
                        break;
                    case 16:
                        id = 8;
                        break;
                    case 17:
                        id = 26;
                        break;
                    case 18:
                        id = 27;
                        break;
                    case 19:
                        id = 28;
                        break;
                    case 20:
                        id = 29;
                        break;
                    case 21:
                        id = 9;
                        break;
                    case 22:
                        id = 10;
                        break;
                    case 23:
                        id = 11;
                        break;
                    case 24:
                        id = 12;
                        break;
                    case 25:
                        id = 13;
                        break;
                    case 26:
                        id = 14;
                        break;
                    case 28:
                        id = 28;
                        break;
                    case 29:
                        id = 17;
                        break;
                    case 31:
                        id = 18;
                        break;
                    case 32:
                        id = 19;
                        break;
                    case 33:
                        id = 20;
                        break;
                    case 34:
                        id = 21;
                        break;
                    case 35:
                        id = 22;
                        break;
                    case 36:
                        id = 23;
                        break;
                    case 37:
                        id = 24;
                        break;
                    case 46:
                    case 48:
                    case 50:
                        id = 30;
                        break;
                    case 47:
                    case 49:
                    case 51:
                        id = 31;
                        break;
                    case 52:
                    case 54:
                    case 56:
                        id = 32;
                        break;
                    case 53:
                    case 55:
                    case 57:
                        id = 33;
                        break;
                    default:
                        break;
                }
                if (id != -1) {
                    float modelX = ((entityX[i] - viewX >> 8) + offsetX) * pixelScaleX * screenAspect;
                    float modelY = ((viewY - entityY[i] >> 8) + screenOffsetY) * pixelScaleY;
                    float modelZ = 5.0F;
                    if (id == 2) {
                        int slot;
                        for (slot = 0; slot < enemySlots.length && enemySlots[slot] != i; slot++) {}
                        // The first two slots belong to the players
                        slot += NUM_CARS;
                        float height = modelZ + (jumpHeight[slot] >> 12) * pixelScaleY * 2.0F * 30.0F / 30.0F;
                        float yaw = -((RaceGame.angle[slot] >> 8) * 360.0F) / 256.0F;
                        t.setIdentity();
                        t.postTranslate(modelX, modelY, height);
                        t.postRotate(yaw, 0.0F, 0.0F, 1.0F);
                        if (RaceGame.angle[slot] > 0) {
                            t.postRotate(-tumbleAngle[slot] / 6, 0.0F, 1.0F, 0.0F);
                        } else {
                            t.postRotate(tumbleAngle[slot] / 6, 0.0F, 1.0F, 0.0F);
                        }
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(models[id], t);
                        t.setIdentity();
                        t.postTranslate(modelX + 10.0F + height / 2.0F, modelY - 13.0F - height / 2.0F, 5.0F);
                        t.postRotate(yaw, 0.0F, 0.0F, 1.0F);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(shadowMesh, t);
                    } else if (id == 6) {
                        t.setIdentity();
                        t.postTranslate(modelX, modelY, modelZ);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(models[id], t);
                        t.setIdentity();
                        t.postTranslate(modelX + 10.0F, modelY - 13.0F, modelZ);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(itemShadowMesh, t);
                    } else {
                        t.setIdentity();
                        t.postTranslate(modelX, modelY, modelZ);
                        if (id != 35 && id != 36 && id != 37 && id != 38 && id != 39 && id != 40) {
                            if (id != 30 && id != 32 && id != 31 && id != 33) {
                                t.postScale(0.23F, 0.23F, 0.23F);
                            } else {
                                t.postScale(0.66F, 0.66F, 0.66F);
                            }
                        } else {
                            t.postScale(0.6F, 0.6F, 0.6F);
                        }
                        g3d.render(models[id], t);
                    }
                }
            }
        }
    }

    private static final int lookupByAngle(int matrix[], int angle) {
        return matrix[angleSector(angle)];
    }

    public static final int angleSector(int angle) {
        // -4..-11
        if (angle < -4) {
            if (angle >= -11) {
                return 10;
            } // -11..-18
            if (angle >= -18) {
                return 9;
            } // -18..-25
            if (angle >= -25) {
                return 8;
            } // -25..-32
            if (angle >= -32) {
                return 7;
            } // -32..-46
            if (angle >= -46) {
                return 6;
            } // -46..-60
            if (angle >= -60) {
                return 5;
            } // -60..-74
            if (angle >= -74) {
                return 4;
            } // -74..-88
            if (angle >= -88) {
                return 3;
            } // -88..-102
            if (angle >= -102) {
                return 2;
            } // -102..-116
            if (angle >= -116) {
                return 1;
            } // -116..-128
            if (angle >= -128) {
                return 0;
            }
        } else if (angle > 4) {
            // 4..11
            if (angle <= 11) {
                return 12;
            } // 11..18
            if (angle <= 18) {
                return 13;
            } // 18..25
            if (angle <= 25) {
                return 14;
            } // 25..32
            if (angle <= 32) {
                return 15;
            } // 32..46
            if (angle <= 46) {
                return 16;
            } // 46..60
            if (angle <= 60) {
                return 17;
            } // 60..74
            if (angle <= 74) {
                return 18;
            } // 74..88
            if (angle <= 88) {
                return 19;
            } // 88..102
            if (angle <= 102) {
                return 20;
            } // 102..116
            if (angle <= 116) {
                return 21;
            } // 116..128
            if (angle <= 128) {
                return 22;
            }
        }
        return 11;
    }

    /**
     * Recomputes the pixel-to-world scale factors from the field of view and the camera distance.
     */
    public static final void updateProjection() {
        double unitsPerPixel = Math.tan(Math.toRadians(cameraFov / 2.0F)) * cameraDistance / (screenHeight >> 1);
        pixelScaleY = (float) unitsPerPixel;
        pixelScaleX = (float) (unitsPerPixel * screenWidth / screenHeight);
    }

    public static final World findWorld(Object3D[] objs3d) {
        for (int i = 0; i < objs3d.length; ++i) {
            if (objs3d[i] instanceof World) {
                return (World) objs3d[i];
            }
        }
        return null;
    }

    private static final void drawPanel() {
        graphics.setClip(offsetX, screenOffsetY, screenWidth, screenHeight);
        int bottom = screenOffsetY + screenHeight;
        int tileX = offsetX;
        for (; tileX <= offsetX + screenWidth; tileX += 67) {
            Display.drawTile(tileX, bottom, 56);
        }
        drawMarkers(screenOffsetY + 18, false);
        drawMarkers(screenOffsetY + 18, true);
        for (int rightX = offsetX + (screenWidth >> 1) - 15; rightX <= offsetX + screenWidth; rightX += 67) {
            Display.drawTile(rightX, bottom, 56);
        }
        drawClock(offsetX + screenWidth, bottom, false, false);
        int barEndX = offsetX + (screenWidth >> 1) - 15;
        int barStartX = offsetX + 16;
        if (meterChanged) {
            meterSparkling = true;
        } else {
            meterSparkling = false;
        }
        // Draw the bonus meter
        drawBonusMeter(barStartX, bottom, barEndX - barStartX);
        meterChanged = false;
        if (powerUpElapsed > -1 && powerUpOwner == 0) {
            Display.drawTile(offsetX + (screenWidth >> 1), bottom - 21, GameData.powerUpIcons[powerUpType]);
        }
    }

    private static final void drawMarkers(int markerY, boolean primary) {
        if (resultsTime <= -1 && !rewardUnlocked && !stageUnlocked && !stageCompleted) {
            for (int i = 0; i < entityCount; i++) {
                if ((primary ? GameData.markerKinds[entityTypes[i]] == 0 : GameData.markerKinds[entityTypes[i]] == 2)
                        && entityY[i] < baseY - viewLimitTop) {
                    int screenOffX = (entityX[i] - viewX >> 8) + offsetX + (screenWidth >> 1);
                    if (cameraMode == 2) {
                        if (primary) {
                            Display.drawTile(screenOffX, markerY, 92);
                        } else {
                            Display.drawTile(screenOffX, markerY, 93);
                            if (tick % 200 >= 100) {
                                Display.drawTile(screenOffX, markerY, 94);
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void drawBonusMeter(int x, int y, int maxSize) {
        drawBar(x, y, maxSize, maxSize, meterBackFrames, 0, false);
        int currentSize = maxSize * bonusMeterShown >> 12;
        drawBar(x, y, maxSize, currentSize, meterFillFrames, 1, true);
        if (meterSparkling && !firstTick && resultsTime == -1 && !slowMotion) {
            pulseDelay = 100;
            spawnEffect((byte) 16, viewX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    viewY + (screenHeight << 7) - 5376 + 512 + 0 - 1280,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
            spawnEffect((byte) 16, viewX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    viewY + (screenHeight << 7) - 5376 + 512 + 0 - 512,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
            spawnEffect((byte) 16, viewX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    viewY + (screenHeight << 7) - 5376 + 512 + 0,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
        }
        graphics.setClip(offsetX, screenOffsetY, screenWidth, screenHeight);
    }
}
