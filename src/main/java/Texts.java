/**
 * The game's UI strings are hidden behind these numbers; each shows as a neutral placeholder.
 */
final class Texts {
   static String get(int n) {
      // get(4) gives "#4". Any int, negative ones too, gives a string.
      return "#" + n;
   }
}
