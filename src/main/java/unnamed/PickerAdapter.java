package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adds team filtering on top of the text filter from FilterableAdapter.
 */
public class PickerAdapter extends FilterableAdapter<PickerSelection> {

    private boolean everyone;
    private boolean noTeam;
    private String team;

    public PickerAdapter(Context context, List<PickerSelection> items) {
        super(context, items);
    }

    public void setFilter(boolean everyone, boolean noTeam, String team) {
        this.everyone = everyone;
        this.noTeam = noTeam;
        this.team = team;

        notifyDataSetChanged();
    }

    /**
     * A team restriction counts as a filter even without search text. Only "everyone", or no team
     * with noTeam off, falls back to the text filter alone.
     */
    @Override
    protected boolean hasFilter() {
        if (everyone)
            return super.hasFilter();

        if (!noTeam && TextUtils.isEmpty(team))
            return super.hasFilter();

        return true;
    }

    @Override
    protected boolean matches(String filter, PickerSelection item) {
        boolean filterSet = super.hasFilter();

        // everyone takes precedence over noTeam, and noTeam over team. For example, noTeam with
        // text "ann" keeps only pickers without a team whose text matches. With neither and no
        // team, only the text filter applies, as in hasFilter.
        if (everyone || (!noTeam && TextUtils.isEmpty(team)))
            return super.matches(filter, item);

        if (noTeam)
            return TextUtils.isEmpty(item.getPicker().getTeam())
                    && (!filterSet || (filterSet && super.matches(filter, item)));

        return team.equalsIgnoreCase(item.getPicker().getTeam())
                && (!filterSet || (filterSet && super.matches(filter, item)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        PickerSelection item = getItem(position);

        // The divider marks rows whose item is selected.
        view.findViewById(R.id.divider).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
