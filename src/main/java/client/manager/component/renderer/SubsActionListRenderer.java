package client.manager.component.renderer;

import client.manager.Env;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.SubsActionObj;

/**
 * Shows an action as "[organizer: ]name, event date" or "[organizer: ]name (section)"; actions of
 * organizers outside the allowed set are drawn grey.
 */
public class SubsActionListRenderer extends ElementListRenderer<SubsActionObj> {
    private static final String section = Env.bundle.getString("SubsActionListRenderer.text.section");
    /**
     * Changing this setting does not repaint by itself, so callers must repaint the list
     * afterwards.
     */
    private boolean showOrganizer;
    @Nullable
    private Set<Long> allowedOrganizerSet;

    public void setShowOrganizer(boolean showOrganizer) {
        this.showOrganizer = showOrganizer;
    }

    /**
     * @param allowedOrganizerSet null: every organizer is allowed
     */
    public void setAllowedOrganizerSet(@Nullable Set<Long> allowedOrganizerSet) {
        // The set is kept as given, not copied, so later changes to it show on the next repaint.
        this.allowedOrganizerSet = allowedOrganizerSet;
    }

    @NotNull
    @Override
    public String toString(@NotNull SubsActionObj action) {
        // An action without a date is a section, so the section text replaces the date.
        String text = action.getDate() == null ? action.getName() + " " + section :
                action.getName() + ", " + Env.eventDateTimeFormatter.format(action.getDate());
        return showOrganizer ? action.getOrganizerName() + ": " + text : text;
    }

    @Override
    protected boolean isDisabled(@NotNull SubsActionObj action) {
        // With no set, nothing is grey. An organizer missing from the set greys all of its
        // actions.
        return allowedOrganizerSet != null && !allowedOrganizerSet.contains(action.getOrganizerId());
    }
}
