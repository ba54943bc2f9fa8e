/*
 * Edits an acquiring record through a Swing form whose lower rows depend on the chosen acquiring
 * system. load() copies an MAcquiring into the widgets and builds one row per field name and one
 * per secret name of the matching system. check() validates name, currency and system, and save()
 * writes the widgets back, taking plain values and secret values from the row helper as separate
 * lists. Choosing another system in the combo rebuilds the rows with empty values. The name
 * field's enabled state marks a loaded form, and the disabled flag is enabled only when that state
 * and operator mode are both on.
 */
package client.manager.component;

import client.component.NonEditableComboBox;
import client.component.changes.ChComboBox;
import client.manager.Env;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.CurrencyObj;
import server.protocol2.manager.ASystemFields;
import server.protocol2.manager.MAcquiring;

/**
 * Form for an acquiring of the agent: name, description, currency, the acquiring system with one
 * field per value the system needs (rebuilt when the system changes), URL, the read-only failure
 * text, and the disabled flag (editable only in operator mode).
 */
public class AcquiringPanel extends JPanel {
    /**
     * The system combo sits at grid row 6, so the generated rows start directly below it at row 7.
     */
    private static final int FIRST_FIELD_ROW = 7;

    /**
     * Shared by load, save, clear and the system listener; it is given this panel and the first
     * row so its rows go under the system combo.
     */
    private final SystemFieldRows fieldRows = new SystemFieldRows(this, FIRST_FIELD_ROW);
    /**
     * Kept so setFieldsEnabled can reapply the operator restriction after enabling every child.
     */
    private boolean operatorMode;

    /**
     * setOperatorMode(false) runs while every widget still has its default enabled state, so only
     * the disabled flag starts disabled; clear() or load() sets the rest.
     */
    public AcquiringPanel() {
        initComponents();
        fillLists();
        setOperatorMode(false);
    }

