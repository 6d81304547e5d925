/*
 * Draws a bordered black box along the bottom of the clip for the current entry of a fixed array
 * of dialogue lines. The speaker's face sits at the left when there is one, and the text is
 * word-wrapped to the room left beside it. Callers step through the lines with setLine and ask
 * isFinished, and close drops the faces and empties the lines so later paints draw nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialogue box at the bottom of the screen: the speaker's face and the current line's text,
 * wrapped to the box width.
 */
final class Dialog {
   private final Font font;
   private Image[] faces;
   private DialogLine[] lines;
   private final int width;
   private final int height;
   /**
    * Index into lines; setLine does no bounds check, and paint simply draws nothing when the index
    * is past the end.
    */
   private int line;

   Dialog(Font font, Image[] faces, DialogLine[] lines, int width, int height) {
      this.font = font;
      this.faces = faces;
      this.lines = lines;
      this.width = width;
      this.height = height;
   }

   final void setLine(int line) {
      this.line = line;
   }

   final int getLine() {
      return this.line;
   }

   /** True while the last line shows. */
   final boolean isFinished() {
      return this.line >= this.lines.length - 1;
   }

   final void close() {
      this.faces = null;
      // An empty array, not null, so paint returns at its bounds check before reading the null
      // faces, and isFinished stays true.
      this.lines = new DialogLine[0];
   }

   final void paint(Graphics g) {
      if (this.line >= this.lines.length) {
         return;
      }
      DialogLine current = this.lines[this.line];
      int top = g.getClipY() + g.getClipHeight() - this.height;
      g.setColor(0, 0, 0);
      g.fillRect(0, top, this.width, this.height);
      g.setColor(255, 255, 255);
      // One less than the box size, because drawRect covers width + 1 by height + 1 pixels.
      g.drawRect(0, top, this.width - 1, this.height - 1);
      int textX = 4;
      // A null entry means no face, and the text then starts at x 4.
      Image face = this.faces[current.speaker];
      if (face != null) {
         g.drawImage(face, 4, top + (this.height - face.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
         textX += face.getWidth() + 4;
      }
      g.setFont(this.font);
      // For example, with width 176 and a 32-px face, textX is 40, so rows may be 132 px wide.
      Vector rows = wrap(current.text, this.width - textX - 4);
      for (int i = 0; i < rows.size(); ++i) {
         g.drawString((String) rows.elementAt(i), textX, top + 4 + i * this.font.getHeight(), Graphics.LEFT | Graphics.TOP);
      }
   }

   private Vector wrap(String text, int maxWidth) {
      Vector rows = new Vector();
      String row = "";
      int start = 0;
      while (start < text.length()) {
         int end = text.indexOf(' ', start);
         String word = end < 0 ? text.substring(start) : text.substring(start, end);
         String joined = row.length() == 0 ? word : row + " " + word;
         // A word too wide on its own still goes into an empty row and overflows it, so the loop
         // always moves on.
         if (this.font.stringWidth(joined) > maxWidth && row.length() > 0) {
            rows.addElement(row);
            row = word;
         } else {
            row = joined;
         }
         start = end < 0 ? text.length() : end + 1;
      }
      // The last row is always added, so empty text gives one empty row.
      rows.addElement(row);
      return rows;
   }
}
