/*
 * Reads each of the ten level files, tallies the slot 1 value of every ground cell, loads the same
 * level into the running game and checks the spawned sprites against those tallies. A final pass
 * checks that every slot value from 2 to 17, other than 8 to 10, occurs somewhere and that some
 * cell is animated.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.MapData;
import app.io.MapReader;
import app.tilemap.BlockAttributes;
import app.tilemap.TileMap;

/**
 * Every level file reads through MapReader, and loadLevel spawns its player and its enemies; the
 * levels hold every spawn kind, a ladder, a faint and a deadly floor, an animated cell and the
 * boss on level 10.
 */
public class LevelsTest {
   @Test
   public void everyLevelLoadsAndSpawnsItsPlayerAndEnemies() throws Exception {
      GameScreen game = Phone.start();
      Phone.toMenu();
      // Tallies over all levels, indexed by slot 1 values 0 to 17.
      int[] seen = new int[18];
      int animated = 0;
      for (int level = 1; level <= 10; level++) {
         MapData map = MapReader.read(getClass().getResourceAsStream("/level" + level + ".fma"));
         TileMap ground = map.getLayers()[0];
         int[] count = new int[18];
         int startX = -1;
         for (int x = 0; x < ground.getColumns(); x++) {
            for (int y = 0; y < ground.getRows(); y++) {
               BlockAttributes block = ground.getBlock(x, y);
               count[block.getSlot(1)]++;
               seen[block.getSlot(1)]++;
               animated += ground.getLayerData()[y][x] < 0 ? 1 : 0;
               if (block.getSlot(1) == 1) {
                  // Block columns are taken as 32 px wide; the single start cell checked below
                  // fixes the player's x.
                  startX = x * 32;
               }
            }
         }
         Phone.call(game, "loadLevel", new Class[] {int.class}, new Object[] {new Integer(level)});
         int[] types = new int[10];
         for (int i = 0; i < game.sprites.size(); i++) {
            types[((Sprite) game.sprites.elementAt(i)).getType()]++;
         }
         String where = "level " + level;
         assertEquals(where, 1, count[1]);
         assertEquals(where, startX, game.player.getX());
         assertEquals(where, 1, types[0]);
         for (int kind = 2; kind <= 6; kind++) {
            // Slot values 2 to 6 map to sprite types 5 to 9, one sprite per cell.
            assertEquals(where + " kind " + kind, count[kind], types[kind + 3]);
         }
         // Sprite type 4 comes from slot values 7 and 14 to 17 together.
         assertEquals(where, count[7] + count[14] + count[15] + count[16] + count[17], types[4]);
         assertTrue(where, types[5] + types[6] + types[7] + types[8] + types[9] > 0);
         assertEquals(where, level == 10 ? 1 : 0, types[9]);
      }
      for (int kind = 2; kind <= 17; kind++) {
         assertTrue("slot value " + kind, kind >= 8 && kind <= 10 || seen[kind] > 0);
      }
      assertTrue(animated > 0);
   }
}
