/*
 * Add dialog for an acquiring: createObject has the AcquiringPanel check its input, then copies
 * the panel's values into a new MAcquiring bound to the agent id. After the server stores it, the
 * returned acquiring is added to both boxes given to the constructor.
 */
package client.manager;

import client.component.OperationComboBox;
import client.component.suggestion.SuggestionComboBox;
import client.manager.component.AcquiringPanel;
import client.utils.Utils;

import java.awt.Window;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.MAcquiring;

public class AddAcquiringDialog extends AddDialog<MAcquiring, AcquiringPanel> {
    @NotNull private final OperationComboBox<MAcquiring> acquiringComboBox;
    @NotNull private final SuggestionComboBox<MAcquiring> currentAcquiringComboBox;
    private final long agentId;

    /**
     * @param agentId the acquiring's agent, null = Env.authority
     */
    public AddAcquiringDialog(@Nullable Window owner, @NotNull OperationComboBox<MAcquiring> acquiringComboBox,
                              @NotNull SuggestionComboBox<MAcquiring> currentAcquiringComboBox, @Nullable Long agentId) {
        super(owner, "ADD_ACQUIRING", "AddAcquiringDialog.this.title", new AcquiringPanel());
        this.acquiringComboBox = acquiringComboBox;
        this.currentAcquiringComboBox = currentAcquiringComboBox;
        // A null agent id is resolved here, once, to the id of Env.authority.
        this.agentId = agentId != null ? agentId : Env.authority.getId();
    }

    @Override
    @Nullable
    protected MAcquiring createObject() {
        if (!panel.check(this)) return null;
        // Starts from zero and empty values; panel.save overwrites the edited fields, and the
        // stored object with its id comes back through added.
        MAcquiring acquiring = new MAcquiring(0L, 0, 0, "", "", agentId, Collections.emptyList(),
                Collections.emptyList(), "", null, false);
        panel.save(acquiring);
        return acquiring;
    }

    @Override
    protected void added(@NotNull MAcquiring acquiring) {
        acquiringComboBox.addElement(acquiring, true);
        currentAcquiringComboBox.addItem(acquiring);
        Utils.setMaximumSizeFromPreferred(currentAcquiringComboBox);
    }
}
