package client.manager.transfer.sales;

import client.manager.transfer.ListTransferHandler;

import server.protocol2.manager.AgentOrg;

/**
 * All agents: dragged to the organizer's list they are added there.
 */
public class AllSalesAgentListTransferHandler extends ListTransferHandler<AgentOrg> {
}
