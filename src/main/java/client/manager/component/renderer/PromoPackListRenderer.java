/*
 * Renders a promo pack in a list by its name, with no greying of any pack.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.PromoPackObj;

public class PromoPackListRenderer extends ElementListRenderer<PromoPackObj> {
    @NotNull
    @Override
    public String toString(@NotNull PromoPackObj pack) {
        return pack.getName();
    }
}
