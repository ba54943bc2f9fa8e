/*
 * Renders a gateway by its name, greyed out when it is disabled or reports a failure.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.MGateway;

public class GatewayListRenderer extends ElementListRenderer<MGateway> {
    @NotNull
    @Override
    public String toString(@NotNull MGateway gateway) {
        return gateway.getName();
    }

    /**
     * A gateway that is enabled but has a non-null failure is still drawn grey.
     */
    @Override
    protected boolean isDisabled(@NotNull MGateway gateway) {
        return gateway.isDisabled() || gateway.getFailure() != null;
    }
}
