/*
 * Adds a gateway for one organizer. The GatewayPanel is checked and then saved into a new MGateway
 * with id 0 and empty defaults. After the add, the gateway goes into the one gateway box given by
 * the caller.
 */
package client.manager;

import client.component.OperationComboBox;
import client.manager.component.GatewayPanel;

import java.awt.Window;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.MGateway;

public class AddGatewayDialog extends AddDialog<MGateway, GatewayPanel> {
    @NotNull private final OperationComboBox<MGateway> gatewayComboBox;
    private final long organizerId;

    /**
     * @param organizerId the gateway's organizer, null = Env.authority
     */
    public AddGatewayDialog(@Nullable Window owner, @NotNull OperationComboBox<MGateway> gatewayComboBox,
                            @Nullable Long organizerId) {
        super(owner, "ADD_GATEWAY", "AddGatewayDialog.this.title", new GatewayPanel());
        this.gatewayComboBox = gatewayComboBox;
        // A null organizer falls back to the logged-in authority's id, which is read once, here.
        this.organizerId = organizerId != null ? organizerId : Env.authority.getId();
    }

    @Override
    @Nullable
    protected MGateway createObject() {
        // Null means the panel check failed, and no gateway object is built.
        if (!panel.check(this)) return null;
        MGateway gateway = new MGateway(0L, 0, organizerId, "", Collections.emptyList(), null, false);
        panel.save(gateway);
        return gateway;
    }

    @Override
    protected void added(@NotNull MGateway gateway) {
        gatewayComboBox.addElement(gateway, true);
    }
}
