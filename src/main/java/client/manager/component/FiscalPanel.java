/*
 * A form for fiscal settings with four selectors (tax system, nominal VAT, charge VAT, payment
 * agent) and a checkbox, whose choices come from value lists in Env. load shows an existing
 * FiscalDataObj or blank selectors and enables or disables every control as one group. check shows
 * an error for the first empty selector, and createFiscalData turns the current selections into a
 * new object, so check must pass before createFiscalData is called. The fiscalData field is only
 * stored and returned; load, clear and createFiscalData never read or write it.
 */
package client.manager.component;

import client.component.NonEditableComboBox;
import client.component.changes.ChComboBox;
import client.component.changes.ChComponentsDispatcher;
import client.manager.Env;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.FiscalDataObj;
import server.protocol2.manager.FrontendObj;
import server.protocol2.manager.PaymentAgentValue;
import server.protocol2.manager.TaxSystemValue;
import server.protocol2.manager.VatValue;

public class FiscalPanel extends JPanel {
    /**
     * Env lists must already be filled when the panel is constructed; an empty list leaves its
     * combo empty, and load tries again to fill it later.
     */
    public FiscalPanel() {
        initComponents();

        // fill combo-boxes
        for (TaxSystemValue taxSystem : Env.taxSystemValueList) {
            taxSystemComboBox.addItem(taxSystem);
        }
        // Index -1 leaves the combo with no selection, so check treats it as not yet chosen.
        taxSystemComboBox.setSelectedIndex(-1);
        for (VatValue vat : Env.vatValueList) {
            nominalVatComboBox.addItem(vat);
            // Both VAT combos get the same list in the same order; load relies on this when it
            // refills them together.
            chargeVatComboBox.addItem(vat);
        }
        nominalVatComboBox.setSelectedIndex(-1);
        chargeVatComboBox.setSelectedIndex(-1);
        for (PaymentAgentValue paymentAgent : Env.paymentAgentValueList) {
            paymentAgentComboBox.addItem(paymentAgent);
        }
        paymentAgentComboBox.setSelectedIndex(-1);
    }

    /**
     * Registers the same five controls as the ChComboBox overload below, so the two registration
     * paths cover identical inputs.
     */
    public void setChangeListener(@NotNull ChComponentsDispatcher dispatcher) {
        dispatcher.listenChanges(taxSystemComboBox);
        dispatcher.listenChanges(nominalVatComboBox);
        dispatcher.listenChanges(chargeVatComboBox);
        dispatcher.listenChanges(paymentAgentComboBox);
        dispatcher.listenChanges(useOFDCheckBox);
    }

    /**
     * The same five controls are registered with a combo box instead of a dispatcher; no other
     * control in the panel is registered.
     */
    public void setChangeListener(@NotNull ChComboBox<FrontendObj> chComboBox) {
        chComboBox.listenChanges(taxSystemComboBox);
        chComboBox.listenChanges(nominalVatComboBox);
        chComboBox.listenChanges(chargeVatComboBox);
        chComboBox.listenChanges(paymentAgentComboBox);
        chComboBox.listenChanges(useOFDCheckBox);
    }

    public @Nullable FiscalDataObj getFiscalData() {
        return fiscalData;
    }

    /**
     * Only stores the value; it is not shown in the controls and does not affect check or
     * createFiscalData.
     */
    public void setFiscalData(@Nullable FiscalDataObj fiscalData) {
        this.fiscalData = fiscalData;
    }

    /**
     * Leaves the items in place but clears every selection and disables all labels and controls;
     * with filled lists this matches load(null, false).
     */
    public void clear() {
        taxSystemComboBox.setSelectedIndex(-1);
        nominalVatComboBox.setSelectedIndex(-1);
        chargeVatComboBox.setSelectedIndex(-1);
        paymentAgentComboBox.setSelectedIndex(-1);
        useOFDCheckBox.setSelected(false);

        taxSystemLabel.setEnabled(false);
        taxSystemComboBox.setEnabled(false);
        nominalVatLabel.setEnabled(false);
        nominalVatComboBox.setEnabled(false);
        chargeVatLabel.setEnabled(false);
        chargeVatComboBox.setEnabled(false);
        paymentAgentLabel.setEnabled(false);
        paymentAgentComboBox.setEnabled(false);
        useOFDCheckBox.setEnabled(false);
    }

