package client.manager.model;

import java.util.Set;

import org.jdesktop.swingx.decorator.PatternFilter;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.SubsActionObj;

/**
 * Filters a list of actions by city and, on request, keeps only the current ones: actual actions
 * of the organizers allowed on the frontend (as its widget gets them). Each setter re-filters.
 */
public class SubsActionFilter extends PatternFilter {
    @Nullable
    private Long cityId;
    private boolean filterActual;
    @Nullable
    private Set<Long> allowedOrganizerSet;

    /**
     * @param cityId null: any city
     */
    public void setCityId(@Nullable Long cityId) {
        this.cityId = cityId;
        refresh();
    }

    public void setFilterActual(boolean filterActual) {
        this.filterActual = filterActual;
        refresh();
    }

    /**
     * @param allowedOrganizerSet null: every organizer is allowed
     */
    public void setAllowedOrganizerSet(@Nullable Set<Long> allowedOrganizerSet) {
        this.allowedOrganizerSet = allowedOrganizerSet;
        refresh();
    }

    @Override
    public boolean test(int row) {
        // The filtered column must hold a SubsActionObj in every row.
        SubsActionObj action = (SubsActionObj) getInputValue(row, getColumnIndex());
        // The city check applies whether or not filterActual is set.
        if (cityId != null && !action.getCityIdSet().contains(cityId)) return false;
        // Since && binds tighter than ||, with filterActual off every action in the city passes.
        // With it on, an action must be actual and its organizer allowed.
        return !filterActual || action.isActual()
                && (allowedOrganizerSet == null || allowedOrganizerSet.contains(action.getOrganizerId()));
    }
}
