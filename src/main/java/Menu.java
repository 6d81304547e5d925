/*
 * Vertically centred text menu that moves a highlighted selection using key flags from GameScreen
 * and reports the chosen index through onMenuSelect. With fromZero false, item 0 is neither drawn
 * nor selectable, and the selection runs from 1 to itemCount - 1. layout derives the y of the
 * first line from the area, the font height and a 2-pixel gap. draw steps down by font height plus
 * 2, matching that gap.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu {
   private String[] items;
   private int itemCount;
   private int selected = 0;
   private Rect area;
   private Font font;
   private int firstY;
   private int menuId = 0;
   /**
    * Public, but only applied through resetSelection, which re-runs layout; changing it without
    * that call leaves the selection and layout set for the old mode.
    */
   public boolean fromZero = false;

   public Menu(int menuId, String[] menuItems, int itemCount, Rect area, Font font) {
      this.menuId = menuId;
      this.items = menuItems;
      this.itemCount = itemCount;
      this.area = area;
      this.font = font;
      this.fromZero = false;
      this.layout();
      this.resetSelection();
   }

   public final void resetSelection() {
      if (this.fromZero) {
         this.selected = 0;
      } else {
         this.selected = 1;
      }
      this.layout();
   }

   private void layout() {
      if (this.fromZero) {
         this.firstY = (this.area.getHeight() - (this.font.getHeight() * this.itemCount + 2 * (this.itemCount - 1))) / 2;
      } else {
         // Example with fromZero false, area top 10 and height 100, font height 12, itemCount 4:
         // three lines take 12*3 + 2*2 = 40 pixels, so firstY becomes (100 - 40) / 2 + 10 = 40.
         this.firstY = (this.area.getHeight() - (this.font.getHeight() * (this.itemCount - 1) + 2 * (this.itemCount - 2))) / 2;
      }
      this.firstY += this.area.top;
   }

   public final void update(GameScreen gameScreen) {
      if (this.fromZero) {
         // Each key flag is cleared once read, so one press moves a single step; flag 4 steps
         // back, flag 5 steps forward and flag 6 confirms.
         if (gameScreen.keyIsChecked[4]) {
            gameScreen.keyIsChecked[4] = false;
            --this.selected;
            if (this.selected < 0) {
               this.selected = this.itemCount - 1;
            }
         }
         if (gameScreen.keyIsChecked[5]) {
            gameScreen.keyIsChecked[5] = false;
            ++this.selected;
            if (this.selected >= this.itemCount) {
               this.selected = 0;
            }
         }
         if (gameScreen.keyIsChecked[6]) {
            gameScreen.keyIsChecked[6] = false;
            gameScreen.onMenuSelect(this.menuId, this.selected);
         }
      } else {
         if (gameScreen.keyIsChecked[4]) {
            gameScreen.keyIsChecked[4] = false;
            --this.selected;
            // The selection wraps within 1..itemCount-1; with 4 items, stepping back from 1 lands
            // on 3.
            if (this.selected < 1) {
               this.selected = this.itemCount - 1;
            }
         }
         if (gameScreen.keyIsChecked[5]) {
            gameScreen.keyIsChecked[5] = false;
            ++this.selected;
            if (this.selected >= this.itemCount) {
               this.selected = 1;
            }
         }
         if (gameScreen.keyIsChecked[6]) {
            gameScreen.keyIsChecked[6] = false;
            gameScreen.onMenuSelect(this.menuId, this.selected);
         }
      }
   }

   public final void draw(Graphics graphics) {
      int firstY = this.firstY;
      int start;
      if (this.fromZero) {
         start = 0;
      } else {
         start = 1;
      }
      for (int i = start; i < this.itemCount; ++i) {
         int textX = this.area.left + (this.area.getWidth() - this.font.stringWidth(this.items[i])) / 2;
         graphics.setFont(this.font);
         // Both branches draw a dark copy and then a copy offset by one pixel, white for the
         // selection and grey otherwise, giving a drop shadow.
         if (i == this.selected) {
            graphics.setColor(64, 64, 64);
            graphics.drawString(this.items[i], textX, firstY, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.items[i], textX + 1, firstY + 1, Graphics.LEFT | Graphics.TOP);
         } else {
            graphics.setColor(64, 64, 64);
            graphics.drawString(this.items[i], textX, firstY, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(128, 128, 128);
            graphics.drawString(this.items[i], textX + 1, firstY + 1, Graphics.LEFT | Graphics.TOP);
         }
         firstY += this.font.getHeight() + 2;
      }
   }
}
