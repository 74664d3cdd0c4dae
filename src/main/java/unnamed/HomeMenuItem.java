/*
 * The title is fixed at construction, while the subtitle resource id can be swapped later through
 * setSubtitle.
 */
package unnamed;

/**
 * One entry of the home menu: a title and the string resource id of its subtitle.
 */
public class HomeMenuItem {
    private final String title;
    private int subtitle;

    public HomeMenuItem(String title, int subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }
}
