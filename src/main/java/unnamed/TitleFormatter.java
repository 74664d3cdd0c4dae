/*
 * Builds a title from the sticker, adding " - " and the name when the name is non-empty.
 */
package unnamed;

public class TitleFormatter {
    public static String formatTitle(Picker worker){
        return worker.getSticker() + (worker.getName() == null || worker.getName().length() == 0 ? "" : " - " + worker.getName());
    }
}
