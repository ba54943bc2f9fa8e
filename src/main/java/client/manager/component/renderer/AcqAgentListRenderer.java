package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.AgentOrg;

/**
 * Shows an agent by name, optionally followed by its acquiring in brackets.
 */
public class AcqAgentListRenderer extends ElementListRenderer<AgentOrg> {
    private final boolean showAcquiring;

    /**
     * @param showAcquiring true: the name of the agent's acquiring follows the agent's name
     */
    public AcqAgentListRenderer(boolean showAcquiring) {
        this.showAcquiring = showAcquiring;
    }

    @NotNull
    @Override
    public String toString(@NotNull AgentOrg agent) {
        String acquiring = agent.getAcquiring();
        // An agent without acquiring shows its name alone, even when showAcquiring is set.
        return showAcquiring && acquiring != null ? agent.getName() + " (" + acquiring + ")" : agent.getName();
    }
}
