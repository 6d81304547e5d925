import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start as a player sees it: splash, intro, title, main menu, then a new game's level 1 banner
 * and the opening dialogue, which fire advances line by line until play starts.
 */
public class StartTest {
   @Test
   public void startsAndPlaysFromTitleIntoLevelOne() throws Exception {
      // Only passes as the first test to start the MIDlet in this JVM; otherwise the splash has
      // already gone.
      GameScreen game = Phone.start();
      Phone.waitForScreen(Phone.SPLASH);
      Phone.waitForScreen(Phone.INTRO);
      Phone.waitForScreen(Phone.TITLE);
      Phone.tap(Phone.FIRE);
      Phone.waitForScreen(Phone.MENU);
      // resume is hidden before the first game
      assertFalse(((Boolean) Phone.get(Phone.get(game, "menu_main"), "fromZero")).booleanValue());
      Phone.choose(1);
      Phone.waitForScreen(Phone.NEWLEVEL);
      assertEquals(1, ((Integer) Phone.get(game, "level")).intValue());
      Phone.waitForScreen(Phone.GAME);
      Dialog dialog = (Dialog) Phone.get(game, "di");
      // A new game opens level 1 with the dialogue on.
      assertTrue(((Boolean) Phone.get(game, "diBoolean")).booleanValue());
      assertEquals(0, dialog.getLine());
      // The tap's pauses give the game time to advance one line.
      Phone.tap(Phone.FIRE);
      assertEquals(1, dialog.getLine());
      DialogLine[] lines = (DialogLine[]) Phone.get(game, "diLine");
      while (!dialog.isFinished()) {
         Phone.tap(Phone.FIRE);
      }
      assertEquals(lines.length - 1, dialog.getLine());
      // After the last line, one more fire closes the dialogue and play starts.
      Phone.tap(Phone.FIRE);
      assertFalse(((Boolean) Phone.get(game, "diBoolean")).booleanValue());
      assertEquals(Phone.GAME, Phone.screen());
      assertTrue(game.player.isActive());
   }
}
