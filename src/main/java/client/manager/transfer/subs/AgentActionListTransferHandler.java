package client.manager.transfer.subs;

import client.manager.transfer.ListTransferHandler;

import server.protocol2.common.SubsActionObj;

/**
 * The agent's actions: dragged to the frontend's list they are added there.
 */
public class AgentActionListTransferHandler extends ListTransferHandler<SubsActionObj> {
}
