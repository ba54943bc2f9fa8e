package client.manager.transfer.sales;

import client.manager.model.SalesAgentListModel;
import client.manager.transfer.ListTransferHandler;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.AgentOrg;

/**
 * The organizer's agents: dragged back to the list of all agents they are removed.
 */
public class OrgSalesAgentListTransferHandler extends ListTransferHandler<AgentOrg> {
    public OrgSalesAgentListTransferHandler(@NotNull SalesAgentListModel model) {
        // Agents dropped here that the model already holds are not added twice.
        super(model, model::addSalesAgentList, model::remove);
    }
}
