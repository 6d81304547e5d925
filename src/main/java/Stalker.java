import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite that moves by its velocity each update and deactivates once its next position would leave
 * the view.
 */
final class Stalker extends Sprite {

    public int variant;
   
    public Stalker() {
        frameCols = 1;
        frameCount = 1;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
        variant = 1;
    }

    public Stalker(GameScreen screen, Image image) {
        game = screen;
        setPosition(0, 0);
        setVelocity(0, 0);
        setImage(image);
        setStartFrame(0);
        setTimer(0L);
        setFrameDelay(80L);
        setFrameCols(2);
        setFrameCount(1);
        setDirection(0);
        setState(0);
        setActive(true);
        variant = 1;
        setAnimation(2);
    }
    
    public final void update(long delta) {
        super.update(delta);
        timer += delta;
        // The timer is only reset here and the frame index never changes, so the image stays on
        // one frame.
        if(timer > frameDelay) {
            timer = 0L;
        }
        int newX = x + velX;
        int newY = y + velY;
        LayerRenderer layer;
        // keep moving only while inside the visible area
        if(newX > (layer = game.camera.getLayers()[0]).getViewX() - frameWidth()
            && newX < layer.getViewX() + GameScreen.canvasWidth
                && newY > layer.getViewY() - frameHeight()
                    && newY < layer.getViewY() + GameScreen.canvasHeight) {
            // The bounds are exclusive, so a sprite exactly one frame width left of the view edge
            // counts as out.
            x = newX;
            y = newY;
            return;
        } else {
            // Leaving the view turns the sprite off instead of clamping it; nothing in this class
            // turns it back on.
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
        int screenX = game.offsetX + (x - layer.getViewX());
        int screenY = game.offsetY + (y - layer.getViewY());
        g.setClip(screenX, screenY, frameWidth(), frameHeight());
        g.drawImage(image, screenX - frameWidth() * frameIndex, screenY - frameHeight() * frameRow, 0x14);
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }
}
