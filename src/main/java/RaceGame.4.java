import javax.microedition.m3g.Mesh;

public final class RaceGame
{
  public static int windowG = 0;
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  public static int selection = -1;
  public static boolean active;
  private static boolean ready;
  public static int tick;
  private static int roundTimer;
  private static int speedNum = 1;
  private static int speedDen = 1;
  private static boolean ramming;
  private static int[][] powerUpTimers = new int[2][7];
  private static boolean jumpRequested = false;
  private static int gravityDivisor = 3000;
  private static int gravityScale = 25;
  private static int gravity;
  private static int arenaCenterY;
  private static int[] posX = new int[7];
  private static int[] posY = new int[7];
  private static boolean[] carActive = new boolean[7];
  private static boolean[] frozen = new boolean[7];
  private static boolean[] noCollide = new boolean[7];
  private static int[] depthZ = new int[7];
  private static int[] momentum = new int[7];
  private static int[] rotationLock = new int[7];
  private static int[] angle = new int[7];
  private static boolean[] angleClamped = new boolean[7];
  private static boolean[] attached = new boolean[7];
  private static int[] thrustY = new int[7];
  private static int[] crashState = new int[7];
  private static int[] crashTimer = new int[7];
  private static int[] angularVelocity = new int[7];
  private static int[] velocityX = new int[7];
  private static int[] velocityY = new int[7];
  private static int[] impactX = new int[7];
  private static int[] impactY = new int[7];
  private static int[] impulseX = new int[7];
  private static int[] impulseY = new int[7];
  private static int[] impactCooldown = new int[7];
  private static int[][] stuckCounters = new int[7][5];
  private static int[] recoveryTimer = new int[7];
  private static int boostLimit;
  private static int boostElapsed;
  private static int elapsedTime;
  private static boolean ramHit;
  private static int stunDuration;
  private static int stunLevel;
  private static int stunDirection;
  private static int[] movedX = new int[7];
  private static int[] movedY = new int[7];
  private static int[] driftX = new int[7];
  private static int[] driftY = new int[7];
  public static int gameMode;
  public static int arenaBottomExtent;
  public static int arenaTopExtent;
  private static int endTimer;
  private static int initialScrollY;
  private static boolean opponentHit;
  private static boolean[] bonusAwarded;
  private static float[] auxAngles;
  private static float[] lean;
  private static int[] enemySlots;
  private static int[] entityX;
  private static int[] entityY;
  private static int[] entityTypes;
  private static int entityCount;
  private static int[] knockouts;
  private static int[] contactData;
  public static Mesh[] carMeshes;
  private static int leftWallX;
  private static int rightWallX;
  private static int arenaCenterX;
  private static boolean roundActive;
  public static byte[] sineTable;
  private static int[] crashFrame;

