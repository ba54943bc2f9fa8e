package client.manager.transfer.subs;

import client.manager.model.SubsActionListModel;
import client.manager.transfer.ListTransferHandler;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.SubsActionObj;

/**
 * The frontend's actions: dragged back to the agent's list they are removed.
 */
public class FrontendActionListTransferHandler extends ListTransferHandler<SubsActionObj> {
    public FrontendActionListTransferHandler(@NotNull SubsActionListModel model) {
        // Actions dropped here that the model already holds are not added twice.
        super(model, model::addActionList, model::remove);
    }
}
