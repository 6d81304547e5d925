/*
 * Enemy sprite with type code 5 that patrols horizontally at 4 pixels per update along tiles whose
 * slot 2 holds 10, turning whenever the tile under it holds anything else. reset starts the walk,
 * and die switches to a death animation that plays up to its frame limit and then deactivates the
 * sprite. While alive, update steps the animation on the interval timer and moves on every call.
 * draw maps the world position to the screen through layer 0 of the camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.BlockAttributes;
import app.tilemap.TileMap;
import app.render.LayerRenderer;

final class Ghost extends Sprite {
   private boolean dead;
   /**
    * -1 until the first turn, 1 while walking left, 2 while walking right.
    */
   private int mode = -1;
   public int health = 3;

   public Ghost() {
      this.columns = 1;
      this.rows = 1;
      this.frameRow = 0;
      this.frameIndex = 0;
      this.scaleX = 1;
      this.scaleY = 1;
      this.dead = false;
   }

   public Ghost(GameScreen gameScreen, Image image) {
      this.game = gameScreen;
      this.setPosition(0, 0);
      this.resetVelocity(0, 0);
      this.setImage(image);
      this.resetFrameColumn(0);
      this.resetTimer(0L);
      this.setFrameInterval(80L);
      this.setFrameCount(1);
      this.setFrameLength(9);
      this.setActive(true);
      this.dead = false;
      this.health = 3;
      this.setType(5);
   }

   public final boolean isDead() {
      return this.dead;
   }

   /**
    * Always restarts moving left through turnLeft.
    */
   public final void reset() {
      this.setRow(0);
      this.setAnimation(0);
      this.timer = 0L;
      this.dead = false;
      this.setActive(true);
      this.turnLeft();
   }

   /**
    * Repeated calls are ignored, so the death animation is never restarted.
    */
   public final void die() {
      if (this.dead) {
         return;
      }
      this.setAnimation(7);
      this.dead = true;
      this.timer = 0L;
   }

   public final void update(long deltaTime) {
      super.update(deltaTime);
      this.timer += deltaTime;
      if (this.timer > this.interval) {
         this.timer = 0L;
         if (this.dead) {
            int nextFrame;
            // Death frames advance one per interval; reaching getFrameLimit deactivates the ghost
            // instead of wrapping.
            if ((nextFrame = this.frameIndex + 1) == this.getFrameLimit()) {
               this.setActive(false);
            } else {
               this.frameIndex = nextFrame;
            }
         } else if (this.velX != 0 || this.velY != 0) {
            int nextFrame;
            // Walking frames cycle from 0 to 6, and only while the velocity is non-zero.
            if ((nextFrame = this.frameIndex + 1) == 7) {
               nextFrame = 0;
            }
            this.frameIndex = nextFrame;
         }
      }
      if (!this.dead) {
         int newX = this.x + this.velX;
         int newY = this.y + this.velY;
         LayerRenderer layer = this.game.camera.getLayers()[0];
         TileMap groundLayer = layer.getGrid();
         // The probe sits at the new left edge, 15 pixels below the new top, so it tests the tile
         // one step ahead of the move.
         BlockAttributes tile = this.game.getTileAt(groundLayer, newX, newY + 15);
         int property = tile.getSlot(2);
         if (property != 10) {
            // On leaving the 10-marked path while heading left (mode 1) it turns right (mode 2).
            // From mode 2 it turns back left via turnLeft, so it paces back and forth.
            if (this.mode == 1) {
               if (this.mode != 2) {
                  this.velX = 4;
                  this.velY = 0;
                  this.mode = 2;
               }
            } else {
               this.turnLeft();
            }
         }
         // The step is taken even on the update that turns; the new velocity applies from the next
         // call.
         this.x = newX;
         this.y = newY;
      }
   }

   private void turnLeft() {
      if (this.mode == 1) {
         return;
      }
      this.velX = -4;
      this.velY = 0;
      this.mode = 1;
   }

   public final void draw(Graphics graphics) {
      if (!this.isActive()) {
         return;
      }
      LayerRenderer layer = this.game.camera.getLayers()[0];
      int screenX = this.game.canvas_x + (this.x - layer.getPixelX());
      int screenY = this.game.canvas_y + (this.y - layer.getPixelY());
      graphics.setClip(screenX, screenY, this.getWidth(), this.getHeight());
      graphics.drawImage(this.image, screenX - this.getWidth() * this.frameIndex, screenY - this.getHeight() * this.frameRow, Graphics.LEFT | Graphics.TOP);
      graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
   }
}
