/*
 * Moves a projectile in a straight line by its velocity and turns it off once its next position
 * would leave the first camera layer's view. Player creates one per shot, sets its row, speed and
 * position, and inserts it into the game's sprite list. update wraps the frame timer but never
 * changes the frame, so the shot keeps the row and index it was given. draw clips to that single
 * cell.
 */
import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Stalker extends Sprite {

    /**
     * Set to 1 by both constructors.
     */
    public int damage;
   
    public Stalker() {
        rows = 1;
        columns = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
        damage = 1;
    }

    /**
     * Starts active with type 2 and zero velocity; the shooter supplies the ±8 speed and start
     * point.
     */
    public Stalker(GameScreen screen, Image image) {
        game = screen;
        setPosition(0, 0);
        resetVelocity(0, 0);
        setImage(image);
        resetFrameColumn(0);
        resetTimer(0L);
        setFrameInterval(80L);
        setFrameCount(2);
        setFrameLength(1);
        setRow(0);
        setAnimation(0);
        setActive(true);
        damage = 1;
        setType(2);
    }
    
    public final void update(long delta) {
        super.update(delta);
        timer += delta;
        if(timer > interval) {
            timer = 0L;
        }
        int newX = x + velX;
        int newY = y + velY;
        LayerRenderer layer;
        // keep moving only while inside the visible area
        if(newX > (layer = game.camera.getLayers()[0]).getPixelX() - getWidth()
            && newX < layer.getPixelX() + GameScreen.clipWidth
                && newY > layer.getPixelY() - getHeight()
                    && newY < layer.getPixelY() + GameScreen.clipHeight) {
            x = newX;
            y = newY;
            return;
        } else {
            // Outside the view the shot keeps its last position and deactivates, so it is not
            // moved again.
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
