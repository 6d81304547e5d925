import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.MapData;
import app.io.MapReader;
import app.render.LayerRenderer;
import app.render.MapRenderer;
import app.render.tile.TileSheetRenderer;
import app.tilemap.Animation;
import app.tilemap.TileMap;

/**
 * The map engine through its own classes: reading .fma maps, the cast methods, the animation
 * types and drawing layers through the tile sheet.
 */
public class MapEngineTest {
   /** 6 x 7 cells of 32 px: walls round an empty room, a floor with solid bottom quarters at row
    * 5, an animated cell (wall, then deadly floor picture) at the top left, and a second layer. */
   static final String MAP = "32 32 32 32 6 7 0 0 0 2\n"
         + "4\n"
         + "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n"
         + "1 2 0 0 0 0 0 0 0 0 0 0 0 0 0 1 1 1 1\n"
         + "1 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1 1\n"
         + "3 0 0 0 12 0 0 0 0 0 0 0 0 0 0 0 0 1 1\n"
         + "1\n"
         + "1 0 2 1 3\n"
         + "-1 1 1 1 1 1\n1 0 0 0 0 1\n1 0 0 0 0 1\n1 0 0 0 0 1\n1 0 0 0 0 1\n1 2 2 2 2 1\n1 1 1 1 1 1\n"
         + "0 0 0 0 0 0\n0 0 0 0 0 0\n0 0 0 0 0 0\n0 0 0 0 0 0\n0 0 0 0 0 0\n0 0 0 0 0 0\n0 0 0 0 0 1\n";

   static MapData read(String text) throws IOException {
      return MapReader.read(new ByteArrayInputStream(text.getBytes()));
   }

   @Test
   public void readsHeaderBlocksAnimationsAndLayers() throws Exception {
      MapData map = read(MAP);
      assertEquals(32, map.getHeader().getTileWidth());
      // 6 columns times 32 px is 192; 7 rows times 32 px is 224.
      assertEquals(192, map.getHeader().getPixelWidth());
      assertEquals(224, map.getHeader().getPixelHeight());
      assertEquals(2, map.getLayers().length);
      TileMap ground = map.getLayers()[0];
      assertEquals(6, ground.getColumns());
      assertEquals(7, ground.getRows());
      assertEquals(4, ground.getBlocks().length);
      // Cell (1, 0) holds block 1, whose image layer 1 is 2.
      assertEquals(2, ground.getBlock(1, 0).getLayerTile(1));
      // Block 3's values begin 3 0 0 0 12, so slot 1 is 12.
      assertEquals(12, ground.getBlocks()[3].getSlot(1));
      // Block 2 sits at (1, 5). Its corner values 0 0 1 1 set flags 36 and 40 only.
      assertTrue(ground.getBlock(1, 5).isCornerFlag(40) && !ground.getBlock(1, 5).isCornerFlag(20));
      assertEquals(-1, ground.getLayerData()[0][0]);
      // An animated cell resolves to its animation's current frame, block 1 at the start.
      assertEquals(1, ground.getBlock(0, 0).getLayerTile(0));
      assertEquals(1, map.getLayers()[1].getLayerData()[6][5]);
   }

   @Test
   public void refusesMissingTruncatedAndMalformedMaps() {
      // In turn: truncated, not a number, cell 9 past the four blocks, and frame 7 past the four
      // blocks.
      String[] bad = {MAP.substring(0, MAP.length() - 4), MAP.replaceFirst("\n4\n", "\n4x\n"),
            MAP.replaceFirst("\n1 1 1 1 1 1\n0", "\n1 1 1 1 1 9\n0"), MAP.replaceFirst("1 0 2 1 3", "1 0 2 1 7")};
      for (int i = 0; i < bad.length; i++) {
         try {
            read(bad[i]);
            fail("map " + i + " was read");
         } catch (IOException expected) {
            // refused
         }
      }
      try {
         MapReader.read(null);
         fail("a missing stream was read");
      } catch (IOException expected) {
         // refused
      }
   }