    /**
     * Fields are checked top to bottom and only the first empty one is reported: it gets focus and
     * an error dialog, e.g. with tax system set and nominal VAT empty, the nominal VAT message
     * shows and false is returned. The checkbox is never checked because it always has a value.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (taxSystemComboBox.getSelectedItem() == null) {
            taxSystemComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FiscalPanel.message.checkTaxSystem"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (nominalVatComboBox.getSelectedItem() == null) {
            nominalVatComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FiscalPanel.message.checkNominalVat"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (chargeVatComboBox.getSelectedItem() == null) {
            chargeVatComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FiscalPanel.message.checkChargeVat"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (paymentAgentComboBox.getSelectedItem() == null) {
            paymentAgentComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FiscalPanel.message.checkPaymentAgent"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Each combo is filled only when it is empty, so a panel built before the Env lists were ready
     * gets its items here, and repeated calls do not add duplicates.
     */
    public void load(@Nullable FiscalDataObj fiscalData, boolean enabled) {
        // fill combo-boxes
        if (taxSystemComboBox.getItemCount() == 0) {
            for (TaxSystemValue taxSystem : Env.taxSystemValueList) {
                taxSystemComboBox.addItem(taxSystem);
            }
        }
        // If either VAT combo is empty, both are cleared and refilled so they keep identical item
        // lists.
        if ((nominalVatComboBox.getItemCount() == 0) || (chargeVatComboBox.getItemCount() == 0)) {
            nominalVatComboBox.removeAllItems();
            chargeVatComboBox.removeAllItems();
            for (VatValue vat : Env.vatValueList) {
                nominalVatComboBox.addItem(vat);
                chargeVatComboBox.addItem(vat);
            }
        }
        if (paymentAgentComboBox.getItemCount() == 0) {
            for (PaymentAgentValue paymentAgent : Env.paymentAgentValueList) {
                paymentAgentComboBox.addItem(paymentAgent);
            }
        }

        // A null argument blanks every control, the same state the constructor leaves; otherwise
        // each selector is set to the matching value of the object.
        if (fiscalData == null) {
            taxSystemComboBox.setSelectedIndex(-1);
            nominalVatComboBox.setSelectedIndex(-1);
            chargeVatComboBox.setSelectedIndex(-1);
            paymentAgentComboBox.setSelectedIndex(-1);
            useOFDCheckBox.setSelected(false);
        } else {
            taxSystemComboBox.setSelectedItem(fiscalData.getTaxSystem());
            nominalVatComboBox.setSelectedItem(fiscalData.getNominalVat());
            chargeVatComboBox.setSelectedItem(fiscalData.getChargeVat());
            paymentAgentComboBox.setSelectedItem(fiscalData.getPaymentAgent());
            useOFDCheckBox.setSelected(fiscalData.isUseOFD());
        }

        // One flag drives all labels and controls, so a record can be shown read-only with
        // load(data, false).
        taxSystemLabel.setEnabled(enabled);
        taxSystemComboBox.setEnabled(enabled);
        nominalVatLabel.setEnabled(enabled);
        nominalVatComboBox.setEnabled(enabled);
        chargeVatLabel.setEnabled(enabled);
        chargeVatComboBox.setEnabled(enabled);
        paymentAgentLabel.setEnabled(enabled);
        paymentAgentComboBox.setEnabled(enabled);
        useOFDCheckBox.setEnabled(enabled);
    }

    /**
     * Objects.requireNonNull throws NullPointerException when any selector is empty, so callers
     * are expected to run check first; the field set by setFiscalData is ignored here.
     */
    public @NotNull FiscalDataObj createFiscalData() {
        TaxSystemValue taxSystem = Objects.requireNonNull(taxSystemComboBox.getSelectedItem());
        VatValue nominalVat = Objects.requireNonNull(nominalVatComboBox.getSelectedItem());
        VatValue chargeVat = Objects.requireNonNull(chargeVatComboBox.getSelectedItem());
        PaymentAgentValue paymentAgent = Objects.requireNonNull(paymentAgentComboBox.getSelectedItem());
        return new FiscalDataObj(taxSystem, nominalVat, chargeVat, paymentAgent, useOFDCheckBox.isSelected());
    }

    private @Nullable FiscalDataObj fiscalData;

    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        taxSystemLabel = new JLabel();
        taxSystemComboBox = new NonEditableComboBox<>();
        nominalVatLabel = new JLabel();
        nominalVatComboBox = new NonEditableComboBox<>();
        chargeVatLabel = new JLabel();
        chargeVatComboBox = new NonEditableComboBox<>();
        paymentAgentLabel = new JLabel();
        paymentAgentComboBox = new NonEditableComboBox<>();
        useOFDCheckBox = new JCheckBox();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};

        //---- taxSystemLabel ----
        taxSystemLabel.setText(bundle.getString("FiscalPanel.taxSystemLabel.text"));
        // Labels sit right-aligned in column 0, next to the combo on the same row.
        add(taxSystemLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(taxSystemComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- nominalVatLabel ----
        nominalVatLabel.setText(bundle.getString("FiscalPanel.nominalVatLabel.text"));
        add(nominalVatLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nominalVatComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- chargeVatLabel ----
        chargeVatLabel.setText(bundle.getString("FiscalPanel.chargeVatLabel.text"));
        add(chargeVatLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(chargeVatComboBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- paymentAgentLabel ----
        paymentAgentLabel.setText(bundle.getString("FiscalPanel.paymentAgentLabel.text"));
        add(paymentAgentLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(paymentAgentComboBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- useOFDCheckBox ----
        useOFDCheckBox.setText(bundle.getString("FiscalPanel.useOFDCheckBox.text"));
        // The checkbox has no label and sits alone in column 1 of row 4, lined up under the
        // combos.
        add(useOFDCheckBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JLabel taxSystemLabel;
    /**
     * The element type of each combo is the type its getSelectedItem returns, which
     * createFiscalData passes straight to the FiscalDataObj constructor.
     */
    private NonEditableComboBox<TaxSystemValue> taxSystemComboBox;
    private JLabel nominalVatLabel;
    private NonEditableComboBox<VatValue> nominalVatComboBox;
    private JLabel chargeVatLabel;
    private NonEditableComboBox<VatValue> chargeVatComboBox;
    private JLabel paymentAgentLabel;
    private NonEditableComboBox<PaymentAgentValue> paymentAgentComboBox;
    private JCheckBox useOFDCheckBox;
    // GEN-END:variables
}
