import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Plain stand-in for the Vserv ad SDK, which cannot be had here: it shows no ad. showAtStart
 * starts the game as the SDK does after its start ad; showAtEnd destroys the MIDlet as the SDK
 * does after its end ad.
 */
public class VservManager {
   private final MisteriRumahAngkerMIDlet midlet;

   public VservManager(MIDlet midlet, Hashtable config) {
      this.midlet = (MisteriRumahAngkerMIDlet) midlet;
   }

   public void showAtStart() {
      this.midlet.constructorMainApp();
      this.midlet.startMainApp();
   }

   public void showAtEnd() {
      this.midlet.notifyDestroyed();
   }
}
