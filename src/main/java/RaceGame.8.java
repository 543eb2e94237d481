import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

// Race screen: 3D scene rendering, HUD, event banners and level loading.
public final class RaceGame {
    public static int offsetX = 0;

    public static int offsetY2 = 0;

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static int contentHeight;

    public static int noValue;

    private static boolean paused2;

    private static boolean failed;

    private static boolean flagI;

    public static int tick;

    private static int saveSlot;

    public static int cameraX2;

    public static int cameraY;

    public static byte[] bestStars;

    public static MenuConfig hud;

    private static int baseY;
    private static int[] posX = new int[7];
    private static int[] posY = new int[7];
    private static boolean[] slotActive = new boolean[7];
    private static boolean[] carHidden = new boolean[7];
    private static int[] carDepth = new int[7];
    private static int[] enemySpeed = new int[7];
    private static int[] cooldown = new int[7];
    private static int[] attackTimer = new int[7];
    private static int[] ammo = new int[7];
    private static int[] angle = new int[7];

    public static int raceState;

    public static int lookAhead;

    private static int mode;

    public static final short[] hintCodes;

    private static float[] cameraAngles;

    private static float[] cameraOffsets;

    private static int cameraMode;

    public static float scale;

    private static float cameraZ0;

    private static float cameraY0;

    private static float cameraPitch0;

    private static float cameraZ1;

    private static float cameraY1;

    private static float cameraPitch1;

    private static Graphics graphics;

    public static Image backBuffer;

    public static Graphics backGraphics;

    public static int[] colorTable;

    public static int[] palette;

    public static int keyState;

    public static int currentMode;

    public static int modeBlend;

    public static int modeFade;


    private static boolean blocked3;

    private static final int[] hitboxOffsets;

    private static boolean blinkOn;

    private static boolean blinkToggle;

    private static int blinkTimer2;

    private static int[] posXs;

    private static int[] posYs;

    private static int[] codes;

    private static int entityCount;

    private static int coinsCollected;

    private static int lastStep;

    public static boolean paintNeeded;

    private static int hpBarWidth;

    private static int hpBarMax;

    private static int checkpointY;

    private static int finishY;

    private static boolean hasStarted;


    private static int[] dialogueText;

    private static byte[] dialogueFlags;

    private static int dialogIndex;

    private static int eventTimer;

    private static int alertTimer;


    public static Camera camera;

    public static float cameraDistance;

    public static Background background;

    public static Transform transform;

    public static float gravity;

    public static float originY;

    public static Mesh groundMesh;

    public static Group[] groups2;

    public static int[] meshIndices;

    public static int[] meshOffsets;

    public static int clipMask;

    private static Random random;

    public static Mesh[] carMeshes;

    public static Mesh arrowMesh;

    public static Light ambientLight;

    public static Light fillLight;


    public static Light ambientLight2;



    private static int baseX;


    private static Camera2 camera2;


    private static byte hudState;




    private static void setupCamera(Graphics3D g3d) {
        transform.setIdentity();
        transform.postTranslate(0.0F, 0.0F, cameraDistance);
        if (cameraMode == 0) {
            transform.postTranslate(0.0F, 0.0F, cameraZ0);
            transform.postTranslate(0.0F, cameraY0, 0.0F);
            transform.postRotate(cameraPitch0, 1.0F, 0.0F, 0.0F);
        } else if (cameraMode == 1) {
            transform.postTranslate(0.0F, 0.0F, cameraZ1);
            transform.postTranslate(0.0F, cameraY1, 0.0F);
            transform.postRotate(cameraPitch1, 1.0F, 0.0F, 0.0F);
        }
        g3d.setCamera(camera, transform);
        blendLightColor(GameData.ambientStartColors[noValue], GameData.ambientEndColors[noValue], true);
        blendLightColor(GameData.directionalStartColors[noValue], GameData.directionalEndColors[noValue], false);
        g3d.resetLights();
        if (GameData.ambientIntensity > 0.0F) {
            g3d.addLight(ambientLight, transform);
        }
        if (GameData.pointLightIntensity > 0.0F && (!blinkOn || blinkToggle)) {
            float lightX = (float) (offsetX + ((baseX - cameraX2) >> 8)) * gravity * scale;
            float lightY = (float) (offsetY2 + ((cameraY - meshIndices[1] - 30720) >> 8)) * originY;
            transform.setIdentity();
            transform.postTranslate(lightX, lightY, cameraDistance);
            g3d.addLight(fillLight, transform);
        }
        if (GameData.directionalIntensity > 0.0F) {
            transform.setIdentity();
            transform.postRotate(-45.0F, 0.0F, 1.0F, 0.0F);
            transform.postRotate(-45.0F, 1.0F, 0.0F, 0.0F);
            g3d.addLight(ambientLight2, transform);
        }
    }

