/*
 * Drives the main menu and the screens it leads to on the one game Phone starts per JVM. Each test
 * therefore first reaches the menu with Phone.toMenu, or enters a level with Phone.play, instead
 * of assuming a fresh start. Keys go in through Phone.tap and Phone.choose, which pick entries by
 * index. Results are read from private fields by reflection and polled with Phone.waitFor, since
 * the game updates them while the test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The menus and screens through the running game: resume, sound, help, info, credits, pause and
 * the continue menu.
 */
public class MenuTest {
   /**
    * The tests treat the main menu's fromZero flag as true exactly when the resume entry is
    * offered.
    */
   static boolean resumeShown() throws Exception {
      return ((Boolean) Phone.get(Phone.get(Phone.game, "menu_main"), "fromZero")).booleanValue();
   }

   @Test
   public void resumeReturnsToTheLevelAsItWasAndIsHiddenAfterGameOver() throws Exception {
      final GameScreen game = Phone.play(1);
      // Walking first and then waiting for state 0 makes the recorded x a settled position, so any
      // change after resuming shows the level was not kept.
      Phone.hold(Phone.RIGHT, 200);
      Phone.waitFor("the player at rest", new Phone.Condition() {
         public boolean holds() {
            return game.player.getState() == 0;
         }
      });
      int x = game.player.getX();
      int ghosts = game.sprites.size();
      Phone.tap(Phone.STAR);
      Phone.waitForScreen(Phone.MENU);
      assertTrue(resumeShown());
      // Entry 0 resumes and must bring back the same x, sprite count and level.
      Phone.choose(0);
      Phone.waitForScreen(Phone.GAME);
      assertEquals(x, game.player.getX());
      assertEquals(ghosts, game.sprites.size());
      assertEquals(1, ((Integer) Phone.get(game, "level")).intValue());
      // Fainting leads to game over, which passes to the menu by itself, and resume must then be
      // gone.
      game.player.faint();
      Phone.waitForScreen(Phone.GAMEOVER);
      Phone.waitForScreen(Phone.MENU);
      assertFalse(resumeShown());
   }

   /**
    * This Player is the MMAPI player held in the music object, not the game's own player class.
    */
   static Player music() throws Exception {
      return (Player) Phone.get(Phone.get(Phone.game, "music"), "player");
   }

   /** Waits for the sound setting as a restarted MIDlet reads it from the record store. */
   static void waitForSound(final boolean on) throws Exception {
      Phone.waitFor("the sound setting", new Phone.Condition() {
         public boolean holds() {
            // A new Settings is built on each poll, so the value comes from storage and shows the
            // toggle was saved, not only changed in memory.
            return new Settings().soundOn == on;
         }
      });
   }

   @Test
   public void soundOffStopsTheMusicAndStaysOffAfterARestart() throws Exception {
      Phone.toMenu();
      assertEquals(Player.STARTED, music().getState());
      Phone.choose(2);
      waitForSound(false);
      assertNotEquals(Player.STARTED, music().getState());
      // The label array is read once and checked after both toggles, so the menu rewrites entry 2
      // in this same array, between Texts entries 30 and 29.
      String[] items = (String[]) Phone.get(Phone.game, "menu1");
      assertEquals(Texts.get(30), items[2]);
      Phone.choose(2);
      waitForSound(true);
      assertEquals(Player.STARTED, music().getState());
      assertEquals(Texts.get(29), items[2]);
   }

   @Test
   public void helpShowsTheKeysUntilFire() throws Exception {
      Phone.toMenu();
      Phone.choose(3);
      Phone.waitForScreen(Phone.HELP);
      Thread.sleep(200);
      Phone.tap(Phone.FIRE);
      Phone.waitForScreen(Phone.MENU);
   }

