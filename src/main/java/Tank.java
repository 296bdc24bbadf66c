/*
 * Models a tank on the battlefield. It covers per-tick motion with speed decay, track animation
 * and the timed three-stage attack, plus drawing in shadow, track and turret layers. A state
 * machine in think() drives computer-controlled turns: wait for the previous squad member, pick a
 * target, drive toward it, turn the turret and place the aiming cursor, then wait for the shot to
 * finish. setState and the attack code share the battlefield's focus, savedFocus and mode with the
 * scene. save and load write and read fields in the same order, then relink markers to the loaded
 * tank by uid.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Tank extends MapObject {
  /**
   * Sixteen turret anchor points around a circle of radius about 9 pixels, indexed by
   * MathUtil.angleIndex in paintAim; the x value is negated when used.
   */
  private static final int[][] spokeOffsets = { { 0, -9 }, { 2, -8 }, { 6,
      -6 }, { 8, -2 }, { 9, 0 }, { 8, 2 }, { 6, 6 }, { 2, 8 }, { 0, 9 }, { -2,
      8 }, { -6, 6 }, { -8, 2 }, { -9, 0 }, { -8, -2 }, { -6, -6 }, { -2, -8 } };
  /**
   * Per-direction pixel nudges for the two track sprites, eight entries chosen by the track frame
   * index divided by three; paintBody swaps the front and back tables for some angles.
   */
  private static final int[][] frontOffsets = { { 0, 0 }, { -2, 1 }, { -1, 2 },
      { 0, 1 }, { 0, 1 }, { 0, 1 }, { 1, 2 }, { 1, 0 } };
  private static final int[][] backOffsets = { { 1, 0 }, { 1, 0 }, { 0, -1 },
      { 0, -2 }, { 0, -1 }, { 0, -1 }, { -1, -1 }, { -1, -1 } };
  
  public Team squad;
  
  public boolean inverted;
  
  /**
   * AI step from 0 (waiting) to 5 (turn finished); see think().
   */
  public int state;
  public Tank target;
  
  public int targetId;
  /**
   * Turret angle in degrees relative to baseHeading, kept in 0..359 by applyCommand.
   */
  public int turretOffset;
  
  /**
   * Full health is 10000; update() destroys the tank once this reaches zero or below.
   */
  public int health;
  
  /**
   * Percentage added to speed only while move() runs, so the stored speed stays unboosted.
   */
  public int speedBoost;
  /**
   * Random identity written by save and matched against marker targetIds in load, because object
   * references cannot be stored.
   */
  public int uid;
  
  private int frameTick;
  /**
   * Track animation frame, cycling through 0..2.
   */
  private int frameIndex;
  private int fireTimer;
  /**
   * Attack timing: stageTick counts up by 30 per update, and every 90 it advances stageCount,
   * which also selects the turret sprite.
   */
  private int stageTick;
  private int stageCount;
  
  public boolean attacking;
  
  public Tank(Team owner) {
    this.squad = owner;
    this.health = 10000;
    // MathUtil.random(Integer.MAX_VALUE) is never negative, so a fresh uid cannot equal the -1
    // that save writes for a missing target.
    this.uid = MathUtil.random(Integer.MAX_VALUE);
    
    initShape();
  }
  
  /**
   * Used only by read(), which fills every field through load(); that call also builds the
   * collision shape.
   */
  private Tank() {}
  
  public static void loadSprites() {
    MathUtil.loadImage(8, true);
    MathUtil.loadImage(9, true);
    MathUtil.loadImage(16, true);
    MathUtil.loadImage(17, true);
    MathUtil.loadImage(12, true);
    MathUtil.loadImage(13, true);
    MathUtil.loadImage(14, true);
    MathUtil.loadImage(15, true);
    MathUtil.loadImage(10, true);
    MathUtil.loadImage(11, true);
  }
  
  /**
   * Gives 30% of the battlefield width in world units, where one pixel is 100 units. For example,
   * a width of 240 gives 72 * 100 = 7200. The arithmetic is done in int before widening to long.
   */
  public static long maxRange() {
    return HG.scene.battlefield.widthPx * 30 / 100 * 100;
  }
  
  public final void update() {
    // The previous position is recorded before moving so that onCollide can step the tank back if
    // a pushed object does not give way.
    this.prevX = this.worldX;
    this.prevY = this.worldY;
    if (this.health <= 0) {
      destroy();
      
      return;
    } 
    if (this.speed != 0) {
      boolean checkStop = true;
      // the focused tank keeps its speed while a drive key is held
      if (HG.scene.battlefield.focus == this &&
        (HG.isFired(2) || HG.isFired(5))) {
        checkStop = false;
      }
      if (checkStop) {
        int minStep = 5;
        // 250 - (250 - speed) reduces to speed, so absSpeed is just |speed|.
        int absSpeed = Math.abs(250 - (250 - this.speed));
        if (this.speed > 0) {
          // Friction removes 5% of |speed| with a floor of 5 per tick. Speed 200 drops by 10 to
          // 190, and speed 60 drops by the floor of 5 to 55, clamped so it never crosses zero.
          this.speed -= Math.max(minStep, absSpeed * 5 / 100);
          if (this.speed < 0)
            this.speed = 0; 
        } else {
          this.speed += Math.max(minStep, absSpeed * 5 / 100);
          if (this.speed > 0)
            this.speed = 0; 
        } 
      } 
      if (HG.scene.battlefield.focus == this)
        this.squad.updateHealth(0); 
      // The tracks animate only when the movement heading is within 22 degrees of the body heading
      // or of its reverse, that is, when driving straight forward or backward.
      if (Math.abs(this.baseHeading - this.heading) < 22 || 
        Math.abs(this.baseHeading - MathUtil.wrap(this.heading + 180, 360)) < 
        22) {
        // Adding 30 makes frameTick reach 30 on every call, so the frame advances once per update.
        // Forward motion steps the frame down and reverse steps it up, wrapping within 0..2.
        this.frameTick += 30;
        if (this.frameTick >= 30) {
          if (this.speed > 0) {
            this.frameIndex--;
          } else {
            this.frameIndex++;
          } 
          if (this.frameIndex >= 3)
            this.frameIndex = 0; 
          if (this.frameIndex < 0)
            this.frameIndex = 2; 
          this.frameTick = 0;
        } 
      } 
    } 
    if (this.attacking) {
      this.stageTick += 30;
      // Three updates per stage and three stages means the shot fires on the ninth update after
      // attacking is set.
      if (this.stageTick >= 90) {
        this.stageCount++;
        this.stageTick = 0;
        if (this.stageCount >= 3) {
          this.stageCount = 0;
          this.attacking = false;
          // Firing resets the countdown and mode, then launches a Shot built from the scene's
          // cursor item and the tank saved as the shooter.
          HG.scene.battlefield.countdown = Integer.MAX_VALUE;
          HG.scene.battlefield.setMode(100);
          Marker missile = HG.scene.getCursorItem();
          new Shot(missile, HG.scene.battlefield.savedFocus);
          this.squad.updateHealth(1);
        } 
      } 
    } 
    // Example: speed 200 with speedBoost 50 moves at 300 for this tick, then speed is restored to
    // 200.
    int boost = this.speed * this.speedBoost / 100;
    this.speed += boost;
    move();
    this.speed -= boost;
    this.fireTimer -= 30;
    // While this tank is focused or is the saved shooter, it spawns a type-3 icon every time the
    // timer runs out.
    if (this.fireTimer <= 0 && (HG.scene.battlefield.savedFocus == this || HG.scene.battlefield.focus == this)) {
      // The icon appears 15 pixels along the body heading, converted to world units by the factor
      // of 100.
      int[] nextcell = MathUtil.rotate(0, 15, this.baseHeading);
      int orginalx = this.worldX + nextcell[0] * 100;
      int orginaly = this.worldY + nextcell[1] * 100;
      MapIcon light = new MapIcon(orginalx, orginaly, 3);
      light.radius = MathUtil.randomBetween(58, 59);
      // Shift binds looser than multiplication, so this is (150 * param) >> 1, which is 75 times
      // the sprite parameter.
      this.fireTimer = 150 * MathUtil.spriteParam(light.radius, 2) >> 1;
    } 
  }
  
  public final void paintBody(Graphics g, int camx, int camy) {
    int offset = 0;
    // Player tanks use the sprite id one above the enemy's in each of the sprite pairs loaded by
    // loadSprites.
    if (this.squad.isPlayer)
      offset = 1; 
    int targetX = this.worldX / 100 - camx;
    int targetY = this.worldY / 100 - camy;
    // The value returned here is overwritten three lines down.
    int nextCellIndex = MathUtil.frameForAngle(this.baseHeading, 8);
    int angle = MathUtil.snapAngle(this.baseHeading);
    int tileVer = 0;
    int originx = 0;
    int originy = 0;
    // Three consecutive frames per direction, 24 in all, so frameIndex from update() can be added
    // to pick the animation frame.
    nextCellIndex = MathUtil.wrap(MathUtil.angleIndex * 3, 24);
    int colWidth = MathUtil.spriteParam(16, 2);
    short frame = (short) MathUtil.frameAt(nextCellIndex % colWidth + this.frameIndex, nextCellIndex / colWidth);
    int s1w = MathUtil.frameColumn(frame);
    int s1h = MathUtil.frameRow(frame);
    // Rebuilds the linear frame number from its column and row, so i1 / 3 is the direction index
    // into the eight-entry offset tables.
    int i1 = s1w + s1h * colWidth;
    originx = frontOffsets[i1 / 3][0];
    originy = frontOffsets[i1 / 3][1];
    tileVer = backOffsets[i1 / 3][0];
    colWidth = backOffsets[i1 / 3][1];
    // the two tracks swap their offsets when facing the other way
    if (angle > 180 || angle == 0) {
      tileVer = frontOffsets[i1 / 3][0];
      colWidth = frontOffsets[i1 / 3][1];
      originx = backOffsets[i1 / 3][0];
      originy = backOffsets[i1 / 3][1];
    } 
    // The two tracks are drawn 8 pixels to either side of the centre, rotated by the snapped
    // heading, each with its own table nudge.
    int[] nextcell = MathUtil.rotate(-8, 0, angle);
    if (fitsOnScreen(targetX + nextcell[0] + tileVer, targetY + 
        nextcell[1] + colWidth, 
        1 + offset + 15))
      MathUtil.drawSprite(g, targetX + nextcell[0] + tileVer, targetY + 
          nextcell[1] + colWidth, 
          1 + offset + 15, frame); 
    nextcell = MathUtil.rotate(8, 0, angle);
    if (fitsOnScreen(targetX + nextcell[0] + originx, targetY + 
        nextcell[1] + originy, 
        1 + offset + 15))
      MathUtil.drawSprite(g, targetX + nextcell[0] + originx, targetY + 
          nextcell[1] + originy, 
          1 + offset + 15, frame); 
  }
  
  /**
   * Draws the hull layer from sprite 8 or 9, framed by the body heading in eight directions.
   */
  public final void paintShadow(Graphics g, int camx, int camy) {
    int offset = 0;
    if (this.squad.isPlayer)
      offset = 1; 
    int targetX = this.worldX / 100 - camx;
    int targetY = this.worldY / 100 - camy;
    if (fitsOnScreen(targetX, targetY, 8))
      MathUtil.drawSprite(g, targetX, targetY, 8 + offset, 
          MathUtil.frameForAngle(this.baseHeading, 8)); 
  }
  
  public final void paintAim(Graphics g, int camx, int camy) {
    int offset = 0;
    if (this.squad.isPlayer)
      offset = 1; 
    int targetX = this.worldX / 100 - camx;
    int targetY = this.worldY / 100 - camy;
    // The turret faces body heading plus turretOffset.
    int nextCellIndex = MathUtil.frameForAngle(this.baseHeading + this.turretOffset, 8);
    int aimIndex = MathUtil.angleIndex;
    // The sprite id moves up by 2 for each attack stage, so stageCount 0..2 gives 10, 12 or 14,
    // plus 1 for the player's side.
    int bonus = offset + 2 * this.stageCount;
    if (fitsOnScreen(targetX - spokeOffsets[aimIndex][0], targetY + 
        spokeOffsets[aimIndex][1], 10 + bonus))
      MathUtil.drawSprite(g, targetX - spokeOffsets[aimIndex][0], targetY + 
          spokeOffsets[aimIndex][1], 10 + bonus, 
          MathUtil.frameForAngle(this.baseHeading + this.turretOffset, 10)); 
  }
  
  /**
   * Runs one AI step and returns true only in state 5, when this tank has finished its turn. A
   * dead selected target triggers the squad's target selection first, and a squad with no health
   * does nothing.
   */
  public final boolean think() {
    if (this.squad.selected != null && this.squad.selected.health <= 0)
      this.squad.chooseTargets(); 
    if (this.squad.health <= 0)
      return false; 
    switch (this.state) {
      case 0:
        // A member waits until the unit just before it in squad.units reaches state 5; the first
        // member has no predecessor, so this case leaves its state unchanged.
        Tank predecessor = null;
        Vector squadMembers = this.squad.units;
        for (int memberIndex = 1, n = squadMembers.size(); memberIndex < n; 
          memberIndex++) {
          if (squadMembers.elementAt(memberIndex) == this) {
            predecessor = (Tank)squadMembers.elementAt(memberIndex - 1);
            break;
          } 
        } 
        if (predecessor != null && predecessor.state == 5)
          this.state = 1; 
        break;
      case 1:
        // distanceTo values are compared against the square of maxRange, so each threshold is a
        // percentage of the squared range. For example, a range of 7200 gives max = 51,840,000,
        // and the 55% cut is 28,512,000.
        long distanceTarget = Long.MAX_VALUE;
        long maxDist = maxRange();
        long min = 0L;
        long max = maxDist * maxDist;
        if (this.squad.selected != null)
          distanceTarget = distanceTo(this.squad.selected); 
        // Order of choices: fire at the selected tank if within 55%; else fire at the nearest
        // other enemy within 45%; else drive toward the selected tank if within 80%; otherwise
        // drive toward the nearest.
        if (distanceTarget < max * 55L / 100L) {
          setState(3, this.squad.selected);
          break;
        } 
        Team checkTeam = (this.squad == HG.scene.ownSide) ? HG.scene.enemySide : HG.scene.ownSide;
        Tank nearestTank = null;
        long nearestDist = Long.MAX_VALUE;
        for (int index = checkTeam.units.size(); --index >= 0; ) {
          Tank checkTank = (Tank)checkTeam.units.elementAt(index);
          if (checkTank != this.squad.selected) {
            long dist = distanceTo(checkTank);
            if (dist < nearestDist) {
              nearestDist = dist;
              nearestTank = checkTank;
            } 
          } 
        } 
        // If the selected tank is the only enemy, it is also the fallback target, so the state 2
        // and 3 branches have a target whenever a tank is selected.
        if (nearestTank == null)
          nearestTank = this.squad.selected; 
        if (nearestDist < max * 45L / 100L) {
          setState(3, nearestTank);
          break;
        } 
        if (distanceTarget < max * 80L / 100L) {
          setState(2, this.squad.selected);
          break;
        } 
        setState(2, nearestTank);
        break;
      case 2:
        // Each tick in this state accelerates forward through the same command as the drive key.
        applyCommand(2, 1);
        int commandStep = MathUtil.angleTo(0, -5000, this.target.worldX - 
            this.worldX, this.target.worldY - 
            
            this.worldY);
        int leftAngle = 0;
        int rightAngle = 0;
        boolean turnLeft = true;
        // Turns only when more than a 22-degree step is off, picking the shorter way round.
        // Example: heading 10 and bearing 350 give left 10 + 360 - 350 = 20 and right 340, so
        // command 3 subtracts 22.
        if (Math.abs(this.baseHeading - commandStep) >= 23) {
          if (commandStep > this.baseHeading) {
            leftAngle = this.baseHeading + 360 - commandStep;
          } else {
            leftAngle = this.baseHeading - commandStep;
          } 
          if (commandStep < this.baseHeading) {
            rightAngle = 360 - this.baseHeading + commandStep;
          } else {
            rightAngle = commandStep - this.baseHeading;
          } 
          if (leftAngle < rightAngle) {
            turnLeft = true;
          } else {
            turnLeft = false;
          } 
          if (turnLeft) {
            applyCommand(3, 1);
          } else {
            applyCommand(4, 1);
          } 
        } 
        maxDist = maxRange();
        // Switches to aiming once the squared distance falls below 50% of the squared range.
        if (distanceTo(this.target) * 100L / (maxDist * maxDist) < 50L)
          setState(3, this.target); 
        break;
      case 3:
        commandStep = MathUtil.angleTo(0, -5000, this.target.worldX - 
            this.worldX, this.target.worldY - 
            
            this.worldY);
        int aimAngle = MathUtil.wrap(this.baseHeading + this.turretOffset, 360);
        // Same shortest-way test as above, but for the turret in 2-degree steps. For aim 10 and
        // bearing 350, the decreasing way (20) beats 340, so command 7 lowers the offset by 2.
        if (Math.abs(commandStep - aimAngle) > 2) {
          leftAngle = 0;
          rightAngle = 0;
          turnLeft = true;
          if (commandStep > aimAngle) {
            leftAngle = aimAngle + 360 - commandStep;
          } else {
            leftAngle = aimAngle - commandStep;
          } 
          if (commandStep < aimAngle) {
            rightAngle = 360 - aimAngle + commandStep;
          } else {
            rightAngle = commandStep - aimAngle;
          } 
          if (leftAngle < rightAngle) {
            turnLeft = false;
          } else {
            turnLeft = true;
          } 
          if (!turnLeft) {
            applyCommand(7, 2);
            break;
          } 
          applyCommand(8, 2);
          break;
        } 
        int hintX = 0;
        // A width of -100 marks that no marker for the target was found, which leads to a random
        // cursor below.
        int hintW = -100;
        HG.scene.buildItems(this);
        Vector items = HG.scene.menuItems;
        for (int hintIdx = items.size(); --hintIdx >= 0; ) {
          Marker hintItem = (Marker)items.elementAt(hintIdx);
          if (hintItem.target == this.target) {
            hintX = hintItem.x;
            hintW = hintItem.width;
            break;
          } 
        } 
        // aim the scroll offset at the target's marker, with some random spread
        if (hintW >= 0 && MathUtil.random(100) >= 
          HG.scene.getMissChance()) {
          // The bar is centred on screen: outer borders of width borderOuterWidth on each side
          // enclose barSegments inner tiles, and shopWidth is the x where the inner tiles start.
          int borderOuterWidth = MathUtil.frameWidth(30);
          int borderWidth = MathUtil.frameWidth(31);
          int tilesInnerWidth = HG.scene.barSegments * borderWidth;
          int offset = MathUtil.screenWidth - ((borderOuterWidth << 1) + tilesInnerWidth);
          int shopWidth = offset / 2 + borderOuterWidth;
          // The marker centre is expressed as a percentage of the inner width, then scaled to the
          // 0..1200 cursor range. Example: screen 240, borders 10, ten 20-pixel tiles gives inner
          // 200 and start 20; a marker at x 110, width 20 centres at 120, so (120 - 20) * 100 /
          // 200 = 50 and cursorPos = 600.
          int scrollIndex = (hintX + (hintW >> 1) - shopWidth) * 100 / 
            tilesInnerWidth;
          HG.scene.cursorPos = scrollIndex * 1200 / 100;
          if (MathUtil.random(2) == 0) {
            HG.scene.cursorPos -= 1200 * 
              MathUtil.random(HG.scene.getAimSpread()) / 100;
          } else {
            HG.scene.cursorPos += 1200 * 
              MathUtil.random(HG.scene.getAimSpread()) / 100;
          } 
        } else {
          // On a miss roll or with no marker, the cursor lands anywhere from 200 to 1199.
          HG.scene.cursorPos = 200 + MathUtil.random(1000);
        } 
        this.attacking = true;
        setState(4, this.target);
        break;
      case 4:
        // Waits until update() has fired the shot (attacking cleared) and the battlefield is back
        // in mode 2.
        if (!this.attacking && HG.scene.battlefield.mode == 2) {
          HG.scene.battlefield.setMode(0);
          setState(5, null);
        } 
        break;
      case 5:
        return true;
    } 
    return false;
  }
  
  /**
   * Stores state and target, then for states 1 to 3 updates the battlefield. Driving makes the
   * tank the camera focus in mode 1, aiming makes it the saved shooter in mode 2, and state 1
   * clears both; other states change nothing else.
   */
  public final void setState(int newState, Tank newTarget) {
    this.state = newState;
    this.target = newTarget;
    WorldMap level = HG.scene.battlefield;
    switch (newState) {
      case 2:
        level.setMode(1);
        HG.scene.battlefield.focus = this;
        HG.scene.battlefield.camera.follow(this, true);
        break;
      case 3:
        level.setMode(2);
        HG.scene.battlefield.savedFocus = this;
        HG.scene.battlefield.camera.follow(this, true);
        break;
      case 1:
        HG.scene.battlefield.focus = null;
        HG.scene.battlefield.savedFocus = null;
        break;
    } 
  }
  
  public final void onCollide(MapObject other) {
    if (other instanceof Shot) {
      Shot th = (Shot)other;
      // Damage is applied only when the shooter, taken as the battlefield's saved focus, belongs
      // to another squad.
      Tank shooter = HG.scene.battlefield.savedFocus;
      if (shooter.squad != this.squad) {
        int damage;
        Marker impact = th.marker;
        if (impact != null) {
          // The option flags overwrite the marker's extent before damage is computed. The
          // no-damage flag is checked last, so it wins over both deadly flags.
          if (HG.deadlyEnemyShots && HG.scene instanceof ArenaMode && 
            HG.scene.activeSide == 
            HG.scene.ownSide)
            impact.extent = 100; 
          if (HG.deadlyShots && (HG.scene instanceof ArenaMode && 
            HG.scene.activeSide != 
            HG.scene.ownSide || !(HG.scene instanceof ArenaMode)))
            impact.extent = 100; 
          if (HG.noEnemyDamage && (HG.scene instanceof ArenaMode && 
            HG.scene.activeSide == 
            HG.scene.ownSide || !(HG.scene instanceof ArenaMode)))
            impact.extent = 0; 
          // Extent is a percentage of full health. Extent 40 removes 4000 of 10000, and extent 100
          // destroys the tank on the next update.
          damage = 10000 * impact.extent / 100;
        } else {
          damage = 0;
        } 
        this.health -= damage;
        int hitValue = th.getHitValue();
        MapIcon hit = new MapIcon(this.worldX, this.worldY, 4);
        if (!this.squad.isPlayer) {
          hit.radius = 16711680;
        } else {
          hit.radius = 255;
        } 
        hit.speed = 100;
        hit.count = hitValue;
        hit.baseHeading = 0;
      } 
      return;
    } 
    if (other instanceof Enemy)
      return; 
    // Only the tank under player focus pushes other objects; computer-driven tanks ignore the
    // contact.
    if (HG.scene.battlefield.focus == this) {
      int px = other.worldX, py = other.worldY;
      // The push speed is half the tank's speed plus 50 in its direction of travel. Speed 200
      // pushes at 150, and speed -100 gives -100, which flips the push angle by 180 degrees.
      int vel = 0;
      if (this.speed < 0) {
        vel = (this.speed >> 1) - 50;
      } else if (this.speed > 0) {
        vel = (this.speed >> 1) + 50;
      } 
      int absHeading = MathUtil.angleTo(0, -5000, other.worldX - this.worldX, other.worldY -
          this.worldY);
      if (vel < 0)
        absHeading = MathUtil.wrap(absHeading + 180, 360); 
      other.setMotion(absHeading, vel);
      // If the pushed object moved, the tank keeps going but is capped at half its top speed of
      // 250.
      if (other.speed != 0 && (other.worldX != px || other.worldY != py)) {
        if (Math.abs(this.speed) > 125)
          if (this.speed > 125) {
            this.speed = 125;
          } else if (this.speed < -125) {
            this.speed = -125;
          }  
        return;
      } 
      // the pushed object did not move, so step back
      this.worldX = this.prevX;
      this.worldY = this.prevY;
      this.speed = 0;
    } 
  }
  
  public final void onMapEdge() {
    // Only the player's side in arena mode is redirected at the map edge; the heading snaps to the
    // axis-aligned direction nearest to it for the edge that was hit.
    if (HG.scene instanceof ArenaMode && this.squad == 
      HG.scene.ownSide) {
      switch (Collision.side) {
        case 0:
        case 1:
          // Headings 90..269 snap to 180 and the rest to 0.
          if (this.baseHeading < 270 && this.baseHeading >= 90) {
            this.baseHeading = 180;
            return;
          } 
          this.baseHeading = 0;
          return;
        case 2:
        case 3:
          // Headings 180 and above snap to 270, and lower ones to 90.
          if (this.baseHeading >= 180) {
            this.baseHeading = 270;
            return;
          } 
          this.baseHeading = 90;
          return;
      } 
      return;
    } 
  }
  
  public final void destroy() {
    // Removal goes first, so the tank is also dropped from its squad's unit list before the scene
    // is told it is gone.
    remove();
    HG.scene.onTankDestroyed(this);
    applyBlast(175, 10);
    MapIcon.create(this.worldX, this.worldY, this.squad.isPlayer);
    // Player and enemy tanks use different debris sprite ids.
    int chunkType = this.squad.isPlayer ? 57 : 56;
    // four debris pieces, one per quadrant
    MapIcon chunk = new MapIcon(this.worldX, this.worldY, 2);
    chunk.radius = chunkType;
    chunk.count = 0;
    chunk.iconType = 0;
    chunk.speed = MathUtil.randomBetween(250, 500);
    chunk.setHeading(MathUtil.randomBetween(0, 90));
    chunk = new MapIcon(this.worldX, this.worldY, 2);
    chunk.radius = chunkType;
    chunk.count = 1;
    chunk.iconType = 0;
    chunk.speed = MathUtil.randomBetween(250, 500);
    chunk.setHeading(MathUtil.randomBetween(90, 180));
    chunk = new MapIcon(this.worldX, this.worldY, 2);
    chunk.radius = chunkType;
    chunk.count = 1;
    chunk.iconType = 1;
    chunk.speed = MathUtil.randomBetween(250, 500);
    chunk.setHeading(MathUtil.randomBetween(180, 270));
    chunk = new MapIcon(this.worldX, this.worldY, 2);
    chunk.radius = chunkType;
    chunk.count = 0;
    chunk.iconType = 1;
    chunk.speed = MathUtil.randomBetween(250, 500);
    chunk.setHeading(MathUtil.randomBetween(270, 360));
    int soundId = MathUtil.randomBetween(10, 11);
    MathUtil.playSound(soundId);
  }
  
  /**
   * Applies one command: type 1 drives or turns the hull, type 2 turns the turret, and type 3 with
   * id 6 starts the attack stages counted in update(). Unlisted ids do nothing.
   */
  public final void applyCommand(int id, int type) {
    switch (type) {
      case 2:
        switch (id) {
          case 7:
            this.turretOffset = MathUtil.wrap(this.turretOffset - 2, 360);
            HG.scene.turretSoundTime = 120;
            break;
          case 8:
            this.turretOffset = MathUtil.wrap(this.turretOffset + 2, 360);
            HG.scene.turretSoundTime = 120;
            break;
        } 
        break;
      case 3:
        switch (id) {
          case 6:
            this.attacking = true;
            break;
        } 
        break;
      case 1:
        switch (id) {
          case 2:
            if (this.speed < 250) {
              int minStep = 10;
              int absSpeed = Math.abs(250 - (250 - this.speed));
              // Acceleration adds 20% of |speed| with a floor of 10. From 0 it reaches 10, and
              // from 100 it reaches 120, capped at 250 forward or -250 in reverse.
              this.speed += Math.max(minStep, absSpeed * 20 / 100);
              if (this.speed > 250)
                this.speed = 250; 
            } 
            // Resetting heading to baseHeading keeps the track animation running in update().
            this.heading = this.baseHeading;
            break;
          case 5:
            if (this.speed > -250) {
              int minStep = 10;
              int absSpeed = Math.abs(250 - (250 - this.speed));
              this.speed -= Math.max(minStep, absSpeed * 20 / 100);
              if (this.speed < -250)
                this.speed = -250; 
            } 
            this.heading = this.baseHeading;
            break;
          case 3:
            int lastHeading = this.baseHeading;
            // Turns step by 22 and add one extra degree when landing one past a multiple of 45.
            // Example: 68 - 22 = 46 becomes 45, and 0 + 22 + 22 = 44 becomes 45, so headings
            // alternate 22- and 23-degree gaps through 16 directions.
            this.baseHeading -= 22;
            if ((this.baseHeading - 1) % 45 == 0)
              this.baseHeading--; 
            // If the rotated hull would overlap something, the old heading is restored.
            if (checkCollisions(false, true, -1))
              this.baseHeading = lastHeading; 
            this.baseHeading = MathUtil.wrap(this.baseHeading, 360);
            this.heading = this.baseHeading;
            break;
          case 4:
            lastHeading = this.baseHeading;
            this.baseHeading += 22;
            if ((this.baseHeading + 1) % 45 == 0)
              this.baseHeading++; 
            if (checkCollisions(false, true, -1))
              this.baseHeading = lastHeading; 
            this.baseHeading = MathUtil.wrap(this.baseHeading, 360);
            this.heading = this.baseHeading;
            break;
        } 
        break;
    } 
  }
  
  public final int[] getCell() {
    super.getCell();
    // For the saved shooter, the reported cell moves 35 pixels out along the turret direction.
    if (HG.scene.battlefield.savedFocus == this) {
      int[] cell = MathUtil.rotate(0, -35, this.turretOffset + 
          this.baseHeading);
      this.tileCoords[0] = this.tileCoords[0] + cell[0];
      this.tileCoords[1] = this.tileCoords[1] + cell[1];
    } 
    return this.tileCoords;
  }
  
  public final boolean isActive() {
    return true;
  }
  
  public final void remove() {
    super.remove();
    // Also takes the tank out of its squad so that think() loops and target searches stop seeing
    // it.
    this.squad.units.removeElement(this);
  }
  
  public final void repair() {
    this.health = 10000;
  }
  
  private void initShape() {
    // Clears the colliders first, so calling this again after load does not stack a second box.
    this.collisions.removeAllElements();
    addCollider(new Bounds(0, 0, 21, 28));
  }
  
  public final void save(DataOutputStream out) throws IOException {
    super.save(out);
    // The squad is stored as a flag for the enemy side; load maps false back to the scene's own
    // side.
    out.writeBoolean((this.squad == HG.scene.enemySide));
    out.writeBoolean(this.inverted);
    out.writeInt(this.state);
    // The target is stored as its uid, or -1 when there is none; load keeps that id in targetId
    // instead of restoring the reference.
    if (this.target != null) {
      out.writeInt(this.target.uid);
    } else {
      out.writeInt(-1);
    } 
    out.writeInt(this.turretOffset);
    out.writeInt(this.health);
    out.writeInt(this.speedBoost);
    out.writeInt(this.uid);
    out.writeInt(this.frameTick);
    out.writeInt(this.frameIndex);
    out.writeInt(this.fireTimer);
    out.writeInt(this.stageTick);
    out.writeInt(this.stageCount);
    out.writeBoolean(this.attacking);
    // The focus and saved-shooter roles are stored as flags, so load can point the battlefield
    // back at this instance.
    out.writeBoolean((HG.scene.battlefield.focus == this));
    out.writeBoolean((HG.scene.battlefield.savedFocus == this));
  }
  
  protected final void load(DataInputStream in) throws IOException {
    super.load(in);
    // Fields are read in the exact order save() writes them; any change to one must be mirrored in
    // the other.
    if (in.readBoolean()) {
      this.squad = HG.scene.enemySide;
    } else {
      this.squad = HG.scene.ownSide;
    } 
    this.inverted = in.readBoolean();
    this.state = in.readInt();
    this.targetId = in.readInt();
    this.turretOffset = in.readInt();
    this.health = in.readInt();
    this.speedBoost = in.readInt();
    this.uid = in.readInt();
    this.frameTick = in.readInt();
    this.frameIndex = in.readInt();
    this.fireTimer = in.readInt();
    this.stageTick = in.readInt();
    this.stageCount = in.readInt();
    this.attacking = in.readBoolean();
    if (in.readBoolean())
      HG.scene.battlefield.focus = this; 
    if (in.readBoolean())
      HG.scene.battlefield.savedFocus = this; 
    // relink markers that refer to this tank by its id
    Vector shots = HG.scene.battlefield.shots;
    int floorIndex = shots.size();
    // Only the first shot marker and the first menu item whose targetId matches are relinked,
    // because each loop stops at its first match.
    for (int foundIdx = 0; foundIdx < floorIndex; foundIdx++) {
      Marker incoming = ((Shot)shots.elementAt(foundIdx)).marker;
      if (incoming != null && incoming.targetId == this.uid) {
        incoming.setTarget(this);
        break;
      } 
    } 
    if (HG.scene.menuItems != null) {
      floorIndex = HG.scene.menuItems.size();
      for (int foundIdx = 0; foundIdx < floorIndex; foundIdx++) {
        Marker item = 
          (Marker)HG.scene.menuItems.elementAt(foundIdx);
        if (item != null && item.targetId == this.uid) {
          item.setTarget(this);
          break;
        } 
      } 
    } 
    initShape();
  }
  
  public static Tank read(DataInputStream in) throws IOException {
    Tank obj = new Tank();
    obj.load(in);
    return obj;
  }
  
  /**
   * Uses the larger side of image 8, the sprite paintShadow draws for enemy tanks, scaled by 100
   * into world units.
   */
  public final int getRadius() {
    return Math.max(MathUtil.frameWidth(8), MathUtil.frameHeight(8)) * 100;
  }
}
