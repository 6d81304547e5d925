/*
 * Draws a looping animated sprite that travels by its velocity and turns itself off once its next
 * position would leave the first camera layer's view. update cycles the frame through the sheet
 * columns on each interval, then tests the next position. The allowed window runs from one sprite
 * size before the layer's pixel offset to the clip size past it. draw shows one frame cell, as the
 * other sprites do.
 */
import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Flame extends Sprite {
   
    /**
     * Sets only the sheet layout; no screen or image is attached.
     */
    public Flame() {
        rows = 2;
        columns = 4;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
    }

    /**
     * Starts active with type 3 at the origin with zero velocity, so the caller has to set its
     * position and velocity.
     */
    public Flame(GameScreen screen, Image image) {
        game = screen;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(image);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(2);
        setFrameLength(4);
        setRow(0);
        setAnimation(0);
        setActive(true);
        setType(3);
    }
    
    public final void update(long delta) {
        super.update(delta);
        timer += delta;
        if(timer > interval) {
            // The loop wraps at the sheet's column count, 4 from the second constructor, so frames
            // 0 to 3 repeat.
            if(++frameIndex >= columns) {
                frameIndex = 0;
            }
            timer = 0L;
        }
        // Example: with a layer offset of 100 and a width of 16, newX must lie between 85 and 100
        // + clipWidth - 1 to be kept.
        int newX = x + velX;
        int newY = y + velY;
        LayerRenderer layer = game.camera.getLayers()[0];
        if(newX > layer.getPixelX() - getWidth() && newX < layer.getPixelX() + GameScreen.clipWidth
            && newY > layer.getPixelY() - getHeight() && newY < layer.getPixelY() + GameScreen.clipHeight) {
            x = newX;
            y = newY;
            return; 
        } else {
            // Outside the window, the position is not updated and the sprite stops and deactivates
            // where it last was in view.
            velY = 0;
            inView = false;
            active = false;
            return;
        }
    }

    public final void draw(Graphics g) {
        if(!isOnScreen()) {
            return;
        }
        LayerRenderer layer = game.camera.getLayers()[0];
        int screenX = game.canvas_x + (x - layer.getPixelX());
        int screenY = game.canvas_y + (y - layer.getPixelY());
        g.setClip(screenX, screenY, getWidth(), getHeight());
        g.drawImage(image, screenX - getWidth() * frameIndex, screenY - getHeight() * frameRow, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }
}
