/*
 * Table of frontend addressees for a news item, showing the frontend's id and name.
 */
package client.manager.model;

import client.manager.Env;

import server.protocol2.manager.FrontendObj;

public class NewsFrontendTableModel extends NewsTableModel<FrontendObj> {
    public NewsFrontendTableModel() {
        super(Env.bundle.getString("NewsFrontendTableModel.column.name"), FrontendObj::getId, FrontendObj::getName);
    }
}
