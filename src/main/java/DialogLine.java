/**
 * One line of a dialogue and the index of its speaker's face.
 */
final class DialogLine {
   /**
    * Index into the Dialog's faces array. That entry may be null, which draws no face.
    */
   final int speaker;
   final String text;

   DialogLine(int speaker, String text) {
      this.speaker = speaker;
      this.text = text;
   }
}
