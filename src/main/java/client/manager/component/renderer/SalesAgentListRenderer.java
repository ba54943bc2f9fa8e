/*
 * Renders a sales agent by its name only; its acquiring is never appended.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.AgentOrg;

public class SalesAgentListRenderer extends ElementListRenderer<AgentOrg> {
    @NotNull
    @Override
    public String toString(@NotNull AgentOrg agent) {
        return agent.getName();
    }
}
