import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Light;

public final class RaceGame {
   public static int offsetX = 0;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int noValue = -1;
   private static boolean finished;
   private static boolean paused;
   private static boolean paused2;
   private static boolean failed;
   private static boolean extraFlag;
   public static int tick;
   public static int[] bestScores = new int[GameData.scoreSlots];
   private static int boostTimer;
   private static boolean boosting;
   private static int[][] animFrames = new int[2][7];
   public static int difficultyFactor = 70;
   private static boolean ready = false;
   private static int trackLength = 3000;
   private static int jumpHeight = 25;
   private static int cursorPos;
   private static int animTimer;
   private static int baseY;
   private static int cameraX;
   private static int[] posX = new int[7];
   private static int[] posY = new int[7];
   private static boolean[] slotActive = new boolean[7];
   private static boolean[] carHidden = new boolean[7];
   private static boolean[] carGhosted = new boolean[7];
   private static int[] carDepth = new int[7];
   private static int[] enemySpeed = new int[7];
   private static int[] enemyType = new int[7];
   private static int[] cooldown = new int[7];
   private static int[] attackTimer = new int[7];
   private static int[] blinkTimer3 = new int[7];
   private static int[] enemyTargetX = new int[7];
   private static int[] ammo = new int[7];
   private static int[] angle = new int[7];
   private static int[] bulletX = new int[7];
   private static int[] state = new int[7];
   private static int[] bulletLife = new int[7];
   private static int scrollXStep;
   private static int cameraTargetX;
   private static int[] carSteerVel = new int[7];
   private static int[] carVelX = new int[7];
   private static int[] carVelY = new int[7];
   private static int[] contactX = new int[7];
   private static int[] contactY = new int[7];
   private static int[] carBumpX = new int[7];
   private static int[] carBumpY = new int[7];
   private static int[] carStunTimer = new int[7];
   private static int[] historyX = new int[RaceGame.trailTime / 100];
   private static int[] historyY = new int[RaceGame.trailTime / 100];
   private static int historyTimer;
   private static int bonusThreshold;
   private static int bonusMeter;
   private static int targetY;
   private static boolean isGameOver;
   private static int hitCooldown;
   private static int aiPhases;
   private static int[] bonusC = new int[7];
   private static int[] bonusD = new int[7];
   public static int groundOffset;
   public static int cameraZ;
   private static int mode;
   private static int cameraOffset;
   private static int[] bgLayerX;
   private static int[] bgLayerY;
   private static boolean dimmed;
   private static int comboCount;
   private static boolean finishFlag;
   private static boolean[] achievementUnlocked;
   private static int animTimer2;
   private static float[] cameraAngles;
   private static int rotationStep;
   private static int flashTime;
   public static Image backBuffer;
   public static Graphics backGraphics;
   public static int[] colorTable;
   public static int[] palette;
   public static int keyState;
   public static int currentMode;
   public static int modeBlend;
   public static int modeFade;
   private static boolean slowMotion;
   private static int[] enemySlots;
   private static int[] entityX;
   private static int[] entityY;
   private static int[] entityTypes;
   private static int entityCount;
   private static int coinsCollected;
   private static final int[] powerUpDurations;
   private static int finishY;
   private static boolean hasStarted;
   private static int currentIcon;
   private static int alertTimer;
   private static int fireCooldown;
   private static int shakeRange;
   public static float gravity;
   public static Light ambientLight2;
   private static int frameSkip;
   private static int chargeTimer;
   public static boolean cameraShaking;
   private static int baseX;
   private static boolean canJump;
   private static boolean canFall;
   public static byte[] sineTable;
   private static int[][] comboSteps;
   private static int[] carStateTimer;
   private static int curveScale;
   private static Camera2 camera2;
   private static int[] deltaX;
   private static byte hudState;

