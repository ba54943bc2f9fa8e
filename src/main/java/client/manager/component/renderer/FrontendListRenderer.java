/*
 * Renders a frontend by its name and greys it out when the frontend is disabled.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.FrontendObj;

public class FrontendListRenderer extends ElementListRenderer<FrontendObj> {
    @NotNull
    @Override
    public String toString(@NotNull FrontendObj frontend) {
        return frontend.getName();
    }

    /**
     * Greying follows only the frontend's own disabled flag.
     */
    @Override
    protected boolean isDisabled(@NotNull FrontendObj frontend) {
        return frontend.isDisabled();
    }
}
