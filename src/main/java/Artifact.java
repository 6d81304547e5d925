import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.LayerRenderer;

/**
 * Static pickup. Its timer wraps each interval, but the frame never advances, so it stays on one
 * cell.
 */
final class Artifact extends Sprite {
   public Artifact() {
      this.columns = 1;
      this.rows = 1;
      this.row = 0;
      this.frame = 0;
      this.scaleX = 1;
      this.scaleY = 1;
   }

   public Artifact(GameScreen gameScreen, Image image) {
      this.game = gameScreen;
      this.setPosition(0, 0);
      this.resetVelocity(0, 0);
      this.setImage(image);
      this.resetFrameColumn(0);
      this.resetTimer(0L);
      this.setFrameInterval(80L);
      this.setFrameCount(1);
      this.setFrameLength(5);
      this.setRow(0);
      this.setAnimation(0);
      this.setActive(true);
      this.setType(4);
   }

   public final void update(long deltaTime) {
      super.update(deltaTime);
      this.timer += deltaTime;
      // Only wraps the timer at 80 ms; no state depends on it.
      if (this.timer > this.interval) {
         this.timer = 0L;
      }
   }

   public final void draw(Graphics graphics) {
      if (!this.isActive()) {
         return;
      }
      LayerRenderer layer = this.game.camera.getLayers()[0];
      int screenX = this.game.offsetX + (this.x - layer.getViewX());
      int screenY = this.game.offsetY + (this.y - layer.getViewY());
      graphics.setClip(screenX, screenY, this.getWidth(), this.getHeight());
      // The cell is chosen by frame and row as in the other sprites; anchor 20 is TOP|LEFT.
      graphics.drawImage(this.image, screenX - this.getWidth() * this.frame, screenY - this.getHeight() * this.row, 20);
      graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
   }
}
