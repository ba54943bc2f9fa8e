/*
 * Renders a city in a list by its name alone, with no greying.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.CityObj;

public class CityListRenderer extends ElementListRenderer<CityObj> {
    @NotNull
    @Override
    public String toString(@NotNull CityObj city) {
        return city.getName();
    }
}
