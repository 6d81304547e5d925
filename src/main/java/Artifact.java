/*
 * Pickup sprite with type code 4 whose kind value is set and read by other code; it never moves,
 * because its update changes no position. update only wraps the frame timer, and draw converts the
 * world position to screen space before drawing one cell of the sheet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.render.LayerRenderer;

final class Artifact extends Sprite {
   private int kind;

   public Artifact() {
      this.columns = 1;
      this.rows = 1;
      this.frameRow = 0;
      this.frameIndex = 0;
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

   /** 0 is the heart, 1 to 4 the score items. */
   public final void setKind(int kind) {
      this.kind = kind;
   }

   public final int getKind() {
      return this.kind;
   }

   public final void update(long deltaTime) {
      super.update(deltaTime);
      // The timer is reset once it passes interval, but no frame is advanced here.
      this.timer += deltaTime;
      if (this.timer > this.interval) {
         this.timer = 0L;
      }
   }

   public final void draw(Graphics graphics) {
      if (!this.isActive()) {
         return;
      }
      LayerRenderer layer = this.game.camera.getLayers()[0];
      // World to screen: e.g. x 200 with layer 0 scrolled to 150 and canvas_x 8 gives screenX 58.
      int screenX = this.game.canvas_x + (this.x - layer.getPixelX());
      int screenY = this.game.canvas_y + (this.y - layer.getPixelY());
      graphics.setClip(screenX, screenY, this.getWidth(), this.getHeight());
      // The cell is chosen by frame and row as in the other sprites.
      graphics.drawImage(this.image, screenX - this.getWidth() * this.frameIndex, screenY - this.getHeight() * this.frameRow, Graphics.LEFT | Graphics.TOP);
      graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
   }
}
