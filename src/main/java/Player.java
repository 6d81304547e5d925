/*
 * Runs the player character as a state machine. Input calls such as moveLeft, moveRight, jump,
 * fire, the climb methods and takeHit set state, velocity and frame; update then advances frames
 * on each interval and runs the post-hurt blink. While blocking, it also moves against the first
 * layer's tile map and reacts to the value in slot 1 of the floor tile it lands on. Firing creates
 * a Stalker projectile in game.sprites and starts the owned Apparition, which is updated after the
 * player moves and drawn over it. restart returns to rest facing right.
 */
import app.tilemap.TileMap;
import app.tilemap.BlockAttributes;
import app.render.LayerRenderer;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player states: 0 rest, 1 left, 2 right, 3 knock-back arc, 4 shooting, 5 hurt, 6 fainted, 7
 * slide, 8 going up, 9 going down. frameRow 0 means facing left and row 1 facing right, and the
 * ghost is updated and drawn along with the player.
 */
final class Player extends Sprite {

    /**
     * -1 until the first reset; restart sets it to 0.
     */
    private int state; 
    /**
     * Start y and rise height of the knock-back arc; descending turns true once jumpLimit is
     * reached.
     */
    private int jumpLimit, jumpOrigin;
    private boolean descending;
    private int _speedY;
    private Apparition ghost;
    /**
     * Counts interval ticks during a shot so the sequence ends after a fixed number of steps.
     */
    private int catchCount;
    /**
     * Gates jump: jump clears it, and it is set again only on landing on an ordinary floor tile.
     */
    private boolean fight;
    /**
     * Set once the faint animation reaches its last frame.
     */
    public boolean lifeLost;   
    /**
     * _hurtTimer measures the 1500 ms after takeHit; _blinkTimer measures each 80 ms visibility
     * toggle in that span.
     */
    private long _blinkTimer;
    private long _hurtTimer;
    private boolean visible;
   
    public Player() {
        state = -1;
        _speedY = 6;
        _blinkTimer = 0L;
        _hurtTimer = 0L;
        visible = true;
        rows = 1;
        columns = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
        fight = true;
        lifeLost = false;
    }

    /**
     * The ghost is built from the second image and stays inactive until a shot starts it.
     */
    public Player(GameScreen screen, Image spriteSet, Image ghostSet) {
        state = -1;
        _speedY = 6;
        _blinkTimer = 0L;
        _hurtTimer = 0L;
        visible = true;
        game = screen;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(spriteSet);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(2);
        setFrameLength(14);
        setActive(true);
        fight = true;
        lifeLost = false;
        ghost = new Apparition(screen, ghostSet);
        ghost.setActive(false);
        setType(0);
    }
   
    /**
     * Sets velocity and row directly because reset does nothing when the state is already 0.
     */
    public final void restart() {
        setBlocking(true);
        setRow(1);
        setAnimation(0);
        timer = 0L;
        setAnimation(0);
        velX = 0;
        velY = _speedY;
        setActive(true);
        fight = true;
        lifeLost = false;
        setHidden(false);
        reset();
    }
   
    public final int getState() {
        return state;
    }
    
