import java.util.Random;
import javax.microedition.m3g.Group;

public final class RaceGame {
    public static int gameState = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int noValue = -1;
    private static boolean finished;
    private static boolean paused;
    private static boolean hidden;
    private static int tickCounter;
    public static boolean canMove;
    private static boolean paused2;
    private static boolean failed;
    private static boolean flagI;
    public static int historyIdx;
    private static int saveSlot;
    private static int shakeAmount;
    private static int baseSpeed = 1;
    private static int accelerationRate = 2;
    private static int trailLength = 400;
    private static int levelTimer = 1;
    private static int remainingCharges = 1;
    private static int eventLimit = 500;
    public static int[] bestScores = new int[GameData.slotCount];
    public static byte[] stageStars = new byte[GameData.slotCount];
    public static byte[] bestStars = new byte[GameData.slotCount];
    public static final short[] keyCodes = {105, 106, 107, 109, 108};
    private static int flagE;
    private static boolean boosting;
    private static int[][] animFrames = new int[2][7];
    public static int enemySpeed = 70;
    private static boolean ready = false;
    private static int cursorPos;
    private static int flagF;
    private static int baseY;
    private static int cameraX;
    private static int[] posX = new int[7];
    private static int[] posY = new int[7];
    private static boolean[] slotActive = new boolean[7];
    private static boolean[] slotVisible = new boolean[7];
    private static boolean[] carGhosted = new boolean[7];
    private static int[] carDepth = new int[7];
    private static int[] enemyType = new int[7];
    private static int[] cooldown = new int[7];
    private static int[] attackTimer = new int[7];
    private static int[] blinkTimer3 = new int[7];
    private static int[] ammo = new int[7];
    private static int[] angle = new int[7];
    private static boolean[] bulletActive = new boolean[7];
    private static boolean[] bulletHit = new boolean[7];
    private static int[] bulletX = new int[7];
    private static int[] bulletY = new int[7];
    private static int[] state = new int[7];
    private static int[] bulletLife = new int[7];
    private static int[] carSteerVel = new int[7];
    private static int[] carVelX = new int[7];
    private static int[] carVelY = new int[7];
    private static int[] carStunTimer = new int[7];
    private static int[][] carInputCounters = new int[7][5];
    private static int[] carBoostTimer = new int[7];
    private static int[] historyX = new int[RaceGame.trailLength / 100];
    private static int[] historyY = new int[RaceGame.trailLength / 100];
    private static int animTimer;
    private static int comboThreshold;
    private static int comboMeter;
    private static int roundPhase;
    private static boolean flagL;
    private static int stateProgress;
    private static int aiPhases;
    private static int[] bonusC = new int[7];
    private static int[] bonusD = new int[7];
    public static int mode2;
    public static int cameraX3;
    private static int totalScore;
    private static int distanceScore;
    private static int bonusScore;
    private static int mode;
    private static int[] platformXBase;
    private static boolean levelComplete;
    private static int comboCount;
    private static boolean[] achievementUnlocked;
    private static int animTimer2;
    private static float[] cameraAngles;
    private static float[] cameraOffsets;
    private static int fireCooldown;
    public static int[] markerX;
    public static int[] markerY;
    private static boolean blinkOn;
    private static int blinkTimer2;
    private static int[] enemySlots;
    private static int waterTiles;
    private static int playerScore;
    private static int maxWaterFrames;
    public static boolean paintNeeded;
    private static int hpBarWidth;
    private static int trackLength;
    private static int[] carScore;
    private static int earnedPoints;
    private static int finishY;
    private static boolean scrollDone;
    private static int[] dialogueText;
    private static byte[] dialogueFlags;
    private static int dialogIndex;
    private static int eventTimer;
    private static int difficultyIndex;
    private static int pendingSoundB;
    private static int currentIcon;
    private static int alertTimer;
    private static final short[] bossKeys;
    private static final short[] gemKeys;
    private static int gemCount;
    private static int gemTimer;
    private static int countdownTimer;
    private static int[] angleTable;
    private static int hitX;
    private static int hitY;
    private static int[] curvePoints;
    public static float viewScale;
    public static Group[] sceneGroups;
    public static int[] cameraPosY;
    public static int[] cameraPosX;
    public static int segmentLength;
    private static Random random;
    private static int chargeTimer;
    public static boolean cameraShaking;
    private static int laneUnit;
    private static int laneLeftX;
    private static int creditsTime;
    private static int offsetY;
    private static int fadeAlpha;
    private static int baseX;
    private static boolean levelEnding;
    private static int[][] comboSteps;
    private static int[] carStateTimer;
    private static int curveScale;
    private static Camera2 camera2;
    private static boolean[] alive;
    private static int[] spawnAccum;
    private static boolean[][] flags;
    private static boolean[][] histFlagA;
    private static boolean[][] blocked2;

