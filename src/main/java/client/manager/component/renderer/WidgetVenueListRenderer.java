/*
 * Renders a widget's venue in a list by its name, with no greying of any venue.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.MVenue;

public class WidgetVenueListRenderer extends ElementListRenderer<MVenue> {
    @NotNull
    @Override
    public String toString(@NotNull MVenue venue) {
        return venue.getName();
    }
}
