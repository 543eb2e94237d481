import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceGame {
    public static int offsetX = 0;
    public static int offsetY2 = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int levelIndex = -1;
    private static boolean showDialog;
    private static boolean gamePaused;
    private static boolean gameOver;
    private static boolean skipResult;
    public static int tick;
    private static int boostNumerator = 1;
    private static int boostDenominator = 2;
    public static byte[] stageStars = new byte[GameData.stageCount];
    private static int[][] animFrames = new int[2][7];
    private static int scrollRate;
    private static int[] posX = new int[7];
    private static int[] posY = new int[7];
    private static boolean[] slotActive = new boolean[7];
    private static boolean[] slotVisible = new boolean[7];
    private static int[] angle = new int[7];
    private static boolean[] bulletActive = new boolean[7];
    private static int[] bulletY = new int[7];
    private static int[] bulletVx = new int[7];
    private static int[] state = new int[7];
    private static int[] carSteerVel = new int[7];
    private static int[] carTextureIdx = new int[7];
    private static int[] carHeading = new int[7];
    private static int bonusThreshold;
    private static int bonusMeter;
    private static boolean bonusAwarded;
    private static boolean highBonus;
    public static int gameMode;
    public static int stage;
    private static int playerY;
    private static int playerVy;
    private static int mode;
    private static boolean finishFlag;
    private static boolean[] achievementUnlocked;
    public static final short[] hintCodes;
    private static float[] cameraAngles;
    private static int cameraMode;
    private static int cursorX;
    private static int cursorY;
    private static Graphics graphics;
    public static Image backBuffer;
    public static int[] palette;
    private static int[] carScore;
    private static int checkpointY;
    private static int alertTimer;
    private static int[] angleTable;
    private static final int[] defaultIconPixels;
    private static final int[] customIconPixels;
    public static boolean panelDrawn;
    private static final byte[] particleTypesA;
    private static final byte[] particleTypesB;
    public static byte[] sineTable;
    private static int[][] comboSteps;
    private static int[] carStateTimer;
    public static final int[] levelTimes;

    private static final void advanceSlot(int slot, int distance) {
        int steps = (distance - 1200) / 80;
        if (slot == 0) {
            steps = steps * boostNumerator / boostDenominator;
        }
        if (steps > 0) {
            bulletY[slot] = 1500;
            int frames;
            if (slot < 2) {
                frames = interpolate(GameData.trackA, angle[slot] >> 8);
            } else {
                frames = interpolate(GameData.trackB, angle[slot] >> 8);
            }
            int sector = RaceGame.findNearestTrackSlot(posX[slot], posY[slot], carTextureIdx[slot], carHeading[slot],
                angle[slot] >> 8, 0, frames);
            if (slot < 2) {
                comboSteps[slot][sector] -= steps;
            }
            RaceGame.damage(slot, steps);
            if (sector == 4) {
                if (slot < 2) {
                    comboSteps[slot][sector] -= steps << 1;
                }
                RaceGame.damage(slot, steps << 1);
            }
            bulletVx[slot] = sector;
            if (slot == 1) {
                if (bonusMeter >= bonusThreshold) {
                    bonusMeter += steps * 30;
                    if (bonusMeter > 4096) {
                        bonusMeter = 4096;
                    }
                }
            }
            if (slot == 1) {
                if (finishFlag) {
                    if (state[1] == 0) {
                        RaceGame.addScore(steps, -1, false);
                    }
                }
            }
            if (carStateTimer[slot] <= 0) {
                bonusAwarded = false;
                if (slot == 1 && !bulletActive[1] && Math.abs(carSteerVel[1]) > 2100) {
                    if (!achievementUnlocked[5]) {
                        achievementUnlocked[5] = true;
                        RaceGame.addScore(4000, 15, false);
                        bonusAwarded = true;
                    } else {
                        achievementUnlocked[5] = true;
                        RaceGame.addScore(2000, 15, false);
                        bonusAwarded = true;
                    }
                } else if (slot == 1) {
                    if (highBonus) {
                        RaceGame.addScore(3000, 9, false);
                    } else {
                        RaceGame.addScore(2000, 7, false);
                    }
                }
                state[slot] = 1;
                carStateTimer[slot] = 0;
                if (slot == 0) {
                    RaceGame.pushEvent(111, 2);
                }
                RaceGame.resetState(slot);
            }
        }
    }

    private static final void emitSparks(int x, int y) {
        int isBoosting;
        if (state[0] == 0 && state[1] == 0) {
            isBoosting = 0;
        } else {
            isBoosting = 1;
        }
        int baseY = -scrollRate * 7;
        if (mode > -1) {
            baseY = 3000;
        }
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseY + nextRandom() % 4096, 0);
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseY + nextRandom() % 4096, 0);
        RaceGame.spawnEffect((byte)2, x + (nextRandom() % 4 << 8), y + (nextRandom() % 4 << 8), nextRandom() % 4096, baseY + nextRandom() % 4096, 0);
        if ((RaceGame.nextRandom() & 7) == 1) {
            if (isBoosting == 0) {
                RaceGame.spawnEffect((byte)6, x, y, 0, baseY + RaceGame.nextRandom() % 4096, 0);
            }
        }
        if ((RaceGame.nextRandom() & 7) == 1) {
            if (isBoosting == 0) {
                RaceGame.spawnEffect((byte)5, x, y, 0, baseY + RaceGame.nextRandom() % 4096, 0);
            }
        }
        int k = 0;
        while (k < 3) {
            if ((RaceGame.nextRandom() & 7) == 1) {
                if (isBoosting == 0) {
                    RaceGame.spawnEffect((byte)1, x, y, nextRandom() % 4096, baseY + nextRandom() % 4096, 0);
                }
            }
            k++;
        }
    }

    private static final void emitParticleBurst(int x, int y, int speed, int height, int kind) {
        byte[] types = particleTypesA;
        if (kind == 1) {
            types = particleTypesB;
        }
        int baseY = -scrollRate * 7;
        if (mode > -1) {
            baseY = 3000;
        }
        int spread = height * 8 + baseY * 3 / 2;
        int k = 0;
        while (k < 15) {
            int index = Math.abs(nextRandom() % types.length);
            int dx = nextRandom() % 7 << 8;
            int dy = nextRandom() % 7 << 8;
            RaceGame.spawnEffect(types[index], x + dx, y + dy,
                speed * 2 + nextRandom() % 4096,
                spread + nextRandom() % 4096, 0);
            k++;
        }
    }

    private static final void emitBubbles(int x, int y, int offset) {
        int baseY = 0;
        baseY += -scrollRate * 4;
        if (mode > -1) {
            baseY = 3000;
        }
        int spread = -8000 + baseY * 3 / 2 + offset;
        int k = 0;
        while (k < 5) {
            RaceGame.spawnEffect((byte)14, x + (nextRandom() % 7 << 8), y + (nextRandom() % 7 << 8),
                nextRandom() % 8000, spread + nextRandom() % 4096, 0);
            k++;
        }
    }

    private static final void emitSmokeLine(int x, int y, int baseY) {
        RaceGame.spawnEffect((byte)5, x, y, 0, baseY, 0);
        RaceGame.spawnEffect((byte)5, x - 2816, y, 0, baseY, 0);
        RaceGame.spawnEffect((byte)5, x + 2816, y, 0, baseY, 0);
        int k = 0;
        while (k < 3) {
            RaceGame.spawnEffect((byte)1, x, y, nextRandom() % 4096, baseY + (nextRandom() & 4095), 0);
            RaceGame.spawnEffect((byte)1, x - 2816, y, nextRandom() % 4096, baseY + (nextRandom() & 4095), 0);
            RaceGame.spawnEffect((byte)1, x + 2816, y, nextRandom() % 4096, baseY + (nextRandom() & 4095), 0);
            k++;
        }
    }

    // Returns which of the 8 outline points (4 corners, then edge midpoints) lies closest to the target.
    private static final int findNearestTrackSlot(int originX, int originY, int targetX, int targetY, int direction, int frameSet, int spriteId) {
        int sector = RaceGame.angleSector(direction);
        int scaleX = Display.getSpriteProp(spriteId, 0);
        int scaleY = Display.getSpriteProp(spriteId, 1);
        int offX = Display.getSpriteProp(spriteId, 2);
        int offY = Display.getSpriteProp(spriteId, 3);
        int base = sector * 8 + frameSet * 72;
        int bestDist = Integer.MAX_VALUE;
        int spareA = 0;
        int spareB = 0;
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
            if (playerVy >= GameData.scoreThresholds[RaceGame.levelIndex * 4 + i]) {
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
                if (checkpointY <= RaceGame.levelTimes[RaceGame.levelIndex * 3 + i]) {
                    rank = (byte)(i + 1);
                }
            } else if (checkpointY >= RaceGame.levelTimes[RaceGame.levelIndex * 3 + i]) {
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
                Display.drawSprite(x + offset - halfWidth + shift - 21 + 2 + RaceGame.offsetX, y + (Display.getFontHeight(46) >> 1) - 1 + RaceGame.offsetY2, iconId);
            }

            Display.drawSubstring(text, k, 1, x + offset - halfWidth + shift + RaceGame.offsetX, y + RaceGame.offsetY2, 20);
            offset += Display.stringWidth(font, text, k, 1);
        }

    }

    private static void drawHud(boolean skipOverlay) {
        if (gameMode == 0) {
            if (mode == -1) {
                int red = sineTable[tick % 255];
                red += 63;
                graphics.setColor(red << 1, 0, 0);
            }
        } else if (gameMode == 1 || gameMode == 3 || gameMode == 4) {
            if (!skipOverlay && mode == -1) {
                int target = 0;
                byte medal;
                if ((medal = getTimeRank()) < 4) {
                    if (gameMode != 4) {
                        target = levelTimes[RaceGame.levelIndex * 3 + medal];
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

                    int iconY = RaceGame.offsetY2 + 72 - 3;
                    if (medal > 0 && alertTimer > 0 && gameMode != 4) {
                        Display.drawSprite(iconX - 20 - 16 + 2, iconY - 20 - 1, hintCodes[medal]);
                    }
                }

                if (alertTimer <= 0 || blink || gameMode == 4) {
                    drawNumber(RaceGame.offsetX + RaceGame.screenWidth - 16 - 3, RaceGame.offsetY2 + 72 - 3, customIconPixels != null ? customIconPixels : defaultIconPixels, carScore[0]);
                }
            }
        }

        if (mode > -1 && !skipOverlay) {
            int lineHeight = Display.getFontHeight(45) + 1;
            int iconId;
            String value;
            switch (gameMode) {
                case 0:
                    iconId = 103;
                    value = new StringBuffer().append(Integer.toString(checkpointY / 1000 / 60)).append(checkpointY / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(checkpointY / 1000 % 60)).toString();
                    break;
                case 1:
                    iconId = 104;
                    value = Integer.toString(carScore[0]);
                    break;
                case 2:
                    iconId = 106;
                    value = new StringBuffer().append(Integer.toString(checkpointY / 1000 / 60)).append(checkpointY / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(checkpointY / 1000 % 60)).toString();
                    break;
                case 4:
                    iconId = 105;
                    value = new StringBuffer().append(Integer.toString(checkpointY / 1000 / 60)).append(checkpointY / 1000 % 60 < 10 ? ":0" : ":").append(Integer.toString(checkpointY / 1000 % 60)).toString();
                    break;
                default:
                    iconId = 107;
                    value = Integer.toString(carScore[0]);
                    break;
            }

            int iconHeight = iconId >= 0 ? Display.getSpriteProp(iconId, 1) : Display.getFontHeight(45);
            int top = -lineHeight * (iconHeight > 0 ? 5 : 4) + RaceGame.offsetY2;
            if (mode > 2000) {
                GameData.drawPanel(RaceGame.offsetX, (RaceGame.screenHeight >> 1) + top - lineHeight, RaceGame.screenWidth, lineHeight * 9 + iconHeight, graphics);
                panelDrawn = true;

                for(int x = RaceGame.offsetX + 42; x - 42 < RaceGame.offsetX + RaceGame.screenWidth; x += 84) {
                    Display.drawSprite(x, (RaceGame.screenHeight >> 1) + top - lineHeight, 217);
                    Display.drawSprite(x, (RaceGame.screenHeight >> 1) + top + lineHeight * 8 + iconHeight, 215);
                }
            } else if (gameMode == 2 && mode % 500 >= 250) {
                drawBlinkingMark((RaceGame.screenWidth >> 1) + 68, RaceGame.screenHeight >> 1, false, false);
            }

            graphics.setColor(16777215);
            int stars = getScoreRank();
            byte medal = getTimeRank();
            int medalLabelWidth = Display.stringWidth(45, Display.getString(91), 0, Display.getString(91).length()) + 3;
            int starLabelWidth = Display.stringWidth(45, Display.getString(90), 0, Display.getString(90).length()) + 3;
            int secondOptionWidth = Display.stringWidth(45, Display.getString(92), 0, Display.getString(92).length()) + 4;
            int firstOptionWidth = Display.stringWidth(45, Display.getString(93), 0, Display.getString(93).length()) + 4;
            int earnedStars = stars;
            showDialog = false;
            if (mode > 2400 + earnedStars * 600 + 2000) {
                if (medal == 3) {
                    ++stars;
                }

                if (medal == 1) {
                    --stars;
                } else if (medal == 0) {
                    stars = 0;
                    playerY = 0;
                }

                showDialog = true;
            }

            int left = RaceGame.offsetX + 10;
            if (mode > 2000) {
                drawLabel(Display.getString(89), RaceGame.offsetX + (RaceGame.screenWidth >> 1) - (Display.stringWidth(46, Display.getString(89), 0, Display.getString(89).length()) >> 1), (RaceGame.screenHeight >> 1) + top, 20, 46);
            }

            if (iconId >= 0 && mode > 2600) {
                Display.drawSprite(left + (Display.getSpriteProp(iconId, 0) >> 1), (RaceGame.screenHeight >> 1) + top + lineHeight, iconId);
                drawLabel(value, left + Display.getSpriteProp(iconId, 0), (RaceGame.screenHeight >> 1) + top + lineHeight + (iconHeight >> 1), 6, 45);
            }

            if (mode > 2600) {
                drawLabel(Display.getString(90), left, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 20, 45);

                for(int k = 0; k < 5; ++k) {
                    Display.drawSprite(left + starLabelWidth + k * 19, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 200);
                }
            }

            for(int k = 0; k < stars; ++k) {
                if (mode > 1200 + k * 600 + 2000) {
                    Display.drawSprite(left + starLabelWidth + k * 19, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight, 199);
                }
            }

            if (mode > 1200 + earnedStars * 600 + 2000) {
                drawLabel(Display.getString(91), left, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, 20, 45);
            }

            if (mode > 1800 + earnedStars * 600 + 2000 && medal > 0) {
                Display.drawSprite(left + medalLabelWidth, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, hintCodes[medal]);
            }

            if (mode > 1800 + earnedStars * 600 + 2000 && medal <= 0) {
                drawLabel(Display.getString(125), left + medalLabelWidth, (RaceGame.screenHeight >> 1) + top + lineHeight + iconHeight + 17, 20, 45);
            }

            if (showDialog) {
                if (!gamePaused && !gameOver) {
                    if (!skipResult) {
                        Display.drawSprite(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 1, 110);
                        Display.drawSprite(left + firstOptionWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 1, 111);
                    } else {
                        Display.drawSprite(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 4 + 1, 110);
                        Display.drawSprite(left + secondOptionWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 4 + 1, 111);
                    }

                    drawLabel(Display.getString(93), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 3, 20, 45);
                    drawLabel(Display.getString(92), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 4, 20, 45);
                } else {
                    int backWidth = Display.stringWidth(45, Display.getString(8), 0, Display.getString(8).length()) + 4;
                    Display.drawSprite(left - 2, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 2, 110);
                    Display.drawSprite(left + backWidth, (RaceGame.screenHeight >> 1) + 11 + top + iconHeight + lineHeight * 3 + 2, 111);
                    drawLabel(Display.getString(8), left, (RaceGame.screenHeight >> 1) + top + iconHeight + lineHeight * 3, 20, 45);
                }
            }

        }
    }

    private static void drawResultsTable() {
        int lineHeight = Display.getFontHeight(45) + 1;
        int height = lineHeight * 3;
        height += 63;
        int top = (RaceGame.screenHeight >> 1) - (height >> 1) + RaceGame.offsetY2;
        int left = 10 + RaceGame.offsetX;
        GameData.drawPanel(RaceGame.offsetX, top, RaceGame.screenWidth, height, graphics);
        int x = RaceGame.offsetX + 42;

        while(x - 42 < RaceGame.offsetX + RaceGame.screenWidth) {
            Display.drawSprite(x, top, 217);
            Display.drawSprite(x, top + height, 215);
            x += 84;
        }

        drawLabel(Display.getString(120), RaceGame.offsetX + (RaceGame.screenWidth >> 1) - (Display.stringWidth(46, Display.getString(120), 0, Display.getString(120).length()) >> 1), top + (lineHeight >> 1), 20, 46);
        Display.drawSprite(left, top + lineHeight * 2, RaceGame.hintCodes[1]);
        Display.drawSprite(left, top + lineHeight * 2 + 21, RaceGame.hintCodes[2]);
        Display.drawSprite(left, top + lineHeight * 2 + 42, RaceGame.hintCodes[3]);
        int seconds1 = 0;
        int seconds2 = 0;
        int seconds3 = 0;
        int limit1 = RaceGame.levelTimes[RaceGame.levelIndex * 3];
        int limit2 = RaceGame.levelTimes[RaceGame.levelIndex * 3 + 1];
        int limit3 = RaceGame.levelTimes[RaceGame.levelIndex * 3 + 2];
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
        float scale = 1.0F;
        if (cameraMode == 0) {
            scale = (RaceGame.screenHeight - rawY + (RaceGame.screenHeight >> 1)) * 309.0F / RaceGame.screenHeight * 0.0043F;
        } else if (cameraMode == 1) {
            scale = (RaceGame.screenHeight - rawY + (RaceGame.screenHeight >> 1)) * 309.0F / RaceGame.screenHeight * 0.005F;
        }

        if (cameraMode != 2) {
            cursorX = (int)(
                (rawX - (RaceGame.screenWidth >> 1)) / scale + (RaceGame.screenWidth >> 1)
            );
            cursorY = (int)(
                (rawY - (RaceGame.screenHeight >> 1)) / scale + (RaceGame.screenHeight >> 1)
            );
        } else {
            cursorX = rawX;
            cursorY = rawY;
        }
    }
}