    public static final void renderScene() {
        graphics.setClip(offsetX, offsetY2, screenWidth, screenHeight);
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(graphics);
        g3d.clear(background);
        setupCamera(g3d);
        renderGroups(g3d);
        renderMarkers(g3d);
        render3D(g3d);
        renderPaddles(g3d);
        if (raceState == 0 && mode == -1) {
            float lightX = (float) (offsetX + ((baseX - cameraX2) >> 8)) * gravity * scale;
            float lightY = (float) (offsetY2 + ((cameraY - baseY + 5376) >> 8)) * originY;
            transform.setIdentity();
            transform.postTranslate(lightX, lightY, 15.0F);
            transform.postScale(0.7F, 0.7F, 0.7F);
            g3d.render(groundMesh, transform);
        }
        transform.setIdentity();
        g3d.render(camera2.scene, transform);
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
            ambientLight2.setColor(resultColor);
    }

    private static void renderPaddles(Graphics3D g3d) {
        Transform T = transform;
        boolean needsSecondPass = (currentMode == modeFade);
        boolean isSecondPass = false;
        int passes = needsSecondPass ? 2 : 1;
        float ARROW_SCALE = 0.23F;
        float ARROW_Z = 10.0F;
        float CAR_SCALE = 0.23F;
        float p0x = (offsetX + ((posX[0] - cameraX2) >> 8)) * gravity * scale;
        float p0y = (offsetY2 + ((cameraY - posY[0]) >> 8)) * originY;
        float p0z = (carDepth[0] >> 12) * originY * 3.0F * 30.0F / 30.0F;
        float p1x = (offsetX + ((posX[1] - cameraX2) >> 8)) * gravity * scale;
        float p1y = (offsetY2 + ((cameraY - posY[1]) >> 8)) * originY;
        float p1z = (carDepth[1] >> 12) * originY * 3.0F * 30.0F / 30.0F;
        float carRotA0 = -((angle[0] >> 8) * 360.0F) / 256.0F;
        float carRotA1 = -((angle[1] >> 8) * 360.0F) / 256.0F;
        float car0Angle1 = 0.0F;
        float car0Angle2 = 0.0F;
        float p20angle1 = 0.0F;
        float p20angle2 = 0.0F;
        p0y += 2.0F;
        p1y += 2.0F;
        p1z += ARROW_Z;
        p0z += ARROW_Z;
        if (enemySpeed[0] < carDepth[0] && attackTimer[0] == 1200)
            p20angle1 = (int) (117000 - carDepth[0]) >> 11;
        else if (enemySpeed[0] > carDepth[0] && attackTimer[0] == 1200)
            p20angle1 = (int) (carDepth[0] - 117000) >> 11;
        if (enemySpeed[1] < carDepth[1] && attackTimer[1] == 1200)
            car0Angle1 = (int) (117000 - carDepth[1]) >> 11;
        else if (enemySpeed[1] > carDepth[1] && attackTimer[1] == 1200)
            car0Angle1 = (int) (carDepth[1] - 117000) >> 11;
        p20angle1 += cameraAngles[0];
        p20angle2 += cameraOffsets[0];
        car0Angle1 += cameraAngles[1];
        car0Angle2 += cameraOffsets[1];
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
            T.postRotate(p20angle1, 1.0F, 0.0F, 0.0F);
            T.postRotate(p20angle2, 0.0F, 1.0F, 0.0F);
            if (angle[0] > 0) {
                T.postRotate(-ammo[0]/6, 0.0F, 1.0F, 0.0F);
            } else {
                T.postRotate(ammo[0]/6, 0.0F, 1.0F, 0.0F);
            }
            
            T.postScale(CAR_SCALE, CAR_SCALE, CAR_SCALE);
            g3d.render(carMeshes[0], T);
            
            if (!isSecondPass) {
                T.setIdentity();
                T.postTranslate(p0x + 10.0F + p0z / 2.0F, p0y - 13.0F - (p0z / 2.0F), ARROW_Z);
                T.postRotate(carRotA0, 0.0F, 0.0F, 1.0F);
                T.postScale(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
                g3d.render(arrowMesh, T);
            }

            T.setIdentity();
            T.postTranslate(p1x, p1y, p1z);
            T.postRotate(carRotA1, 0.0F, 0.0F, 1.0F);
            T.postRotate(car0Angle1, 1.0F, 0.0F, 0.0F);
            T.postRotate(car0Angle2, 0.0F, 1.0F, 0.0F);
            if (angle[1] > 0)
                T.postRotate(-ammo[1]/6, 0.0F, 1.0F, 0.0F);
            else
                T.postRotate(ammo[1]/6, 0.0F, 1.0F, 0.0F);
            T.postScale(0.23F, 0.23F, 0.23F);
            g3d.render(carMeshes[1], T);
            if (!isSecondPass) {
                T.setIdentity();
                T.postTranslate(p1x + 10.0F + p1z / 2.0F, p1y - 13.0F - (p1z / 2.0F), ARROW_Z);
                T.postRotate(carRotA1, 0.0F, 0.0F, 1.0F);
                T.postScale(ARROW_SCALE, ARROW_SCALE, ARROW_SCALE);
                g3d.render(arrowMesh, T);
            }
        }
    }


