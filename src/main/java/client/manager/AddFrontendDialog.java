/*
 * Adds a frontend for one agent. The dialog's FrontendPanel is checked, then its inputs are saved
 * into a fresh FrontendObj, and once the add succeeds that object is appended to the four frontend
 * boxes the caller passed in. The agent id is fixed at construction: it comes from the argument,
 * or else from Env.authority.
 */
package client.manager;

import client.component.OperationComboBox;
import client.manager.component.FrontendPanel;

import java.awt.Window;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.FrontendObj;

public class AddFrontendDialog extends AddDialog<FrontendObj, FrontendPanel> {
    @NotNull private final OperationComboBox<FrontendObj> frontendComboBox;
    @NotNull private final OperationComboBox<FrontendObj> fiscalFrontendComboBox;
    @NotNull private final OperationComboBox<FrontendObj> subsFrontendComboBox;
    @NotNull private final OperationComboBox<FrontendObj> widgetFrontendComboBox;
    private final long agentId;

    /**
     * @param agentId the frontend's agent, null = Env.authority
     */
    public AddFrontendDialog(@Nullable Window owner, @NotNull OperationComboBox<FrontendObj> frontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> fiscalFrontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> subsFrontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> widgetFrontendComboBox, @Nullable Long agentId) {
        super(owner, "ADD_FRONTEND", "AddFrontendDialog.this.title", new FrontendPanel());
        this.frontendComboBox = frontendComboBox;
        this.fiscalFrontendComboBox = fiscalFrontendComboBox;
        this.subsFrontendComboBox = subsFrontendComboBox;
        this.widgetFrontendComboBox = widgetFrontendComboBox;
        // The id is unboxed once here, so a null argument reads Env.authority's id when the dialog
        // is built, not when the frontend is saved.
        this.agentId = agentId != null ? agentId : Env.authority.getId();
    }

    @Override
    @Nullable
    protected FrontendObj createObject() {
        // If the panel check fails, the method returns null and builds no object.
        if (!panel.check(this)) return null;
        // the server makes the token
        FrontendObj frontend = new FrontendObj(0L, agentId, null, "", "", false, false, Collections.emptyList(),
                null, null, Collections.emptyMap());
        // The panel copies its inputs over the defaults given above. Fields the panel does not set
        // keep id 0, the empty strings, the false flags and the empty collections.
        panel.save(frontend);
        return frontend;
    }

    @Override
    protected void added(@NotNull FrontendObj frontend) {
        // The new frontend joins all four lists. Only the general frontend box gets true as the
        // second argument; the fiscal, subscription and widget boxes get false.
        frontendComboBox.addElement(frontend, true);
        fiscalFrontendComboBox.addElement(frontend, false);
        subsFrontendComboBox.addElement(frontend, false);
        widgetFrontendComboBox.addElement(frontend, false);
    }
}
