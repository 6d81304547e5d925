/*
 * Enemy sprite with type code 6 that patrols at 2 pixels per update on tiles whose slot 2 holds 10
 * and periodically fires a Flame in the direction it faces. frameRow doubles as the facing, 0 for
 * left and 1 for right, and both the drawn cell and the flame's direction follow it. Firing is
 * paced by spawnTimer, which gains deltaTime only while the spirit is alive, and each flame is
 * added to game.sprites. die plays the death animation once up to its frame limit, then
 * deactivates the sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.BlockAttributes;
import app.tilemap.TileMap;
import app.render.LayerRenderer;

final class Spirit extends Sprite {
   private boolean dead;
   /**
    * -1 before the first reset, 0 after reset, 1 while moving left, 2 while moving right.
    */
   private int direction = -1;
   public int health = 2;
   private long spawnTimer;
   private long spawnInterval;

   public Spirit() {
      this.columns = 1;
      this.rows = 1;
      this.frameRow = 0;
      this.frameIndex = 0;
      this.scaleX = 1;
      this.scaleY = 1;
      this.dead = false;
      this.spawnTimer = 0L;
      this.spawnInterval = 1000L;
   }

   public Spirit(GameScreen gameScreen, Image image) {
      this.game = gameScreen;
      this.setPosition(0, 0);
      this.resetVelocity(0, 0);
      this.setImage(image);
      this.resetFrameColumn(0);
      this.resetTimer(0L);
      this.setFrameInterval(80L);
      this.setFrameCount(2);
      this.setFrameLength(5);
      this.setActive(true);
      this.dead = false;
      this.spawnTimer = 0L;
      this.spawnInterval = 1000L;
      this.health = 2;
      this.setType(6);
   }

   public final boolean isDead() {
      return this.dead;
   }

   /**
    * Restarts moving right (row 1, velX 2) with direction 0, so the first non-path tile turns it
    * left.
    */
   public final void reset() {
      this.setRow(1);
      this.setAnimation(0);
      this.timer = 0L;
      this.setAnimation(0);
      this.velX = 2;
      this.velY = 0;
      this.dead = false;
      this.spawnTimer = 0L;
      this.spawnInterval = 1000L;
      this.setActive(true);
      this.direction = 0;
      if (this.direction != 0) {
         this.velX = 0;
         this.velY = 0;
         this.direction = 0;
      }
   }

   public final void die() {
      if (this.dead) {
         return;
      }
      this.setAnimation(3);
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
            if ((nextFrame = this.frameIndex + 1) == this.getFrameLimit()) {
               this.setActive(false);
            } else {
               this.frameIndex = nextFrame;
            }
         } else if (this.velX != 0 || this.velY != 0) {
            // Walking frames cycle from 0 to 2.
            if (++this.frameIndex > 2) {
               this.frameIndex = 0;
            }
         }
      }
      if (!this.dead) {
         int newX;
         int newY;
         newX = this.x + this.velX;
         newY = this.y + this.velY;
         LayerRenderer layer = this.game.camera.getLayers()[0];
         TileMap groundLayer = layer.getGrid();
         // Probes the tile at the new left edge on the sprite's bottom line, one step ahead of the
         // move.
         BlockAttributes tile = this.game.getTileAt(groundLayer, newX, newY + this.getHeight());
         int property = tile.getSlot(2);
         // A turn resets frameIndex so the new row starts at its first cell; e.g. direction 1 with
         // velX -2 becomes direction 2, velX 2 and row 1, while any other direction becomes 1,
         // velX -2 and row 0.
         if (property != 10) {
            if (this.direction == 1) {
               if (this.direction != 2) {
                  this.frameRow = 1;
                  this.frameIndex = 0;
                  this.velX = 2;
                  this.direction = 2;
               }
            } else if (this.direction != 1) {
               this.frameRow = 0;
               this.frameIndex = 0;
               this.velX = -2;
               this.direction = 1;
            }
         }
         this.x = newX;
         this.y = newY;
         this.spawnTimer += deltaTime;
         // fire a projectile periodically unless the player is of the same kind
         if (this.spawnTimer >= this.spawnInterval && this.game.player.getType() != this.getType()) {
            Flame flame;
            Rect rect;
            int flameX;
            int flameY;
            // One new Flame per shot; with spawnInterval 1000, the spirit fires at most once per
            // 1000 ms of accumulated deltaTime.
            Flame flame2 = new Flame(this.game, this.game.projectile_charm);
            rect = new Rect();
            this.getHitBounds(rect);
            if (this.frameRow == 0) {
               flame2.setRow(0);
               flame2.setVelocityX(-8);
               // The flame is centred horizontally on the spirit, 35 pixels below its top, and
               // moves 8 pixels per update toward the side the spirit faces.
               flameX = this.x + (this.getWidth() - flame2.getWidth()) / 2;
               flame = flame2;
               flameY = this.y + 35;
               flame.setAnimation(0);
            } else {
               flame2.setRow(1);
               flame2.setVelocityX(8);
               flameX = this.x + (this.getWidth() - flame2.getWidth()) / 2;
               flame = flame2;
               flameY = this.y + 35;
               flame.setAnimation(1);
            }
            flame.setPosition(flameX, flameY);
            // Inserted at the front of the sprite list rather than appended; spawnTimer then
            // restarts from zero.
            this.game.sprites.insertElementAt(flame2, 0);
            this.spawnTimer = 0L;
         }
      }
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
