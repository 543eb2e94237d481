public final class RaceGame {

    public static int offsetX = 0;
    public static int screenHeight = 320;
    public static int noValue = -1;
    public static boolean canMove;
    private static boolean paused2;
    public static int tick;
    private static int[][] animFrames = new int[2][7];
    private static boolean ready = false;
    private static int baseY;
    private static int[] posX = new int[7];
    private static int[] posY = new int[7];
    private static boolean[] carHidden = new boolean[7];
    private static boolean[] slotVisible = new boolean[7];
    private static int[] carDepth = new int[7];
    private static int[] angle = new int[7];
    private static int[] state = new int[7];
    private static int[] historyX = new int[((RaceGame) null).historySpan / 100];
    private static int[] historyY = new int[((RaceGame) null).historySpan / 100];
    private static int targetX;
    private static int targetY;
    private static int[] bonusA = new int[7];
    private static int[] bonusB = new int[7];
    public static int mode2;
    public static int cameraX3;
    public static int cameraZ;
    private static boolean forceSteer;
    private static int[] platformX;
    private static byte[] offsetTable;
    private static int[] posXs;
    private static int[] posYs;
    private static int[] codes;
    private static int[] enemySlots;
    private static int[] entityX;
    private static int[] entityY;
    private static int[] entityTypes;
    private static int entityCount;
    private static int coinsCollected;
    private static int lastStep;
    public static boolean paintNeeded;
    private static int hpBarWidth;
    private static int hpBarMax;
    private static int[] angleTable;
    private static int[] curvePoints;
    private static int laneLeftX;
    private static int creditsTime;
    private static int baseX;
    public static byte[] sineTable;

    private static void updateTarget(int v) {
        int oldTargetY = targetY;
        forceSteer = false;
        int prevX = historyX[historyX.length - 1];
        int prevY = historyY[historyY.length - 1];
        int road1 = findSlot(posX[1], posY[1], 35, -1, 0, true);
        
        if (mode2 == 0) {
            boolean prevOnRoad = isInsideArena(prevX, prevY);
            boolean playerOnRoad = isInsideArena(posX[1], posY[1]);
            int centerY = (baseY << 1) - 17000 + 15000 >> 1;

            if (carDepth[1] > carDepth[0] && state[0] == 0) {
                targetX = prevX;
                targetY = prevY;
                forceSteer = true;
            } else if (state[0] == 0 && (prevOnRoad || playerOnRoad) && (prevOnRoad || !playerOnRoad)) {
                targetX = prevX;
                targetY = prevY;
                forceSteer = true;
            } else {
                targetX = baseX;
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
        } else if (mode2 == 1) {
            steerAround(prevX, prevY, v, road1, oldTargetY);
        } else if (mode2 == 3) {
            steerAround(prevX, prevY, v, road1, oldTargetY);
            for (int i = 0; i < entityCount; i++) {
                if (entityTypes[i] == 8 || entityTypes[i] == 42) {
                    if (entityY[i] > baseY - cameraZ) {
                        targetX = entityX[i];
                        targetY = entityY[i];
                        break;
                    }
                }
            }
        } else if (mode2 == 2) {
            targetX = prevX;
            targetY = prevY;
            forceSteer = true;
        } else if (mode2 == 4) {
            steerWithinBounds(posX[0], posY[0], v, road1, oldTargetY);
        }
        
        int strategyIdx = 0;
        int originalX = targetX;
        int moveDir = posX[0] < posX[1] ? -1 : 1;
        int firstGoodStrategy = -2;
        
        int road2 = findSlot(posX[1], posY[1], 35, -1, 0, false);
        
        // try shifted x offsets until the target and the way to it are free
        do {
            int direction = targetX - posX[1] >= 0 ? 1 : -1;
            boolean rejected = false;
            boolean pathBlocked = false;
            
            int probeX = posX[1];
            boolean reachedTarget = false;
            
            if (targetX >= laneLeftX + 2816 && 
                targetX <= creditsTime - 2816 && 
                targetY >= baseY - cameraZ && 
                targetY <= baseY + cameraX3 &&
                findSlot(targetX, targetY, 35, -1, 0, false) <= -1) {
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
                         targetX <= creditsTime - 2816 && 
                         targetY >= baseY - cameraZ && 
                         targetY <= baseY + cameraX3 && 
                         findSlot(probeX, targetY, 35, road2, 0, false) <= -1);
                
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

    private static void steerAround(int goalX, int goalY, int divisor, int fallbackX, int fallbackY) {
        if (carDepth[1] > carDepth[0] && state[0] == 0) {
           targetX = goalX;
           targetY = goalY;
           forceSteer = true;    
           return;
        }
  
        if (state[0] != 0) {
           targetX = baseX;     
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
              speedX = bonusA[1] + bonusA[0];
           } else {
              speedX = -bonusA[1] - bonusA[0];
           }
  
           int speedY;
           if (goalY > posY[1]) {
              speedY = bonusB[1] + bonusB[0];
           } else {
              speedY = -bonusB[1] - bonusB[0];
           }
  
           if ((speedX + speedY) / divisor > 0) {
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
           int curve0 = interpolate(Animations.animCurve, angle[0] >> 8);
           int curve1 = interpolate(Animations.animCurve, angle[1] >> 8);
           activateLaneStub(posX[1], posY[1], angle[1], curve1, true);
           boolean found = false;
           int bestIndex = -1;
  
           // pick the platform point farthest from the goal that can be reached unobstructed
           for (int point = 0; point < platformX.length >> 1; point++) {
               int pointX = baseX + platformX[point << 1];
               int pointY = baseY + platformX[(point << 1) + 1];
               int dx = goalX - pointX >> 8;
               int dy = goalY - pointY >> 8;
               int distSq;
               if ((distSq = dx * dx + dy * dy) > bestDist) {
                   int sector = angleSector(angle[0] >> 8);
                   int scaleX = Sprites.getAngleValue(curve0, 0);
                   int scaleY = Sprites.getAngleValue(curve0, 1);
                   int shiftX = Sprites.getAngleValue(curve0, 2);
                   int shiftY = Sprites.getAngleValue(curve0, 3);
                   int sectorBase = sector * 8;
                   boolean blocked = false;

                  for (int corner = 0; corner < 4; corner++) {
                     for (int edge = 0; edge < 4; edge++) {
                         int idx = edge * 2 + sectorBase;
                        int wrap = 0;
                        if (edge == 3) {
                           wrap = -8;
                        }

                        if (blocked = anyPointPast(angleTable[idx] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 1] * scaleY / 100 - shiftY + (goalY >> 8), 
                                angleTable[idx + 2 + wrap] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 3 + wrap] * scaleY / 100 - shiftY + (goalY >> 8), 
                                (curvePoints[corner << 1] >> 8) + (posX[1] >> 8), 
                                (curvePoints[(corner << 1) + 1] >> 8) + (posY[1] >> 8), 
                                (curvePoints[corner << 1] >> 8) + (pointX >> 8), 
                                (curvePoints[(corner << 1) + 1] >> 8) + (pointY >> 8), false)) {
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

     private static void steerWithinBounds(int goalX, int goalY, int divisor, int fallbackX, int fallbackY) {
        if (carDepth[1] > carDepth[0] && state[0] == 0) {
           targetX = goalX;
           targetY = goalY;
           forceSteer = true;
           return;
        }

        if (state[0] != 0) {
           targetX = baseX;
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
              speedX = bonusA[1] + bonusA[0];
           } else {
              speedX = -bonusA[1] - bonusA[0];
           }

           int speedY;
           if (goalY > posY[1]) {
              speedY = bonusB[1] + bonusB[0];
           } else {
              speedY = -bonusB[1] - bonusB[0];
           }

           int closing = (speedX + speedY) / divisor;
           int goalLeft = goalX - laneLeftX;
           int ownLeft = posX[1] - laneLeftX;
           int goalRight = creditsTime - goalX;
           int ownRight = creditsTime - posX[1];
           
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
           int curve0 = interpolate(Animations.animCurve, angle[0] >> 8);
           int curve1 = interpolate(Animations.animCurve, angle[1] >> 8);
           activateLaneStub(posX[1], posY[1], angle[1], curve1, true);
           boolean found = false;
           int bestIndex = -1;

           // the first two candidates lie above and below the centre, the rest are platform points
           for (int point = 0; point < (platformX.length >> 1) + 2; point++) {
              int pointX;
              int pointY;
              if (point == 0) {
                 pointX = baseX;
                 pointY = baseY + (-(screenHeight << 7) + 13056);
              } else if (point == 1) {
                 pointX = baseX;
                 pointY = baseY + ((screenHeight << 7) - 13056);
              } else {
                 pointX = baseX + platformX[point - 2 << 1];
                 pointY = baseY + platformX[(point - 2 << 1) + 1];
              }

              int dx = goalX - pointX >> 8;
              int dy = goalY - pointY >> 8;
              int distSq;
              if ((distSq = dx * dx + dy * dy) > bestDist) {
                   int sector = angleSector(angle[0] >> 8);
                   int scaleX = Sprites.getAngleValue(curve0, 0);
                   int scaleY = Sprites.getAngleValue(curve0, 1);
                   int shiftX = Sprites.getAngleValue(curve0, 2);
                   int shiftY = Sprites.getAngleValue(curve0, 3);
                   int sectorBase = sector * 8;
                   boolean blocked = false;

                  for (int corner = 0; corner < 4; corner++) {
                     for (int edge = 0; edge < 4; edge++) {
                         int idx = edge * 2 + sectorBase;
                        int wrap = 0;
                        if (edge == 3) {
                           wrap = -8;
                        }

                        if (blocked = anyPointPast(angleTable[idx] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 1] * scaleY / 100 - shiftY + (goalY >> 8), 
                                angleTable[idx + 2 + wrap] * scaleX / 100 - shiftX + (goalX >> 8), angleTable[idx + 3 + wrap] * scaleY / 100 - shiftY + (goalY >> 8), 
                                (curvePoints[corner << 1] >> 8) + (posX[1] >> 8), 
                                (curvePoints[(corner << 1) + 1] >> 8) + (posY[1] >> 8), 
                                (curvePoints[corner << 1] >> 8) + (pointX >> 8), 
                                (curvePoints[(corner << 1) + 1] >> 8) + (pointY >> 8), false)) {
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
        if (coinsCollected < 0) {
           coinsCollected += hpBarMax;
           hpBarWidth = 0;
           lastStep = coinsCollected / 30 >> 8;
        }

        int slot;
        for (int i = 0; i < entityCount; i++) {
           int y = entityY[i];
           if (y > baseY + cameraX3) {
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
           } else if (entityTypes[i] == 7 && entityY[i] >= baseY - cameraZ - (cameraZ >> 1)) {
              entityY[i] -= 70 * delta * 30 / 30;
           }
        }

        int step;
        if ((step = coinsCollected / 30 >> 8) < lastStep) {
           lastStep = step;
           if (coinsCollected - spawnAhead <= 0 && paintNeeded) {
              paintNeeded = false;
              hpBarWidth = 0;
           }

           if (paintNeeded) {
              return;
           }

           int spawnY = coinsCollected - spawnAhead > 0 ? coinsCollected - spawnAhead : coinsCollected - spawnAhead + hpBarMax;

           for (; posYs[hpBarWidth] > spawnY; hpBarWidth++) {
              if (entityCount >= 30) {
                 return;
              }

              boolean spawn = true;
              if (codes[hpBarWidth] == 8 || codes[hpBarWidth] == 42 || codes[hpBarWidth] == 27) {
                 for (slot = 0; slot < enemySlots.length; slot++) {
                    if (enemySlots[slot] == hpBarWidth) {
                       spawn = false;
                       break;
                    }
                 }
              }

              if (spawn) {
                 entityX[entityCount] = posXs[hpBarWidth];
                 entityTypes[entityCount] = codes[hpBarWidth];
                 entityY[entityCount] = baseY - (screenHeight << 8) - spawnAhead + (posYs[hpBarWidth] - spawnY);
                 if (entityTypes[entityCount] == 8 || entityTypes[entityCount] == 42 || entityTypes[entityCount] == 27) {
                    for (slot = 0; slot < enemySlots.length; slot++) {
                       if (enemySlots[slot] == -1) {
                          enemySlots[slot] = entityCount;
                          resetSlot(slot + 2);
                          posX[slot + 2] = entityX[entityCount];
                          posY[slot + 2] = entityY[entityCount];
                          if (entityTypes[entityCount] == 8 || entityTypes[entityCount] == 42) {
                             carHidden[slot + 2] = false;
                             if (entityTypes[entityCount] == 8) {
                                slotVisible[slot + 2] = false;
                             } else {
                                slotVisible[slot + 2] = true;
                             }
                          } else {
                             carHidden[slot + 2] = true;
                             slotVisible[slot + 2] = false;
                          }

                          entityCount++;
                          break;
                       }
                    }
                 } else {
                    entityCount++;
                 }
              }

              if (hpBarWidth + 1 >= codes.length) {
                 paintNeeded = true;
                 return;
              }
           }
        }

     }

}
