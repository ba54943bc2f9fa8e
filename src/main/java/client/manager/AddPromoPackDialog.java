/*
 * Adds a promo pack for one organizer. Unlike the other add dialogs, this one loads its panel with
 * an empty pack at construction. createObject then checks the panel and saves its inputs into a
 * second new pack. After the add, that pack goes into the caller's pack box.
 */
package client.manager;

import client.component.OperationComboBox;
import client.manager.component.PromoPackPanel;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.OrganizerObj;
import server.protocol2.manager.PromoPackObj;

public class AddPromoPackDialog extends AddDialog<PromoPackObj, PromoPackPanel> {
    @NotNull private final OperationComboBox<PromoPackObj> promoPackComboBox;
    private final long organizerId;

    /**
     * @param organizerId the pack's organizer, null = Env.authority
     */
    public AddPromoPackDialog(@Nullable Window owner, @NotNull OperationComboBox<PromoPackObj> promoPackComboBox,
                              @Nullable Long organizerId) {
        super(owner, "ADD_PROMO_PACK", "AddPromoPackDialog.this.title", new PromoPackPanel());
        this.promoPackComboBox = promoPackComboBox;
        this.organizerId = organizerId != null ? organizerId : Env.authority.getId();
        // Pre-fills the panel before it is shown, using the resolved organizer id. The cast
        // requires Env.authority to be an OrganizerObj.
        panel.load(new PromoPackObj(0L, this.organizerId, "", null, null, null, Collections.emptyList()),
                (OrganizerObj) Env.authority);
    }

    @Override
    @Nullable
    protected PromoPackObj createObject() {
        if (!panel.check(this)) return null;
        // This pack starts with BigDecimal.ZERO where the pre-fill pack had null. panel.save then
        // writes the user's inputs over these values.
        PromoPackObj promoPack = new PromoPackObj(0L, organizerId, "", BigDecimal.ZERO, null, null, Collections.emptyList());
        panel.save(promoPack);
        return promoPack;
    }

    @Override
    protected void added(@NotNull PromoPackObj promoPack) {
        promoPackComboBox.addElement(promoPack, true);
    }
}
