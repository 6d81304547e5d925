/*
 * Starts the game once in a headless MicroEmulator and gives the tests key presses, screen waits
 * and reflective access to private fields. start fills the shared midlet and game statics that the
 * other methods read, so it must run before them; toMenu and play call it themselves. Key methods
 * call the game screen's keyPressed and keyReleased directly. Every wait polls a Condition until a
 * 30-second deadline.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: plays the phone. Starts the MIDlet once per JVM in MicroEmulator without a window,
 * presses its keys and reads the game screen's state.
 */
final class Phone {
   /**
    * The negative values are the arrow and fire codes handed to the game screen; 42 and 35 equal
    * MIDP's Canvas.KEY_STAR and KEY_POUND.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
   /**
    * Values of the game screen's screen field, compared by screen() and waitForScreen.
    */
   static final int SPLASH = 1, INTRO = 2, TITLE = 3, MENU = 4, CONTINUE = 5, NEWLEVEL = 6, GAME = 7,
         GAMEOVER = 8, LEVELCLEAR = 9, HELP = 10, CREDITS = 11;
   static MisteriRumahAngkerMIDlet midlet;
   static GameScreen game;

   /**
    * holds may throw, so reflective reads can be used inside a condition.
    */
   interface Condition {
      boolean holds() throws Exception;
   }

   /**
    * The null check under synchronized launches the emulator only once per JVM; later calls get
    * the same GameScreen, carrying whatever state the last test left. The daemon thread running
    * Headless.main lets the JVM exit when tests end, and the in-memory record store keeps saved
    * settings only for this JVM's life.
    */
   static synchronized GameScreen start() throws Exception {
      if (game == null) {
         Thread phone = new Thread(new Runnable() {
            public void run() {
               Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MisteriRumahAngkerMIDlet"});
            }
         });
         phone.setDaemon(true);
         phone.start();
         waitFor("the game screen", new Condition() {
            public boolean holds() throws Exception {
               // getCurrentMIDlet is null until the emulator has created the MIDlet, so started is
               // read only after that.
               Object started = MIDletBridge.getCurrentMIDlet();
               return started != null && ((Boolean) get(started, "started")).booleanValue();
            }
         });
         midlet = (MisteriRumahAngkerMIDlet) MIDletBridge.getCurrentMIDlet();
         game = (GameScreen) get(midlet, "gameScreen");
      }
      return game;
   }