    public final void update(long delta) {
        super.update(delta);
        _hurtTimer += delta;
        // blink for a while after being hurt
        if(isHidden()) {
            // _hurtTimer grows on every update but is zeroed only by takeHit, so the 1500 ms count
            // starts at the hit.
            if(_hurtTimer <= 1500L) {
                _blinkTimer += delta;
                if(_blinkTimer > 80L) {
                    visible = !visible;
                    _blinkTimer = 0L;
                }
            } else {
                setHidden(false);
                visible = true;
            }
        }
        timer += delta;
        if(state == 0) {
            // After 3 s at rest, the idle pose falls back to frame 0 unless the ghost is still on
            // screen.
            if(timer > 3000L) {
                timer = 0L;
                if(!ghost.isOnScreen() && frameIndex != 0) {
                    frameIndex = 0;
                }
            }
        } else {
            if(timer > interval) {
                timer = 0L;
                if(state == 1 || state == 2) {
                    // Frame 12 is the turning frame set by moveLeft/Right; the next step picks
                    // the row for the new direction and starts the walk at frame 1.
                    if(frameIndex == 12) {
                        if(state == 1) {
                            frameRow = 0;
                        } else {
                            frameRow = 1;
                        }
                        frameIndex = 1;
                    } else
                    if(!ghost.isOnScreen()) {
                        // The walk cycle loops over frames 2 to 7 and pauses while the ghost is on
                        // screen.
                        if(++frameIndex > 7) {
                            frameIndex = 2;
                        }
                    }
                } else
                if(state == 3) {
                    // The rise runs at 2 px per update but is checked only on ticks; once falling,
                    // velY grows by 6 per tick.
                    if(descending) {
                        velY += _speedY;
                    } else
                    if(jumpOrigin - getY() >= jumpLimit) {
                        velY = 0;
                        velX = 0;
                        descending = true;
                    }
                } else
                if(state == 4) {
                    // Trace from fire: tick 1 moves to frame 9 and spawns the shot; tick 2
                    // overflows to 10 and goes back to 8 with catchCount 2; tick 3 returns to
                    // rest. That gives one shot per fire.
                    if(frameIndex == 8 && catchCount >= 2) {
                        reset();
                    } else {
                        catchCount++;
                        if(++frameIndex == 9) {
                            // Facing left, the shot flies left at speed -8 and the ghost shows
                            // on the left.
                            Stalker s = new Stalker(game, game.projectile_gun);
                            int bulletX = 0;
                            int bulletY = 0;
                            Rect box = new Rect();
                            getBounds(box);
                            if(isFacingLeft()) {
                                s.setRow(0);
                                s.setVelocityX(-8);
                                ghost.setPosition(x - 16, y + 2);
                                ghost.setIdle();
                                bulletX = x + ghost.getWidth();
                                bulletY = y + 15;
                            } else {
                                s.setRow(1);
                                s.setVelocityX(8);
                                ghost.setPosition(x + 51, y + 3);
                                ghost.setAlert();
                                bulletX = box.right + ghost.getWidth();
                                bulletY = y + 15;
                            }
                            s.setPosition(bulletX, bulletY);
                            // Inserting at index 0 places the shot first in the game's sprite
                            // list.
                            game.sprites.insertElementAt(s, 0);
                        } else
                        if(frameIndex > 9) {
                            frameIndex = 8;
                        }
                    }
                } else
                if(state != 7) {
                    if(state == 8 || state == 9) {
                        // Each climbing tick recenters x on the tile column from toTileX, then
                        // alternates frames 12 and 13.
                        int gx = x + getWidth() / 2;
                        gx = game.toTileX(gx);
                        x = gx * game.getTileWidth() + (game.getTileWidth() - getWidth()) / 2;
                        x--;
                        if(++frameIndex > 13) {
                            frameIndex = 12;
                        }
                    } else
                    if(state != 5) {
                        // Fainting advances to frame 11 and holds it, setting lifeLost and
                        // emptying the health bar on every later tick.
                        if(state == 6) {
                            if(++frameIndex > 11) {
                                frameIndex = 11;
                                lifeLost = true;
                                game.healthBar.setValue(0);
                            }
                        }
                    } else
                    if(++frameIndex > 10) {
                        reset();
                    }
                } else {
                    // Stopped on a ladder, x is recentred each tick. Example: tile width 16,
                    // sprite width 12, column 2 gives 32 + 2 - 1 = 33.
                    int gx = x + getWidth() / 2;
                    gx = game.toTileX(gx);
                    x = gx * game.getTileWidth() + (game.getTileWidth() - getWidth()) / 2;
                    x--;
                }
            }
        }
        // faint clears blocking, so a fainted player skips clamping, wall pushes and floor
        // reactions.
        if(isBlocking()) {
            int i = 0;
            int scratchX = x + velX;
            int scratchY = y + velY;
            TileMap grid;
            LayerRenderer layer;
            grid = (layer = game.camera.getLayers()[0]).getGrid();
            int boundsLeft = 0;
            int boundsTop = 0;
            int spriteW = getWidth();
            int spriteH = getHeight();
            // A nonzero hit box moves the lower bounds to allow for the box offsets and
            // uses hitBox.bottom as the height for the bottom limit.
            if(hitBox.getWidth() != 0 || hitBox.getHeight() != 0) {
                boundsLeft = -attackBox.left;
                boundsTop = -hitBox.top;
                spriteH = hitBox.bottom;
            }
            int gridRight = grid.getPixelWidth() - spriteW;
            int gridBottom = grid.getPixelHeight() - spriteH;
            // Unlike Monster, reaching the map edge only clamps position and stops horizontal
            // speed.
            if(scratchX <= boundsLeft) {
                scratchX = boundsLeft;
                velX = 0;
            } else
                if(scratchX >= gridRight) {
                    scratchX = gridRight;
                    velX = 0;
                }
            if(scratchY <= boundsTop) {
                scratchY = boundsTop;
            } else
                if(scratchY >= gridBottom) {
                    scratchY = gridBottom;
                }
            x = scratchX;
            y = scratchY;
            Rect box = new Rect();
            getAttackBounds(box);
            if(grid.castLeft(box.left, box.top, box.getWidth(), box.getHeight()) != -1) {
                x += 4;
            }
            getCatchBounds(box);
            if(grid.castRight(box.left, box.top, box.getWidth(), box.getHeight()) != -1) {
                x -= 4;
            }
            getContactBounds(box);
            if((i = grid.castDown(box.left, box.top, box.getWidth(), box.getHeight())) != -1) {
                int alignX = x + getWidth() / 2;
                // The sprite bottom is placed 15 px below the top of the tile row that castDown
                // hit.
                int snapY = i / game.getTileHeight() * game.getTileHeight() - (getHeight() - 15);
                y = snapY;
                BlockAttributes tile = game.getTileAt(grid, alignX, i);
                // Slot 1 value 12 removes the player and reports death to the game; value 11 makes
                // it faint.
                if(tile.getSlot(1) == 12) {
                    setActive(false);
                    game.onPlayerDeath();
                } else
                if(tile.getSlot(1) == 11) {
                    faint();
                } else {
                    fight = true;
                    // Landing on ordinary floor ends the knock-back arc by returning to rest.
                    if(state == 3) {
                        reset();
                    }
                }
            }
        }
        ghost.update(delta);
    }

