/*
 * MIDlet entry point that builds a VservManager from a config table, calling showAtStart on the
 * first startApp call and showAtEnd in destroyApp, and later hands the display to GameScreen.
 * constructorMainApp must run before startMainApp, which dereferences gameScreen; the started flag
 * keeps startMainApp from running twice. The static loaders build resource paths ending in .cpf
 * and return null entries for images that fail to load.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MisteriRumahAngkerMIDlet extends MIDlet {

   private GameScreen gameScreen;
   private boolean started;
   public boolean exitRequested;
   static Hashtable configHashTable;
   /**
    * Static, so it persists across startApp calls: the first call only sets it and runs
    * showAtStart, and every later call goes to startMainApp.
    */
   static boolean isStartInstanceRunning;

   protected void startMainApp() {
      if (started) {
         return;
      }

      started = true;
      this.exitRequested = false;
      Display.getDisplay(this).setCurrent(this.gameScreen);
      this.gameScreen.start();
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      if (this.gameScreen != null) {
         this.gameScreen.stop();
      }

      configHashTable = new Hashtable();
      configHashTable.put("showAt", "both");
      configHashTable.put("appId_end", "YOUR_APP_ID");
      configHashTable.put("categoryId", "23");
      configHashTable.put("viewMandatory_end", "true");
      VservManager manager = new VservManager(this, configHashTable);
      manager.showAtEnd();
   }

   protected static Image[] loadImages(String imageName, int count) {
      Image[] img = new Image[count];
      StringBuffer stringBuffer = null;
      int idx = 0;
      try {
         // Paths are /name_0.cpf, /name_1.cpf and so on; an IOException ends the loop, leaving
         // that slot and all later ones null while earlier images stay loaded.
         for (idx = 0; idx < count; ++idx) {
            stringBuffer = new StringBuffer().append("/").append(imageName).append("_").append(idx).append(".cpf");
            img[idx] = Image.createImage(stringBuffer.toString());
         }
      }
      catch (IOException e) {
         System.out.println("Image " + imageName + " could not be loaded.");
      }

      return img;
   }

   protected static Image loadImage(String imageName) {
      StringBuffer stringBuffer = null;
      Image img = null;
      try {
         stringBuffer = new StringBuffer().append("/").append(imageName).append(".cpf");
         img = Image.createImage(stringBuffer.toString());
      }
      catch (IOException e) {
         System.out.println("Image " + imageName + " could not be loaded.");
      }
      
      // Null when loading failed, so callers must check the result.
      return img;
   }

   public void constructorMainApp() {
      this.gameScreen = null;
      this.started = false;
      this.exitRequested = false;
      this.gameScreen = new GameScreen(this, Display.getDisplay(this));
   }

   protected void startApp() {
      if (isStartInstanceRunning == true) {
         startMainApp();
      }
      else {
         isStartInstanceRunning = true;
         configHashTable = new Hashtable();
         configHashTable.put("showAt", "both");
         configHashTable.put("appId_start", "YOUR_APP_ID");
         configHashTable.put("categoryId", "23");
         configHashTable.put("viewMandatory_start", "true");
         VservManager manager = new VservManager(this, configHashTable);
         manager.showAtStart();
      }
   }

}
