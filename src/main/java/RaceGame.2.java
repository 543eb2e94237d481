import javax.microedition.lcdui.Graphics;

public final class RaceGame {

    public static int offsetX = 0;

    private static final int MAX_SLOTS = 7;

    public static int screenWidth = 240;

    private static boolean bFinished;
    private static boolean bPaused;
    private static boolean bTrainingHidden;

    private static boolean bPaused2;
    private static boolean bFailed;

    private static boolean bFlagI;

    private static int engineMaxSpeed = 500;

    private static int nBoostTimer;

    private static boolean bBoosting;

    private static int[][] imageX = new int[2][MAX_SLOTS];

    private static boolean bRight = false;

    private static int trackLength = 3000;

    private static int trackProgress;

    private static int cameraY;

    private static int[] posX = new int[MAX_SLOTS];
    private static int[] posY = new int[MAX_SLOTS];
    private static boolean[] slotActive = new boolean[MAX_SLOTS];
    private static boolean[] slotVisible = new boolean[MAX_SLOTS];
    private static boolean[] slotImmune = new boolean[MAX_SLOTS];
    private static int[] nU = new int[MAX_SLOTS];
    private static int[] nV = new int[MAX_SLOTS];
    private static int[] nW = new int[MAX_SLOTS];
    private static boolean[] slotCollision = new boolean[MAX_SLOTS];

    private static int[] bulletX = new int[MAX_SLOTS];

    private static int[] state = new int[MAX_SLOTS];
    private static int[] blocked = new int[MAX_SLOTS];
    private static int bonusThreshold;
    private static int bonusMeter;
    private static int remainingTime;
    private static int playerTargetX;
    private static int playerTargetY;
    private static int aiTimer;
    private static int aiPhases;
    private static int aiDirection;
    private static int[] bonusC = new int[MAX_SLOTS];
    private static int[] bonusD = new int[MAX_SLOTS];

    public static int cameraY2;

    public static int cameraOffsetY;

    public static int cameraZ;

    private static int mode;

    private static boolean forceSteer;

    private static float[] cameraAngles;
    private static int cameraMode;

    private static Graphics graphics;

    private static boolean bStart;

    private static final short[] valueTable;

    private static int nReverseTimer;
    private static int nEffectTimer;

    public static boolean bShake;

    private static short shakeTimer;

    private static boolean bSmokeActive;
    private static boolean bDriftEnded;

    private static byte m_nFrame;

    // Draws one digit from the segment table in GameData.lineFlags (seven flags per digit).
    public static final void drawSevenSegmentDigit(int x, int y, int digit, int width, int height, int thickness, int offset) {
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        if (digit == 1) {
            x -= halfWidth;
        }
        if (GameData.lineFlags[digit * 7]) {
            drawThickLine(x - halfWidth, y - halfHeight, x + halfWidth, y - halfHeight, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 1]) {
            drawThickLine(x - halfWidth, y - halfHeight, x - halfWidth, y, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 2]) {
            drawThickLine(x + halfWidth, y - halfHeight, x + halfWidth, y, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 3]) {
            drawThickLine(x - halfWidth, y, x + halfWidth, y, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 4]) {
            drawThickLine(x - halfWidth, y, x - halfWidth, y + halfHeight, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 5]) {
            drawThickLine(x + halfWidth, y, x + halfWidth, y + halfHeight, thickness, offset);
        }
        if (GameData.lineFlags[digit * 7 + 6]) {
            drawThickLine(x - halfWidth, y + halfHeight, x + halfWidth, y + halfHeight, thickness, offset);
        }
    }

