public final class RaceGame {

    public static int offsetX = 0;

    public static int noValue = -1;

    private static boolean paused2;

    private static final int STATE_SPINNING = 1;

    private static final int STATE_SPINNING2 = 3;

    private static final int STATE_THROWN = 2;

    private static final int ACH_ATTACK_CHAIN = 6;

    private static final int COLLISION_SCORE_STEP = 5;
    private static final int STALE_TARGET_THRESHOLD = 300;
    private static final int RECOVERY_FLAG = 1200;

    private static final int SCORE_PART = 2000;
    private static final int CHASE_LIMIT_1 = 1500;

    private static final int CHASE_LIMIT_3 = 800;

    private static final int HIGH_STEER_PENALTY = 1000;
    private static final int WARNING_THRESHOLD = 400;

    private static final int STATE_INACTIVE = 0;
    private static final int RACER_NONE = 0;

    private static final int NUM_CARS = 2;
    private static final int MAX_CARS = 7;

    private static int[][] animFrames = new int[NUM_CARS][MAX_CARS];

    private static int baseY;

    private static int[] posX = new int[MAX_CARS];

    private static int[] posY = new int[MAX_CARS];

    private static boolean[] slotActive = new boolean[MAX_CARS];

    private static int[] enemyType = new int[MAX_CARS];
    private static int[] attackTimer = new int[MAX_CARS];

    private static int[] blinkTimer3 = new int[MAX_CARS];

    private static int[] angle = new int[MAX_CARS];

    private static boolean[] bulletActive = new boolean[MAX_CARS];

    private static int[] bulletY = new int[MAX_CARS];

    private static int[] state = new int[MAX_CARS];

    private static int[] bulletLife = new int[MAX_CARS];

    private static int[] carSteerVel = new int[MAX_CARS];
    private static boolean flagL;

    private static int reserve;

    private static boolean[] achievementUnlocked;

    private static int[] enemySlots;

    private static int[] entityTypes;

    private static int[] carStateTimer;

