import javax.microedition.lcdui.Graphics;

/**
 * Health bar: the health part in the health colour, the lost part in the delta colour, both drawn
 * with the given alpha. The value is kept within 0 and the initial health.
 */
public final class HealthBar {
   private final int x;
   private final int y;
   private final int width;
   private final int height;
   private final int healthColor;
   private final int deltaColor;
   private final int maxHealth;
   private int value;

   public HealthBar(int x, int y, int width, int height, int r, int g, int b, int alpha, int deltaR, int deltaG, int initHealth) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      // Packed ARGB for drawRGB. Alpha 128 with r 255, g 0, b 0 gives 0x80FF0000. Components must
      // lie in 0 to 255.
      this.healthColor = alpha << 24 | r << 16 | g << 8 | b;
      // The delta colour has no blue component.
      this.deltaColor = alpha << 24 | deltaR << 16 | deltaG << 8;
      this.maxHealth = initHealth;
      this.value = initHealth;
   }

   public final void setValue(int value) {
      this.value = Math.max(0, Math.min(this.maxHealth, value));
   }

   public final int getValue() {
      return this.value;
   }

   public final void paint(Graphics graphics) {
      // Integer division rounds down: width 50 at 7 of 10 gives 35 columns. initHealth must be
      // above 0.
      int filled = this.width * this.value / this.maxHealth;
      int[] line = new int[this.width];
      for (int i = 0; i < this.width; ++i) {
         line[i] = i < filled ? this.healthColor : this.deltaColor;
      }
      for (int row = 0; row < this.height; ++row) {
         // One row array serves every row. Passing true makes drawRGB blend by alpha.
         graphics.drawRGB(line, 0, this.width, this.x, this.y + row, this.width, 1, true);
      }
   }
}
