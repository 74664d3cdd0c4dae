/*
 * Mutable result holding a list of pickers. The list stays null until setPickers is called.
 */
package unnamed;

import java.util.ArrayList;

public class ActivePickerResult extends BaseResult {

    private ArrayList<Picker> pickers;

    public ArrayList<Picker> getPickers() {
        return pickers;
    }

    public void setPickers(ArrayList<Picker> pickers) {
        this.pickers = pickers;
    }
}
