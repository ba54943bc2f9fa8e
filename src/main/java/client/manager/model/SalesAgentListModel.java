/*
 * List model of sales agents with duplicates dropped and the highest id sorted first. setData
 * replaces the contents, addSalesAgentList merges new agents in, and getSalesAgentList returns a
 * copy. All of this rests on the behaviour of the sorted base model.
 */
package client.manager.model;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.AgentOrg;

/**
 * Agents (no two with the same id) sorted by {@link #REVERSE_AGENT_BY_ID}: the newest first.
 */
public class SalesAgentListModel extends SortedListModel<AgentOrg> {
    /**
     * The order is by descending id; for example, ids 5, 9 and 7 show as 9, 7, 5.
     */
    public static final Comparator<AgentOrg> REVERSE_AGENT_BY_ID = Comparator.comparingLong(AgentOrg::getId).reversed();

    public SalesAgentListModel() {
        super(REVERSE_AGENT_BY_ID);
    }

    public void setData(@NotNull List<AgentOrg> agentList) {
        setList(agentList);
    }

    public void addSalesAgentList(@NotNull List<AgentOrg> agentList) {
        addList(agentList);
    }

    @NotNull
    public List<AgentOrg> getSalesAgentList() {
        return getList();
    }
}
