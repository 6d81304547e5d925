/**
 * Rectangle by its edges; right and bottom are exclusive.
 */
public final class Rect {
   public int left;
   public int top;
   public int right;
   public int bottom;

   public Rect() {
   }

   public Rect(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
   }

   public final int getWidth() {
      return this.right - this.left;
   }

   public final int getHeight() {
      return this.bottom - this.top;
   }

   /**
    * Strict comparisons keep the right and bottom edges exclusive, so rectangles that only touch
    * do not intersect: left 0 and right 10 against left 10 and right 20 fails at 10 < 10.
    */
   public final boolean intersects(Rect other) {
      return this.left < other.right && other.left < this.right && this.top < other.bottom && other.top < this.bottom;
   }
}
