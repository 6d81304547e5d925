import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit from the main menu ends the game loop, runs the end-of-game ad stand-in and destroys the
 * MIDlet.
 */
public class ExitTest {
   @Test
   public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
      final GameScreen game = Phone.start();
      Phone.toMenu();
      // The game thread must be running before exit is chosen.
      final Thread loop = (Thread) Phone.get(game, "gameThread");
      assertTrue(loop.isAlive());
      // Index 6 of the main menu is the exit entry.
      Phone.choose(6);
      // Waits instead of asserting at once, since the loop ends on its own thread.
      Phone.waitFor("the game loop's end", new Phone.Condition() {
         public boolean holds() {
            return !loop.isAlive();
         }
      });
      // the end-of-game ad stand-in hands on to notifyDestroyed: the emulator drops the MIDlet
      Phone.waitFor("the MIDlet destroyed", new Phone.Condition() {
         public boolean holds() {
            return MIDletBridge.getMIDletContext(Phone.midlet) == null;
         }
      });
      // The emulator no longer runs this MIDlet.
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MisteriRumahAngkerMIDlet);
      // The game clears its thread field when the loop ends.
      assertNull(Phone.get(game, "gameThread"));
   }
}