    private static void drawThickLine(int x1, int y1, int x2, int y2, int thickness, int offset) {
        boolean useXStep = true;

        if (x1 == x2)
            useXStep = false;

        boolean state = true;

        for (int i = 0; i < thickness; i++) {
            if (i >= thickness - 2) {
                graphics.setColor(0x000000);
            } else {
                graphics.setColor(0xffffff);
            }
            if (useXStep) {
                int c = ((i + 1) >> 1);

                if (state) {
                    c = -c;
                }

                graphics.drawLine((x1 + ((i + 1) >> 1)) + offset, y1 + c, (x2 - ((i + 1) >> 1)) - offset, y2 + c);

                if (i < thickness - 2) {
                    graphics.setColor(0x000000);
                    graphics.drawLine((x1 + ((i + 1) >> 1)) + offset, y1 + c, (x1 + ((i + 1) >> 1)) + offset,
                            y1 + c);
                    graphics.drawLine((x2 - ((i + 1) >> 1)) - offset, y2 + c, (x2 - ((i + 1) >> 1)) - offset,
                            y2 + c);
                }
            } else {
                int c = ((i + 1) >> 1);

                if (state) {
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
            state = !state;
        }
    }

    public static final void handleKeyAction(int action) {
        switch (action) {
            case 1:
                if (bPaused && !bPaused2 && !bFailed && (!bTrainingHidden || m_nFrame != 1)) {
                    bFlagI = !bFlagI;
                    return;
                }
                break;
            case 2:
                if (bPaused && !bPaused2 && !bFailed && (!bTrainingHidden || m_nFrame != 1)) {
                    bFlagI = !bFlagI;
                    return;
                }
                if (nBoostTimer > 0 && bonusThreshold >= 1365 && mode == -1 && m_nFrame != 1) {
                    bBoosting = true;
                    bonusThreshold -= 1365;
                    bonusMeter = bonusThreshold;
                    bShake = true;
                }
                nBoostTimer = 200;
                return;
            case 7:
            case 15:
                if (m_nFrame == 1) {
                    if (GameData.pauseHintState == 0 && GameData.hintsEnabled) {
                        openMenu(110, -1, -1);
                        GameData.pauseHintState = 1;
                    } else {
                        if (bTrainingHidden) {
                            m_nFrame = 0;
                            bTrainingHidden = false;
                            resumeGame();
                            return;
                        }
                        if (!bPaused2 && !bFailed) {
                            m_nFrame = 0;
                        } else {
                            m_nFrame = 0;
                            bPaused2 = false;
                            bFailed = false;
                            resumeGame();
                        }
                    }
                } else if (!bStart) {
                    bStart = true;
                }
                if (mode > -1) {
                    mode = 20000;
                    if (bPaused) {
                        bFinished = true;
                        m_nFrame = 0;
                    }
                }
                if (state[0] == 0 && bonusMeter >= bonusThreshold
                        && mode == -1) {
                    bonusMeter -= 1024;
                    if (bonusMeter < 0)
                        bonusMeter = 0;
                    if (bonusThreshold > 0) {
                        bRight = true;
                    }
                }
                break;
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

    private static void initSlot(int x, int y, int text, int slot) {
        spawnEffect((byte) 7, x, y - 2304 - 960, 0, text, 0);
        emitBubbles(x, y, text);
        nEffectTimer = 1200;
        nReverseTimer = 500;
        bSmokeActive = true;
        bDriftEnded = false;
        if (slot < 2)
            bDriftEnded = true;
    }

    private static final void fillArray(int[] arr, int value) {
        for (int p = 0; p < arr.length; p++)
            arr[p] = value;
    }

    private static final void updatePlayerMotion(int k) {
        // the displayed bonus value eases towards its target
        if (bonusThreshold < bonusMeter) {
            bShake = true;
            bonusThreshold += k;
            if (bonusThreshold > bonusMeter)
                bonusThreshold = bonusMeter;
        } else if (bonusThreshold > bonusMeter) {
            bShake = true;
            bonusThreshold -= k;
            if (bonusThreshold < bonusMeter)
                bonusThreshold = bonusMeter;
        }

        if (bShake) {
            shakeTimer -= k;
        }

        int baseStep = k * 3 >> 1;
        int i = baseStep;
        if (nU[0] > 0)
            i /= 5;

        int l = k;
        if (nU[0] > 0)
            l /= 5;

        boolean bDownboost = false;
        if (posY[0] > cameraY + cameraY2)
            bDownboost = true;
        boolean bDrift = false;

        if (state[0] == 0) {
            if (blocked[0] > 0) {
                bulletX[0] -= baseStep;
                if (bulletX[0] < -500)
                    bulletX[0] = -500;
            } else if (nW[0] < -8192 || nW[0] > 8192) {
                slotCollision[0] = true;
                bulletX[0] += l * 2 / 3;
                if (bulletX[0] > engineMaxSpeed * 4)
                    bulletX[0] = engineMaxSpeed * 4;
            } else {
                if (bBoosting && mode == -1) {
                    bulletX[0] += i * 2;
                    if (bulletX[0] > 1500)
                        bulletX[0] = 1500;
                    activateLane(0, true, true);
                } else {
                    boolean bRight;
                    if (imageX[0][6] > 0) {
                        bRight = Display.isKeyDown(1) || Display.isKeyDown(11) || Display.isKeyDown(13);
                    } else {
                        bRight = Display.isKeyDown(2) || Display.isKeyDown(17) || Display.isKeyDown(19);
                    }
                    boolean bLeft;
                    if (imageX[0][6] > 0) {
                        bLeft = Display.isKeyDown(2) || Display.isKeyDown(17) || Display.isKeyDown(19);
                    } else {
                        bLeft = Display.isKeyDown(1) || Display.isKeyDown(11) || Display.isKeyDown(13);
                    }
                    if (bRight && posY[0] >= cameraY + cameraOffsetY) {
                        remainingTime += k;
                        bDrift = true;
                    }
                    if (bDownboost) {
                        bRight = true;
                        bLeft = false;
                    }

                    if (bRight && mode == -1) {
                        bulletX[0] += i;
                        if (bulletX[0] > 500) {
                            bulletX[0] = 500;
                            bonusD[0] += l * 1;
                        }
                        if (trackProgress >= trackLength && bulletX[0] != 0 && Math.abs(bulletX[0]) < 100) {
                            activateLane(0, true, true);
                        }
                    } else if (bLeft && mode == -1) {
                        bulletX[0] -= i;
                        if (bulletX[0] < -500) {
                            bulletX[0] = -500;
                            bonusD[0] -= l * 1;
                        }
                    } else {
                        if (bulletX[0] > 0) {
                            bulletX[0] -= i;
                            if (bulletX[0] < 0)
                                bulletX[0] = 0;
                        } else if (bulletX[0] < 0) {
                            bulletX[0] += i;
                            if (bulletX[0] > 0)
                                bulletX[0] = 0;
                        }
                    }
                }
            }
        }

        if (state[0] == 1) {
            if (nW[0] < -8192 || nW[0] > 8192) {
                slotCollision[0] = true;
                bulletX[0] += l * 2 / 3;
                if (bulletX[0] > engineMaxSpeed * 4)
                    bulletX[0] = engineMaxSpeed * 4;
            } else {
                bulletX[0] += l;
                if (bulletX[0] > engineMaxSpeed)
                    bulletX[0] = engineMaxSpeed;
            }
        }

        if (state[0] == 2) {
            bulletX[0] = -250;
        }

        if (!bDrift && !bDownboost) {
            remainingTime = 0;
        }

        int j = k * 34;
        if (nU[0] > 0)
            j /= 5;
        if (Math.abs(nW[0]) > 8192) {
            j = 0;
            activateLane(0, true, true);
        }
        if ((state[0] == 0 || !slotImmune[0]) && nV[0] == 0) {
            boolean bTurnRight;
            if (imageX[0][6] > 0) {
                bTurnRight = Display.isKeyDown(4) || Display.isKeyDown(13) || Display.isKeyDown(19);
            } else {
                bTurnRight = Display.isKeyDown(3) || Display.isKeyDown(11) || Display.isKeyDown(17);
            }
            boolean bTurnLeft;
            if (imageX[0][6] > 0) {
                bTurnLeft = Display.isKeyDown(3) || Display.isKeyDown(11) || Display.isKeyDown(17);
            } else {
                bTurnLeft = Display.isKeyDown(4) || Display.isKeyDown(13) || Display.isKeyDown(19);
            }
            if (bDownboost) {
                bTurnRight = false;
                bTurnLeft = false;
            }
            if (bTurnRight && mode == -1) {
                nW[0] -= j;
                if (j > 0 && nW[0] < -8192) {
                    nW[0] = -8192;
                    bonusC[0] -= l * 1;
                }
                if (trackProgress >= trackLength && nW[0] != 0 && Math.abs(nW[0]) < 2560) {
                    activateLane(0, true, false);
                }
            } else if (bTurnLeft && mode == -1) {
                nW[0] += j;
                if (j > 0 && nW[0] > 8192) {
                    nW[0] = 8192;
                    bonusC[0] += l * 1;
                }
                if (trackProgress >= trackLength && nW[0] != 0 && Math.abs(nW[0]) < 2560) {
                    activateLane(0, true, false);
                }
            } else if (nW[0] < 0) {
                nW[0] += j;
                if (j > 0 && nW[0] > 0)
                    nW[0] = 0;
            } else if (nW[0] > 0) {
                nW[0] -= j;
                if (j > 0 && nW[0] < 0)
                    nW[0] = 0;
            }
        }
    }

    private static final void updateSlotMotion(int i, int j) {
        int k = j;
        if (nU[i] > 0)
            k /= 5;
        if (state[i] == 0) {
            if (nW[i] < -8192 || nW[i] > 8192) {
                slotCollision[i] = true;
                bulletX[i] += k / 3;
                if (bulletX[i] > engineMaxSpeed * 4)
                    bulletX[i] = engineMaxSpeed * 4;
            } else {
                if (posY[i] >= cameraY - cameraZ - (cameraZ >> 1)) {
                    if (slotVisible[i]) {
                        bulletX[i] = engineMaxSpeed;
                    } else
                        bulletX[i] = (engineMaxSpeed * 2);
                } else {
                    bulletX[i] = 0;
                }
            }
        } else if (state[i] == 1) {
            if (nW[i] < -8192 || nW[i] > 8192) {
                slotCollision[i] = true;
                bulletX[i] += k / 3;
                if (bulletX[i] > engineMaxSpeed * 4)
                    bulletX[i] = engineMaxSpeed * 4;
            } else {
                bulletX[i] += k;
                if (bulletX[i] > engineMaxSpeed * 3)
                    bulletX[i] = engineMaxSpeed * 3;
            }
        }
        int l = j * 16;
        if (nU[i] > 0)
            l /= 5;
        if (Math.abs(nW[i]) > 8192) {
            l = 0;
            activateLane(i, true, true);
        }
        if (state[i] == 0 && nV[i] == 0) {
            if (nW[i] < 0) {
                nW[i] += l;
                if (l > 0 && nW[i] > 0)
                    nW[i] = 0;
            } else if (nW[i] > 0) {
                nW[i] -= l;
                if (l > 0 && nW[i] < 0)
                    nW[i] = 0;
            }
        }
    }

    private static final void updateOpponentMotion(int j) {
        if (aiPhases > 0) {
            aiTimer -= j;
            if (aiTimer <= 0) {
                aiTimer = 650 + (nextRandom() % 162);
                aiPhases--;
                if (aiDirection == 0)
                    aiDirection = 1;
                else
                    aiDirection = 0;
            }
        }

        int dx = playerTargetX - posX[1];
        int dy = playerTargetY - posY[1];
        int _disallon = Math.abs(dx) + Math.abs(dy);

        // speed and angle with a minimum magnitude, used to scale the steering thresholds
        int speed = bulletX[1];
        if (Math.abs(speed) < 10) {
            if (speed < 0)
                speed = -10;
            else
                speed = 10;
        }
        int angle = nW[1];
        if (Math.abs(angle) < 100) {
            if (angle < 0)
                angle = -100;
            else
                angle = 100;
        }

        int l = j;
        if (nU[1] > 0)
            l /= 5;
        if (state[1] == 0) {
            if (blocked[1] > 0) {
                bulletX[1] -= j;
                if (bulletX[1] < -engineMaxSpeed)
                    bulletX[1] = -engineMaxSpeed;
            } else if (nW[1] < -8192 || nW[1] > 8192) {
                slotCollision[1] = true;
                bulletX[1] += l * 2 / 3;
                if (bulletX[1] > engineMaxSpeed * 4)
                    bulletX[1] = engineMaxSpeed * 4;
            } else if ((dy < 0 && dy < 17 * speed * 30 / 30
                    || dy > 0 && dy > 17 * speed * 30 / 30
                    || forceSteer)
                    && mode == -1
                    && aiPhases == 0) {
                if (posY[1] < playerTargetY) {
                    bulletX[1] += l;
                    if (bulletX[1] > engineMaxSpeed)
                        bulletX[1] = engineMaxSpeed;
                    if (trackProgress >= trackLength && bulletX[1] != 0
                            && Math.abs(bulletX[1]) < engineMaxSpeed / 5
                            && _disallon > 2560) {
                        activateLane(1, true, true);
                    }
                } else if (posY[1] > playerTargetY) {
                    bulletX[1] -= l;
                    if (bulletX[1] < -engineMaxSpeed)
                        bulletX[1] = -engineMaxSpeed;
                }
            } else {
                if (bulletX[1] < 0) {
                    bulletX[1] += l;
                    if (bulletX[1] > 0)
                        bulletX[1] = 0;
                } else if (bulletX[1] > 0) {
                    bulletX[1] -= l;
                    if (bulletX[1] < 0)
                        bulletX[1] = 0;
                }
            }
        } else if (state[1] == 1) {
            if (nW[1] < -8192 || nW[1] > 8192) {
                slotCollision[1] = true;
                bulletX[1] += l * 2 / 3;
                if (bulletX[1] > engineMaxSpeed * 4)
                    bulletX[1] = engineMaxSpeed * 4;
            } else {
                bulletX[1] += l;
                if (bulletX[1] > engineMaxSpeed)
                    bulletX[1] = engineMaxSpeed;
            }
        } else if (state[1] == 2) {
            bulletX[1] = -250;
        }

        int m = j * 16;
        if (nU[1] > 0)
            m /= 5;
        if (Math.abs(nW[1]) > 8192) {
            m = 0;
            activateLane(1, true, true);
        }
        if (state[1] == 0 && nV[1] == 0 && !slotImmune[1]) {
            if (aiPhases > 0) {
                if (aiDirection == 0) {
                    nW[1] += m * 2;
                    if (m > 0 && nW[1] > 8192)
                        nW[1] = 8192;
                } else {
                    nW[1] -= m * 2;
                    if (m > 0 && nW[1] < -8192)
                        nW[1] = -8192;
                }
            } else if ((dx < 0 && dx < 6 * angle / 5 * 30 / 30
                    || dx > 0 && dx > 6 * angle / 5 * 30 / 30
                    || forceSteer)
                    && mode == -1) {
                if (posX[1] < playerTargetX) {
                    nW[1] += m;
                    if (m > 0 && nW[1] > 8192)
                        nW[1] = 8192;
                    if (trackProgress >= trackLength && nW[1] != 0
                            && Math.abs(nW[1]) < 2560
                            && _disallon > 2560) {
                        activateLane(1, true, false);
                    }
                } else if (posX[1] > playerTargetX) {
                    nW[1] -= m;
                    if (m > 0 && nW[1] < -8192)
                        nW[1] = -8192;
                    if (trackProgress >= trackLength && nW[1] != 0
                            && Math.abs(nW[1]) < 2560
                            && _disallon > 2560) {
                        activateLane(1, true, false);
                    }
                }
            } else {
                if (nW[1] < 0) {
                    nW[1] += m;
                    if (m > 0 && nW[1] > 0)
                        nW[1] = 0;
                } else if (nW[1] > 0) {
                    nW[1] -= m;
                    if (m > 0 && nW[1] < 0)
                        nW[1] = 0;
                }
            }
        }
    }

}
