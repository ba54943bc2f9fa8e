/*
 * Edits a payment gateway's name, system and system-specific fields, shows its failure text
 * read-only, and holds a disabled flag. load() looks up the system in Env.gSystemFieldsList,
 * selects it and builds one row per field name with the stored values; save() writes the name,
 * system id, row values and flag back. Selecting a different system rebuilds the rows empty. The
 * name field's enabled state marks a loaded form, and the disabled flag needs both that and
 * operator mode.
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

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.GSystemFields;
import server.protocol2.manager.MGateway;

/**
 * Form for a payment gateway of the organizer: name, the gateway system with one field per value
 * the system needs (rebuilt when the system changes), the read-only failure text, and the
 * disabled flag (editable only in operator mode).
 */
public class GatewayPanel extends JPanel {
    /**
     * The system combo is at grid row 3, so the field rows begin at row 4.
     */
    private static final int FIRST_FIELD_ROW = 4;

    /**
     * Given this panel and the first row; this form builds only plain field rows, no secret rows.
     */
    private final SystemFieldRows fieldRows = new SystemFieldRows(this, FIRST_FIELD_ROW);
    private boolean operatorMode;

    public GatewayPanel() {
        initComponents();
        fillSystems();
        setOperatorMode(false);
    }

    /**
     * The read-only failure field is not registered, so it never counts as a change.
     */
    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(systemComboBox);
        chComboBox.listenChanges(fieldRows.valuesTextField);
        chComboBox.listenChanges(disabledCheckBox);
    }

    public void setOperatorMode(boolean operatorMode) {
        this.operatorMode = operatorMode;
        disabledCheckBox.setEnabled(operatorMode && nameTextField.isEnabled());
    }

    /**
     * Clearing the selection raises no SELECTED event, so buildFields(null) is called explicitly
     * to drop the rows.
     */
    public void clear() {
        nameTextField.setText("");
        systemComboBox.setSelectedIndex(-1);
        buildFields(null, Collections.emptyList());
        failureTextField.setText("");
        disabledCheckBox.setSelected(false);
        setFieldsEnabled(false);
    }

    /**
     * Only name and system are required; field values are not checked.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (nameTextField.getText().trim().isEmpty()) {
            return error(parentComponent, nameTextField, "GatewayPanel.message.checkName");
        }
        if (systemComboBox.getSelectedItem() == null) {
            return error(parentComponent, systemComboBox, "GatewayPanel.message.checkSystem");
        }
        return true;
    }

    /**
     * Fields are enabled before rows are built so new rows get the enabled state, and buildFields
     * follows setSelectedItem so the stored values replace the empty rows the listener builds when
     * the selection changes. If no system has the stored id, the selection is cleared and no rows
     * are built.
     */
    public void load(@NotNull MGateway gateway) {
        fillSystems();
        setFieldsEnabled(true);
        nameTextField.setText(gateway.getName());
        GSystemFields system = Env.gSystemFieldsList.stream()
                .filter(s -> s.getId() == gateway.getSystemId()).findFirst().orElse(null);
        systemComboBox.setSelectedItem(system);
        buildFields(system, gateway.getFieldValueList());
        // A null failure is shown as empty; the text is never written back by save().
        failureTextField.setText(gateway.getFailure() == null ? "" : gateway.getFailure());
        disabledCheckBox.setSelected(gateway.isDisabled());
    }

    /**
     * Call check() first.
     */
    public void save(@NotNull MGateway gateway) {
        gateway.setName(nameTextField.getText().trim());
        gateway.setSystemId(systemComboBox.getSelectedItem().getId());
        // Only the plain field values are saved; this form builds no secret rows.
        gateway.setFieldValueList(fieldRows.values(0));
        gateway.setDisabled(disabledCheckBox.isSelected());
    }

    /**
     * Only SELECTED triggers a rebuild; the DESELECTED event for the old system is ignored, so
     * each switch rebuilds once and drops values typed for the previous system.
     */
    private void systemComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            buildFields(systemComboBox.getSelectedItem(), Collections.emptyList());
        }
    }

    /**
     * Fills only while empty. The final buildFields(null) clears any rows the listener built while
     * items were added, since setSelectedIndex(-1) raises no SELECTED event.
     */
    private void fillSystems() {
        if (systemComboBox.getItemCount() == 0) {
            for (GSystemFields system : Env.gSystemFieldsList) systemComboBox.addItem(system);
            systemComboBox.setSelectedIndex(-1);
            buildFields(null, Collections.emptyList());
        }
    }

    /**
     * Rows take the name field's enabled state, so rows built while the form is cleared come out
     * disabled.
     */
    private void buildFields(@Nullable GSystemFields system, @NotNull List<String> values) {
        fieldRows.clear();
        if (system != null) {
            fieldRows.add(system.getFieldNameList(), values, false, nameTextField.isEnabled());
        }
    }

    /**
     * Every direct child is switched, then the disabled flag is limited to operator mode.
     */
    private void setFieldsEnabled(boolean enabled) {
        for (Component component : getComponents()) component.setEnabled(enabled);
        disabledCheckBox.setEnabled(enabled && operatorMode);
    }

    /**
     * Focuses the input, shows the localized error and returns false for check().
     */
    private static boolean error(@Nullable Component parentComponent, @NotNull Component component, @NotNull String key) {
        component.requestFocus();
        JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString(key), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Unlike the acquiring form, a glue cell at grid row 99 with vertical weight 1.0 takes the
     * spare height, so the field rows added above it stay at the top.
     */
    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel failureLabel = new JLabel();
        failureTextField = new JTextField();
        disabledCheckBox = new JCheckBox();
        JLabel systemLabel = new JLabel();
        systemComboBox = new NonEditableComboBox<>();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("GatewayPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- failureLabel ----
        failureLabel.setText(bundle.getString("GatewayPanel.failureLabel.text"));
        add(failureLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- failureTextField ----
        failureTextField.setEditable(false);
        add(failureTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- disabledCheckBox ----
        disabledCheckBox.setText(bundle.getString("GatewayPanel.disabledCheckBox.text"));
        add(disabledCheckBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- systemLabel ----
        systemLabel.setText(bundle.getString("GatewayPanel.systemLabel.text"));
        add(systemLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 5), 0, 0));

        //---- systemComboBox ----
        systemComboBox.addItemListener(e -> systemComboBoxItemStateChanged(e));
        add(systemComboBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // rows from FIRST_FIELD_ROW on: the fields of the selected system; the glue keeps them at the top
        add(Box.createGlue(), new GridBagConstraints(0, 99, 2, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField nameTextField;
    /**
     * Display only: filled by load(), emptied by clear(), never saved.
     */
    private JTextField failureTextField;
    private JCheckBox disabledCheckBox;
    private NonEditableComboBox<GSystemFields> systemComboBox;
    // GEN-END:variables
}
