import javax.microedition.lcdui.Image;

/**
 * Actor drawn from a sheet of frames: rows by columns cells of one image. inView says whether the
 * sprite is shown and collides; the blink flag says it cannot be hurt for a while.
 */
public class Sprite extends Actor {
   protected int rows = 1;
   protected int columns = 1;
   protected int scaleX = 1;
   protected int scaleY = 1;
   protected boolean inView = true;
   private boolean blinking = false;

   public final void setImage(Image image) {
      this.image = image;
   }

   /**
    * Sets the sheet's row count, whatever the name says; getHeight divides by it.
    */
   public final void setFrameCount(int rows) {
      this.rows = rows;
   }

   /**
    * Sets the column count; getWidth divides by it and getFrameLimit returns it.
    */
   public final void setFrameLength(int columns) {
      this.columns = columns;
   }

   public final int getFrameLimit() {
      return this.columns;
   }

   public final void setRow(int row) {
      this.frameRow = row;
   }

   public final void setAnimation(int frame) {
      this.frameIndex = frame;
   }

   public final void setVisible(boolean visible) {
      this.inView = visible;
   }

   public final boolean isVisible() {
      return this.inView;
   }

   public final void setHidden(boolean hidden) {
      // Sets only the blink flag; inView is left alone.
      this.blinking = hidden;
   }

   public final boolean isHidden() {
      return this.blinking;
   }

   public int getWidth() {
      // Width of one cell: a 96 px image in 3 columns gives 32. Returns 0 with no image. columns
      // must not be 0.
      return this.image == null ? 0 : this.image.getWidth() / this.columns;
   }

   public int getHeight() {
      return this.image == null ? 0 : this.image.getHeight() / this.rows;
   }
}
