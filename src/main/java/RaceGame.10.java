import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public final class RaceGame {
  public static int offsetX = 0;
  public static int offsetY2 = 0;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  private static boolean stateFlag;
  private static boolean sceneFlag;
  public static int tick;
  private static int saveSlot;
  public static int cameraX2;
  public static int cameraY;
  public static MenuConfig hud;
  private static boolean modeFlag;
  private static int[][] laneGrid = new int[2][7];
  private static int lateralSpeed;
  private static int baseY;
  private static int cameraX;
  private static int[] posX = new int[7];
  private static int[] posY = new int[7];
  private static boolean[] laneEnabled = new boolean[7];
  private static int[] carDepth = new int[7];
  private static int[] cooldown = new int[7];
  private static int[] laneCounters = new int[7];
  private static int[] laneOffsets = new int[7];
  private static int[] laneTargets = new int[7];
  private static int[] ammo = new int[7];
  private static int[] angle = new int[7];
  private static int scrollXStep;
  private static boolean viewFlag;
  public static int mode2;
  private static int mode;
  private static int cameraOffset;
  private static int cursorX;
  private static int cursorY;
  public static float scale;
  private static Graphics graphics;
  private static int[] curvePoints;
  public static Transform transform;
  public static float gravity;
  public static float originY;
  public static Group[] groups;
  public static Mesh enemyMesh;
  private static final int[] defaultIconPixels;
  private static short[] enemyTiles;
  private static short[] bulletFrames;
  private static short[] frames16;
  private static short[] attackFrames;
  private static short[] frames6;
  private static short[] doorFrames;
  private static short[] frames10;
  private static short[] frames11;
  private static short[] fallFrames;
  private static short[] frames13;
  private static short[] frames8;
  private static short[] deathFrames;
  private static short[] frames15;
  private static byte[] kinds;
  private static int[] particleAlpha;
  private static int[] particleScale;
  private static int[] particleAngle;
  private static int[] particleRot;
  private static int[] particleFrame;
  private static int[] particleTimer;
  private static int[] lifetimes;
  private static byte[] order;
  private static int count;
  private static boolean canJump;
  private static long randomSeed;
  private static int[] digits;
  private static final int[] digitWeights;
  private static Camera2 camera2;
  private static int[][] fadeLevels;
  private static int[][] histY;
  private static int[][] histLane;
  private static boolean[] alive;
  private static int[] spawnAccum;
  private static final int[] dirX;
  private static int[] neighborState;
  private static boolean[][] flags;
  private static boolean[][] histFlagA;
  private static boolean[][] blocked2;
  private static byte hudState;
  private static int cheatCode;
  private static int menuSub;
  private static int lastBgm;

  private static final void drawBar(int x, int y, int spare, int width, int[] tiles, int endOffset, boolean scrolling) {
    int segmentWidth = Engine.tileWidth(tiles[1], 0);
    int capWidth = Engine.tileWidth(tiles[2], 0);
    int fullWidth = width;
    Engine.getGraphics().setClip(x, offsetY2, fullWidth, screenHeight);
    Engine.drawTile(x + width - 2, y, tiles[2]);
    int fillWidth;
    if ((fillWidth = width - capWidth) > fullWidth) {
      fillWidth = fullWidth;
    }

    if (fillWidth < 0) {
      fillWidth = 0;
    }

    Engine.getGraphics().setClip(x, offsetY2, fillWidth, screenHeight);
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
            Engine.drawTile(startX + (travelled + tick / 40) % (fillWidth + segmentWidth), y, tiles[1]);
          } else {
            Engine.drawTile(startX + (travelled + tick / 20) % (fillWidth + segmentWidth), y, 85);
          }
        } else {
          Engine.drawTile(drawX, y, tiles[1]);
        }

        drawX += segmentWidth;
        travelled += segmentWidth;
      }
    }
    Engine.getGraphics().setClip(x, offsetY2, fullWidth, screenHeight);
    Engine.drawTile(x + endOffset - 1, y, tiles[0]);
  }

  private static final void drawNumber(int centerX, int y, int[] digitTiles, int value) {
    int tensX;
    int digitWidth = Engine.tileWidth(digitTiles[0], 0);
    int left = centerX - (digitWidth >> 1);
    if (value > 9) {
      Engine.drawTile(tensX = left - digitWidth, y, digitTiles[value / 10]);
      Engine.drawTile(tensX + digitWidth, y, digitTiles[value % 10]);
    } else {
      Engine.drawTile(left, y, digitTiles[value]);
    }
  }


  private static final void drawHud(int x, int y, boolean forceShow, boolean shortForm) {
    int unusedLeft = 0;
    int unusedRight = 0;
    int drawX = x - 103;
    splitDigits(saveSlot);
    for (int slot = 0; slot < 5; slot++) {
      // in modes 0, 1 and 3 the digits blink once the value is at most 10000
      if ((mode2 != 3 && mode2 != 0 && mode2 != 1) || saveSlot > 10000 || mode > -1 || tick % 250 >= 125 || forceShow) {
        Engine.drawTile(drawX, y, defaultIconPixels[digits[slot]]);
      }

      drawX += 17;
      if (shortForm && slot > 2) {
        break;
      }
      if (slot == 1 || slot == 3) {
        if ((mode2 != 3 && mode2 != 0 && mode2 != 1) || saveSlot > 10000 || mode > -1 || tick % 250 >= 125 || forceShow) {
          Engine.drawTile(drawX, y, 77);
        }

        drawX += 9;
      }
    }
  }

  private static final void clearEffects() {
    for(int i = 0; i < 200; ++i) {
      kinds[i] = 0;
    }

    count = 0;
  }

  private static final void spawnEffect(byte kind, int alpha, int scaleValue, int frame, int timer, int lifeOffset) {
    if (count >= 200) {
      return;
    }

    int slot;
    for(slot = 0; slot < 200 && kinds[slot] != 0; ++slot) {
    }

    order[count++] = (byte)slot;
    kinds[slot] = kind;
    particleAlpha[slot] = alpha;
    particleScale[slot] = scaleValue;
    particleFrame[slot] = frame;
    particleTimer[slot] = timer;
    lifetimes[slot] = GameData.lifetimeTable[kind];
    if (kind != 7) {
      lifetimes[slot] -= nextRandom() & 0x01ff;
    }

    lifetimes[slot] -= lifeOffset;
  }

  private static final void updateEffects(int dt) {
    canJump = false;

    for(int i = 0; i < count; ++i) {
      int slot = order[i] & 255;

      switch(kinds[slot]) {
        case 8:
        case 17:
          if (lifetimes[slot] < GameData.lifetimeTable[kinds[slot]] * 3 / 4) {
            particleTimer[slot] += dt * 70;
            if (particleTimer[slot] > -4000) {
              particleTimer[slot] = -4000;
            }
          }
            break;
        case 10:
        case 11:
        case 12:
        case 13:
          if (lifetimes[slot] < GameData.lifetimeTable[kinds[slot]] * 3 / 4) {
            particleTimer[slot] += dt * 30;
            if (particleTimer[slot] > -4000) {
              particleTimer[slot] = -4000;
            }
          }
          break;
        case 14:
          if (lifetimes[slot] < GameData.lifetimeTable[kinds[slot]] * 3 / 4) {
            particleTimer[slot] += dt * 30;
          }

          spawnEffect((byte)5, particleAlpha[slot], particleScale[slot], 0, 0, 0);
          spawnEffect((byte)15, particleAlpha[slot], particleScale[slot], 0, 0, 0);
          break;
        case 16:
          if (mode == -1) {
            particleAlpha[slot] += scrollXStep;
            particleScale[slot] += cameraOffset;
          }

          if (lifetimes[slot] % 600 > 300) {
            particleTimer[slot] += dt;
          } else {
            particleTimer[slot] -= dt;
          }
          break;
      }

      lifetimes[slot] -= dt;
      if (lifetimes[slot] > 0) {
        particleAlpha[slot] += (particleFrame[slot] * dt >> 8) * 30 / 30;
        particleScale[slot] += (particleTimer[slot] * dt >> 8) * 30 / 30;

        switch(kinds[slot]) {
          case 7:
            canJump = true;
            break;
        }
      } else {
        kinds[slot] = 0;
        order[i] = order[--count];
        --i;
      }
    }

  }

  private static final void drawEffects(boolean unused, boolean skipHits, boolean onlyKind16, boolean onlyKind7) {
    if (onlyKind16) {
      graphics.setClip(offsetX + 11, offsetY2, screenWidth, screenHeight);
    }
    for(int i = 0; i < count; ++i) {
      int slot = order[i] & 255;
      if (skipHits && kinds[slot] == 8
          || skipHits && kinds[slot] == 17
          || (onlyKind16 && kinds[slot] != 16 || !onlyKind16 && kinds[slot] == 16)
          || (onlyKind7 && kinds[slot] != 7 || !onlyKind7 && kinds[slot] == 7)) {
        continue;
      }
      int screenX = (particleAlpha[slot] - cameraX2 >> 8) + offsetX + (screenWidth >> 1);
      int screenY = (particleScale[slot] - cameraY >> 8) + offsetY2 + (screenHeight >> 1);
      if (kinds[slot] != 16) {
        updateCursor(screenX, screenY);
        screenX = cursorX;
        screenY = cursorY;
      }

      int dx;
      int dy;
      int frame;
      switch(kinds[slot]) {
        case 1:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[1] / enemyTiles.length)) > enemyTiles.length - 1) {
            frame = enemyTiles.length - 1;
          }

          Engine.drawTile(screenX, screenY, enemyTiles[frame]);
          break;
        case 2:
          // first frame: remember the position, then draw as a trail
          kinds[slot] = 3;
          particleAngle[slot] = screenX;
          particleRot[slot] = screenY;
        case 3:
          dx = screenX - particleAngle[slot];
          dy = screenY - particleRot[slot];
          particleAngle[slot] = screenX;
          particleRot[slot] = screenY;
          int shade = lifetimes[slot] >> 2;
          graphics.setColor(shade, shade, 0);
          graphics.drawLine(screenX, screenY, screenX - dx, screenY - dy);
          if ((frame = (lifetimes[slot] - 512) / (GameData.lifetimeTable[4] / bulletFrames.length)) > bulletFrames.length - 1) {
            frame = bulletFrames.length - 1;
          }

          if (frame >= 0) {
            Engine.drawTile(screenX, screenY, bulletFrames[frame]);
          }
          break;
        case 4:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[4] / bulletFrames.length)) > bulletFrames.length - 1) {
            frame = bulletFrames.length - 1;
          }

          Engine.drawTile(screenX, screenY, bulletFrames[frame]);
          break;
        case 5:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[5] / attackFrames.length)) > attackFrames.length - 1) {
            frame = attackFrames.length - 1;
          }

          Engine.drawTile(screenX, screenY, attackFrames[frame]);
          break;
        case 6:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[6] / frames6.length)) > frames6.length - 1) {
            frame = frames6.length - 1;
          }

          Engine.drawTile(screenX, screenY, frames6[frame]);
          break;
        case 7:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[7] / doorFrames.length)) > doorFrames.length - 1) {
            frame = doorFrames.length - 1;
          }

          Engine.drawTile(screenX, screenY, doorFrames[frame]);
          break;
        case 8:
          frame = lifetimes[slot] / 50 % frames8.length;
          Engine.drawTile(screenX, screenY, frames8[frame]);
          break;
        case 9:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[9] / deathFrames.length)) > deathFrames.length - 1) {
            frame = deathFrames.length - 1;
          }

          Engine.drawTile(screenX, screenY, deathFrames[frame]);
          break;
        case 10:
          frame = lifetimes[slot] / 50 % frames10.length;
          Engine.drawTile(screenX, screenY, frames10[frame]);
          break;
        case 11:
          frame = lifetimes[slot] / 50 % frames11.length;
          Engine.drawTile(screenX, screenY, frames11[frame]);
          break;
        case 12:
          frame = lifetimes[slot] / 50 % fallFrames.length;
          Engine.drawTile(screenX, screenY, fallFrames[frame]);
          break;
        case 13:
          frame = lifetimes[slot] / 50 % frames13.length;
          Engine.drawTile(screenX, screenY, frames13[frame]);
          break;
        case 15:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[15] / frames15.length)) > frames15.length - 1) {
            frame = frames15.length - 1;
          }

          Engine.drawTile(screenX, screenY, frames15[frame]);
          break;
        case 16:
          if ((frame = lifetimes[slot] / (GameData.lifetimeTable[16] / frames16.length)) > frames16.length - 1) {
            frame = frames16.length - 1;
          }

          Engine.drawTile(screenX, screenY, frames16[frame]);
          break;
        default:
          break;
      }
    }

  }

  private static final void render3D(Graphics3D gfx3d) {
    final Transform tf = transform;
    for (int i = 0; i < count; i++) {
      int slot = order[i] & 255;
      int kind = -1;
      switch (kinds[slot]) {
        case 8:
          kind = 6;
          break;
        case 17:
          kind = 14;
          break;
        default:
          break;
      }

      if (kind == -1) {
        continue;
      }

      float x = (float)((particleAlpha[slot] - cameraX2 >> 8) + offsetX) * gravity * scale;
      float y = (float)((cameraY - particleScale[slot] >> 8) + offsetY2) * originY;
      final float z = 5.0f;
      final float spin = (float)(lifetimes[slot] / 6);

      tf.setIdentity();
      tf.postTranslate(x, y, z);
      tf.postRotate(spin, 0.0f, 0.0f, 1.0f);
      tf.postRotate(spin, 0.0f, 1.0f, 0.0f);
      tf.postRotate(spin, 1.0f, 0.0f, 0.0f);

      float s = 0.23f;
      tf.postScale(s, s, s);
      gfx3d.render(groups[kind], tf);

      tf.setIdentity();
      tf.postTranslate(x + 20.0f, y - 26.0f, z);
      tf.postScale(s, s, s);
      gfx3d.render(enemyMesh, tf);
    }
  }

  public static final int nextRandom() {
    randomSeed = (25214903917L * randomSeed + 11L) & 0x0000ffffffffffffL;
    return (int)(randomSeed >>> 16);
  }



  private static final void syncCamera() {
    cameraX2 = cameraX;
    cameraY = baseY;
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
    int unusedIndex = 0;
    for (int lane = 0; lane < 7; lane++) {
      int color = 0x181818;
      if (cooldown[lane] > 0) {
        color = 0;
      }
      int start = alive[lane] && mode == -1 ? 0 : 1;
      int frame;
      if (lane < 2) {
        frame = start == 0 ? interpolate(GameData.playerFrameTable, angle[lane] >> 8) : interpolate(GameData.playerFrameTable, histLane[lane][0] >> 8);
      } else {
        frame = start == 0 ? interpolate(GameData.opponentFrameTable, angle[lane] >> 8) : interpolate(GameData.opponentFrameTable, histLane[lane][0] >> 8);
      }

      boolean prevA;
      boolean prevB;
      if (alive[lane] && mode == -1) {
        computeCurvePoints(posX[lane], posY[lane], angle[lane], frame, false);
        prevA = flags[lane][0];
        prevB = flags[lane][1];
      } else {
        computeCurvePoints(fadeLevels[lane][0], histY[lane][0], histLane[lane][0], frame, false);
        prevA = histFlagA[lane][0];
        prevB = blocked2[lane][0];
      }

      for (int point = 0; point < 8; point++) {
        if (start == 0 ? angle[lane] > -8448 && angle[lane] < 8448 : histLane[lane][0] > -8448 && histLane[lane][0] < 8448) {
          neighborState[point] = curvePoints[point] + (dirX[point] << 8);
        } else {
          neighborState[point] = curvePoints[point];
        }
      }

      if (alive[lane] && mode == -1 && cooldown[lane] <= 0) {
        int effectTimer = -lateralSpeed * 7;
        for (int row = 0; row < 3; row++) {
          if (flags[lane][0]) {
            spawnEffect((byte)9, neighborState[0], neighborState[1] + row * 1024, nextRandom() % 1024, effectTimer, 0);
            spawnEffect((byte)9, neighborState[2], neighborState[3] + row * 1024, nextRandom() % 1024, effectTimer, 0);
          }

          if (flags[lane][1]) {
            spawnEffect((byte)9, neighborState[4], neighborState[5] + row * 1024, nextRandom() % 1024, effectTimer, 0);
            spawnEffect((byte)9, neighborState[6], neighborState[7] + row * 1024, nextRandom() % 1024, effectTimer, 0);
          }
        }
      }

      for (; start < 25; start++) {
        if (lane < 2) {
          frame = interpolate(GameData.playerFrameTable, histLane[lane][start] >> 8);
        } else {
          frame = interpolate(GameData.opponentFrameTable, histLane[lane][start] >> 8);
        }

        computeCurvePoints(fadeLevels[lane][start], histY[lane][start], histLane[lane][start], frame, false);
        for (int point = 0; point < 8; point++) {
          if (histLane[lane][start] > -8448 && histLane[lane][start] < 8448) {
            curvePoints[point] += dirX[point] << 8;
          }
        }

        boolean curA = histFlagA[lane][start];
        boolean curB = blocked2[lane][start];
        for (int point = 0; point < 8; point += 2) {
          if (prevA && curA && point >= 4 || prevB && curB && point < 4) {
            float x1 = (float)((neighborState[point] - cameraX2 >> 8) + offsetX) * gravity * scale;
            float y1 = (float)((cameraY - neighborState[point + 1] >> 8) + offsetY2) * originY;
            float x2 = (float)((curvePoints[point] - cameraX2 >> 8) + offsetX) * gravity * scale;
            float y2 = (float)((cameraY - curvePoints[point + 1] >> 8) + offsetY2) * originY;
            camera2.addSegment(x1, y1, 11.0f, x2, y2, 11.0f, color);
          }
        }

        for (int point = 0; point < 8; point++) {
          neighborState[point] = curvePoints[point];
        }

        prevA = curA;
        prevB = curB;
      }

    }
    camera2.flush();
  }

  private static void advanceTimers(int dt) {
    if (mode != -1) {
      return;
    }
    for (int i = 0; i < 7; i++) {
      spawnAccum[i] += dt;
      if (alive[i]) {
        if (spawnAccum[i] > 250) {
          spawnAccum[i] -= 250;
          shiftHistory(i);
        }
      } else if (spawnAccum[i] > 250) {
        spawnAccum[i] -= 250;
        for (int k = 24; k > 0; k--) {
          fadeLevels[i][k] = fadeLevels[i][k - 1];
          histY[i][k] = histY[i][k - 1];
          histLane[i][k] = histLane[i][k - 1];
          histFlagA[i][k] = histFlagA[i][k - 1];
          blocked2[i][k] = blocked2[i][k - 1];
        }

        histFlagA[i][0] = false;
        blocked2[i][0] = false;
      }
    }
  }

  private static void shiftHistory(int lane) {
    if (mode != -1) {
      return;
    }
    for (int k = 24; k > 0; k--) {
      fadeLevels[lane][k] = fadeLevels[lane][k - 1];
      histY[lane][k] = histY[lane][k - 1];
      histLane[lane][k] = histLane[lane][k - 1];
      histFlagA[lane][k] = histFlagA[lane][k - 1];
      blocked2[lane][k] = blocked2[lane][k - 1];
    }

    fadeLevels[lane][0] = posX[lane];
    histY[lane][0] = posY[lane];
    histLane[lane][0] = angle[lane];
    histFlagA[lane][0] = flags[lane][0];
    blocked2[lane][0] = flags[lane][1];
  }

  private static void activateLane(int lane, boolean flagA, boolean flagB) {
    if (ammo[lane] != 0 || carDepth[lane] != 0) {
      return;
    }
    alive[lane] = true;
    if (flagA) {
      flags[lane][0] = true;
    }
    if (flagB) {
      flags[lane][1] = true;
    }
  }

  private static void deactivateLane(int lane, boolean flagA, boolean flagB) {
    if (mode != -1) {
      return;
    }
    if (alive[lane]) {
      shiftHistory(lane);
    }
    alive[lane] = false;
    if (flagA) {
      flags[lane][0] = false;
    }
    if (flagB) {
      flags[lane][1] = false;
    }
  }

  public static final void resumeMenu() {
    if (hudState != 1) {
      return;
    }
    openMenu(cheatCode, menuSub, lastBgm);
  }

  private static void openMenu(int code, int sub, int bgm) {
    cheatCode = code;
    menuSub = sub;
    lastBgm = bgm;
    hud = new MenuConfig();
    hud.setOption(10, screenWidth);
    hud.setOption(3, 32);
    hud.setOption(4, 64);
    hud.setOption(2, 0);
    hud.setOption(12, 46);
    hud.setOption(0, 3);

    String label = null;
    MenuItem item;
    if (code == 116) {
      if (GameData.difficulty == 0) {
        label = Engine.formatMessage(116, new String[]{Engine.getString(45)});
        item = new MenuItem(label, -1, hud, -1);
      } else {
        label = Engine.formatMessage(116, new String[]{Engine.getString(46)});
        item = new MenuItem(label, -1, hud, -1);
      }
    } else if (sub < 0) {
      label = Engine.getString(code);
      item = new MenuItem(label, -1, hud, -1);
    } else if (bgm >= 0) {
      label = Engine.formatMessage(code, new String[]{Engine.getString(sub), Engine.getString(bgm)});
      item = new MenuItem(label, -1, hud, -1);
    } else {
      label = Engine.formatMessage(code, new String[]{Engine.getString(sub)});
      item = new MenuItem(label, -1, hud, -1);
    }

    item.setStyle(9, 45);
    item.setStyle(0, 3);
    item.setLabel(label, -1);
    hud.addItem(item);
    hudState = 1;
  }

}
