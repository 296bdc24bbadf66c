/*
 * Runs a scrolling battlefield made of tiles. It holds the map size, lists of obstacles, crates,
 * shots, icons and collidable objects, a camera, and a mode that decides how keys are handled.
 * create sizes the map, registers it on the scene, resets the lists and places mirrored obstacle
 * pairs. Each update eases the camera, advances every entity, then runs collisions and the
 * countdown. paint draws the layers back to front through the camera offset, while handleKey and
 * setMode move focus and savedFocus between modes. save and load must stay in the same field
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WorldMap {

  /**
   * Takes the values 0, 1, 2, 3 and 100, as tested in handleKey; setMode assigns it only after
   * running the entry logic for the new mode.
   */
  public int mode;
  /**
   * Unit under direct control in mode 1; setMode(2) moves it into savedFocus and clears it.
   */
  public Tank focus;
  public Tank savedFocus;

  private int cols;
  private int rows;
  public int widthPx;
  public int heightPx;
  /**
   * Static, so it is shared by every map; create reads entries 0 and 1, so it must hold at least
   * two ids before create runs, and load replaces it.
   */
  public static int[] typeIds;

  public Vector obstacles;
  public Vector objects;
  public Vector crates;
  public Vector shots;
  public Vector icons;
  public Camera camera;
  /**
   * Integer.MAX_VALUE is the marker for "no countdown running"; update and handleKey both test for
   * it before touching the value.
   */
  public int countdown = Integer.MAX_VALUE;

  public static WorldMap create(int cols, int rows) {
    WorldMap map = new WorldMap();
    map.cols = cols;
    map.rows = rows;
    // The map becomes the scene's battlefield before its lists exist; initialize below needs the
    // camera, so the camera is built first.
    HG.scene.battlefield = map;

    map.widthPx = map.cols * MathUtil.frameWidth(6);
    map.heightPx = map.rows * MathUtil.frameHeight(6);

    map.camera = new Camera(map.widthPx >> 1, map.heightPx >> 1, map);
    map.initialize();

    // Each pass builds two layouts with the same image, mirrored through the centre: with centre
    // (160, 120) and offsets (30, 10) they land at (130, 110) and (190, 130).
    for (int i = 0; i < 2; i++) {
      int typeId = typeIds[i];
      ObstacleLayout template = new ObstacleLayout();
      template.imageId = typeId;
      template.setupObstacles();

      ObstacleLayout leftObstacle = template;
      ObstacleLayout rightObstacle = new ObstacleLayout();
      rightObstacle.imageId = typeId;
      rightObstacle.setupObstacles();

      // Both obstacles are placed symmetrically around the map centre
      int offsetX = MathUtil.random(map.widthPx >> 1) / 2;
      int offsetY = MathUtil.random(map.heightPx >> 1) / 2;

      leftObstacle.setPosition((map.widthPx >> 1) - offsetX, (map.heightPx >> 1) - offsetY);
      rightObstacle.setPosition((map.widthPx >> 1) + offsetX, (map.heightPx >> 1) + offsetY);

      map.obstacles.addElement(leftObstacle);
      map.obstacles.addElement(rightObstacle);
    }

    return map;
  }

  private WorldMap() {}

  public final void update() {
    Camera camera = this.camera;
    if (camera.target != null) {
      // The camera target's cell becomes the new goal; prevX/prevY are the eased position actually
      // shown.
      int[] cell = camera.target.getCell();
      camera.moveTo(cell[0], cell[1]);
    }

    if (camera.x != camera.prevX || camera.y != camera.prevY) {
      // Closes 20% of the gap per update, truncating toward zero: a gap of 100 moves 20. Once the
      // gap is under 5 the delta is 0, so the branch below steps by 1 to reach the goal exactly.
      int xDelta = (camera.x - camera.prevX) * 20 / 100;
      int yDelta = (camera.y - camera.prevY) * 20 / 100;
      if (Math.abs(xDelta) == 0) {
        if (camera.prevX > camera.x) {
          camera.prevX--;
        } else if (camera.prevX < camera.x) {
          camera.prevX++;
        }
      } else {
        camera.prevX += xDelta;
      }

      if (Math.abs(yDelta) == 0) {
        if (camera.prevY > camera.y) {
          camera.prevY--;
        } else if (camera.prevY < camera.y) {
          camera.prevY++;
        }
      } else {
        camera.prevY += yDelta;
      }
    }

    // The eased point is the screen centre, so the offset is that point minus half the screen
    // size.
    camera.offsetX = camera.prevX - (MathUtil.screenWidth >> 1);
    camera.offsetY = camera.prevY - (MathUtil.screenHeight >> 1);

    // Walking from the end keeps the remaining indices valid if destroy removes the icon from this
    // vector.
    for (int i = icons.size(); --i >= 0; ) {
      MapIcon icon = (MapIcon) icons.elementAt(i);
      // Each update adds 30, so kind 0 advances every 50 updates, kind 1 every 100 and kind 3
      // every 5. Kind 2 is destroyed on update 1001. Kind 4 moves every update, is destroyed on
      // update 26, and skips the speed damping.
      icon.value += 30;

      boolean advance = false;
      switch (icon.kind) {
        case 0:
          advance = icon.value >= 1500;
          break;
        case 1:
          advance = icon.value >= 3000;
          break;
        case 2:
          if (icon.value > 30000) {
            icon.destroy();
            continue;
          }
          break;
        case 3:
          advance = icon.value >= 150;
          break;
        case 4:
          icon.move();
          if (icon.value > 750) {
            icon.destroy();
          }
          continue;
        default:
          break;
      }

      if (advance) {
        icon.count++;
        icon.value = 0;
        // The icon's count climbs once per advance until it reaches the limit from spriteParam for
        // its radius.
        if (icon.count >= MathUtil.spriteParam(icon.radius, 2)) {
          icon.destroy();
        }
      }

      if (icon.speed != 0) {
        // This expression equals |speed|; each update removes 5% of it but at least 5, clamped at
        // zero. For example 400 becomes 380, and 60 becomes 55.
        int magnitude = Math.abs(250 - (250 - icon.speed));
        if (icon.speed > 0) {
          icon.speed -= Math.max(5, (magnitude * 5) / 100);
          if (icon.speed < 0) {
            icon.speed = 0;
          }
        } else {
          icon.speed += Math.max(5, (magnitude * 5) / 100);
          if (icon.speed > 0) {
            icon.speed = 0;
          }
        }

        icon.move();
      }
    }

    for (int i = obstacles.size(); --i >= 0; ) {
      ObstacleLayout unit = (ObstacleLayout) obstacles.elementAt(i);
      // Keeps the previous position before moving, for any code that compares old and new
      // positions.
      unit.prevX = unit.worldX;
      unit.prevY = unit.worldY;

      if (unit.speed != 0) {
        int magnitude = Math.abs(250 - (250 - unit.speed));
        if (unit.speed > 0) {
          unit.speed -= Math.max(5, (magnitude * 5) / 100);
          if (unit.speed < 0) {
            unit.speed = 0;
          }
        } else {
          unit.speed += Math.max(5, (magnitude * 5) / 100);
          if (unit.speed > 0) {
            unit.speed = 0;
          }
        }

        unit.move();
      }
    }

    // Own side's tanks update before the enemy's, so within one update enemies see own-side
    // changes already applied.
    Vector tanks = HG.scene.ownSide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.update();
    }

    tanks = HG.scene.enemySide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.update();
    }

    tanks = crates;
    for (int i = tanks.size(); --i >= 0; ) {
      Enemy enemy = (Enemy) tanks.elementAt(i);
      enemy.prevX = enemy.worldX;
      enemy.prevY = enemy.worldY;
      // A dead crate is destroyed but still goes through damping and move in this same pass.
      if (!enemy.alive) {
        enemy.destroy();
      }

      if (enemy.speed != 0) {
        int pos = Math.abs(250 - (250 - enemy.speed));
        if (enemy.speed > 0) {
          enemy.speed -= Math.max(5, (pos * 5) / 100);
          if (enemy.speed < 0) {
            enemy.speed = 0;
          }
        } else {
          enemy.speed += Math.max(5, (pos * 5) / 100);
          if (enemy.speed > 0) {
            enemy.speed = 0;
          }
        }

        enemy.move();
      }
    }

    for (int i = shots.size(); --i >= 0; ) {
      Shot proj = (Shot) shots.elementAt(i);
      proj.move();
      int frames = MathUtil.spriteParam(47, 2);
      // With 4 frames, step is 7 and last is 3. For a range of 700, stepDistance is 100, so
      // travelling 450 gives frame 4 and then mirrors to 2. The shot is destroyed at 700.
      int step = (frames << 1) - 1;
      int last = frames - 1;
      // The floor of 1 keeps the division below from dividing by zero when the range is shorter
      // than step.
      long stepDistance = Math.max(1L, proj.range / step);
      long travelled = MathUtil.distance((long) (proj.worldX - proj.originX), (long) (proj.worldY - proj.originY));
      // Animation runs forward and then backward over the shot's range
      int frame = (int) (travelled / stepDistance);
      if (frame > last) {
        frame = last - (frame - last);
      }

      proj.frame = frame;
      if (travelled >= proj.range) {
        proj.destroy();
      }
    }

    HG.scene.updateEngineSound();
    tanks = objects;
    int efcC = tanks.size();
    for (int i = 0; i < efcC; i++) {
      MapObject imp = (MapObject) tanks.elementAt(i);
      // The forward index is passed so each object can identify its own slot in objects.
      imp.checkCollisions(true, false, i);
    }

    if (HG.scene.activeSide != null) {
      HG.scene.activeSide.updateHealth(2);
      Team playerTeam = HG.scene.activeSide;
      for (int i = playerTeam.pickups.size(); --i >= 0; ) {
        Pickup item = (Pickup) playerTeam.pickups.elementAt(i);
        item.age();
      }
    }

    // The countdown only runs in mode 100; when it expires, setMode(2) runs before follow so that
    // savedFocus is taken from focus first.
    if (countdown != Integer.MAX_VALUE && mode == 100) {
      countdown -= 30;
      if (countdown <= 0) {
        countdown = Integer.MAX_VALUE;
        setMode(2);
        this.camera.follow(savedFocus, true);
      }
    }
  }

  public final void paint(Graphics g) {
    int tileW = MathUtil.frameWidth(6, 0);
    int tileH = MathUtil.frameHeight(6, 0);
    int offX = camera.offsetX;
    int offY = camera.offsetY;

    // The visible range adds one extra column and row for partly shown tiles, capped at the map
    // edge. For example, with tileW 16, screen width 176 and offX 40, columns 2 to 14 are drawn
    // starting at x = -8.
    int firstCol = offX / tileW;
    int firstRow = offY / tileH;
    int lastCol = Math.min(cols - 1, firstCol + (MathUtil.screenWidth / tileW) + 1);
    int lastRow = Math.min(rows - 1, firstRow + (MathUtil.screenHeight / tileH) + 1);

    int startX = firstCol * tileW - offX;
    int y = firstRow * tileH - offY;
    int x = startX;

    for (int row = firstRow; row <= lastRow; ++row) {
      for (int col = firstCol; col <= lastCol; ++col) {
        MathUtil.drawSprite(g, x, y, 6, 0);
        x += tileW;
      }
      x = startX;
      y += tileH;
    }

    // Two vertical strips of sprite 7 sit at one tenth and nine tenths of the map width, for
    // example at 32 and 288 on a 320-pixel map. They are tiled downward until the map's bottom
    // edge.
    int startXBorder = (widthPx / 10) - offX;
    int yBorder = -offY;
    int borderTileH = MathUtil.frameHeight(7, 0);

    while (yBorder < heightPx - offY) {
      MathUtil.drawSprite(g, startXBorder, yBorder, 7);
      MathUtil.drawSprite(g, startXBorder + widthPx - ((2 * widthPx) / 10), yBorder, 7);
      yBorder += borderTileH;
    }

    // The count is taken once and used for all three icon layers. Layers 1 and 2 go under the
    // obstacles and tanks, and layer 3 goes over the tank aims.
    int iconCount = icons.size();

    for (int i = 0; i < iconCount; ++i) {
      ((MapIcon) icons.elementAt(i)).drawIcon(g, offX, offY, 1);
    }

    for (int i = 0; i < iconCount; ++i) {
      ((MapIcon) icons.elementAt(i)).drawIcon(g, offX, offY, 2);
    }

    Vector unitsList = obstacles;
    Graphics gfx = g;
    int localUnitCount = unitsList.size();
    while (--localUnitCount >= 0) {
      ObstacleLayout unit = (ObstacleLayout) unitsList.elementAt(localUnitCount);
      // World coordinates are in hundredths of a pixel, so dividing by 100 gives map pixels before
      // the camera offset is applied.
      int screenX = unit.worldX / 100 - offX;
      int screenY = unit.worldY / 100 - offY;
      if (unit.fitsOnScreen(screenX, screenY, unit.imageId)) {
        MathUtil.drawSprite(gfx, screenX, screenY, unit.imageId);
      }
    }

    unitsList = crates;
    gfx = g;
    localUnitCount = unitsList.size();
    while (--localUnitCount >= 0) {
      Enemy enemy = (Enemy) unitsList.elementAt(localUnitCount);
      int screenX = enemy.worldX / 100 - offX;
      int screenY = enemy.worldY / 100 - offY;
      if (enemy.fitsOnScreen(screenX, screenY, 28)) {
        MathUtil.drawSprite(gfx, screenX, screenY, 28);
      }
    }

    // Tanks are drawn in three full passes, bodies then shadows then aims, so each later pass
    // covers every tank drawn in earlier passes.
    Vector tanks = HG.scene.ownSide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintBody(g, offX, offY);
    }

    tanks = HG.scene.enemySide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintBody(g, offX, offY);
    }

    tanks = HG.scene.ownSide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintShadow(g, offX, offY);
    }

    tanks = HG.scene.enemySide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintShadow(g, offX, offY);
    }

    tanks = HG.scene.ownSide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintAim(g, offX, offY);
    }

    tanks = HG.scene.enemySide.units;
    for (int i = tanks.size(); --i >= 0; ) {
      Tank tank = (Tank) tanks.elementAt(i);
      tank.paintAim(g, offX, offY);
    }

    for (int i = 0; i < iconCount; i++) {
      ((MapIcon) icons.elementAt(i)).drawIcon(g, offX, offY, 3);
    }

    tanks = shots;
    for (int i = tanks.size(); --i >= 0; ) {
      Shot projectile = (Shot) tanks.elementAt(i);
      int worldPxX = projectile.worldX / 100;
      int worldPxY = projectile.worldY / 100;
      int drawX = worldPxX - offX;
      int drawY = worldPxY - offY;
      if (projectile.fitsOnScreen(drawX, drawY, 47)) {
        MathUtil.drawSprite(g, drawX, drawY, 47, projectile.frame);
      }
    }
  }

  /**
   * Replaces every list with a fresh empty one and centres the camera target; load depends on
   * these lists existing before it calls removeAllElements.
   */
  public final void initialize() {
    camera.moveTo(widthPx >> 1, heightPx >> 1);
    mode = 0;
    objects = new Vector<>(20);
    obstacles = new Vector<>(4);
    shots = new Vector<>(5);
    crates = new Vector<>(5);
    icons = new Vector<>(10);
  }

  /**
   * Returns true when the key was used as a mode action; keys forwarded to a unit or used for
   * camera panning return false.
   */
  public final boolean handleKey(int key) {
    // While the scene is hidden, only key 9 in mode 100 acts: it zeroes the countdown so the next
    // update ends it.
    if (!HG.scene.visible) {
      if (mode == 100
          && key == 9
          && countdown != Integer.MAX_VALUE) {
        countdown = 0;
      }

      return false;
    }

    switch (mode) {
      case 0:
        switch (key) {
          case 2:
            camera.translate(0, -10);
            return false;

          case 5:
            camera.translate(0, 10);
            return false;

          case 7:
            camera.translate(-10, 0);
            return false;

          case 8:
            camera.translate(10, 0);
            return false;

          case 9:
            setMode(1);
            return true;
        }
        return false;

      case 1:
        switch (key) {
          case 9:
            setMode(2);
            return true;

          case 11:
            // Cycles to the active side's unit after the current focus and makes the camera follow
            // it.
            focus = HG.scene.activeSide.nextAfter(focus);
            camera.follow(focus, true);
            return true;
        }

        if (focus != null) {
          focus.applyCommand(key, mode);
        }
        return false;

      case 2:
        switch (key) {
          case 6:
            setMode(3);
            return true;

          case 10:
            setMode(1);
            return true;

          case 11:
            // Assigns mode directly instead of calling setMode, so the focus-to-savedFocus
            // handover in setMode is skipped here.
            mode = 1;
            focus = HG.scene.activeSide.nextAfter(savedFocus);
            camera.follow(focus, true);
            savedFocus = null;
            return true;
        }

        if (savedFocus != null) {
          savedFocus.applyCommand(key, mode);
        }
        return false;

      case 3:
        switch (key) {
          case 10:
            // Leaving mode 3 is refused while the saved unit is still attacking, but the key still
            // counts as handled.
            if (savedFocus != null && !savedFocus.attacking) {
              HG.scene.clearSelection();
              setMode(2);
              savedFocus.squad.updateHealth(3);
            }
            return true;

          case 11:
            if (savedFocus != null && !savedFocus.attacking) {
              mode = 1;
              HG.scene.clearSelection();
              focus = HG.scene.activeSide.nextAfter(savedFocus);
              camera.follow(focus, true);
              savedFocus.squad.updateHealth(3);
              savedFocus = null;
            }
            return true;
        }

        if (savedFocus != null) {
          savedFocus.applyCommand(key, mode);
        }
        return false;

      case 100:
        switch (key) {
          case 9:
            if (countdown != Integer.MAX_VALUE) {
              countdown = 0;
            }
            break;

          default:
            return false;
        }
        break;

      default:
        return false;
    }

    return true;
  }

  public final void setMode(int newMode) {
    switch (newMode) {
      case 0:
        focus = null;
        savedFocus = null;
        camera.follow(null, false);
        break;

      case 1:
        if (savedFocus != null) {
          focus = savedFocus;
        } else {
          // Without a saved unit, picks the active side's unit nearest the camera's shown
          // position, scaled by 100 into world units.
          focus = HG.scene.activeSide.nearest(camera.prevX * 100, camera.prevY * 100);
        }

        savedFocus = null;
        camera.follow(focus, true);
        break;

      case 2:
        if (focus != null) {
          savedFocus = focus;
          focus = null;
        }
        break;

      case 3:
        // Mode 3 builds the scene's item list for the unit saved in mode 2.
        HG.scene.buildItems(savedFocus);
        break;

      default:
        break;
    }

    mode = newMode;
  }

  /**
   * The byte layout is fixed: header fields, type ids, then four counted entity lists, then six
   * camera values. load reads exactly this order, so both methods must change together.
   */
  public final void save(DataOutputStream output) throws IOException {
    output.writeByte(mode);
    output.writeInt(widthPx);
    output.writeInt(heightPx);
    output.writeInt(cols);
    output.writeInt(rows);
    output.writeInt(countdown);
    output.writeInt(typeIds.length);

    int typesCount = typeIds.length;
    for (int typeIndex = 0; typeIndex < typesCount; typeIndex++) {
      output.writeInt(typeIds[typeIndex]);
    }

    int entityCount = obstacles.size();
    output.writeInt(entityCount);

    for (int i = 0; i < entityCount; i++) {
      ((MapObject) obstacles.elementAt(i)).save(output);
    }

    entityCount = crates.size();
    output.writeInt(entityCount);

    for (int i = 0; i < entityCount; i++) {
      ((MapObject) crates.elementAt(i)).save(output);
    }

    entityCount = shots.size();
    output.writeInt(entityCount);

    for (int i = 0; i < entityCount; i++) {
      ((MapObject) shots.elementAt(i)).save(output);
    }

    entityCount = icons.size();
    output.writeInt(entityCount);

    for (int i = 0; i < entityCount; i++) {
      ((MapObject) icons.elementAt(i)).save(output);
    }

    output.writeInt(camera.prevX);
    output.writeInt(camera.prevY);
    output.writeInt(camera.x);
    output.writeInt(camera.y);
    output.writeInt(camera.offsetX);
    output.writeInt(camera.offsetY);
  }

  public final void load(DataInputStream reader) throws IOException {
    mode = reader.readByte();
    widthPx = reader.readInt();
    heightPx = reader.readInt();
    cols = reader.readInt();
    rows = reader.readInt();
    countdown = reader.readInt();
    // Collidable objects are cleared but not read back, since save does not write them.
    objects.removeAllElements();

    typeIds = new int[reader.readInt()];
    for (int i = 0; i < typeIds.length; i++) {
      typeIds[i] = reader.readInt();
    }

    int entityCount = reader.readInt();
    obstacles.removeAllElements();
    // Each list is emptied before refilling, so loading twice does not duplicate entities;
    // ensureCapacity avoids growing the vector one element at a time.
    obstacles.ensureCapacity(entityCount);

    for (int i = 0; i < entityCount; i++) {
      obstacles.addElement(ObstacleLayout.read(reader));
    }

    entityCount = reader.readInt();
    crates.removeAllElements();
    crates.ensureCapacity(entityCount);

    for (int i = 0; i < entityCount; i++) {
      crates.addElement(Enemy.read(reader));
    }

    entityCount = reader.readInt();
    shots.removeAllElements();
    shots.ensureCapacity(entityCount);

    for (int i = 0; i < entityCount; i++) {
      shots.addElement(Shot.read(reader));
    }

    entityCount = reader.readInt();
    icons.removeAllElements();
    icons.ensureCapacity(entityCount);

    for (int i = 0; i < entityCount; i++) {
      icons.addElement(MapIcon.readIcon(reader));
    }

    camera.prevX = reader.readInt();
    camera.prevY = reader.readInt();
    camera.x = reader.readInt();
    camera.y = reader.readInt();
    camera.offsetX = reader.readInt();
    camera.offsetY = reader.readInt();
  }
}
