import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class GameScreen {
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static boolean stateLocked;
    private static boolean paused;
    private static boolean menuOpen;
    private static boolean dialogOpen;
    public static int timer;
    public static int cameraX;
    public static int cameraY;
    public static final short[] resourceIds = {105, 106, 107, 109, 108};
    private static int[][] helperStatuses = new int[2][7];
    private static boolean initialized = false;
    private static int levelHeight;
    private static int[] carX = new int[7];
    private static int[] carY = new int[7];
    private static boolean[] carStopped = new boolean[7];
    private static boolean[] carVisible = new boolean[7];
    private static int[] carHeight = new int[7];
    private static int[] carHeightVel = new int[7];
    private static int[] carPushTimer = new int[7];
    private static int[] carDrift = new int[7];
    private static int[] carAnimation = new int[7];
    private static int[] carTilt = new int[7];
    private static int[] carAngle = new int[7];
    private static boolean[] carActive = new boolean[7];
    private static int[] carScore = new int[7];
    private static int[] carTurn = new int[7];
    private static int[] carPointCount = new int[7];
    private static int[] carPointX = new int[7];
    private static int[] carSteerVel = new int[7];
    private static int[] carVelX = new int[7];
    private static int[] carVelY = new int[7];
    private static int[] carStunTimer = new int[7];
    private static int[][] carStartOffsets = new int[7][5];
    private static int[] carLeftEvents = new int[7];
    private static int progress;
    private static int raceTimer;
    private static int[] carPushX = new int[7];
    private static int[] carPushY = new int[7];
    public static int scrollOffset;
    private static int currentState;
    private static boolean gameStarted;
    private static int activeEffects;
    private static int hudMode;
    public static float aspectScale;
    private static Graphics graphics;
    private static boolean compassBeep;
    private static int[] trackedObjects;
    private static int[] objectX;
    private static int[] objectY;
    private static int[] objectType;
    private static int objectCount;
    private static int hintIndex;
    private static int[] angleCoords;
    private static int hitX;
    private static int hitY;
    private static int[] resultData;
    private static int[] cornersA;
    private static int[] cornersB;
    private static int[] axisA1;
    private static int[] axisB1;
    private static int[] axisA2;
    private static int[] axisB2;
    public static float fieldOfView;
    public static float cameraDistance;
    public static Transform transform;
    public static float pixelScaleX;
    public static float pixelScaleY;
    public static Group[] models;
    public static Mesh arrowMesh;
    public static Mesh signMesh;
    private static int hintId;
    public static boolean compassTriggered;
    private static final int[] barBackColors;
    private static boolean compassActive;
    private static short pulseDelay;
    private static final int[] barFillColors;
    private static int startX;
    private static int startY;
    private static int[][] carReserve;
    private static int[] carStateTimer;
    private static int initialSpeed;

    // Tests two rotated boxes for overlap; unless testOnly is set, the push-back data is stored in resultData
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
                int width1 = Sprites.getPackedByte(size1, 0);
                int height1 = Sprites.getPackedByte(size1, 1);
                int offX1 = Sprites.getPackedByte(size1, 2);
                int offY1 = Sprites.getPackedByte(size1, 3);
                int width2 = Sprites.getPackedByte(size2, 0);
                int height2 = Sprites.getPackedByte(size2, 1);
                int offX2 = Sprites.getPackedByte(size2, 2);
                int offY2 = Sprites.getPackedByte(size2, 3);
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
                    int step = 0;
                    cornersA[0] = angleCoords[base1] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[1] = angleCoords[base1 + 1] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[2] = angleCoords[base1 + 2] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[3] = angleCoords[base1 + 3] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[4] = angleCoords[base1 + 4] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[5] = angleCoords[base1 + 5] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersA[6] = angleCoords[base1 + 6] * width1 / 100 - offX1 + (nextX1 >> 8);
                    cornersA[7] = angleCoords[base1 + 7] * height1 / 100 - offY1 + (nextY1 >> 8);
                    cornersB[0] = angleCoords[base2] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[1] = angleCoords[base2 + 1] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[2] = angleCoords[base2 + 2] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[3] = angleCoords[base2 + 3] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[4] = angleCoords[base2 + 4] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[5] = angleCoords[base2 + 5] * height2 / 100 - offY2 + (nextY2 >> 8);
                    cornersB[6] = angleCoords[base2 + 6] * width2 / 100 - offX2 + (nextX2 >> 8);
                    cornersB[7] = angleCoords[base2 + 7] * height2 / 100 - offY2 + (nextY2 >> 8);
                    buildBasis(cornersA, axisA1, axisA2);
                    buildBasis(cornersB, axisB1, axisB2);
                    boolean overlap = fitsInBounds(axisA1, axisA2, cornersB) && fitsInBounds(axisB1, axisB2, cornersA);
                    if (!overlap) {
                        return false;
                    }
                    if (testOnly) {
                        return true;
                    }
                    int pushDistance = 0;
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
                            int pointX = angleCoords[index] * ownWidth / 100 - ownOffX + (ownX >> 8);
                            int pointY = angleCoords[index + 1] * ownHeight / 100 - ownOffY + (ownY >> 8);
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
                                    angleCoords[index] * otherWidth / 100 - otherOffX + (otherX >> 8),
                                    angleCoords[index + 1] * otherHeight / 100 - otherOffY + (otherY >> 8),
                                    angleCoords[index + 2 + wrap] * otherWidth / 100 - otherOffX + (otherX >> 8),
                                    angleCoords[index + 3 + wrap] * otherHeight / 100 - otherOffY + (otherY >> 8), true)) {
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
                    resultData[0] = resolvedX;
                    resultData[1] = resolvedY;
                    resultData[2] = cornerX - (backX >> 8) << 8;
                    resultData[3] = cornerY - (backY >> 8) << 8;
                    resultData[4] = dx1 * 6 / 5 * 30 / 30;
                    resultData[5] = dy1 * 6 / 5 * 30 / 30;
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
        int width = Sprites.getPackedByte(size, 0);
        int offX = Sprites.getPackedByte(size, 2);
        int nextX = x + dx;
        int base = sector * 8 + frame * 72;
        boolean past = false;
        for (int corner = 0; corner < 4; corner++) {
            int index = corner * 2 + base;
            int offset = 0;
            if (side == 0 && angleCoords[index] * width / 100 - offX + (nextX >> 8) <= border >> 8) {
                past = true;
                break;
            }
            if (side == 1 && angleCoords[index] * width / 100 - offX + (nextX >> 8) >= border >> 8) {
                past = true;
                break;
            }
        }
        return past;
    }

    private static final void resetSlot(int slotPos) {
        carStunTimer[slotPos] = 0;
        carSteerVel[slotPos] = 0;
        carVelX[slotPos] = 0;
        carVelY[slotPos] = 0;
        carScore[slotPos] = 0;
        carTurn[slotPos] = 0;
        carAnimation[slotPos] = 0;
        carTilt[slotPos] = 0;
        carStateTimer[slotPos] = initialSpeed;
        carActive[slotPos] = true;
        carAngle[slotPos] = 0;
        carPointCount[slotPos] = 0;
        carPointX[slotPos] = 0;
        raceTimer = 0;
        carX[slotPos] = startX + 43520;
        carY[slotPos] = startY + 12800;
        carLeftEvents[slotPos] = 0;
        fillArray(carStartOffsets[slotPos], 0);
        carHeight[slotPos] = 0;
        carHeightVel[slotPos] = 0;
        carDrift[slotPos] = 0;
        carPushX[slotPos] = 0;
        carPushY[slotPos] = 0;
        carPushTimer[slotPos] = 0;
        carStopped[slotPos] = false;
        if (slotPos == 1) {
            fillArray(helperStatuses[1], 0);
            fillArray(carReserve[slotPos], initialSpeed >> 1);
        }
    }

    private static void renderMarkers(Graphics3D g3d) {
        Transform t = transform;
        for (int i = 0; i < objectCount; i++) {
            if (objectType[i] < 46) {
                int id = -1;
                switch (objectType[i]) {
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
                    float position_x = ((objectX[i] - cameraX >> 8) + offsetX) * pixelScaleX * aspectScale;
                    float position_y = ((cameraY - objectY[i] >> 8) + offsetY) * pixelScaleY;
                    float position_z = 5.0F;
                    if (id == 2) {
                        int counter = 0;
                        int slot;
                        for (slot = 0; slot < trackedObjects.length && trackedObjects[slot] != i; slot++) {}
                        // The first two slots belong to the players
                        slot += 2;
                        float height = position_z + (carHeight[slot] >> 12) * pixelScaleY * 2.0F * 30.0F / 30.0F;
                        float angle = -((carAngle[slot] >> 8) * 360.0F) / 256.0F;
                        t.setIdentity();
                        t.postTranslate(position_x, position_y, height);
                        t.postRotate(angle, 0.0F, 0.0F, 1.0F);
                        if (carAngle[slot] > 0) {
                            t.postRotate(-carTilt[slot] / 6, 0.0F, 1.0F, 0.0F);
                        } else {
                            t.postRotate(carTilt[slot] / 6, 0.0F, 1.0F, 0.0F);
                        }
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(models[id], t);
                        t.setIdentity();
                        t.postTranslate(position_x + 10.0F + height / 2.0F, position_y - 13.0F - height / 2.0F, 5.0F);
                        t.postRotate(angle, 0.0F, 0.0F, 1.0F);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(arrowMesh, t);
                    } else if (id == 6) {
                        t.setIdentity();
                        t.postTranslate(position_x, position_y, position_z);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(models[id], t);
                        t.setIdentity();
                        t.postTranslate(position_x + 10.0F, position_y - 13.0F, position_z);
                        t.postScale(0.23F, 0.23F, 0.23F);
                        g3d.render(signMesh, t);
                    } else {
                        t.setIdentity();
                        t.postTranslate(position_x, position_y, position_z);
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

    private static final int interpolate(int matrix[], int angle) {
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
        double scale = Math.tan(Math.toRadians(fieldOfView / 2.0F)) * cameraDistance / (screenHeight >> 1);
        pixelScaleY = (float) scale;
        pixelScaleX = (float) (scale * screenWidth / screenHeight);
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
        graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
        int bottom = offsetY + screenHeight;
        int pos_x = offsetX;
        int counter = 0;
        for (; pos_x <= offsetX + screenWidth; pos_x += 67) {
            Sprites.drawIcon(pos_x, bottom, 56);
        }
        drawMarkers(offsetY + 18, false);
        drawMarkers(offsetY + 18, true);
        for (int right_x = offsetX + (screenWidth >> 1) - 15; right_x <= offsetX + screenWidth; right_x += 67) {
            Sprites.drawIcon(right_x, bottom, 56);
        }
        drawHud(offsetX + screenWidth, bottom, false, false);
        int compass_end_x = offsetX + (screenWidth >> 1) - 15;
        int compass_start_x = offsetX + 16;
        if (compassTriggered) {
            compassActive = true;
        } else {
            compassActive = false;
        }
        // Draw compass bar
        drawCompass(compass_start_x, bottom, compass_end_x - compass_start_x);
        compassTriggered = false;
        if (hintId > -1 && activeEffects == 0) {
            Sprites.drawIcon(offsetX + (screenWidth >> 1), bottom - 21, GameData.hintIcons[hintIndex]);
        }
    }

    private static final void drawMarkers(int start_pos_y, boolean primary) {
        if (currentState <= -1 && !paused && !menuOpen && !dialogOpen) {
            for (int i = 0; i < objectCount; i++) {
                if ((primary ? GameData.markerKinds[objectType[i]] == 0 : GameData.markerKinds[objectType[i]] == 2)
                        && objectY[i] < levelHeight - scrollOffset) {
                    int screenOffX = (objectX[i] - cameraX >> 8) + offsetX + (screenWidth >> 1);
                    int screenOffY = start_pos_y;
                    if (hudMode == 2) {
                        if (primary) {
                            Sprites.drawIcon(screenOffX, screenOffY, 92);
                        } else {
                            Sprites.drawIcon(screenOffX, screenOffY, 93);
                            if (timer % 200 >= 100) {
                                Sprites.drawIcon(screenOffX, screenOffY, 94);
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void drawCompass(int x, int y, int maxSize) {
        drawBar(x, y, maxSize, maxSize, barBackColors, 0, false);
        int currentSize = maxSize * progress >> 12;
        drawBar(x, y, maxSize, currentSize, barFillColors, 1, true);
        if (compassActive && !gameStarted && currentState == -1 && !compassBeep) {
            pulseDelay = 100;
            int velX = 0;
            int velY = 0;
            spawnEffect((byte) 16, cameraX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    cameraY + (screenHeight << 7) - 5376 + 512 + 0 - 1280,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
            spawnEffect((byte) 16, cameraX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    cameraY + (screenHeight << 7) - 5376 + 512 + 0 - 512,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
            spawnEffect((byte) 16, cameraX - (screenWidth << 7) + (x + currentSize << 8) + 0 - 512,
                    cameraY + (screenHeight << 7) - 5376 + 512 + 0,
                    1800 + Math.abs(nextRandom() % 700), 0, Math.abs(nextRandom() % 100));
        }
        graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
    }
}