   @Test
   public void castsStopAtSolidCorners() throws Exception {
      TileMap ground = read(MAP).getLayers()[0];
      // a box in the open room finds nothing
      assertEquals(-1, ground.castDown(40, 40, 8, 8));
      // falling into the floor row: its solid bottom quarters stop at the row's centre line
      assertEquals(176, ground.castDown(40, 165, 8, 12));
      // 165 plus 12 passes the centre line at 176, while 160 plus 16 ends exactly on it and finds
      // nothing.
      assertEquals(-1, ground.castDown(40, 160, 8, 16));
      // the wall row under the floor has solid top quarters: its top edge
      assertEquals(192, ground.castDown(40, 193, 8, 8));
      // the side walls: their inner edges
      assertEquals(32, ground.castLeft(20, 64, 20, 8));
      assertEquals(160, ground.castRight(150, 64, 20, 8));
      // 100 plus 20 reaches 120, short of the wall at 160.
      assertEquals(-1, ground.castRight(100, 64, 20, 8));
      // a box on the second layer's one wall cell, in the corner where the map's right and bottom
      // edges meet: only cells inside the map are scanned
      TileMap upper = read(MAP).getLayers()[1];
      // The one wall cell spans x 160 to 192 and y 192 to 224.
      assertEquals(208, upper.castDown(184, 216, 8, 8));
      assertEquals(192, upper.castLeft(184, 216, 8, 8));
      assertEquals(176, upper.castRight(184, 216, 8, 8));
   }

   static Animation animation(int type, int frames) {
      Animation animation = new Animation();
      int[] values = new int[frames];
      for (int i = 0; i < frames; i++) {
         // Frames start at 10, so play writes each index as a single digit.
         values[i] = 10 + i;
      }
      animation.setFrames(values);
      animation.setType(type);
      return animation;
   }

   static String play(Animation animation, int steps) {
      // Records the start frame and then one frame per step, steps + 1 digits in all.
      StringBuffer seen = new StringBuffer().append(animation.getCurrentFrame() - 10);
      for (int i = 0; i < steps; i++) {
         animation.advance();
         seen.append(animation.getCurrentFrame() - 10);
      }
      return seen.toString();
   }

   @Test
   public void animationTypesStepAsDescribed() {
      // Type 1 loops forward.
      assertEquals("0123012", play(animation(1, 4), 6));
      // Type 2 loops backward.
      assertEquals("0321032", play(animation(2, 4), 6));
      // Type 3 runs once and then returns to frame 0.
      assertEquals("0123000", play(animation(3, 4), 6));
      // Type 4 runs once and then holds the last frame.
      assertEquals("0123333", play(animation(4, 4), 6));
      // Type 5 goes forward and back.
      assertEquals("012321012", play(animation(5, 4), 8));
      Animation backward = animation(7, 4);
      backward.setCurrentFrameIndex(3);
      // Type 7 starts at index 3 and goes back and forth.
      assertEquals("321012321", play(backward, 8));
      // Type 0 never moves.
      assertEquals("0000", play(animation(0, 4), 3));
      Animation slow = animation(1, 2);
      slow.setDelay(2);
      // With delay 2 the frame changes on every third step, starting at the first.
      assertEquals("0111000", play(slow, 6));
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Masks off alpha so colours compare as plain RGB.
      return rgb[0] & 0xffffff;
   }

   @Test
   public void drawsGroundAndBlockLayersAndAnimatedCellsThroughTheTileSheet() throws Exception {
      Phone.start();
      MapData map = read(MAP);
      TileSheetRenderer sheet = new TileSheetRenderer(map, "/dunia.cpf", false);
      // A 176 by 220 view with no offset, the same size as the image.
      MapRenderer camera = new MapRenderer(map, sheet, 176, 220, 0, 0);
      LayerRenderer ground = camera.getLayers()[0];
      Image image = Image.createImage(176, 220);
      Graphics g = image.getGraphics();
      // Background colour. The empty room at (80, 80) must still show it after painting.
      g.setColor(0x123456);
      g.fillRect(0, 0, 176, 220);
      ground.paint(g, false);
      // (40, 200) lies in the bottom wall row.
      int wall = pixel(image, 40, 200);
      assertEquals(0x123456, pixel(image, 80, 80));
      assertEquals(wall, pixel(image, 5, 80));
      // The animated cell first shows block 1, the wall picture.
      assertEquals(wall, pixel(image, 5, 5));
      assertTrue(pixel(image, 40, 5) == wall && wall != 0x123456);
      // layer 1 of block 1 is the ladder tile
      ground.paintBlockLayer(g, 1);
      int ladder = pixel(image, 40, 5);
      assertTrue(ladder != wall);
      // the animated cell shows block 3, the deadly floor tile, after two steps (delay 0)
      camera.refresh();
      ground.paint(g, false);
      assertTrue(pixel(image, 5, 5) != wall && pixel(image, 5, 5) != ladder);
      // scrolling moves the picture: the right wall comes into the view's last column
      camera.setViewX(16);
      ground.paint(g, false);
      assertEquals(wall, pixel(image, 170, 80));
      assertEquals(16, camera.getViewX());
   }
}
