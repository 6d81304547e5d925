import app.render.LayerRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Looping animated sprite that cycles its frames and deactivates when its next position would
 * leave the view.
 */
final class Flame extends Sprite {
   
    public Flame() {
        frameCols = 2;
        frameCount = 4;
        frameRow = 0;
        frameIndex = 0;
        scaleX = 1;
        scaleY = 1;
    }

    public Flame(GameScreen screen, Image image) {
        game = screen;
        setPosition(0, 0);
        setVelocity(0, 0);
        setImage(image);
        setStartFrame(0);
        setTimer(0L);
        setFrameDelay(80L);
        setFrameCols(2);
        setFrameCount(4);
        setDirection(0);
        setState(0);
        setActive(true);
        setAnimation(3);
    }
    
    public final void update(long delta) {
        super.update(delta);
        timer += delta;
        if(timer > frameDelay) {
            // The loop wraps at frameCount rather than the sheet's column count, so frames 0 to 3
            // repeat.
            if(++frameIndex >= frameCount) {
                frameIndex = 0;
            }
            timer = 0L;
        }
        int newX = x + velX;
        int newY = y + velY;
        LayerRenderer layer = game.camera.getLayers()[0];
        // Off-view is tested on the next position, before moving, so the sprite is never placed
        // outside the bounds.
        if(newX > layer.getViewX() - frameWidth() && newX < layer.getViewX() + GameScreen.canvasWidth
            && newY > layer.getViewY() - frameHeight() && newY < layer.getViewY() + GameScreen.canvasHeight) {
            x = newX;
            y = newY;
            return; 
        } else {
            // After this, inView and active are both false; nothing here turns them back on.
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
