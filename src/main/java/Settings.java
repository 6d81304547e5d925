/*
 * Loads the sound flag and saved progress from the first record of a record store when the object
 * is built, and writes them back on save, adding that record the first time. Both methods use the
 * same field order. Changing one order without the other would scramble the loaded values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Sound setting and saved progress, kept in one record of a record store so they outlive a
 * restart.
 */
final class Settings {
   private static final String STORE = "settings";
   public boolean soundOn = true;
   public int level = 1;
   public int score = 0;
   public int health = 0;
   public int savedGame = 0;

   Settings() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         // Only record 1 is used; the first addRecord in a new store gets that id.
         if (store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.soundOn = in.readBoolean();
            this.level = in.readInt();
            this.score = in.readInt();
            this.health = in.readInt();
            this.savedGame = in.readInt();
         }
         store.closeRecordStore();
      } catch (Exception e) {
         // On any failure the object keeps its defaults, or the values read before the failure, so
         // the game can still start.
         e.printStackTrace();
      }
   }

   final void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(this.soundOn);
         out.writeInt(this.level);
         out.writeInt(this.score);
         out.writeInt(this.health);
         out.writeInt(this.savedGame);
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE, true);
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