   static Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   static void waitFor(String what, Condition condition) throws Exception {
      // Polls every 10 ms; past 30 seconds it fails with an AssertionError naming what was
      // awaited.
      long end = System.currentTimeMillis() + 30000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(10);
      }
   }

   static void waitForScreen(final int screen) throws Exception {
      waitFor("screen " + screen, new Condition() {
         public boolean holds() throws Exception {
            return screen() == screen;
         }
      });
   }

   static void press(int key) {
      // Runs the game screen's handler on the calling thread, not through the emulator's input.
      game.keyPressed(key);
   }

   static void release(int key) {
      game.keyReleased(key);
   }

   /** Presses and releases a key, holding it over a few frames. */
   static void tap(int key) throws Exception {
      press(key);
      Thread.sleep(80);
      release(key);
      // The pause after release keeps consecutive taps apart, so each DOWN or UP in choose counts
      // as its own press.
      Thread.sleep(80);
   }

   static void hold(int key, long millis) throws Exception {
      press(key);
      Thread.sleep(millis);
      release(key);
   }

   static int screen() throws Exception {
      return ((Integer) get(game, "screen")).intValue();
   }

   /** Moves the main menu's selection to entry item and selects it. */
   static void choose(int item) throws Exception {
      waitForScreen(MENU);
      choose("menu_main", item);
   }

   static void choose(String menu, int item) throws Exception {
      // Taps DOWN or UP once per step from the menu's selected index to item, then FIRE; from 0 to
      // item 2 that is two DOWN taps. Each tap is taken to move the selection by exactly one
      // entry.
      int selected = ((Integer) get(get(game, menu), "selected")).intValue();
      for (; selected < item; selected++) {
         tap(DOWN);
      }
      for (; selected > item; selected--) {
         tap(UP);
      }
      tap(FIRE);
   }

   /** Goes from wherever the game is to the main menu. */
   static void toMenu() throws Exception {
      start();
      waitFor("the title", new Condition() {
         public boolean holds() throws Exception {
            // SPLASH and INTRO are below TITLE, so this waits out the start-up screens.
            return screen() >= TITLE;
         }
      });
      int screen = screen();
      // Title, help and credits leave on fire; the continue screen is left through onMenuSelect
      // with 1 and 0; any other screen but the menu, play included, opens it with star.
      if (screen == TITLE || screen == HELP || screen == CREDITS) {
         tap(FIRE);
      } else if (screen == CONTINUE) {
         call(game, "onMenuSelect", new Class[] {int.class, int.class}, new Object[] {new Integer(1), new Integer(0)});
      } else if (screen != MENU) {
         tap(STAR);
      }
      waitForScreen(MENU);
   }

   /** Starts play on a level from the main menu, past the banner and the opening dialogue. */
   static GameScreen play(int level) throws Exception {
      toMenu();
      // enterLevel is called by reflection, skipping the menu keys, and the wait passes the level
      // banner.
      call(game, "enterLevel", new Class[] {int.class}, new Object[] {new Integer(level)});
      waitForScreen(GAME);
      set(game, "diBoolean", Boolean.FALSE);
      // Clearing diBoolean above ends the opening dialogue, and health returns to 5 so damage from
      // an earlier test does not carry over.
      game.healthBar.setValue(5);
      return game;
   }

   static int score() throws Exception {
      return ((Integer) get(game, "score")).intValue();
   }

   /** The first sprite of the given type in play, or null. */
   static Sprite sprite(int type) {
      // Scans in list order and skips inactive sprites, so a dead or collected one of the type is
      // passed over.
      for (int i = 0; i < game.sprites.size(); i++) {
         Sprite sprite = (Sprite) game.sprites.elementAt(i);
         if (sprite.getType() == type && sprite.isActive()) {
            return sprite;
         }
      }
      return null;
   }

   /** Puts a player's shot on the target, as Player.fire does beside the player, and tells whether
    * the target took it; a shot it let through is taken away. */
   static boolean shoot(Sprite target) throws Exception {
      final Stalker shot = new Stalker(game, game.projectile_gun);
      Rect box = new Rect();
      target.getHitBounds(box);
      // A hit box of zero width falls back to the drawing bounds.
      if (box.getWidth() == 0) {
         target.getBounds(box);
      }
      // Centre of the box: left 100, right 140, top 50, bottom 90 gives (120, 70).
      shot.setPosition((box.left + box.right) / 2, (box.top + box.bottom) / 2);
      game.sprites.insertElementAt(shot, 0);
      // Waits at most one second for the game to deactivate the shot; a shot still active then
      // counts as not taken.
      for (long end = System.currentTimeMillis() + 1000; shot.isActive() && System.currentTimeMillis() < end;) {
         Thread.sleep(10);
      }
      boolean taken = !shot.isActive();
      shot.setActive(false);
      return taken;
   }

   static Object get(Object target, String name) throws Exception {
      // Inherited private fields are found because field walks the superclasses; call below looks
      // only in the target's own class.
      Field field = field(target.getClass(), name);
      return field.get(target);
   }

   static void set(Object target, String name, Object value) throws Exception {
      field(target.getClass(), name).set(target, value);
   }

   static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
      Method method = target.getClass().getDeclaredMethod(name, types);
      method.setAccessible(true);
      return method.invoke(target, args);
   }

   private static Field field(Class type, String name) throws Exception {
      // Tries each class from the runtime class up to Object, and throws NoSuchFieldException only
      // when none declares the name.
      for (Class c = type; c != null; c = c.getSuperclass()) {
         try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(name);
   }
}