  private static final void updateCar(int dt, int car)
  {
    int scratchX = 0;
    int scratchY = 0;
    int savedAngle = angle[car];
    attached[car] = false;
    movedX[car] = 0;
    movedY[car] = 0;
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
      if (jumpRequested)
      {
        jumpRequested = false;
        velocityY[car] -= 2500;
      }
      updatePlayerMotion(dt);
    }
    else
    {
      updateSlotMotion(car, dt);
    }
    int moveX = 0 + (velocityX[car] * dt >> 6);
    int moveY = 0 + (velocityY[car] * dt >> 6);
    int boosting = 0;
    if (car == 0 && boostElapsed < boostLimit || car == 0 && powerUpTimers[0][2] > 0)
    {
      boosting = 1;
      spawnExhaust(posX[0], posY[0], angle[0], interpolate(Scene.carHitboxTable, angle[0] >> 8), false);
      spawnParticle((byte) 6, contactData[4], contactData[5], nextRandom() % 4096, -(nextRandom() & 0xfff), 0);
      spawnParticle((byte) 6, contactData[6], contactData[7], nextRandom() % 4096, -(nextRandom() & 0xfff), 0);
    }
    if (impactCooldown[car] == 0 && (car <= 1 || !frozen[car]))
    {
      int baseStep = 0;
      int stepY;
      if (boosting != 0)
      {
        stepY = moveY + (thrustY[car] * dt * 3 >> 5) / 1;
      }
      else
      {
        stepY = moveY + (thrustY[car] * dt >> 4) / 1;
      }
      moveY = stepY + (driftY[car] * dt >> 4) / 1;
    }
    if (rotationLock[car] == 0)
    {
      int angleStep = angularVelocity[car] * dt >> 5;
      angle[car] += angleStep;
      if (angleClamped[car])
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
        if (car == 1 && crashState[1] == 0)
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
    int gravityForce = -(gravity * gravityScale * dt) / gravityDivisor;
    if (Math.abs(angle[car]) <= 8192 && impactCooldown[car] == 0 && (car <= 1 || !frozen[car]))
    {
      int baseSlide = 0;
      int stepX;
      if (car == 0)
      {
        if (boosting != 0)
        {
          stepX = moveX + (-(slope * gravityForce * 3) >> 6) * 1 / 1 / 1;
        }
        else
        {
          stepX = moveX + (-(slope * gravityForce) >> 5) * 1 / 1 / 1;
        }
      }
      else if (car == 1 && stunLevel > 0)
      {
        stepX = moveX + (-(slope * gravityForce) >> 5) * speedNum / speedDen * 1 / 2 / 1;
        showStunned(1, true, true);
      }
      else
      {
        stepX = moveX + (-(slope * gravityForce) >> 5) * speedNum / speedDen / 1;
      }
      moveX = stepX + (driftX[car] * dt >> 4) / 1;
    }
    impactCooldown[car] -= dt;
    if (impactCooldown[car] < 0)
    {
      impactCooldown[car] = 0;
    }
    recoveryTimer[car] -= dt;
    if (recoveryTimer[car] < 0)
    {
      recoveryTimer[car] = 0;
    }
    int ownHitbox;
    if (car < 2)
    {
      ownHitbox = interpolate(Scene.carHitboxTable, angle[car] >> 8);
    }
    else
    {
      ownHitbox = interpolate(Scene.enemyHitboxTable, angle[car] >> 8);
    }
    int hadContact = 0;
    int hitLeftWall = 0;
    int hitRightWall = 0;
    int hitIndex = -1;
    int deltaX = moveX * 30 / 30;
    int deltaY = moveY * 30 / 30;
    if (car == 0 && posY[0] + deltaY > arenaCenterY + arenaBottomExtent && crashState[0] == 0 && !attached[0] && !ramming && elapsedTime < 99999999)
    {
      deltaY = arenaCenterY + arenaBottomExtent - posY[0];
      thrustY[0] = 0;
      driftY[0] = 0;
    }
    if (car == 1 && posY[1] + deltaY > arenaCenterY + arenaBottomExtent && crashState[1] == 0 && !attached[1] && elapsedTime < 99999999)
    {
      deltaY = arenaCenterY + arenaBottomExtent - posY[1];
    }
    if (endTimer == -1)
    {
      if (car == 1 && posY[1] + deltaY < arenaCenterY - arenaTopExtent)
      {
        deltaY = arenaCenterY - arenaTopExtent - posY[1];
      }
      if (car == 0 && posY[0] + deltaY < arenaCenterY - arenaTopExtent)
      {
        deltaY = arenaCenterY - arenaTopExtent - posY[0];
        thrustY[0] = 0;
        driftY[0] = 0;
      }
    }
    for (int other = 0; other < 7; other++)
    {
      if (other != car && (other <= 1 || enemySlots[other - 2] != -1))
      {
        int otherHitbox;
        if (other < 2)
        {
          otherHitbox = interpolate(Scene.carHitboxTable, angle[other] >> 8);
        }
        else
        {
          otherHitbox = interpolate(Scene.enemyHitboxTable, angle[other] >> 8);
        }
        int inRange = 0;
        int depthDiff;
        if ((depthDiff = depthZ[car] - depthZ[other]) >= 0 && depthDiff <= 28672 || depthDiff <= 0 && depthDiff >= -28672)
        {
          inRange = 1;
        }
        if (noCollide[car] || noCollide[other])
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
      int enemyHitPlayer = 0;
      if (car > 1 && otherCar < 2)
      {
        enemyHitPlayer = 1;
      }
      int playerHitEnemy = 0;
      if (car < 2 && otherCar > 1)
      {
        playerHitEnemy = 1;
      }
      if (gameMode == 3 && (enemyHitPlayer != 0 || playerHitEnemy != 0) && endTimer == -1)
      {
        if (enemyHitPlayer != 0 && crashState[car] == 0)
        {
          knockouts[otherCar]++;
          if (otherCar == 0)
          {
            addScore(2000, -1, true);
          }
          else
          {
            addScore(-1000, -1, true);
          }
        }
        if (playerHitEnemy != 0 && crashState[otherCar] == 0)
        {
          knockouts[car]++;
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
        impactX[otherCar] = contactData[2];
        impactY[otherCar] = contactData[3] + initialScrollY;
        impulseX[otherCar] = contactData[4] * 50 / dt;
        impulseY[otherCar] = contactData[5] * 50 / dt;
        if (enemyHitPlayer != 0)
        {
          velocityY[car] = -impulseY[otherCar];
          int jitter = Math.abs(nextRandom() % 500);
          int spin = nextRandom() % 2200;
          if (posX[car] < posX[otherCar])
          {
            velocityX[car] = -2300 - jitter;
          }
          else
          {
            velocityX[car] = 2300 + jitter;
          }
          angularVelocity[car] = (velocityX[car] + spin) * 3 >> 1;
          angleClamped[car] = false;
          impulseY[otherCar] = impulseY[otherCar] / 2;
          if (crashState[car] == 0)
          {
            crashState[car] = 1;
            crashFrame[car] = 0;
            crashTimer[car] = 0;
          }
        }
        int maxImpulse = 4000 * speedNum / speedDen;
        if (car == 0)
        {
          maxImpulse = 4000;
          if (ramming)
          {
            maxImpulse = 15000;
            ramHit = true;
          }
          else if (boosting != 0)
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
        impactCooldown[otherCar] = 200;
        if (playerHitEnemy != 0 && crashState[otherCar] == 0)
        {
          crashState[otherCar] = 1;
          crashFrame[otherCar] = 0;
          crashTimer[otherCar] = 0;
        }
        angularVelocity[otherCar] = 0;
        if (Math.abs(angle[otherCar]) <= 8192)
        {
          int side = 1;
          int contactY = impactY[otherCar] - initialScrollY;
          if (posY[otherCar] - contactY < 0)
          {
            side = -1;
          }
          angularVelocity[otherCar] += impulseX[otherCar] * side * 4 / 5;
          int hitAbove = posY[struckCar] - contactY >= 4896 ? 1 : 0;
          int hitBelow = contactY - posY[struckCar] >= 4896 ? 1 : 0;
          int offCenter;
          if ((offCenter = hitAbove == 0 && hitBelow == 0 ? 0 : 1) != 0)
          {
            int impulseSize;
            if ((impulseSize = Math.abs(impulseX[otherCar])) > 2500)
            {
              angleClamped[otherCar] = false;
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
              angularVelocity[otherCar] *= scaleNum;
              angularVelocity[otherCar] /= scaleDen;
            }
            else if (impulseSize > 1800 && otherCar == 1)
            {
              if (hitAbove != 0)
              {
                stunDuration = 14000;
                stunLevel = 1;
                if (posX[0] > posX[1])
                {
                  stunDirection = 1;
                }
                else
                {
                  stunDirection = 0;
                }
              }
              else if (hitBelow != 0)
              {
                stunDuration = 650 + Math.abs(nextRandom() % 81);
                stunLevel = Math.abs(nextRandom() % 2) + 3;
                if (posX[0] > posX[1])
                {
                  stunDirection = 0;
                }
                else
                {
                  stunDirection = 1;
                }
              }
            }
          }
        }
        if (enemyHitPlayer == 0 && impulseX[car] == 0 && impulseY[car] == 0)
        {
          velocityX[car] = -(impulseX[otherCar] * 5) / 6;
          velocityY[car] = -(impulseY[otherCar] * 5) / 6;
        }
        if (otherCar == 1)
        {
          opponentHit = true;
        }
        if (attached[car])
        {
          int pushY = deltaY * 30 / 30;
          posY[car] += pushY;
          movedY[car] = pushY;
          posY[struckCar] += pushY;
          movedY[struckCar] = pushY;
        }
        if (otherCar == 1)
        {
          velocityX[otherCar] = impulseX[otherCar];
          velocityY[otherCar] = impulseY[otherCar];
        }
        else
        {
          velocityX[otherCar] = impulseX[otherCar];
          velocityY[otherCar] = impulseY[otherCar];
        }
        if (car < 2 && powerUpTimers[car][4] > 0)
        {
          velocityX[otherCar] *= 2;
          velocityY[otherCar] *= 2;
        }
        if ((depthZ[car] < 28672 || depthZ[struckCar] < 28672) && momentum[car] >= 600)
        {
          if (struckCar < 2)
          {
            if (struckCar == 1 && car == 0 && rotationLock[0] == 0 && crashState[1] == 0 && !bonusAwarded[1])
            {
              startCrash(struckCar);
              markCrashed(struckCar, true);
              addScore(6000, 11, false);
              bonusAwarded[1] = true;
            }
            else if (struckCar != 0 || rotationLock[car] == 0)
            {
              startCrash(struckCar);
              markCrashed(struckCar, true);
              if (struckCar == 1)
              {
                if (rotationLock[0] == 0 && car == 0)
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
            entityTypes[enemySlots[struckCar - 2]] = 44;
            enemySlots[struckCar - 2] = -1;
          }
        }
      }
      if (car < 2 && otherCar < 2)
      {
        ramming = false;
      }
      hadContact = 1;
      int impactStrength;
      if ((impactStrength = Math.abs(impulseX[otherCar]) + Math.abs(impulseY[otherCar])) > 1500)
      {
        spawnImpactDebris(posX[car] + posX[struckCar] >> 1, (posY[car] + posY[struckCar] >> 1) - 3264, impulseX[otherCar], impulseY[otherCar], otherCar);
      }
      spawnSparks(posX[car] + posX[struckCar] >> 1, (posY[car] + posY[struckCar] >> 1) - 3264);
      angle[car] = savedAngle;
    }
    else
    {
      int wallSide = -1;
      if (!noCollide[car] && checkBarrierOverlap(posX[car], posY[car], deltaX, deltaY, angle[car] >> 8, 0, ownHitbox, leftWallX, 0))
      {
        wallSide = 0;
        hitLeftWall = 1;
      }
      else if (!noCollide[car] && checkBarrierOverlap(posX[car], posY[car], deltaX, deltaY, angle[car] >> 8, 0, ownHitbox, rightWallX, 1))
      {
        wallSide = 1;
        hitRightWall = 1;
      }
      if (wallSide >= 0)
      {
        if (car == 1)
        {
          stunLevel = 0;
        }
        hadContact = 1;
        if (wallSide == 0)
        {
          spawnSparks(leftWallX, posY[car] - 6528);
        }
        else
        {
          spawnSparks(rightWallX, posY[car] - 6528);
        }
        angle[car] = savedAngle;
        if (impulseX[car] == 0 && impulseY[car] == 0)
        {
          if (wallSide == 0)
          {
            impactX[car] = leftWallX;
          }
          else
          {
            impactX[car] = rightWallX;
          }
          impactY[car] = posY[car] - (Display.extent(ownHitbox, 1) << 7) + initialScrollY;
          impulseX[car] = -(deltaX * 8 / 5 * 50) / dt;
          impulseY[car] = 0;
          int maxImpulse = 6000 * speedNum / speedDen;
          if (car == 0)
          {
            maxImpulse = 6000;
            if (boosting != 0)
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
          impactCooldown[car] = 200;
          angularVelocity[car] = 0;
          if (Math.abs(angle[car]) <= 8192)
          {
            angularVelocity[car] = impulseX[car] >> 1;
          }
          velocityX[car] = impulseX[car] >> 1;
          if (car == 1 && crashState[1] == 0 && Math.abs(impulseX[car]) > 4000 && !bonusAwarded[0] && gameMode != 4)
          {
            bonusAwarded[0] = true;
            startCrash(car);
            markCrashed(car, true);
            addScore(4000, 10, false);
          }
        }
        if (gameMode == 4 && car < 2)
        {
          startCrash(car);
          markCrashed(car, true);
          if (car == 1)
          {
            addScore(0, 20, true);
            knockouts[0]++;
            addScore(1000, -1, false);
          }
          else if (car == 0)
          {
            knockouts[1]++;
          }
          roundActive = false;
        }
      }
      else
      {
        posX[car] += deltaX;
        posY[car] += deltaY;
        movedX[car] = deltaX;
        movedY[car] = deltaY;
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
      if (movedX[car] == 0 && movedY[car] == 0)
      {
        stuckCounters[car][4]++;
      }
      else
      {
        stuckCounters[car][4] = 0;
      }
      // a car that has not moved for too long is wrecked
      if (stuckCounters[car][4] >= 20 && car < 2)
      {
        fill(stuckCounters[car], 0);
        startCrash(car);
        markCrashed(car, true);
      }
      // push a car out when it keeps pressing against something in one direction
      for (int direction = 0; direction < 4; direction++)
      {
        if (stuckCounters[car][direction] >= 5)
        {
          switch (direction)
          {
          case 0:
            velocityX[car] = 2000;
            break;
          case 1:
            velocityX[car] = -2000;
            break;
          case 2:
            velocityY[car] = 2000;
            break;
          case 3:
            velocityY[car] = -2000;
            break;
          default:
            break;
          }
          stuckCounters[car][direction] = 0;
          impactCooldown[car] = 1;
        }
      }
    }
    else
    {
      stuckCounters[car][4] = 0;
    }
    if (car < 2)
    {
      lean[car] = -deltaX / dt / 3;
    }
  }

  private static final void updateRound(int dt)
  {
    switch (gameMode)
    {
    case 0:
      {
        Scene.setMeshColor(carMeshes[0], 16777215);
        Scene.setMeshColor(carMeshes[1], 16777215);
        roundTimer -= dt;
        int opponentInZone = 0;
        int playerInZone = 0;
        for (int car = 0; car < 2; car++)
        {
          if (isInCenterZone(posX[car], posY[car]) && crashState[car] == 0)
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
        if (endTimer == -1)
        {
          if (playerInZone != 0 && opponentInZone == 0)
          {
            addScore(dt, -1, true);
            int pulse = sineTable[tick % 255];
            pulse += 63;
            Scene.setMeshColor(carMeshes[0], (255 - (pulse << 1) << 16) + 65280 + (255 - (pulse << 1)));
          }
          if (playerInZone == 0 && opponentInZone != 0)
          {
            addScore(-(dt >> 1), -1, true);
            int pulse = sineTable[tick % 255];
            pulse += 63;
            Scene.setMeshColor(carMeshes[1], (255 - (pulse << 1) << 16) + 65280 + (255 - (pulse << 1)));
          }
        }
        if (roundTimer <= 0)
        {
          roundTimer = 0;
          if (endTimer == -1)
          {
            endTimer = 0;
            endRound();
          }
        }
        break;
      }
    case 1:
      roundTimer -= dt;
      if (roundTimer <= 0)
      {
        roundTimer = 0;
        if (endTimer == -1)
        {
          endTimer = 0;
          endRound();
        }
      }
      break;
    case 2:
      if (endTimer == -1)
      {
        roundTimer += dt;
        addScore(dt, -1, true);
      }
      if (knockouts[1] >= 1 && endTimer == -1)
      {
        endTimer = 0;
        endRound();
      }
      break;
    case 3:
      roundTimer -= dt;
      if (roundTimer <= 0)
      {
        roundTimer = 0;
        if (endTimer == -1)
        {
          endTimer = 0;
          endRound();
        }
      }
      break;
    case 4:
      if (endTimer == -1)
      {
        roundTimer += dt;
        addScore(dt, -1, true);
      }
      if (knockouts[0] >= 10 && endTimer == -1)
      {
        endTimer = 0;
        endRound();
      }
      break;
    default:
      break;
    }
    if (endTimer >= 0)
    {
      endTimer += dt;
    }
  }

  // true when the point lies inside the circular zone around the arena centre
  private static boolean isInCenterZone(int x, int y)
  {
    int dx = x - arenaCenterX;
    int dy;
    int offsetY = (dy = y - arenaCenterY) + 5376;
    if (dx * dx + offsetY * offsetY < 530841600)
    {
      return true;
    }
    return false;
  }

  private static int findSlot(int x, int y, int rows, int skipIndex, int height, boolean returnX)
  {
    for (int entity = 0; entity < entityCount; entity++)
    {
      if (entity != skipIndex && (returnX ? Scene.entityStates[entityTypes[entity]] == 0 : Scene.entityStates[entityTypes[entity]] == 2))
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
}