    public static final int renderFrame(int dt) {
        if (currentMode != keyState && currentMode != modeFade) {
            graphics = backGraphics;
            Display.setGraphics(graphics);
        } else
            graphics = Display.getGraphics();
        if (currentMode == modeFade) {
            backGraphics = backBuffer.getGraphics();
            backGraphics.setColor(16777215);
            backGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        renderScene();
        drawHud(false);
        if (finishY > 0 && hudState != 1 && hasStarted) {
            // pulsing countdown digit
            int digit = (finishY / 1000 + 1);
            int pulse = (finishY % 1000 + 1000);
            int pulseSquared = pulse * pulse;
            drawSevenSegmentDigit(offsetX + (screenWidth >> 1), offsetY2 + (contentHeight >> 1), digit, 40 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 60 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 5 * (pulseSquared / 1000) / 1000 * screenWidth / 240, 2 * (pulseSquared / 1000) / 1000 * screenWidth / 240);
        }
        boolean modeIdle;
        if (raceState == 0 || raceState == 2) {
            modeIdle = mode == -1;
            if (modeIdle) {

                int savedSlot = saveSlot;
                byte rank = getTimeRank();
                int blink = tick % 300 >= 150 ? 1 : 0;
                if (rank < 4) {
                    int rightX = (offsetX + screenWidth - 3 + 17 + 9);
                    int iconX = rightX - 103 - 20 - 2;
                    int iconY = offsetY2 + 72 - 20 - 10;
                    if (rank > 0 && alertTimer > 0)
                        Display.drawSprite(iconX, iconY, hintCodes[rank]);
                }
                if (alertTimer <= 0 || blink != 0) {
                    int timeX = (offsetX + screenWidth - 3 + 17 + 9);
                    int timeY = offsetY2 + 72;
                    saveSlot = checkpointY;
                    drawHud(timeX, timeY, true, true);

                }
                saveSlot = savedSlot;
            }
        }
        modeIdle = mode == -1;
        if (modeIdle)
            renderEvent();
        graphics.setClip(offsetX, offsetY2, screenWidth, screenHeight);
        if (hudState == 1) {
            hud.update();
            graphics.setClip(hud.getX(), offsetY2, hud.getWidth(), screenHeight);
            for (int i2 = hud.getX() + 42; i2 - 42 < offsetX + screenWidth; i2 += 84) {
                Display.drawSprite(i2, hud.getY() + 2, 217);
                Display.drawSprite(i2, hud.getY() + hud.getHeight() + 2, 215);
            }
        } else if (!hasStarted)
            drawResultsTable();
        if (currentMode != keyState && currentMode != modeFade) {
            backBuffer.getRGB(colorTable, 0, screenWidth, 0, 0, screenWidth, screenHeight);
            blendPixels();
            Display.setGraphics((Graphics)null);
            Display.getGraphics().drawRGB(colorTable, 0, screenWidth, 0, 0, screenWidth, screenHeight, false);
        }
        drawPanel();
        if (mode == -1 && !blocked3)
            drawEffects(false, true, true, false);
        return 0;
    }

    private static void renderEvent() {
        if (dialogueText[0] != -1)
            if (dialogueText[0] == 104) {
                if (tick % 200 >= 100) {
                    steerAround(Display.getText(104), offsetX + screenWidth >> 1, offsetY2 + screenHeight / 3, 17, 46);

                }
            } else {
                int frame = -1;
                switch (dialogueText[0]) {
                    case 75:
                    case 77:
                    case 79:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                        frame = 79;
                        break;

                    case 78:
                        frame = 80;
                        break;

                    case 96:
                    case 97:
                    case 99:
                    case 111:
                    case 112:
                        frame = 78;
                        break;

                    default:
                        break;
                }

                drawThickLine(Display.getText(dialogueText[0]), offsetX + screenWidth >> 1, offsetY2 + screenHeight / 3, 46, eventTimer, frame);

            }
    }

    private static void pushEvent(int code, int duration) {
        if (dialogIndex < dialogueText.length && duration > dialogueFlags[0]) {
            dialogueText[dialogIndex] = code;
            dialogueFlags[dialogIndex] = (byte)duration;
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
                    dialogueFlags[i] = dialogueFlags[i + 1];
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
        if (currentMode == modeBlend)
            for (int i = 0; i < colorTable.length; i++) {
                colorTable[i] = (colorTable[i] >> 2 & 0x3F3F3F3F) + (palette[i] >> 2 & 0x3F3F3F3F) + (palette[i] >> 2 & 0x3F3F3F3F) + (palette[i] >> 2 & 0x3F3F3F3F);
                palette[i] = colorTable[i];
            }
    }

    private static void renderGroups(Graphics3D g3d) {
        Transform T = transform;
        for (int i = 0; i < 2; i++) {
            float gx = (offsetX + ((baseX - cameraX2) >> 8)) * gravity * scale;
            float gy = (offsetY2 + ((cameraY - meshIndices[i]) >> 8)) * originY;
            float gz = 0.0F;
            float gs = 0.66F;
            T.setIdentity();
            T.postTranslate(gx, gy, gz);
            T.postScale(gs, gs, gs);
            g3d.render(groups2[meshOffsets[i]], T);
        }
    }

    private static void spawnRow() {
        if (baseY + lookAhead >= meshIndices[0] - clipMask)
            return;
        meshOffsets[0] = meshOffsets[1];
        meshIndices[0] = meshIndices[1];
        int rnd = Math.abs(random.nextInt()) % 101;
        int offsetIdx = 0;
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += hitboxOffsets[GameData.sceneryType * 4 + i];
            if (rnd <= sum) {
                offsetIdx = i;
                break;
            }
        }
        meshOffsets[1] = offsetIdx;
        meshIndices[1] = meshIndices[0] - clipMask;
      }
    private static void updateBlink(int dt) {
        blinkTimer2 -= dt;
        if (blinkTimer2 <= 0) {
            blinkOn = !blinkOn;
            if (blinkOn) {
                blinkTimer2 = Math.abs(nextRandom() % 300) + 300;
            } else {
                blinkTimer2 = Math.abs(nextRandom() % 6000) + 2000;
            }
        }
        blinkToggle = !blinkToggle;
    }

    public static final void loadLevel() {
        paintNeeded = false;
        byte[] data = (byte[]) Display.loadResource(0);
        int ofs = 0;
        short curLen = (short) ((data[ofs++] & 0xff) << 8);
        curLen |= (data[ofs++] & 0xff);
        // skip the records of the preceding levels
        for (int i = 0; i < noValue; i++) {
            ofs += curLen;
            curLen = (short) ((data[ofs++] & 0xff) << 8);
            curLen |= (data[ofs++] & 0xff);
        }
        short amapRows = (short) ((data[ofs++] & 0xff) << 8);
        amapRows |= (data[ofs++] & 0xff);
        hpBarMax = (amapRows * 30) << 8;
        coinsCollected = hpBarMax - (screenHeight << 8);
        lastStep = coinsCollected / 30 + 256 >> 8;
        hpBarWidth = 0;
        entityCount = 0;
        short coinCount = (short) ((data[ofs++] & 0xff) << 8);
        coinCount |= (data[ofs++] & 0xff);
        ofs++;
        posXs = new int[coinCount];
        posYs = new int[coinCount];
        codes = new int[coinCount];
        int baseXPos = 31484160;
        for (int i = 0, n = 0; i < coinCount; ++i) {
            byte tmpX = data[ofs++];
            short tmpY = (short) ((data[ofs++] & 0xff) << 8);
            tmpY |= (data[ofs++] & 0xff);
            byte code = data[ofs++];
            if (code >= 38 && code <= 41)
                code = 44;
            if (code >= 46 && code <= 57)
                continue;
            int finalX = baseXPos + (tmpX * 30 << 8);
            int finalY = tmpY * 30 << 8;
            codes[n] = code;
            posXs[n] = finalX;
            posYs[n] = finalY;
            n++;
        }
    }

    static {
        contentHeight = screenHeight - 42;
        noValue = -1;
        bestStars = new byte[GameData.levelCount];
    }
}
