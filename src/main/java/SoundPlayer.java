/*
 * Holds at most one realized MIDI player, loaded from a classpath resource; load releases the
 * previous player first. A load failure leaves the field null, and play and stop then do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource at a time; a media or I/O failure leaves it silent.
 */
final class SoundPlayer {
   private Player player;

   final void load(String name) {
      close();
      try {
         InputStream in = getClass().getResourceAsStream("/" + name);
         this.player = Manager.createPlayer(in, "audio/midi");
         this.player.realize();
      } catch (Exception e) {
         this.player = null;
      }
   }

   final void play(boolean loop) {
      try {
         if (this.player != null) {
            // A loop count of -1 repeats until stopped; 1 plays once.
            this.player.setLoopCount(loop ? -1 : 1);
            this.player.start();
         }
      } catch (Exception e) {
         System.out.println("Sound could not be played.");
      }
   }

   final void stop() {
      try {
         if (this.player != null) {
            this.player.stop();
         }
      } catch (Exception e) {
         System.out.println("Sound could not be stopped.");
      }
   }

   final void close() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }
   }
}
