/*
 * Table of agent addressees for a news item, showing the agent's id and name.
 */
package client.manager.model;

import client.manager.Env;

import server.protocol2.manager.AgentObj;

public class NewsAgentTableModel extends NewsTableModel<AgentObj> {
    public NewsAgentTableModel() {
        super(Env.bundle.getString("NewsAgentTableModel.column.name"), AgentObj::getId, AgentObj::getName);
    }
}
