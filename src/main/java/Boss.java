import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boss runs a state machine driven by update(): idle (0) starts moving (1) after ten seconds.
 * Moving plays frames 1 to 4 and back, or, once near the player, switches to state 2, which plays
 * frames 7 to 12. finish() enters state 3 at frame 5. States 2 and 3 wrap to frame 1 and then
 * return to idle.
 */
final class Boss extends Sprite {

    /**
     * A flag indicating whether this Boss instance is dying.
     *
     * @see #die()
     */
    private boolean dying;

    /**
     * Horizontal offset added to the boss position when checking whether it
     * has come close enough to the player.
     *
     * @see #isNearLimit()
     */
    private static final int SIDE_MOVE_LIMIT = 50;

    /**
     * The boss's current state: 0 idle, 1 moving, 2 after reaching the
     * player, 3 finishing.
     */
    private int state = -1;

    /**
     * The step added to the animation frame while this boss is moving;
     * {@code 1} forward, {@code -1} back.
     */
    private int direction;

    /**
     * The boss's health, initialised to 1000.
     */
    public int health = 1000;

    /**
     * A flag indicating whether this Boss instance has been finished.
     *
     * @see #finish()
     */
    private boolean finished;

    /**
     * Constructs and initialises a new Boss instance with a single frame.
     */
    public Boss() {
        columns = 1;
        rows = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
        dying = false;
    }

    /**
     * Constructs and initialises a new Boss instance on the specified
     * {@link GameScreen}.
     *
     * @param game the containing {@code GameScreen} instance on which this
     * Boss appears
     * @param image the image containing the sprite frames
     */
    public Boss(GameScreen game, Image image) {
        this.game = game;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(image);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(1);
        setFrameLength(16);
        setActive(true);
        dying = false;
        finished = false;
        health = 1000;
        setType(9);
    }

    /**
     * Checks whether this boss instance is dying.
     *
     * @return {@code true} if this Boss instance is dying;
     * {@code false} otherwise
     * @see #die()
     */
    public final boolean isDying() {
        return dying;
    }

    /**
     * Checks whether this Boss instance has been finished.
     *
     * @return {@code true} if this Boss instance has been finished;
     * {@code false} otherwise
     * @see #finish()
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Resets this Boss instance to the original entry state.
     *
     * @see #enterIdle()
     */
    public final void reset() {
        timer = 0;
        setRow(0);
        setAnimation(0);
        velX = velY = 0;
        dying = false;
        setActive(true);
        finished = false;
        // state starts at -1, so the first reset always runs enterIdle in full.
        enterIdle();
    }

    /**
     * Transitions this Boss instance into an idle state.
     */
    private void enterIdle() {
        // Repeated calls while idle must not restart the ten-second idle timer.
        if (state == 0) {
            return;
        }
        setAnimation(0);
        timer = 0;
        state = 0;
    }

