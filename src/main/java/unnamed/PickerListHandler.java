/*
 * Builds the team filter list for one date, optionally narrowed to one house. Each grouped query
 * row is a team name plus the largest picking record guid among that team's active pickers. That
 * guid is non-null only when one of those pickers has a record matching the date, and the house
 * when one is given. The row callback turns that guid into a selected flag. After sorting, a No
 * team entry is added when pickers without a team exist, and an Everyone entry is placed at the
 * head.
 */
package unnamed;

import android.text.TextUtils;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class PickerListHandler extends ExecutorHandler {

    public PickerListHandler(Database database) {
        super(database, true);
    }

    protected PickerTeamsResponse fetchPickerTeams(final PickerTeamsRequest request) {
        // Holder boxes these flags because the anonymous callback can only capture effectively
        // final locals.
        final Holder<Boolean> hasPickersWithoutTeam = new Holder<>();
        hasPickersWithoutTeam.setValue(false);
        final Holder<Boolean> noTeamSelected = new Holder<>();
        noTeamSelected.setValue(false);
        final List<TeamFilter> teams = new ArrayList<TeamFilter>();
        RowCallback<PickerTeamRow> callback = new RowCallback<PickerTeamRow>() {
            @Override
            public void onRow(PickerTeamRow row) {
                // TextUtils.isEmpty treats both null and empty team names as empty. Such rows feed
                // the No team entry instead of becoming a named filter.
                if (TextUtils.isEmpty(row.name)) {
                    hasPickersWithoutTeam.setValue(true);
                    noTeamSelected.setValue(row.guid != null);
                } else {
                    TeamFilter team = new TeamFilter();
                    team.setName(row.name);
                    team.setSelected(row.guid != null);
                    teams.add(team);
                }
            }
        };

        DateOnly reqDate = new DateOnly(request.getDate());
        // When a guid is given, the join also requires the record's house to match it. Otherwise
        // records in any house count.
        if (request.getGuid() != null) {
            executor.query(
                    PickerTeamRow.class,
                    "SELECT PKR_TEAM [name] , MAX(PRE_GUID) as [guid] FROM Picker " +
                            "LEFT OUTER JOIN PickingRecord ON " +
                            "PRE_PKR_GUID = PKR_GUID AND PRE_HSE_GUID = ? AND PRE_DATE =?  " +
                            "WHERE PKR_ACTIVE=? " +
                            "GROUP BY PKR_TEAM ORDER BY PKR_TEAM asc",
                    callback,
                    new Object[]{request.getGuid(), reqDate, "Y"});

        } else {
            executor.query(PickerTeamRow.class,
                    "SELECT PKR_TEAM [name], MAX(PRE_GUID) as [guid] FROM Picker " +
                            "LEFT OUTER JOIN PickingRecord ON PRE_PKR_GUID = PKR_GUID AND PRE_DATE =?  " +
                            "WHERE PKR_ACTIVE=? " +
                            "GROUP BY PKR_TEAM ORDER BY PKR_TEAM asc",
                    callback,
                    new Object[]{reqDate, "Y"});
        }

        // Selected teams come first, then teams sort by name. Example: team A with no records and
        // team B with records sort as B, A.
        Collections.sort(teams, new Comparator() {
            public int compareTeams(TeamFilter p1, TeamFilter p2) {
                if (p1.isSelected() && !p2.isSelected()) return -1;
                if (!p1.isSelected() && p2.isSelected()) return 1;

                return p1.getName().compareTo(p2.getName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareTeams((TeamFilter) o1, (TeamFilter) o2);
            }
        });

        // With no named teams the list is returned empty, with neither a No team nor an Everyone
        // entry, even if pickers without a team exist.
        if (teams.size() == 0)
            return new PickerTeamsResponse(teams);

        if (hasPickersWithoutTeam.getValue()) {
            TeamFilter.NoTeamFilter noTeamFilter = new TeamFilter.NoTeamFilter();
            noTeamFilter.setSelected(noTeamSelected.getValue());
            teams.add(0, noTeamFilter);
        }

        // The scan includes the No team entry, so its selection counts too.
        boolean isTeamSelected = false;
        for (TeamFilter teamFilter : teams) {
            if (teamFilter.isSelected()) {
                isTeamSelected = true;
                break;
            }
        }

        TeamFilter.EveryoneTeamFilter everyone = new TeamFilter.EveryoneTeamFilter();
        everyone.setSelected(isTeamSelected);

        // Continuing the example with pickers who have no team, the final order is Everyone
        // (selected), No team, B, A.
        teams.add(0, everyone);

        return new PickerTeamsResponse(teams);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return fetchPickerTeams((PickerTeamsRequest) request);
    }

    /**
     * Bound by column alias: name holds PKR_TEAM, and guid holds MAX(PRE_GUID), which is null when
     * no record joined.
     */
    public static class PickerTeamRow {
        @Column(value = "name")
        public String name;

        @Column(value = "guid")
        public UUID guid;
    }


}
