/*
 * Base game object that stores a world position, a per-update velocity, an active flag, an integer
 * type code, animation timing and five rectangles held as offsets from the actor's top-left
 * corner. Subclasses assign game and image, then override update and draw. The get...Bounds
 * methods add the current x and y to a stored offset box and write the world-space result into a
 * Rect the caller supplies. Width and height come from the current image, so bounds and on-screen
 * tests have zero size until an image is set. isOnScreen and draw read game, so it must be
 * assigned before either is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
   /**
    * Left null here; the two-argument subclass constructors assign it, and isOnScreen and draw
    * dereference it.
    */
   protected GameScreen game = null;
   protected int x;
   protected int y;
   /**
    * Velocity is in pixels per update call, not per millisecond: moving subclasses add it to x and
    * y once per update whatever deltaTime is.
    */
   protected int velX = 0;
   protected int velY = 0;
   protected boolean active;
   private int type = 0;
   private Image[] frames = null;
   private int frameColumn = 0;
   protected int frameRow = 0;
   /**
    * Subclasses add deltaTime to timer and compare it with interval, in milliseconds, to decide
    * when to step the animation.
    */
   protected long timer = 0L;
   protected long interval = 15L;
   protected Image image = null;
   protected int frameIndex = 0;
   protected boolean collidable = true;
   /**
    * Box rectangles hold offsets from (x, y), not world coordinates; getHitBounds and its siblings
    * translate them.
    */
   protected Rect hitBox = null;
   protected Rect attackBox = null;
   private Rect stompBox = null;
   private Rect catchBox = null;
   private Rect contactBox = null;
   private boolean blocking = false;

   public Actor() {
      this.frames = null;
      this.active = true;
      this.type = 0;
      this.frameColumn = 0;
      this.frameRow = 0;
      this.timer = 0L;
      this.interval = 15L;
      this.blocking = false;
      this.collidable = true;
      // Each instance gets its own Rect for every box, so one actor's box setters never change
      // another actor's boxes.
      if (this.hitBox == null) {
         this.hitBox = new Rect();
      }
      if (this.attackBox == null) {
         this.attackBox = new Rect();
      }
      if (this.stompBox == null) {
         this.stompBox = new Rect();
      }
      if (this.catchBox == null) {
         this.catchBox = new Rect();
      }
      if (this.contactBox == null) {
         this.contactBox = new Rect();
      }
   }

   public final void setBlocking(boolean blocking) {
      this.blocking = blocking;
   }

   public final boolean isBlocking() {
      return this.blocking;
   }

   public final void setCollidable(boolean collidable) {
      this.collidable = collidable;
   }

   public final boolean isCollidable() {
      return this.collidable;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public final int getType() {
      return this.type;
   }

   public final void resetFrameColumn(int column) {
      this.frameColumn = 0;
   }

   public final void resetTimer(long time) {
      this.timer = 0L;
   }

   public final void setFrameInterval(long interval) {
      this.interval = interval;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Zero without an image, which makes getBounds a zero-size rectangle at (x, y).
    */
   public int getWidth() {
      if (this.image != null) {
         return this.image.getWidth();
      }
      return 0;
   }

   public int getHeight() {
      if (this.image != null) {
         return this.image.getHeight();
      }
      return 0;
   }

   public final void setVelocityX(int velocityX) {
      this.velX = velocityX;
   }

   public final void resetVelocity(int velocityX, int velocityY) {
      this.velX = 0;
      this.velY = 0;
   }

   public final boolean isOnScreen() {
      if (!this.active) {
         return false;
      }
      // Fresh Rects are allocated on every call; the view spans from the camera's view origin to
      // that origin plus the view size, in world pixels.
      Rect bounds = new Rect();
      this.getBounds(bounds);
      Rect view = new Rect(this.game.camera.getViewX(), this.game.camera.getViewY(), this.game.camera.getViewX() + this.game.camera.getViewWidth(), this.game.camera.getViewY() + this.game.camera.getViewHeight());
      return bounds.intersects(view);
   }

   public final void getBounds(Rect rect) {
      rect.left = this.x;
      rect.top = this.y;
      rect.right = this.x + this.getWidth();
      rect.bottom = this.y + this.getHeight();
   }

   /**
    * Right and bottom are stored as left+width and top+height; e.g. setHitBox(4, 2, 10, 20) on an
    * actor at (100, 50) makes getHitBounds yield 104, 52, 114, 72.
    */
   public final void setHitBox(int left, int top, int width, int height) {
      this.hitBox.left = left;
      this.hitBox.top = top;
      this.hitBox.right = left + width;
      this.hitBox.bottom = top + height;
   }

   public final void getHitBounds(Rect rect) {
      rect.left = this.x + this.hitBox.left;
      rect.top = this.y + this.hitBox.top;
      rect.right = this.x + this.hitBox.right;
      rect.bottom = this.y + this.hitBox.bottom;
   }

   public final void setAttackBox(int left, int top, int width, int height) {
      this.attackBox.left = left;
      this.attackBox.top = top;
      this.attackBox.right = left + 8;
      this.attackBox.bottom = top + 8;
   }

   public final void getAttackBounds(Rect rect) {
      rect.left = this.x + this.attackBox.left;
      rect.top = this.y + this.attackBox.top;
      rect.right = this.x + this.attackBox.right;
      rect.bottom = this.y + this.attackBox.bottom;
   }

   public final void setCatchBox(int left, int top, int width, int height) {
      this.catchBox.left = left;
      this.catchBox.top = top;
      this.catchBox.right = left + 8;
      this.catchBox.bottom = top + 8;
   }

   public final void getCatchBounds(Rect rect) {
      rect.left = this.x + this.catchBox.left;
      rect.top = this.y + this.catchBox.top;
      rect.right = this.x + this.catchBox.right;
      rect.bottom = this.y + this.catchBox.bottom;
   }

   public final void setStompBox(int left, int top, int width, int height) {
      this.stompBox.left = left;
      this.stompBox.top = top;
      this.stompBox.right = left + 8;
      this.stompBox.bottom = top + 8;
   }

   public final void setContactBox(int left, int top, int width, int height) {
      this.contactBox.left = left;
      this.contactBox.top = top;
      this.contactBox.right = left + 8;
      this.contactBox.bottom = top + 8;
   }

   public final void getContactBounds(Rect rect) {
      rect.left = this.x + this.contactBox.left;
      rect.top = this.y + this.contactBox.top;
      rect.right = this.x + this.contactBox.right;
      rect.bottom = this.y + this.contactBox.bottom;
   }

   /**
    * The base update only checks the active flag; subclasses call it first and then run their own
    * timing and movement.
    */
   public void update(long deltaTime) {
      if (!this.active) {
         return;
      }
   }

   public void draw(Graphics graphics) {
      if (!this.active) {
         return;
      }
      if (this.image != null) {
         if (this.frameColumn < 0) {
            // Clip to the actor's own rectangle, shift the sheet left by whole cell widths so one
            // cell lands inside the clip, then restore the clip to the full screen so later
            // drawing is not cut off.
            graphics.setClip(this.x, this.y, this.getWidth(), this.getHeight());
            graphics.drawImage(this.image, this.x - this.getWidth() * this.frameColumn, this.y, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(0, 0, this.game.getWidth(), this.game.getHeight());
         }
      }
   }
}
