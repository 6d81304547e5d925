/*
 * Enemy sprite with type code 8 that waits idle until the player comes close, winds up, then jumps
 * toward one side and bounces again every time it lands. state goes from -1 before reset to 0
 * idle, 1 winding up and 2 jumping. update acts on the state using the shared interval timer, then
 * moves the zombie, clamps it to the map, pushes it back on side probe hits and snaps it onto the
 * floor. Reaching any map edge or landing on a tile whose slot 1 holds 11 kills it, and the death
 * animation then deactivates it at its frame limit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.BlockAttributes;
import app.tilemap.TileMap;
import app.render.LayerRenderer;

final class Zombie extends Sprite {
   private int state = -1;
   private int jumpLimit;
   private int jumpOrigin;
   private boolean descending;
   private int gravity = 6;
   private boolean canJump;
   private boolean dead;
   public int health = 6;

   public Zombie() {
      this.columns = 1;
      this.rows = 1;
      this.frameRow = 0;
      this.frameIndex = 0;
      this.scaleX = 1;
      this.scaleY = 1;
      this.canJump = true;
      this.dead = false;
   }

   public Zombie(GameScreen gameScreen, Image image) {
      this.game = gameScreen;
      this.setPosition(0, 0);
      this.resetVelocity(0, 0);
      this.setImage(image);
      this.resetFrameColumn(0);
      this.resetTimer(0L);
      this.setFrameInterval(80L);
      this.setFrameCount(2);
      this.setFrameLength(8);
      this.setActive(true);
      this.canJump = true;
      this.dead = false;
      this.health = 6;
      this.setType(8);
   }

   public final boolean isDead() {
      return this.dead;
   }

   public final boolean isIdle() {
      if (this.state == 0) {
         return true;
      }
      return false;
   }

   public final void reset() {
      this.setCollidable(true);
      this.setRow(0);
      this.setAnimation(0);
      this.timer = 0L;
      this.setAnimation(0);
      this.velX = 0;
      // velY starts at gravity, so even an idle zombie falls until castDown finds a floor.
      this.velY = this.gravity;
      this.setActive(true);
      this.canJump = true;
      this.dead = false;
      if (this.state != 0) {
         this.timer = 0L;
         this.velX = 0;
         this.velY = this.gravity;
         // The wind-up counts frameIndex down from 6 to 0, one step per interval, before the jump
         // starts.
         this.frameIndex = 6;
         this.state = 0;
      }
   }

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
      // While idle the timer does not advance, so no frame changes until the chase begins.
      if (this.state == 0 && !this.dead) {
         if (this.game.player.isFacingRight()) {
            int playerRight = this.game.player.getX() + this.game.player.getWidth();
            // The shift binds tighter than the comparison, so the range is two tile widths: with
            // 16-pixel tiles the zombie reacts when its left edge is under 32 pixels from the
            // player's right edge and its top is within one tile height of the player's.
            if (Math.abs(this.x - playerRight) < this.game.getTileWidth() << 1 && Math.abs(this.y - this.game.player.getY()) < this.game.getTileHeight()) {
               this.frameRow = 0;
               this.startChase();
            }
         } else if (this.game.player.isFacingLeft()) {
            int right;
            right = this.x + this.getWidth();
            if (Math.abs(right - this.game.player.getX()) < this.game.getTileWidth() << 1 && Math.abs(this.y - this.game.player.getY()) < this.game.getTileHeight()) {
               // frameRow later sets the jump direction: row 0 jumps left with velX -2, row 1
               // jumps right with velX 2.
               this.frameRow = 1;
               this.startChase();
            }
         }
      } else {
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
            } else if (this.state == 1) {
               --this.frameIndex;
               if (this.frameIndex <= 0) {
                  this.frameIndex = 0;
                  this.startJump(32);
               }
            } else if (this.state == 2) {
               ++this.frameIndex;
               if (this.frameIndex > 3) {
                  this.frameIndex = 0;
               }
               if (this.descending) {
                  this.velY += this.gravity;
               } else {
                  // It rises 2 pixels per update until 32 pixels above jumpOrigin; then all
                  // velocity is zeroed, so it falls straight down with velY growing by 6 each
                  // interval: 6, 12, 18.
                  int risen = this.jumpOrigin - this.getY();
                  if (risen >= this.jumpLimit) {
                     this.velX = this.velY = 0;
                     this.descending = true;
                  }
               }
            }
         }
      }
      // Once dead, the zombie neither moves nor tests the map; only the death frames advance.
      if (!this.dead) {
         int newX = this.x + this.velX;
         int newY = this.y + this.velY;
         LayerRenderer layer = this.game.camera.getLayers()[0];
         TileMap groundLayer = layer.getGrid();
         int minX = 0;
         int minY = 0;
         int width = this.getWidth();
         int height = this.getHeight();
         if (this.hitBox.getWidth() != 0 || this.hitBox.getHeight() != 0) {
            minX = -this.attackBox.left;
            minY = -this.hitBox.top;
            height = this.hitBox.bottom;
         }
         int maxX = groundLayer.getPixelWidth() - width;
         int maxY = groundLayer.getPixelHeight() - height;
         // Touching any map edge clamps the position and kills the zombie; only the horizontal
         // edges also zero velX.
         if (newX <= minX) {
            newX = minX;
            this.velX = 0;
            this.die();
         } else if (newX >= maxX) {
            newX = maxX;
            this.velX = 0;
            this.die();
         }
         if (newY <= minY) {
            newY = minY;
            this.die();
         } else if (newY >= maxY) {
            newY = maxY;
            this.die();
         }
         this.x = newX;
         this.y = newY;
         Rect rect = new Rect();
         this.getAttackBounds(rect);
         // A result other than -1 from a side probe pushes the zombie 2 pixels back from that
         // side.
         if (groundLayer.castLeft(rect.left, rect.top, rect.getWidth(), rect.getHeight()) != -1) {
            this.x += 2;
         }
         this.getCatchBounds(rect);
         if (groundLayer.castRight(rect.left, rect.top, rect.getWidth(), rect.getHeight()) != -1) {
            this.x -= 2;
         }
         this.getContactBounds(rect);
         int floorY;
         // The floor is not tested while a jump still rises: the feet start inside the floor.
         if ((this.state != 2 || this.descending) && (floorY = groundLayer.castDown(rect.left, rect.top, rect.getWidth(), rect.getHeight())) != -1) {
            // snap onto the top of the tile row that was hit
            int tileRow = floorY / this.game.getTileHeight();
            // The feet sink 4 pixels into the tile: with 16-pixel tiles, floorY 70 gives row 4
            // with top 64, so a 32-pixel-high zombie gets y 36 and its bottom sits at 68.
            this.y = tileRow * this.game.getTileHeight() - (this.getHeight() - 4);
            BlockAttributes tile = this.game.getTileAt(groundLayer, this.x + this.getWidth() / 2, floorY);
            if (this.state == 2) {
               int property = tile.getSlot(1);
               // Landing on a tile with 11 in slot 1 kills it and skips the rest; any other
               // landing re-arms canJump and jumps again, which produces the bounce.
               if (property == 11) {
                  this.die();
                  return;
               }
               this.canJump = true;
               this.startJump(32);
            }
         }
      }
   }

   /**
    * Entering the wind-up restarts the timer; calls made while already winding up are ignored.
    */
   private void startChase() {
      if (this.state == 1) {
         return;
      }
      this.timer = 0L;
      this.state = 1;
   }

   private void startJump(int height) {
      if (!this.canJump) {
         return;
      }
      this.timer = 0L;
      this.jumpLimit = 32;
      this.jumpOrigin = this.getY();
      this.descending = false;
      this.velY = -2;
      if (this.frameRow == 0) {
         this.velX = -2;
      } else {
         this.velX = 2;
      }
      // canJump stays cleared until a landing re-arms it, so calling startJump again in mid-air
      // does nothing.
      this.canJump = false;
      this.state = 2;
   }

   public final void draw(Graphics graphics) {
      if (!this.isActive()) {
         return;
      }
      LayerRenderer layer = this.game.camera.getLayers()[0];
      int screenX = this.game.canvas_x + (this.x - layer.getPixelX());
      int screenY = this.game.canvas_y + (this.y - layer.getPixelY());
      graphics.setClip(screenX, screenY, this.getWidth(), this.getHeight());
      // The clip shows one cell; shifting the sheet by frame columns and row heights selects it.
      graphics.drawImage(this.image, screenX - this.getWidth() * this.frameIndex, screenY - this.getHeight() * this.frameRow, Graphics.LEFT | Graphics.TOP);
      graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
   }
}
