/*
 * Named, selectable team filter whose toString gives its name. The NoTeamFilter and
 * EveryoneTeamFilter subclasses return fixed names from getName, so setName has no visible effect
 * on them. toString calls getName and so shows that fixed text, while selection works as in the
 * base class.
 */
package unnamed;

public class TeamFilter {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return getName();
    }

    public static class NoTeamFilter extends TeamFilter {

        @Override
        public String getName() {
            return "No Team";
        }
    }

    public static class EveryoneTeamFilter extends TeamFilter {

        @Override
        public String getName() {
            return "Everyone";
        }
    }
}
