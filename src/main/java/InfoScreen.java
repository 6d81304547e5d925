import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Modal info screen over the game, shown until dismissed; the game screen comes back after it.
 */
final class InfoScreen {
   static void show(Display display) {
      Alert alert = new Alert(Texts.get(4), Texts.get(31), null, AlertType.INFO);
      // FOREVER keeps the alert up until the user dismisses it.
      alert.setTimeout(Alert.FOREVER);
      // Passing the current displayable as the next one brings it back after the alert.
      display.setCurrent(alert, display.getCurrent());
   }
}
