/*
 * PickerSelection wraps a Picker with a selected flag that starts false. Its text comes from
 * TitleFormatter.formatTitle applied to the picker.
 */
package unnamed;

public class PickerSelection {
    private boolean selected = false;
    private final Picker picker;

    public PickerSelection(Picker picker){
        this.picker = picker;
    }

    public Picker getPicker(){
        return picker;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }

    @Override
    public String toString() {
        return TitleFormatter.formatTitle(getPicker());
    }
}