    public static final void startStage() {
        alertTimer = 0;
        baseSpeed = GameData.levelSettings[noValue * 6];
        accelerationRate = GameData.levelSettings[noValue * 6 + 1];
        trailLength = GameData.levelSettings[noValue * 6 + 2];
        levelTimer = GameData.levelSettings[noValue * 6 + 3];
        remainingCharges = GameData.levelSettings[noValue * 6 + 4];
        eventLimit = GameData.levelSettings[noValue * 6 + 5];
        levelEnding = false;
        paintNeeded = false;
        playerScore = trackLength - (screenHeight << 8);
        maxWaterFrames = (playerScore / 30 >> 8) + 1;
        hpBarWidth = 0;
        waterTiles = 0;
        scrollDone = false;
        levelComplete = true;
        GameData.resetProgress();
        cameraAngles[0] = 0.0F;
        cameraAngles[1] = 0.0F;
        cameraOffsets[0] = 0.0F;
        cameraOffsets[1] = 0.0F;
        random.setSeed(noValue);
        blinkOn = false;
        blinkTimer2 = 0;
        earnedPoints = 0;
        comboCount = 0;
        if (GameData.difficulty == 0)
            enemySpeed = 70;
        else if (GameData.difficulty == 1)
            enemySpeed = 80;
        else
            enemySpeed = 90;
        openMenu(keyCodes[mode2], -1, -1);
        gemCount = 0;
        gemTimer = 0;
        if (mode2 == 4) gemTimer = 3;
        for (int i = 0; i < carGhosted.length; i++)
            carGhosted[i] = false;
        flagI = false;
        hidden = false;
        paused2 = false;
        failed = false;
        canMove = false;
        cameraShaking = true;
        levelComplete = true;
        paused = false;
        roundPhase = 0;
        curveScale = 126;
        flagL = false;
        fireCooldown = -1;
        chargeTimer = -1;
        currentIcon = -1;
        for (int i = 0; i < dialogueText.length; i++) {
            dialogueText[i] = -1;
            dialogueFlags[i] = -1;
        }
        for (int i = 0; i < achievementUnlocked.length; i++)
            achievementUnlocked[i] = false;
        dialogIndex = 0;
        eventTimer = 0;
        difficultyIndex = -1;
        pendingSoundB = -1;
        for (int i = 0; i < enemySlots.length; i++)
            enemySlots[i] = -1;
        stateProgress = 0;
        ready = false;
        animTimer2 = 0;
        boosting = false;
        flagE = 0;
        finished = false;
        flagF = 0;
        animTimer = 0;
        historyIdx = 0;
        if (mode2 == 0 || mode2 == 1 || mode2 == 3) saveSlot = 60000;
        else saveSlot = 0;
        fillArray(carScore, 0);
        mode = -1;
        finishY = 2999;
        countdownTimer = 0;
        alive = new boolean[] { false, false, false, false, false, false, false };
        spawnAccum = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        flags = new boolean[][] {
                { false, true }, { false, true }, { false, true }, { false, true },
                { false, true }, { false, true }, { false, true }
                };
        for (int i = 0; i < 25; i++) {
            histFlagA[0][i] = false;
            histFlagA[1][i] = false;
            blocked2[0][i] = false;
            blocked2[1][i] = false;
        }
        for (int i = 0; i < enemySlots.length; i++) {
            for (int j1 = 0; j1 < 25; j1++) {
                histFlagA[i + 2][j1] = false;
                blocked2[i + 2][j1] = false;
            }
        }
        camera2 = new Camera2();
        shakeAmount = 9;
        laneUnit = 16384;
        laneLeftX = 31480320;
        offsetY = laneUnit * 30 << 8;
        creditsTime = laneLeftX + (shakeAmount * 30 << 8);
        fadeAlpha = creditsTime - laneLeftX;
        baseX = laneLeftX + (fadeAlpha >> 1);
        int width = screenHeight << 7;
        platformXBase = new int[] { -(fadeAlpha >> 1) + 5632, -width + 13056, (fadeAlpha >> 1) - 5632, -width + 13056, -(fadeAlpha >> 1) + 5632, width - 26112, (fadeAlpha >> 1) - 5632, width - 26112};
        bonusC[0] = 0;
        bonusD[0] = 0;
        cursorPos = 0;
        comboThreshold = 0;
        comboMeter = 0;
        posX[0] = laneLeftX + 25600;
        posY[0] = offsetY + 12800;
        cameraPosX[0] = 0;
        cameraPosX[1] = 0;
        cameraPosY[0] = posY[0] + 46080;
        cameraPosY[1] = cameraPosY[0] - segmentLength;
        baseY = offsetY;
        blinkTimer3[0] = 0;
        ammo[0] = 0;
        bulletActive[0] = true;
        bulletX[0] = 0;
        carStunTimer[0] = 0;
        angle[0] = 0;
        state[0] = 0;
        bulletLife[0] = 0;
        carBoostTimer[0] = 0;
        bulletY[0] = 0;
        carDepth[0] = 0;
        enemyType[0] = 0;
        attackTimer[0] = 0;
        cooldown[0] = 0;
        carSteerVel[0] = 0;
        carVelX[0] = 0;
        carVelY[0] = 0;
        if (mode2 == 1 || mode2 == 2)
            curveScale <<= 1;
        carStateTimer[0] = curveScale;
        slotActive[0] = false;
        fillArray(comboSteps[0], curveScale >> 1);
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
        fillArray(carInputCounters[0], 0);
        fillArray(animFrames[0], 0);
        totalScore = 0;
        distanceScore = 0;
        bonusScore = 0;
        clearEffects();
        resetSlot(1);
        cameraX = (posX[0] + posX[1]) / 2;
        syncCamera();
    }
    private static void addScore(int amount, int sound, boolean isTrack) {
        if (mode != -1) return;
        if ((sound == 13 || sound == 10 || sound == 17
                || sound == 12 || sound == 16
                || sound == 11 || sound == 14
                || sound == 15 )
                && comboMeter >= comboThreshold)
            comboMeter = 4096;
        if (sound != -1 && sound >= 6)
            pushEvent(GameData.effectSounds[sound], 3);
        if (isTrack) {
            if (mode2 == 2)
                distanceScore += amount >> 2;
            else if (mode2 != 4)
                distanceScore += amount;
            if (amount > 0 || mode2 == 0) {
                earnedPoints += amount;
                if (earnedPoints < 0)
                    earnedPoints = 0;
            }
            byte byte0;
            if ((byte0 = getTimeRank()) != gemTimer && mode2 != 4) {
                if (byte0 > gemTimer)
                    difficultyIndex = bossKeys[byte0 - 1];
                else
                    difficultyIndex = bossKeys[byte0 + 3];
                gemTimer = byte0;
                pushEvent(difficultyIndex, 5);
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
            int i;
            if ((i = getScoreRank()) != gemCount) {
                pendingSoundB = gemKeys[i - 1];
                gemCount = i;
                pushEvent(pendingSoundB, 4);
            }
        }
        if (bonusScore < 0)
            bonusScore = 0;
        if (distanceScore < 0)
            distanceScore = 0;
        totalScore = distanceScore + bonusScore;
    }
    private static final void resetUnit(int i, boolean flag) {
        if (flag)
            initSlot(posX[i], posY[i], 0, i);
        if (mode2 != 3 && mode2 != 4)
            if (i == 1) {
                carScore[0]++;
                if (mode2 == 1)
                    addScore(2000, -1, true);
            } else {
                carScore[1]++;
                if (mode2 == 1)
                    addScore(-1000, -1, true);
            }
        if (i == 1 && comboMeter >= comboThreshold) {
            comboMeter *= 2;
            if (comboMeter > 4096)
                comboMeter = 4096;
        }
        state[i] = 2;
        bulletLife[i] = 0;
        carStunTimer[i] = 0;
        bulletX[i] = 0;
        bulletY[i] = 0;
        cooldown[i] = 0;
        slotActive[i] = false;
        bonusC[i] = 0;
        bonusD[i] = 0;
        carStateTimer[i] = curveScale;
        fillArray(comboSteps[i], curveScale >> 1);
        carSteerVel[i] = 0;
        carVelX[i] = 0;
        carVelY[i] = 0;
        angle[i] = 0;
        bulletActive[i] = true;
        blinkTimer3[i] = 0;
        ammo[i] = 0;
        carDepth[i] = 0;
        enemyType[i] = 0;
        attackTimer[i] = 0;
        carGhosted[i] = true;
        posY[i] = baseY + cameraX3 * 3 / 2;
        fillArray(carInputCounters[i], 0);
        if (i == 1) {
            aiPhases = 0;
            fillArray(animFrames[1], 0);
            return;
        }
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
        if (comboMeter == 0) {
            comboThreshold = 0;
            cameraShaking = true;
        }
        fillArray(animFrames[0], 0);
        comboCount = 0;
    }
    private static final void clearUnit(int i) {
        state[i] = 2;
        bulletLife[i] = 0;
        carStunTimer[i] = 0;
        bulletX[i] = 0;
        bulletY[i] = 0;
        cooldown[i] = 0;
        slotActive[i] = false;
        bonusC[i] = 0;
        bonusD[i] = 0;
        carSteerVel[i] = 0;
        carVelX[i] = 0;
        carVelY[i] = 0;
        angle[i] = 0;
        bulletActive[i] = true;
        blinkTimer3[i] = 0;
        ammo[i] = 0;
        carDepth[i] = 0;
        enemyType[i] = 0;
        attackTimer[i] = 0;
        carGhosted[i] = true;
        posY[i] = baseY + cameraX3 * 3 / 2;
        fillArray(carInputCounters[i], 0);
        if (i == 1) {
            aiPhases = 0;
            return;
        }
        fillArray(historyX, posX[0]);
        fillArray(historyY, posY[0]);
    }
    private static final int findSpawnX(int slot) {
        int i = baseX;
        for (int k = 0; k < 20; k++) {
            int x = Math.abs(nextRandom() % (creditsTime - laneLeftX - 11264))
                    + 5632 + laneLeftX;
            if (Math.abs(x - posX[slot]) > 11264
                    && intersectOrPast(x, posY[slot], 49, -1, 0, false) == -1) {
                i = x;
                break;
            }
        }
        return i;
    }
    private static void updateProgress() {
        byte byte0 = bestStars[noValue];
        byte stars;
        if ((stars = getTimeRank()) > byte0)
            bestStars[noValue] = stars;
        if (totalScore > bestScores[noValue] && stars > 0)
            bestScores[noValue] = totalScore;
        int j = 0;
        int k = 0;
        for (int l = 0; l < GameData.slotCount; l++)
            j += stageStars[l];
        byte byte1 = (byte) getScoreRank();
        if (stars == 0) {
            byte1 = 0;
            flagI = true;
        } else if (stars == 1 && byte1 > 0)
            byte1--;
        else if (stars == 3)
            byte1++;
        if (stageStars[noValue] < byte1) {
            k = byte1 - stageStars[noValue];
            stageStars[noValue] = byte1;
            int i1 = 0;
            tickCounter = 0;
            for (int j1 = 0; j1 < GameData.thresholds.length; j1++) {
                if (GameData.thresholds[j1] <= j)
                    i1++;
                if (GameData.thresholds[j1] <= j + k)
                    tickCounter++;
            }
            if (tickCounter != i1)
                hidden = true;
        }
        if (stars == 0)
            return;
        int i = noValue;
        for (int k1 = 0; k1 < GameData.stageIndex; k1++)
            i -= GameData.stageSizes[k1];
        if (noValue < 3) {
            if (GameData.stageIndex == 0 && !GameData.unlocks[GameData.stageIndex][3]) {
                boolean flag = false;
                for (int l1 = 0; l1 < 3; l1++) {
                    if (bestStars[l1] >= 1) {
                        flag = true;
                        continue;
                    }
                    flag = false;
                    break;
                }
                if (flag)
                    GameData.unlocks[GameData.stageIndex][3] = true;
            }
        } else if (i + 1 == GameData.stageSizes[GameData.stageIndex] - 1 && GameData.stageIndex + 1 < 3 && !GameData.unlocks[GameData.stageIndex + 1][0]) {
            GameData.unlocks[GameData.stageIndex][i + 1] = true;
            GameData.unlocks[GameData.stageIndex + 1][0] = true;
            GameData.difficulty = (byte) (GameData.stageIndex + 1 < 3 ? GameData.stageIndex + 1 : (int) GameData.stageIndex);
            GameData.advanceStage();
            canMove = true;
            paused2 = true;
            flagI = false;
        } else if (i + 1 < GameData.stageSizes[GameData.stageIndex] && !GameData.unlocks[GameData.stageIndex][i + 1])
            GameData.unlocks[GameData.stageIndex][i + 1] = true;
        else if (i + 1 == GameData.stageSizes[GameData.stageIndex] && byte0 == 0 && stars > 0) {
            flagI = false;
            failed = true;
        }
        Display.instance.refreshView();
    }
    private static void showStatus() {
        if (hidden) {
            mode = -1;
            openMenu(115, GameData.stageRewards[tickCounter], -1);
            return;
        }
        if (paused2) {
            mode = -1;
            openMenu(116, -1, -1);
            return;
        }
        if (failed) {
            mode = -1;
            openMenu(117, GameData.stageTexts[GameData.stageIndex], -1);
            return;
        }
        if (flagI) {
            Display.showScreen(36);
            return;
        }
        Display.instance.repaintPending = false;
        if (canMove) {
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
    private static void computeCurvePoints(int i, int j, int k, int l, boolean flag) {
        int i1 = angleSector(k >> 8);
        int j1 = Display.getLaneValue(l, 0);
        int k1 = Display.getLaneValue(l, 1);
        int l1 = Display.getLaneValue(l, 2);
        int i2 = Display.getLaneValue(l, 3);
        int j2 = i1 * 8;
        if (flag) {
            i = 0;
            j = 0;
        }
    
        for (int k2 = 0; k2 < 8; k2++)
            if (k2 % 2 == 0)
                curvePoints[k2] = angleTable[j2 + k2] * j1 / 100 - l1 + (i >> 8) << 8;
            else
                curvePoints[k2] = angleTable[j2 + k2] * k1 / 100 - i2 + (j >> 8) << 8;
    }
    private static final void buildBasis(int[] i, int[] j, int[] k) {
        j[0] = i[2] - i[0];
        j[1] = i[3] - i[1];
        j[2] = i[6] - i[0];
        j[3] = i[7] - i[1];
        for (int l = 0; l < 2; l++) {
            int i1;
            if ((i1 = j[l << 1] * j[l << 1] + j[(l << 1) + 1] * j[(l << 1) + 1]) == 0)
                i1 = 1;
            j[l << 1] = (j[l << 1] << 16) / i1;
            j[(l << 1) + 1] = (j[(l << 1) + 1] << 16) / i1;
            k[l] = i[0] * j[l << 1] + i[1] * j[(l << 1) + 1];
        }
    }
    // Projects the four corners onto both axes from buildBasis and checks the ranges overlap.
    private static final boolean fitsInBounds(int[] i, int[] j, int[] k) {
        for (int l = 0; l < 2; l++) {
            int i1;
            int j1;
            int k1;
            i1 = k1 = j1 = k[0] * i[l << 1] + k[1] * i[(l << 1) + 1];
            for (int l1 = 1; l1 < 4; l1++) {
                if ((i1 = k[l1 << 1] * i[l << 1] + k[(l1 << 1) + 1] * i[(l << 1) + 1]) < j1)
                    j1 = i1;
                else if (i1 > k1)
                    k1 = i1;
            }
            if (j1 > 65536 + j[l] || k1 < j[l])
                return false;
        }
        return true;
    }
}