   public static final int update(int frame) {
      camera2.update();
      if(hudState == 1) {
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

         finishFlag = false;
         isGameOver = false;
         enemySpeed[0] = carDepth[0];
         enemySpeed[1] = carDepth[1];
         boostTimer -= delta;
         if(boostTimer < 0) {
            boostTimer = 0;
         }

         comboCount -= delta;
         if(comboCount < 0) {
            comboCount = 0;
         }

         int fullDelta = delta;
         slowMotion = false;
         if((state[0] == 1 || state[1] == 1 || state[0] == 3 || state[1] == 3) && mode == -1 || animTimer2 > 0 || canJump && canFall) {
            if(GameData.slowMotionEnabled) {
               // run the frame at half speed
               delta /= 2;
               currentMode = modeBlend;
               slowMotion = true;
               cameraShaking = true;
            } else {
               if(currentMode == modeFade || currentMode == modeBlend) {
                  backGraphics = backBuffer.getGraphics();
                  backGraphics.setColor(16777215);
                  backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                  backBuffer.getRGB(colorTable, 0, screenWidth, 0, 0, screenWidth, screenHeight);

                  for(int i = 0; i < colorTable.length; ++i) {
                     palette[i] = colorTable[i];
                  }
               }

               currentMode = keyState;
            }
         } else {
            if(currentMode == modeFade || currentMode == modeBlend) {
               backGraphics = backBuffer.getGraphics();
               backGraphics.setColor(16777215);
               backGraphics.fillRect(0, 0, screenWidth, screenHeight);
               backBuffer.getRGB(colorTable, 0, screenWidth, 0, 0, screenWidth, screenHeight);

               for(int i = 0; i < colorTable.length; ++i) {
                  palette[i] = colorTable[i];
               }
            }

            currentMode = keyState;
         }

         tick += delta;
         if(finishY > 0) {
            finishY -= delta;
            if(finishY < 0) {
               finishY = 0;
            }

            return 0;
         } else {
            if(alertTimer > 0) {
               alertTimer -= delta;
               if(alertTimer < 0) {
                  alertTimer = 0;
               }
            }

            for(int i = 0; i < 7; ++i) {
               deactivateLane(i, true, true);
            }

            cursorPos += delta;
            if(cursorPos < trackLength >> 1) {
               for(int i = 0; i < 2; ++i) {
                  activateLane(i, false, true);
               }
            }

            if(cursorPos > trackLength) {
               cursorPos = trackLength;
            }

            if(fireCooldown > 0) {
               fireCooldown -= delta;
            }

            carBumpX[0] = 0;
            carBumpY[0] = 0;
            carBumpX[1] = 0;
            carBumpY[1] = 0;
            int prevX0 = posX[0];
            int prevY0 = posY[0];
            int prevX1 = posX[1];
            int prevY1 = posY[1];

            for(int i = 0; i < 5; ++i) {
               bgLayerX[i] = posX[i + 2];
               bgLayerY[i] = posY[i + 2];
            }

            updateEventTimer(delta);
            updateEntities(delta);
            if(animTimer2 > 0) {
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
            if(rotationStep > -1) {
               rotationStep += delta;
               if(rotationStep >= 2048) {
                  rotationStep = -1;
               }
            }

            if(chargeTimer > -1) {
               chargeTimer += delta;
               if(chargeTimer >= (currentIcon == 3?2048:powerUpDurations[currentIcon])) {
                  chargeTimer = -1;
               }
            }

            int offsetFromBase = posX[0] - baseX;
            if(mode == -1) {
               cameraTargetX = baseX + offsetFromBase * 4 / 5;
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

            if(fireCooldown > 0) {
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
               int depthOffset = (carDepth[0] >> 4) * 30 / 30;
               if(state[0] == 1) {
                  spawnEffect((byte)5, posX[0] - depthOffset, posY[0] - 3264 - depthOffset, 0, 0, 0);
               }

               if(state[1] == 1) {
                  spawnEffect((byte)5, posX[1] - depthOffset, posY[1] - 3264 - depthOffset, 0, 0, 0);
               }

               for(int i = 0; i < enemySlots.length; ++i) {
                  if(state[i + 2] == 1) {
                     spawnEffect((byte)5, posX[i + 2], posY[i + 2] - 3264, 0, 0, 0);
                  }
               }

               animTimer = 0;
            }

            int scrollSpeed = -(cursorPos * jumpHeight * delta) / trackLength;
            byte slope;
            cameraOffset = (slope = sineTable[63]) * scrollSpeed / 22 * 30 / 15 * difficultyFactor / 100;
            int scroll = cameraOffset;
            if(fireCooldown > 0) {
               scroll += nextRandom() % shakeRange * 30 / 30;
            }

            if(mode > -1) {
               scroll = 0;
            }

            deltaX[0] = posX[0] - prevX0;
            deltaX[1] = posX[1] - prevX1;
            baseY += scroll;
            if(state[0] != 3) {
               posY[0] += cameraOffset;
            } else if(slotActive[0]) {
               posY[0] -= 70 * delta * 30 / 30;
            }

            if(state[1] != 3) {
               posY[1] += cameraOffset;
            } else if(slotActive[1]) {
               posY[1] -= 70 * delta * 30 / 30;
            }

            for(int i = 0; i < enemySlots.length; ++i) {
               if(enemySlots[i] != -1) {
                  if(!carHidden[i + 2]) {
                     if(state[i + 2] != 3 && (posY[i + 2] >= baseY - cameraZ || mode > -1)) {
                        posY[i + 2] += cameraOffset;
                     } else if(slotActive[i + 2]) {
                        posY[i + 2] -= 70 * delta * 30 / 30;
                     }
                  }

                  entityX[enemySlots[i]] = posX[i + 2];
                  entityY[enemySlots[i]] = posY[i + 2];
               }
            }

            coinsCollected += scroll;
            targetY += cameraOffset;
            checkHits(0, prevX0, prevY0);
            checkHits(1, prevX1, prevY1);

            for(int i = 0; i < enemySlots.length; ++i) {
               if(enemySlots[i] != -1) {
                  checkHits(i + 2, bgLayerX[i], bgLayerY[i]);
               }
            }

            int bump0 = sqrt(carBumpX[0] * carBumpX[0] + carBumpY[0] * carBumpY[0]);
            int bump1 = sqrt(carBumpX[1] * carBumpX[1] + carBumpY[1] * carBumpY[1]);
            if(bump0 > bump1 && state[0] == 0 && mode == -1) {
               advanceSlot(0, bump0);
            } else if(bump1 > bump0 && state[1] == 0 && mode == -1) {
               advanceSlot(1, bump1);
            }

            for(int i = 0; i < historyX.length; ++i) {
               historyY[i] += cameraOffset;
            }

            if(posY[1] <= baseY + groundOffset + 768 && carGhosted[1]) {
               carGhosted[1] = false;
               posX[1] = findSpawnX(0);
            }

            if(posY[0] <= baseY + groundOffset + 768 && carGhosted[0]) {
               carGhosted[0] = false;
               posX[0] = findSpawnX(1);
            }

            if(posY[1] > baseY + groundOffset && state[1] != 2) {
               posY[1] = baseY + groundOffset;
               if(state[1] == 0) {
                  if(ammo[1] != 0) {
                     addScore(1000, 5, false);
                  } else {
                     addScore(500, 4, false);
                  }

                  clearUnit(1);
               }

               animTimer2 = 0;
            }

            if(posY[0] > baseY + groundOffset && state[0] != 2) {
               posY[0] = baseY + groundOffset;
               if(state[0] == 0) {
                  clearUnit(0);
                  boosting = false;
               }

               animTimer2 = 0;
            }

            syncCamera();
            updateTarget(delta);
            advanceTimers(delta);
            updateEffects(delta);
            spawnRow();
            if(GameData.blinkRate > 0.0F) {
               updateBlink(delta);
            }

            drawTrails();
            if(finished) {
               finished = false;
               showStatus();
            }

            dimmed = false;
            return 0;
         }
      }
   }

   private static void startAttack(int velocity, int bump, int unit, int entity) {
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
         contactY[unit] = entityY[entity] + cameraOffset;
         carBumpX[unit] = sideBump;
         carStunTimer[unit] = 200;
         if(Math.abs(angle[unit]) <= 8192) {
            carSteerVel[unit] = sideVel;
         }

         carVelX[unit] = sideVel;
      } else if(frontVel != 0) {
         contactX[unit] = entityX[entity];
         contactY[unit] = entityY[entity] + cameraOffset;
         carBumpY[unit] = frontBump;
         carStunTimer[unit] = 200;
         carVelY[unit] = frontVel;
      }

   }

   private static void checkHits(int unit, int oldX, int oldY) {
      int moveX = posX[unit] - oldX;
      int moveY = posY[unit] - oldY;
      int radius;
      if(unit < 2) {
         radius = interpolate(GameData.playerRadii, angle[unit] >> 8);
      } else {
         radius = interpolate(GameData.enemyRadii, angle[unit] >> 8);
      }

      if(carDepth[unit] <= 28672 && !carGhosted[unit] && state[unit] != 2) {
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
                  if(checkOverlap(oldX, oldY, moveX, moveY, angle[unit] >> 8, 0, radius, entityX[idx], entityY[idx], 0, 0, 0, 0, GameData.entityShapes[type], true)) {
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
                           currentIcon = type;
                           rotationStep = 0;
                           chargeTimer = 0;
                           flashTime = 0;
                           pushEvent(GameData.pickupEvents[currentIcon], 0);
                        }

                        if(unit == 1) {
                           currentIcon = type;
                           rotationStep = 0;
                           chargeTimer = 0;
                           flashTime = 1;
                        }

                        animFrames[unit][type] = powerUpDurations[type];
                        if(type == 2) {
                           ready = true;
                        }

                        if(type == 3 && unit < 2) {
                           carStateTimer[unit] = curveScale;
                           fillArray(comboSteps[unit], curveScale >> 1);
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
                           if(state[1] == 0) {
                              addScore(100, 3, false);
                           }
                        }

                        if(state[unit] != 3) {
                           emitParticleBurst(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, nextRandom() % 1024, 0, unit);
                        }

                        int pushX = 0;
                        int pushVel = 0;
                        int halfWidth = Display.getExtent(GameData.entityShapes[type], 0) << 7;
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
                        } else if(state[unit] != 3) {
                           if(unit == 1 && state[1] == 0 && type == 7) {
                              if(!achievementUnlocked[2]) {
                                 achievementUnlocked[2] = true;
                                 addScore(4000, 12, false);
                              } else {
                                 addScore(3000, 12, false);
                              }
                           } else if(unit == 1 && state[1] == 0 && type == 14) {
                              if(!achievementUnlocked[3]) {
                                 addScore(4000, 13, false);
                                 achievementUnlocked[3] = true;
                              } else {
                                 addScore(3000, 13, false);
                              }
                           } else if(unit == 1 && state[1] == 0 && cooldown[1] > 0 && !achievementUnlocked[4]) {
                              addScore(4000, 14, false);
                              achievementUnlocked[4] = true;
                           }

                           carStateTimer[unit] = 0;
                           if(unit < 2) {
                              comboSteps[unit][4] = 0;
                              comboSteps[unit][0] = 0;
                              comboSteps[unit][1] = 0;
                           }

                           if(type == 7) {
                              slotActive[unit] = true;
                           }

                           state[unit] = 3;
                           bulletX[unit] = 0;
                           bonusC[unit] = 0;
                           bonusD[unit] = 0;
                           if(unit == 0) {
                              pushEvent(112, 1);
                           }

                           resetState(unit);
                           if(type == 7) {
                              emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, -17920);
                              if(Math.abs(nextRandom() % 10) <= 3 && unit < 2) {
                                 initSlot(posX[unit], posY[unit], -17920, unit);
                                 resetUnit(unit, false);
                              }
                           } else {
                              emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, 0);
                              if(Math.abs(nextRandom() % 10) <= 3 && unit < 2) {
                                 initSlot(posX[unit], posY[unit], 0, unit);
                                 resetUnit(unit, false);
                              }
                           }
                        }