    /**
     * Checks whether this Boss instance has come within reach of the
     * player's right edge.
     *
     * @return {@code true} if this Boss instance is near the player;
     * {@code false} otherwise
     */
    public final boolean isNearLimit() {
        int right = game.player.getX() + game.player.getWidth();
        // Near means x + 50 - right < 2, i.e. x < right - 48. With the player at x 100 and width
        // 32, right is 132, so the boss counts as near for x up to 83.
        if (x + SIDE_MOVE_LIMIT - right < 2) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether this Boss instance is currently moving.
     *
     * @return {@code true} if this Boss instance is in the moving state;
     * {@code false} otherwise
     */
    public final boolean isMoving() {
        // True only in state 1, the moving state.
        if (state == 1) {
            return true;
        }
        return false;
    }

    /**
     * Triggers this Boss instance's exit animation.
     *
     * @see #enterIdle()
     */
    public final void finish() {
        if (state == 3) {
            return;
        }
        setAnimation(5);
        timer = 0;
        // finished stays true until reset(); while it is set, moveToCenter never starts another
        // approach.
        finished = true;
        state = 3;
    }

    /**
     * Marks this Boss instance as dying. A dying boss plays its remaining
     * frames and then hides itself.
     */
    public final void die() {
        if (dying) {
            return;
        }
        timer = 0;
        // Frame 13 begins the death sequence. update() then steps one frame per interval and hides
        // the boss at getFrameLimit(); state is left as it was.
        setAnimation(13);
        dying = true;
        timer = 0;
    }

    public final void update(long deltaTime) {
        super.update(deltaTime);

        timer += deltaTime;

        // A dying boss skips the idle timer here and falls through to the per-interval death
        // animation below.
        if (state == 0 && !dying) {
            // Idle: start moving after ten seconds
            if (timer > 10000L) {
                timer = 0;
                moveToCenter();
            }
            return;
        } else if (timer <= interval) {
            return;
        }

        // Time left over beyond interval is dropped, so at most one frame step happens per call.
        timer = 0;

        if (dying) {
            advanceDeathFrame(frameIndex + 1);
            return;
        }

        if (state == 1) {
            // Away from the player the sequence is 1,2,3,4,3,2,1: nextFrame 5 becomes 3 with
            // direction -1, and stepping below 1 returns to idle. Near the player, reaching
            // nextFrame 4 switches to state 2 instead of showing frame 4.
            int nextFrame = frameIndex + direction;
            if (direction > 0) {
                if (isNearLimit()) {
                    if (nextFrame >= 4) {
                        grabPlayer();
                        return;
                    }
                } else {
                    // Turn back once past the last forward frame
                    if (nextFrame > 4) {
                        direction = -1;
                        nextFrame -= 2;
                    }
                }
            } else if (direction < 0) {
                // Back at the first frame: return to idle
                if (nextFrame < 1) {
                    enterIdle();
                    return;
                }
            }
            frameIndex = nextFrame;
        } else {
            if (state == 2) {
                int nextFrame;
                // Frames 7 to 12 play and 13 wraps to 1. The step after frame 1 ends the sequence,
                // so frame 1 is shown once before idle.
                if ((nextFrame = frameIndex + 1) > 12) {
                    nextFrame = 1;
                } else if (nextFrame == 2) {
                    // After wrapping around, go idle and update the player
                    enterIdle();
                    game.player.lifeLost = true;
                    game.healthBar.setValue(0);
                    return;
                }
                frameIndex = nextFrame;
            } else if (state == 3) {
                int nextFrame;
                // From frame 5 the sequence is 5, 6, then 1, then idle on the following step.
                if ((nextFrame = frameIndex + 1) > 6) {
                    nextFrame = 1;
                } else if (nextFrame == 2) {
                    // After wrapping around, go idle
                    enterIdle();
                    return;
                }
                frameIndex = nextFrame;
            }
        }
    }

    private void grabPlayer() {
        Boss boss = this;
        if (boss.dying) {
            return;
        }
        if (boss.state == 2) {
            return;
        }

        // The player is hidden and deactivated when the boss reaches it; the guards above keep
        // this from repeating while state 2 runs.
        boss.game.player.setVisible(false);
        boss.game.player.setActive(false);
        boss.setAnimation(7);
        boss.timer = 0;
        boss.state = 2;
    }

    private void moveToCenter() {
        Boss boss = this;
        if (boss.dying) {
            return;
        }
        if (boss.finished || boss.state == 1) {
            return;
        }

        boss.setAnimation(1);
        boss.direction = 1;
        boss.timer = 0;
        boss.state = 1;
    }

    private void advanceDeathFrame(int nextFrame) {
        Boss boss = this;
        // Once the frame count is reached the frame stays unchanged, so every later call only
        // hides the boss again.
        if (nextFrame < boss.getFrameLimit()) {
            boss.frameIndex = nextFrame;
        } else {
            boss.setActive(false);
        }
    }


    public final void draw(Graphics gc) {
        if (!isActive()) {
            return;
        }

        // Screen position is the world position minus the layer 0 scroll, plus the game's offset.
        LayerRenderer renderer = game.camera.getLayers()[0];
        int rx = game.canvas_x + (x - renderer.getPixelX());
        int ry = game.canvas_y + (y - renderer.getPixelY());

        // The clip admits one frame cell. The image is shifted left by frame widths and up by row
        // heights so the wanted cell lands at rx, ry; frame 3 at width 40 draws the image at rx -
        // 120.
        gc.setClip(rx, ry, getWidth(), getHeight());
        gc.drawImage(image, rx - frameIndex * getWidth(),
                ry - frameRow * getHeight(), Graphics.LEFT | Graphics.TOP);
        // Restores a full-screen clip so later drawing is not cut to this frame.
        gc.setClip(0, 0, game.getWidth(), game.getHeight());
    }
}