    private static final void updateActor(int dt, int lane) {
        int steerDecay;
        if (lane == 0) {
            reserve -= dt;
            if (reserve < 0) reserve = 0;
        }
        if (lane < NUM_CARS) {
            for (int j = 0; j < animFrames[lane].length; j++) {
                animFrames[lane][j] -= dt;
                if (animFrames[lane][j] < 0) animFrames[lane][j] = 0;
            }
        }
        steerDecay = (50 * dt) >> 4;
        if (bonusC[lane] < 0) {
            bonusC[lane] += dt / 2;
            if (bonusC[lane] > 0) bonusC[lane] = 0;
        }
        if (bonusC[lane] > 0) {
            bonusC[lane] -= dt / 2;
            if (bonusC[lane] < 0) bonusC[lane] = 0;
        }
        if (bonusD[lane] < 0) {
            bonusD[lane] += dt / 2;
            if (bonusD[lane] > 0) bonusD[lane] = 0;
        }
        if (bonusD[lane] > 0) {
            bonusD[lane] -= dt / 2;
            if (bonusD[lane] < 0) bonusD[lane] = 0;
        }
        if (ammo[lane] > 0) {
            ammo[lane] += dt * enemyTargetX[lane];
        } else if ((angle[lane] < -8192 && angle[lane] >= -18944 || angle[lane] > 8192 && angle[lane] <= 18944)
                && (carStateTimer[lane] > 0 || lane != 1 || !flagL)) {
            blinkTimer3[lane] += dt;
            if (lane == 1 && carStateTimer[1] == RACER_NONE && !flagL) {
                if (!achievementUnlocked[ACH_ATTACK_CHAIN]) {
                    achievementUnlocked[ACH_ATTACK_CHAIN] = true;
                    addScore(4000, 16, false);
                } else {
                    addScore(SCORE_PART, 16, false);
                }
            }
            if (blinkTimer3[lane] >= STALE_TARGET_THRESHOLD) {
                blinkTimer3[lane] = 0;
                ammo[lane] = 1;
                if ((angle[lane] > 8192 && angle[lane] <= 18944)) blinkTimer3[lane] = 1;
                enemyType[lane] = WARNING_THRESHOLD + 200;
                attackTimer[lane] = WARNING_THRESHOLD + 200;
                enemyTargetX[lane] = Math.abs(nextRandom() % (12 / 2)) + 4;
                emitSparks(posX[lane] - 2816, posY[lane]);
                emitSparks(posX[lane] + 2816, posY[lane]);
            }
        } else blinkTimer3[lane] = 0;
        if (enemyType[lane] != 0 || carDepth[lane] != 0) {
            carDepth[lane] += ((enemyType[lane] * dt) >> 2);
            if (attackTimer[lane] == RECOVERY_FLAG) {
                enemyType[lane] -= (9 * dt) >> 2;
            } else {
                enemyType[lane] -= (10 * dt) >> 2;
            }
            if (carDepth[lane] <= 0) {
                carDepth[lane] = 0;
                enemyType[lane] = 0;
                if (ammo[lane] != 0) {
                    enemyType[lane] = WARNING_THRESHOLD + 200;
                    attackTimer[lane] = WARNING_THRESHOLD + 200;
                    enemyTargetX[lane] = Math.abs(nextRandom() % (12 / 2)) + 4;
                    emitSparks(posX[lane] - 2816, posY[lane]);
                    emitSparks(posX[lane] + 2816, posY[lane]);
                } else {
                    emitSparks(posX[lane] - 1408, posY[lane]);
                    emitSparks(posX[lane] + 1408, posY[lane]);
                    if (attackTimer[lane] >= WARNING_THRESHOLD) {
                        if (attackTimer[lane] == RECOVERY_FLAG) {
                            enemyType[lane] = attackTimer[lane] / (12 / 4);
                        } else {
                            enemyType[lane] = (attackTimer[lane] * 2) / (12 / 4);
                        }
                        attackTimer[lane] = enemyType[lane];
                    } else attackTimer[lane] = 0;
                }
            }
        }
        if (mode == -1) {
            if (state[lane] == STATE_SPINNING || state[lane] == STATE_SPINNING2) {
                if ((bulletLife[lane] += dt) >= CHASE_LIMIT_1 || (posY[lane]) >= (baseY + cameraX3) || ((bulletLife[lane] >= CHASE_LIMIT_3) && lane > 1)) {
                    boolean reset = (state[lane] == STATE_SPINNING || state[lane] == STATE_SPINNING2) && bulletLife[lane] >= CHASE_LIMIT_1;
                    if (lane < NUM_CARS) {
                        resetUnit(lane, reset);
                    } else {
                        initSlot(posX[lane], posY[lane], 0, lane);
                        entityTypes[enemySlots[lane - NUM_CARS]] = 44;
                        enemySlots[lane - NUM_CARS] = -1;
                    }
                }
            }
            if (state[lane] == STATE_THROWN && (!carGhosted[lane])) {
                bulletLife[lane] += dt;
                if (posY[lane] <= baseY + cameraX3 - 13056) {
                    state[lane] = STATE_INACTIVE;
                    bulletLife[lane] = 0;
                }
            }
        }
        bulletY[lane] -= dt;
        if (bulletY[lane] < 0) {
            bulletY[lane] = 0;
        }
        cooldown[lane] -= dt;
        if (cooldown[lane] < 0) {
            cooldown[lane] = 0;
        } else {
            activateLane(lane, true, true);
        }
        if (carSteerVel[lane] != 0) {
            if (Math.abs(carSteerVel[lane]) > HIGH_STEER_PENALTY) {
                if (lane == 1 && state[1] == STATE_INACTIVE && bulletActive[1]) {
                    addScore(dt / COLLISION_SCORE_STEP, 1, false);
                }
                activateLane(lane, true, true);
            }
            if (carSteerVel[lane] > 0) {
                if (bulletActive[lane]) carSteerVel[lane] = (carSteerVel[lane] - steerDecay);
                else
                    carSteerVel[lane] = (carSteerVel[lane] - (steerDecay >> 2));
                if (carSteerVel[lane] < 0) {
                    carSteerVel[lane] = 0;
                    if (angle[lane] >= -8192 && angle[lane] <= 8192) bulletActive[lane] = true;
                }
            } else {
                if (bulletActive[lane]) carSteerVel[lane] = (carSteerVel[lane] + steerDecay);
                else
                    carSteerVel[lane] = (carSteerVel[lane] + (steerDecay >> 2));
                if (carSteerVel[lane] > 0) {
                    carSteerVel[lane] = 0;
                    if (angle[lane] >= -8192 && angle[lane] <= 8192) bulletActive[lane] = true;
                }
            }
        }
        if (carVelX[lane] != 0) {
            if (carVelX[lane] > 0) {
                carVelX[lane] = (carVelX[lane] - steerDecay);
                if (carVelX[lane] < 0) {
                    carVelX[lane] = 0;
                }
            } else {
                carVelX[lane] = (carVelX[lane] + steerDecay);
                if (carVelX[lane] > 0) {
                    carVelX[lane] = 0;
                }
            }
        }
        if (carVelY[lane] != 0) {
            if (carVelY[lane] > 0) {
                carVelY[lane] = (carVelY[lane] - steerDecay);
                if (carVelY[lane] < 0) {
                    carVelY[lane] = 0;
                    return;
                }
            } else {
                carVelY[lane] = (carVelY[lane] + steerDecay);
                if (carVelY[lane] > 0) {
                    carVelY[lane] = 0;
                }
            }
        }
    }

    private static boolean[] carGhosted = new boolean[MAX_CARS];

    private static int[] carDepth = new int[MAX_CARS];

    private static int[] cooldown = new int[MAX_CARS];

    private static int[] enemyTargetX = new int[MAX_CARS];

    private static int[] ammo = new int[MAX_CARS];

    private static int[] carVelX = new int[MAX_CARS];

    private static int[] carVelY = new int[MAX_CARS];

    private static int[] bonusC = new int[MAX_CARS];

    private static int[] bonusD = new int[MAX_CARS];

    public static int cameraX3;

    private static int mode;
}