                        if(pushX != 0) {
                           emitSparks(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264);
                           contactX[unit] = entityX[idx];
                           contactY[unit] = entityY[idx] + cameraOffset;
                           carBumpX[unit] = pushX;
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
                        if(carDepth[unit] == 0) {
                           enemyType[unit] = 1200;
                           attackTimer[unit] = 1200;
                           if(unit == 0 && bonusMeter >= bonusThreshold) {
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
                        startAttack(1300, 0, unit, idx);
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

                        int offsetZ = 0;
                        spawnEffect(type == 26?(byte)17:(byte)8, entityX[idx], entityY[idx], velX, -15000, 0);
                        break;
                     case 13:
                        cooldown[unit] = 2000;
                        break;
                     case 16:
                        if(unit == 1 && state[1] == 0) {
                           addScore(100, 3, false);
                        }

                        entityTypes[idx] = 44;
                        emitSmokeLine(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264, 0);
                        emitSparks(posX[unit] + entityX[idx] >> 1, posY[unit] - 3264);
                        startAttack(1300, 5000, unit, idx);
                        if(unit == 1 && state[1] == 0 && cooldown[1] > 0 && !achievementUnlocked[4]) {
                           addScore(4000, 14, false);
                           achievementUnlocked[4] = true;
                           resetState(unit);
                           resetUnit(unit, true);
                        }
                        break;
                     default:
                        break;
                     }
                  } else if(unit == 0 && (type == 14 || type == 7 || type == 35 || type == 34 || type == 31 || type == 22
                        || type == 23 || type == 21 || type == 25 || type == 29) && hitCooldown <= 0) {
                     // near miss: passed close above an obstacle
                     int dx = (oldX + moveX >> 8) - (entityX[idx] >> 8);
                     int dy = (oldY + moveY >> 8) - (entityY[idx] >> 8);
                     if(entityY[idx] > oldY + moveY && dx * dx + dy * dy < 2025) {
                        hitCooldown = 500;
                        if(state[0] == 0) {
                           addScore(50, 6, false);
                        }
                     }
                  }
               }
            }
         }

      }
   }

   private static void resetState(int unit) {
      bulletLife[unit] = 0;
      animTimer2 = 0;
   }

   private static void damage(int unit, int amount) {
      if(unit < 2) {
         int other = 0;
         if(unit == 0) {
            other = 1;
         }

         if(animFrames[unit][5] > 0) {
            amount = 0;
         } else if(animFrames[other][1] > 0) {
            amount *= 2;
         }
      }

      carStateTimer[unit] -= amount;
      if(unit == 0 && carStateTimer[unit] <= curveScale / 4 && carStateTimer[unit] + amount > curveScale / 4) {
         pushEvent(104, 6);
      }

   }
}
