/*
 * List model of subscription actions with duplicates dropped by the sorted base model. By default
 * the actions are ordered by name, then date, then id. Grouping switches to organizer order and
 * re-sorts the rows already present. setData replaces the contents, addActionList merges new
 * actions in, and getSubsActionList returns a copy.
 */
package client.manager.model;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.SubsActionObj;

/**
 * Actions (no two with the same id) sorted by name, date and id, or by organizer first when
 * grouped by organizer.
 */
public class SubsActionListModel extends SortedListModel<SubsActionObj> {
    /**
     * Names compare case-insensitively and actions without a date come first. The id breaks ties,
     * so two different actions named "Gala" with the same date keep a fixed order.
     */
    private static final Comparator<SubsActionObj> byName = Comparator
            .comparing(SubsActionObj::getName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(SubsActionObj::getDate, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparingLong(SubsActionObj::getId);
    /**
     * The organizer id separates organizers that share a name, so their actions stay in separate
     * groups before name order applies.
     */
    private static final Comparator<SubsActionObj> byOrganizer = Comparator
            .comparing(SubsActionObj::getOrganizerName, String.CASE_INSENSITIVE_ORDER)
            .thenComparingLong(SubsActionObj::getOrganizerId)
            .thenComparing(byName);

    public SubsActionListModel() {
        super(byName);
    }

    public void setData(@NotNull List<SubsActionObj> actionList) {
        setList(actionList);
    }

    public void addActionList(@NotNull List<SubsActionObj> actionList) {
        addList(actionList);
    }

    @NotNull
    public List<SubsActionObj> getSubsActionList() {
        return getList();
    }

    /**
     * The base model re-sorts the list and repaints every row.
     */
    public void setGroupByOrganizer(boolean groupByOrganizer) {
        setComparator(groupByOrganizer ? byOrganizer : byName);
    }
}
