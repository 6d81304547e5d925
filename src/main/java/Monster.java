/*
 * Drives a jumping enemy through a small state machine. After reset it waits in state 0 until the
 * player is close, holds a crouch frame in state 1, and then in state 2 leaps up and to the left
 * before falling. It dies on landing from that leap or on touching the map edge. die switches to
 * row 2 and plays frames until getFrameLimit, then deactivates. Each update first steps the state,
 * then, unless dying, moves by velocity, clamps to the map, pushes out of side walls and snaps
 * onto the floor found by castDown.
 */
import app.tilemap.TileMap;
import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Monster extends Sprite {

    /**
     * -1 until reset, then 0 waiting, 1 crouching, 2 leaping.
     */
    private int state; 
    /**
     * Start y and rise height of a leap. descending turns true once the rise reaches jumpLimit.
     */
    private int jumpLimit, jumpOrigin;
    private boolean descending;
    /**
     * Fall speed after reset and the downward step added per tick while descending.
     */
    private int _speedY;
    /**
     * Allows a single leap per reset; it is cleared when the leap starts.
     */
    private boolean _isJumping;   
    private boolean die;
    public int health;
   
    public Monster() {
        state = -1;
        _speedY = 6;
        health = 1;
        rows = 1;
        columns = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
        _isJumping = true;
        die = false;
    }

    /**
     * Leaves state at -1, so reset must run before the proximity check can wake it.
     */
    public Monster(GameScreen screen, Image image) {
        state = -1;
        _speedY = 6;
        game = screen;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(image);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(3);
        setFrameLength(5);
        setActive(true);
        _isJumping = true;
        die = false;
        health = 1;
        setType(7);
    }

    public final boolean isDead() {
        return die;
    }
    
    /**
     * Restores activity, blocking and the fall speed on every call. The frame and timer are
     * cleared only when it was not already waiting.
     */
    public final void reset() {
        setBlocking(true);
        setRow(0);
        setAnimation(0);
        timer = 0L;
        setAnimation(0);
        velX = 0;
        velY = _speedY;
        setActive(true);
        _isJumping = true;
        die = false;
        if(state != 0) {
            timer = 0L;
            velX = 0;
            velY = _speedY;
            frameRow = 0;
            frameIndex = 0;
            state = 0;
            return;
        }
    }
  
    public final boolean isIdle() {
        if(state == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * The guard matters because one update can call die twice (an x edge and a y edge); without it
     * the death animation's timer and row would be set again.
     */
    public final void die() {
        if(die) {
            return;
        }
        frameRow = 2;
        setAnimation(1);
        die = true;
        timer = 0L;
    }

    public final void update(long delta) {
        super.update(delta);
        // While waiting, the timer does not run, but the movement block below still applies the
        // fall speed.
        if(state == 0 && !die) {
            // wake up when the player comes close
            int diff = Math.abs(x - (game.player.getX() + game.player.getWidth()));
            if(diff < game.getTileWidth() && Math.abs(y - game.player.getY()) < game.getTileHeight() * 2) {
                if(state != 1) {
                    timer = 0L;
                    state = 1;                    
                }
            }
        } else {
            timer += delta;
            if(timer > interval) {
                timer = 0L;
                if(die) {
                    int next = frameIndex + 1;
                    // The death run stops one short of getFrameLimit: that frame is never set, and
                    // the sprite deactivates instead.
                    if(next == getFrameLimit()) {
                        setActive(false);
                    } else {
                        frameIndex = next;
                    }
                } else
                if(state == 1) {
                    // From reset's frame 0, the first tick shows frame 1 and the second overflows
                    // to 2. That puts it back on 1 and starts the leap, so the crouch lasts one
                    // interval.
                    if(++frameIndex > 1) {
                        frameIndex = 1;
                        if(_isJumping) {
                            timer = 0L;
                            jumpLimit = 48;
                            jumpOrigin = getY();
                            descending = false;
                            velY = -4;
                            velX = -4;
                            _isJumping = false;
                            state = 2;
                        }
                    }
                } else
                if(state == 2) {
                    // Leap frames climb to 4 and hold there.
                    if(++frameIndex > 4) {
                        frameIndex = 4;
                    }
                    // The rise moves 4 px per update but is checked only on ticks, so the peak can
                    // pass 48 px. Once falling, velY grows by 6 each tick: 6, 12, 18 and so on.
                    if(descending) {
                        velY += _speedY;
                    } else
                    if(jumpOrigin - getY() >= jumpLimit) {
                        velY = 0;
                        velX = 0;
                        descending = true;
                    }
                }
            }
        }
        // A dying monster skips movement and collision, so it stays where it was hit.
        if(!die) {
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
            // Any contact with the map edge kills, unlike Player, which only clamps.
            if(scratchX <= boundsLeft) {
                scratchX = boundsLeft;
                velX = 0;
                die();
            } else
                if(scratchX >= gridRight) {
                    scratchX = gridRight;
                    velX = 0;
                    die();
                }
            if(scratchY <= boundsTop) {
                scratchY = boundsTop;
                die();
            } else
                if(scratchY >= gridBottom) {
                    scratchY = gridBottom;
                    die();
                }
            x = scratchX;
            y = scratchY;
            Rect box = new Rect();
            getAttackBounds(box);
            // Walls hit by the attack box push it 4 px right, and walls hit by the catch box push
            // it 4 px left, once per update.
            if(grid.castLeft(box.left, box.top, box.getWidth(), box.getHeight()) != -1) {
                x += 4;
            }
            getCatchBounds(box);
            if(grid.castRight(box.left, box.top, box.getWidth(), box.getHeight()) != -1) {
                x -= 4;
            }
            getContactBounds(box);
            // The floor is not tested while a jump still rises: the feet start inside the floor.
            if((state != 2 || descending) && (i = grid.castDown(box.left, box.top, box.getWidth(), box.getHeight())) != -1) {
                int alignX = x + getWidth() / 2;
                // i is the hit's pixel y. It is rounded down to its tile top, and the sprite is
                // placed so its bottom sits 6 px below that. Example: tile 16, i 70, height 40
                // gives 64 - 34 = 30, so the bottom is at 70.
                int snapY = i / game.getTileHeight() * game.getTileHeight() - (getHeight() - 6);
                y = snapY;
                game.getTileAt(grid, alignX, i);
                // Landing from the falling part of a leap ends the monster.
                if(state == 2 && descending) {
                    die();
                }
            }
        }
    }
    
    public final void draw(Graphics g) {
        if(!isOnScreen()) {
            return;
        }
        // Same one-cell clip drawing as the other sprites, with the clip restored afterwards.
        LayerRenderer layer = game.camera.getLayers()[0];
        int screenX = game.canvas_x + (x - layer.getPixelX());
        int screenY = game.canvas_y + (y - layer.getPixelY());
        g.setClip(screenX, screenY, getWidth(), getHeight());
        g.drawImage(image, screenX - getWidth() * frameIndex, screenY - getHeight() * frameRow, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }
}
