/*
 * Plays a short two-stage effect from one sheet row and then switches itself off. setIdle or
 * setAlert starts it, choosing the frame, the counting direction and the stage. update steps the
 * frame on each interval. draw clips to one frame cell, placed relative to the first camera layer.
 * Player owns one instance: it positions and starts it when firing, updates it after its own
 * movement and draws it after itself.
 */
import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Apparition extends Sprite {

    /**
     * mode picks the counting direction (0 counts down from frame 1, 1 counts up from frame 2).
     * phase records whether the end frame has already been reached once.
     */
    private int mode, phase;
   
    /**
     * Sets only a 1x1 sheet layout; no screen or image is attached.
     */
    public Apparition() {
        mode = 0;
        phase = 0;
        rows = 1;
        columns = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
    }

    /**
     * Starts inactive with type 1, so nothing shows until setIdle or setAlert runs.
     */
    public Apparition(GameScreen screen, Image image) {
        mode = 0;
        phase = 0;
        game = screen;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(image);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(1);
        setFrameLength(4);
        setRow(0);
        setAnimation(0);
        setActive(false);
        mode = 0;
        setType(1);
    }
    
    public final void update(long delta) {
        super.update(delta);
        timer += delta;
        // Only a timer strictly greater than interval advances the frame, so at 80 ms an update
        // adding exactly 80 ms does not step.
        if(timer > interval) {
            timer = 0L;
            // Mode 0 from setIdle: the first tick takes frame 1 to 0, puts it back to 1 and sets
            // phase 1. The second tick reaches 0 again and deactivates. Frame 1 therefore shows
            // for two intervals. Mode 1 does the same with frame 2, stepping up to 3.
            if(mode == 0) {
                if(--frameIndex == 0){
                    if(phase == 1){
                        setActive(false);
                        return;
                    }else{
                        frameIndex = 1;
                        phase = 1;
                        return;
                    }
                }
            }else
            if(mode == 1) {
                if(++frameIndex == 3) {
                    if(phase == 1) {
                        setActive(false);
                        return;
                    } else {
                        frameIndex = 2;
                        phase = 1;
                    }
                }
            }
        }
    }

    /**
     * Restarts the mode 0 run even if a run is still under way.
     */
    public final void setIdle() {
        phase = 0;
        frameIndex = 1;
        mode = 0;
        setActive(true);
    }

    /**
     * Restarts the mode 1 run on frame 2.
     */
    public final void setAlert() {
        phase = 0;
        frameIndex = 2;
        mode = 1;
        setActive(true);
    }
    
    public final void draw(Graphics g) {
        if(!isOnScreen()) {
            return;
        }
        // Screen position is the canvas origin plus world position minus the first layer's scroll
        // offset.
        LayerRenderer layer = game.camera.getLayers()[0];
        int screenX = game.canvas_x + (x - layer.getPixelX());
        int screenY = game.canvas_y + (y - layer.getPixelY());
        g.setClip(screenX, screenY, getWidth(), getHeight());
        // The clip shows one frame cell; moving the sheet left by getWidth()*frameIndex and up by
        // getHeight()*frameRow lines that cell up with the clip.
        g.drawImage(image, screenX - getWidth() * frameIndex, screenY - getHeight() * frameRow, Graphics.LEFT | Graphics.TOP);
        // Restores the clip to the whole game area so that later drawing is not cut to this cell.
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }
}