    /**
     * Registers every editable input with the change-tracking combo, including the value field
     * exposed by the row helper; the read-only failure field is not registered, so it never counts
     * as a change.
     */
    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(descriptionTextField);
        chComboBox.listenChanges(currencyComboBox);
        chComboBox.listenChanges(systemComboBox);
        chComboBox.listenChanges(fieldRows.valuesTextField);
        chComboBox.listenChanges(urlTextField);
        chComboBox.listenChanges(disabledCheckBox);
    }

    /**
     * Switching operator mode on while the form is cleared leaves the flag disabled, because the
     * name field is disabled then; the next load applies the mode.
     */
    public void setOperatorMode(boolean operatorMode) {
        this.operatorMode = operatorMode;
        disabledCheckBox.setEnabled(operatorMode && nameTextField.isEnabled());
    }

    /**
     * Rows are dropped by building fields for no system, then every child is disabled, so after
     * this the flag stays disabled whatever the operator mode.
     */
    public void clear() {
        nameTextField.setText("");
        descriptionTextField.setText("");
        currencyComboBox.setSelectedIndex(-1);
        systemComboBox.setSelectedIndex(-1);
        buildFields(null, Collections.emptyList(), Collections.emptyList());
        urlTextField.setText("");
        failureTextField.setText("");
        disabledCheckBox.setSelected(false);
        setFieldsEnabled(false);
    }

    /**
     * Checks name, currency and system in that order and stops at the first failure; the name is
     * trimmed first, so "  " fails. URL, description and field values are not checked.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (nameTextField.getText().trim().isEmpty()) {
            return error(parentComponent, nameTextField, "AcquiringPanel.message.checkName");
        }
        if (currencyComboBox.getSelectedItem() == null) {
            return error(parentComponent, currencyComboBox, "AcquiringPanel.message.checkCurrency");
        }
        if (systemComboBox.getSelectedItem() == null) {
            return error(parentComponent, systemComboBox, "AcquiringPanel.message.checkSystem");
        }
        return true;
    }

    /**
     * Order matters: fields are enabled before rows are built, because buildFields passes the name
     * field's enabled state to each new row, and buildFields runs after setSelectedItem, because a
     * change of selection fires the listener, whose empty rows this call then replaces with the
     * stored values. fillLists runs again here so combos left empty at construction get their
     * items.
     */
    public void load(@NotNull MAcquiring acquiring) {
        fillLists();
        setFieldsEnabled(true);
        nameTextField.setText(acquiring.getName());
        descriptionTextField.setText(acquiring.getDescription());
        // An id with no match in Env.currencyList leaves no currency selected, so check() refuses
        // to save until one is chosen.
        currencyComboBox.setSelectedItem(Env.currencyList.stream()
                .filter(c -> c.getId() == acquiring.getCurrencyId()).findFirst().orElse(null));
        // Same lookup for the system; a null result clears the selection and buildFields then adds
        // no rows.
        ASystemFields system = Env.aSystemFieldsList.stream()
                .filter(s -> s.getId() == acquiring.getSystemId()).findFirst().orElse(null);
        systemComboBox.setSelectedItem(system);
        buildFields(system, acquiring.getFieldValueList(), acquiring.getSecretValueList());
        urlTextField.setText(acquiring.getUrl());
        // A null failure shows as an empty field; the failure text is only displayed and save()
        // never copies it back.
        failureTextField.setText(acquiring.getFailure() == null ? "" : acquiring.getFailure());
        disabledCheckBox.setSelected(acquiring.isDisabled());
    }

    /**
     * Call check() first.
     */
    public void save(@NotNull MAcquiring acquiring) {
        // Text inputs are stored trimmed. The getSelectedItem calls below throw on an empty
        // selection, which check() rules out.
        acquiring.setName(nameTextField.getText().trim());
        acquiring.setDescription(descriptionTextField.getText().trim());
        acquiring.setCurrencyId(currencyComboBox.getSelectedItem().getId());
        acquiring.setSystemId(systemComboBox.getSelectedItem().getId());
        // Plain field values and secret values are saved as two separate lists, mirroring the two
        // lists load() passes to buildFields.
        acquiring.setFieldValueList(fieldRows.values(0));
        acquiring.setSecretValueList(fieldRows.values(1));
        acquiring.setUrl(urlTextField.getText().trim());
        acquiring.setDisabled(disabledCheckBox.isSelected());
    }

    /**
     * Reacts only to SELECTED: switching from system A to B also raises a DESELECTED event for A,
     * which is ignored, so the rows are rebuilt once, for B, and any values typed for A are lost.
     */
    private void systemComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            buildFields(systemComboBox.getSelectedItem(), Collections.emptyList(), Collections.emptyList());
        }
    }

    /**
     * Each combo is filled once, only while empty, so repeated loads keep the existing items;
     * setSelectedIndex(-1) leaves nothing chosen after filling.
     */
    private void fillLists() {
        if (currencyComboBox.getItemCount() == 0) {
            for (CurrencyObj currency : Env.currencyList) currencyComboBox.addItem(currency);
            currencyComboBox.setSelectedIndex(-1);
        }
        if (systemComboBox.getItemCount() == 0) {
            for (ASystemFields system : Env.aSystemFieldsList) systemComboBox.addItem(system);
            systemComboBox.setSelectedIndex(-1);
        }
    }

    /**
     * Plain field rows are added first, then secret rows; both take the current enabled state of
     * the name field, so rows built in a cleared form match it.
     */
    private void buildFields(@Nullable ASystemFields system, @NotNull List<String> values, @NotNull List<String> secrets) {
        fieldRows.clear();
        if (system != null) {
            fieldRows.add(system.getFieldNameList(), values, false, nameTextField.isEnabled());
            fieldRows.add(system.getSecretNameList(), secrets, true, nameTextField.isEnabled());
        }
    }

    /**
     * Switches every direct child, then restricts the disabled flag to operator mode.
     */
    private void setFieldsEnabled(boolean enabled) {
        for (Component component : getComponents()) component.setEnabled(enabled);
        disabledCheckBox.setEnabled(enabled && operatorMode);
    }

    /**
     * Focuses the offending input, shows the localized message under the common error title, and
     * returns false so check() can return it directly.
     */
    private static boolean error(@Nullable Component parentComponent, @NotNull Component component, @NotNull String key) {
        component.requestFocus();
        JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString(key), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Label texts come from a bundle loaded with Env.control, while validation messages use
     * Env.bundle. Labels sit in column 0 without weight; inputs in column 1 take the spare width.
     */
    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel descriptionLabel = new JLabel();
        descriptionTextField = new JTextField();
        JLabel currencyLabel = new JLabel();
        currencyComboBox = new NonEditableComboBox<>();
        JLabel systemLabel = new JLabel();
        systemComboBox = new NonEditableComboBox<>();
        JLabel urlLabel = new JLabel();
        urlTextField = new JTextField();
        JLabel failureLabel = new JLabel();
        failureTextField = new JTextField();
        disabledCheckBox = new JCheckBox();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("AcquiringPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- descriptionLabel ----
        descriptionLabel.setText(bundle.getString("AcquiringPanel.descriptionLabel.text"));
        add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(descriptionTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- currencyLabel ----
        currencyLabel.setText(bundle.getString("AcquiringPanel.currencyLabel.text"));
        add(currencyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(currencyComboBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- urlLabel ----
        urlLabel.setText(bundle.getString("AcquiringPanel.urlLabel.text"));
        add(urlLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(urlTextField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- failureLabel ----
        failureLabel.setText(bundle.getString("AcquiringPanel.failureLabel.text"));
        add(failureLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- failureTextField ----
        failureTextField.setEditable(false);
        add(failureTextField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- disabledCheckBox ----
        disabledCheckBox.setText(bundle.getString("AcquiringPanel.disabledCheckBox.text"));
        add(disabledCheckBox, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- systemLabel ----
        systemLabel.setText(bundle.getString("AcquiringPanel.systemLabel.text"));
        // The system row is placed last, at row 6, after URL, failure and flag, so its generated
        // fields follow it.
        add(systemLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 5), 0, 0));

        //---- systemComboBox ----
        systemComboBox.addItemListener(e -> systemComboBoxItemStateChanged(e));
        add(systemComboBox, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // rows from FIRST_FIELD_ROW on: the fields of the selected system
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField nameTextField;
    private JTextField descriptionTextField;
    private NonEditableComboBox<CurrencyObj> currencyComboBox;
    private NonEditableComboBox<ASystemFields> systemComboBox;
    private JTextField urlTextField;
    /**
     * Read-only display of the failure text from load(); it is neither listened to nor saved.
     */
    private JTextField failureTextField;
    private JCheckBox disabledCheckBox;
    // GEN-END:variables
}