    /**
     * Ignored while already walking left or during the arc. A change of row shows turning frame 12
     * first.
     */
    public final void moveLeft() {
        if(state == 1) {
            return;
        }
        if(state == 3) {
            return;
        }
        timer = 0L;
        if(frameRow != 0) {
            frameRow = 0;
            frameIndex = 12;
        }
        velX = -4;
        state = 1;
    }
  
    public final void moveRight() {
        if(state == 2) {
            return;
        }
        if(state == 3) {
            return;
        }
        timer = 0L;
        // When the row is not 1, row 0 is set, as in moveLeft.
        if(frameRow != 1) {
            frameRow = 0;
            frameIndex = 12;
        }
        velX = 4;
        state = 2;
    }

    /**
     * True only when a slot 1 value 13 tile lies below or above the probes and castDown finds no
     * floor under the contact bounds.
     */
    public final boolean isClimbing() {
        if(canClimbDown() || canClimbUp()) {
            int i = 0;
            TileMap grid;
            LayerRenderer layer;
            grid = (layer = game.camera.getLayers()[0]).getGrid();
            Rect box = new Rect();
            getContactBounds(box);
            if((i = grid.castDown(box.left, box.top, box.getWidth(), box.getHeight())) == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Freezes on the ladder with frame 13, centred on the tile column.
     */
    public final void stopClimbing() {
        if(state == 7) {
            return;
        }
        timer = 0L;
        frameRow = 0;
        frameIndex = 13;
        velX = 0;
        velY = 0;
        int gx = x + getWidth() / 2;
        gx = game.toTileX(gx);
        x = gx * game.getTileWidth() + (game.getTileWidth() - getWidth()) / 2;
        x--;
        state = 7;
    }

    /**
     * Climbs at 4 px per update, centred on the tile column the sprite's middle is in.
     */
    public final void climbUp() {
        if(state == 8) {
            return;
        }
        timer = 0L;
        frameRow = 1;
        frameIndex = 12;
        velX = 0;
        velY = -4;
        int gx = x + getWidth() / 2;
        gx = game.toTileX(gx);
        x = gx * game.getTileWidth() + (game.getTileWidth() - getWidth()) / 2;
        x--;
        state = 8;
    }

    public final void climbDown() {
        if(state == 9) {
            return;
        }
        timer = 0L;
        frameRow = 1;
        frameIndex = 12;
        velX = 0;
        velY = 4;
        // Only on entering from a non-climbing state are the feet snapped to the top of their tile
        // row, so an ongoing climb keeps its y.
        if(state != 8 && state != 9 && state != 7) {
            int gx = x + getWidth() / 2;
            int gy = y + getHeight();
            gx = game.toTileX(gx);
            gy = game.toTileY(gy);
            gx *= game.getTileWidth();
            gy *= game.getTileHeight();
            x = gx + (game.getTileWidth() - getWidth()) / 2;
            x--;
            y = gy;
        }
        state = 9;
    }
  
    public final boolean canClimbDown() {
        TileMap grid;
        LayerRenderer layer;
        grid = (layer = game.camera.getLayers()[0]).getGrid();
        int xx = x + getWidth() / 2;
        // Probes 65 px below the sprite's top at its horizontal centre.
        int yy = y + 65;
        BlockAttributes tile = game.getTileAt(grid, xx, yy);
        if(tile.getSlot(1) == 13) {
            return true;
        }
        return false;
    }

    public final boolean canClimbUp() {
        TileMap grid;
        LayerRenderer layer;
        grid = (layer = game.camera.getLayers()[0]).getGrid();
        int xx = x + getWidth() / 2;
        // Probes 22 px below the top, so an upward climb looks only slightly under the head.
        int yy = y + 22;
        BlockAttributes tile = game.getTileAt(grid, xx, yy);
        if(tile.getSlot(1) == 13) {
            return true;
        }
        return false;
    }

    /**
     * Ignored while already hurt. Example: health 1 drops to 0 and leads to faint instead of the
     * hurt state.
     */
    public final void takeHit() {
        if(state == 5) {
            return;
        }
        game.healthBar.setValue(game.healthBar.getValue() - 1);
        if(game.healthBar.getValue() > 0) {
            _blinkTimer = 0L;
            _hurtTimer = 0L;
            visible = true;
            setHidden(true);
            timer = 0L;
            frameIndex = 10;
            state = 5;
            // A surviving hit vibrates the device for 700 ms and starts the 1500 ms blink.
            Display.getDisplay(game.getMidlet()).vibrate(700);
            return;
        }
        faint();
    }
  
    public final void faint() {
        if(state == 6) {
            return;
        }
        setHidden(false);
        timer = 0L;
        setBlocking(false);
        // Coming from hurt frame 10 goes to 11, so lifeLost follows after one tick; otherwise it
        // starts at 10 and takes two ticks.
        if(frameIndex == 10) {
            frameIndex = 11;
        } else {
            frameIndex = 10;
        }
        state = 6;
    }

    public final boolean isDead() {
        if(state == 6) {
            return true;
        }
        return false;
    }
  
    public final boolean isFacingLeft() {
        if(frameRow == 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isFacingRight() {
        if(frameRow == 1) {
            return true;
        }
        return false;
    }

    /**
     * No-op at rest, so repeated calls do not restart the 3 s idle timer.
     */
    public final void reset() {
        if(state == 0) {
            return;
        }
        timer = 0L;
        velX = 0;
        velY = _speedY;
        frameIndex = 1;
        state = 0;
    }

    /**
     * The shift argument is not read. The arc is refused while one is under way or before landing
     * on ordinary floor again.
     */
    public final void jump(int shift) {
        if(!fight) {
            return;
        }
        if(state == 3) {
            return;
        }
        timer = 0L;
        jumpLimit = 32;
        jumpOrigin = getY();
        descending = false;
        velY = -2;
        // The push goes the way the player faces.
        if(isFacingLeft()) {
            velX = -5;
        } else {
            velX = 5;
        }
        fight = false;
        state = 3;
    }

    /**
     * Has no guard, so each call restarts the shot sequence from frame 8.
     */
    public final void fire() {
        timer = 0L;
        frameIndex = 8;
        catchCount = 0;
        state = 4;
    }

    public final void draw(Graphics g) {
        if(!isOnScreen()) {
            return;
        }
        // During the blink, every other 80 ms span skips drawing.
        if(isHidden() && !visible) {
            return;
        }
        LayerRenderer layer = game.camera.getLayers()[0];
        int screenX = game.canvas_x + (x - layer.getPixelX());
        int screenY = game.canvas_y + (y - layer.getPixelY());
        g.setClip(screenX, screenY, getWidth(), getHeight());
        g.drawImage(image, screenX - getWidth() * frameIndex, screenY - getHeight() * frameRow, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, game.getWidth(), game.getHeight());
        // The ghost is drawn after the player so it appears on top.
        ghost.draw(g);
    }
}
