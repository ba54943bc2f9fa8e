/*
 * Renders an acquiring by its name, greyed out when it is disabled or has a failure.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.MAcquiring;

public class AcquiringListRenderer extends ElementListRenderer<MAcquiring> {
    @NotNull
    @Override
    public String toString(@NotNull MAcquiring acquiring) {
        return acquiring.getName();
    }

    /**
     * Grey covers two cases: the acquiring is switched off, or it reports any failure.
     */
    @Override
    protected boolean isDisabled(@NotNull MAcquiring acquiring) {
        return acquiring.isDisabled() || acquiring.getFailure() != null;
    }
}