   @Test
   public void infoShowsOverTheGameUntilDismissed() throws Exception {
      Phone.toMenu();
      Phone.choose(4);
      // Entry 4 puts an Alert on the display instead of drawing on the game canvas, so the wait
      // checks the current Displayable rather than the screen field.
      Phone.waitFor("the info screen", new Phone.Condition() {
         public boolean holds() {
            return Phone.current() instanceof Alert;
         }
      });
      Alert info = (Alert) Phone.current();
      assertEquals(Alert.FOREVER, info.getTimeout());
      // what the phone's Done key does
      Method listener = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
      // getCommandListener is not public MIDP API; reaching the Alert's listener and passing it
      // DISMISS_COMMAND acts as the key would.
      listener.setAccessible(true);
      ((CommandListener) listener.invoke(info, new Object[0])).commandAction(Alert.DISMISS_COMMAND, info);
      Phone.waitFor("the game screen back", new Phone.Condition() {
         public boolean holds() {
            return Phone.current() == Phone.game;
         }
      });
      assertEquals(Phone.MENU, Phone.screen());
   }

   @Test
   public void creditsScrollUntilFire() throws Exception {
      Phone.toMenu();
      Phone.choose(5);
      Phone.waitForScreen(Phone.CREDITS);
      // about drops as the credits move up; a fall of more than 5 from its first value proves
      // scrolling.
      final int top = ((Integer) Phone.get(Phone.game, "about")).intValue();
      Phone.waitFor("the credits scrolling up", new Phone.Condition() {
         public boolean holds() throws Exception {
            return ((Integer) Phone.get(Phone.game, "about")).intValue() < top - 5;
         }
      });
      Phone.tap(Phone.FIRE);
      Phone.waitForScreen(Phone.MENU);
   }

   @Test
   public void poundPausesWithABlinkingTextAndResumes() throws Exception {
      GameScreen game = Phone.play(1);
      Sprite ghost = Phone.sprite(5);
      Phone.tap(Phone.POUND);
      assertTrue(((Boolean) Phone.get(game, "gamePaused")).booleanValue());
      int x = ghost.getX();
      // Each pass waits for show to flip from its last value, so two passes see the blink both
      // ways while the ghost's x must stay unchanged.
      for (int blinks = 0; blinks < 2; blinks++) {
         final boolean shown = ((Boolean) Phone.get(game, "show")).booleanValue();
         Phone.waitFor("the pause text blinking", new Phone.Condition() {
            public boolean holds() throws Exception {
               return ((Boolean) Phone.get(Phone.game, "show")).booleanValue() != shown;
            }
         });
      }
      assertEquals(x, ghost.getX());
      Phone.tap(Phone.POUND);
      assertFalse(((Boolean) Phone.get(game, "gamePaused")).booleanValue());
      final int pausedAt = x;
      Phone.waitFor("the ghost moving again", new Phone.Condition() {
         public boolean holds() {
            return Phone.sprite(5).getX() != pausedAt;
         }
      });
   }

   @Test
   public void withASavedGameContinueNewGameAndBackDoWhatTheySay() throws Exception {
      GameScreen game = Phone.play(1);
      // A saved game written into the game's own Settings makes main entry 1 open the continue
      // screen rather than a new level.
      Settings saved = (Settings) Phone.get(game, "set");
      saved.level = 3;
      saved.score = 40;
      saved.health = 2;
      saved.savedGame = 1;
      saved.save();
      Phone.toMenu();
      Phone.choose(1);
      Phone.waitForScreen(Phone.CONTINUE);
      Phone.choose("menu_continue", 0);
      Phone.waitForScreen(Phone.MENU);
      Phone.choose(1);
      Phone.waitForScreen(Phone.CONTINUE);
      // Continue entry 0 returns to the menu; entry 2 restores level 3, score 40 and health 2;
      // entry 1 below starts over at level 1, score 0, health 5.
      Phone.choose("menu_continue", 2);
      Phone.waitForScreen(Phone.NEWLEVEL);
      assertEquals(3, ((Integer) Phone.get(game, "level")).intValue());
      assertEquals(40, Phone.score());
      assertEquals(2, game.healthBar.getValue());
      Phone.waitForScreen(Phone.GAME);
      Phone.toMenu();
      Phone.choose(1);
      Phone.waitForScreen(Phone.CONTINUE);
      Phone.choose("menu_continue", 1);
      Phone.waitForScreen(Phone.NEWLEVEL);
      assertEquals(1, ((Integer) Phone.get(game, "level")).intValue());
      assertEquals(0, Phone.score());
      assertEquals(5, game.healthBar.getValue());
   }
}
