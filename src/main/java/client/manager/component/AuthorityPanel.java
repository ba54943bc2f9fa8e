/*
 * Edits an authority's name and entity kind. The entity combo is filled once in the constructor
 * with every AuthorityObj.Entity constant and renders each as a localized text keyed by the
 * constant's name. load() fills the fields and then enables them, check() requires a name and a
 * kind, and save() writes both back. The combo is enabled only when the form is loaded and
 * operator mode is on; the name field's enabled state serves as the loaded marker.
 */
package client.manager.component;

import client.component.NonEditableComboBox;
import client.component.changes.ChComboBox;
import client.manager.Env;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.AuthorityObj;

/**
 * Form for an authority (agent or organizer): name and entity kind. The kind is editable only in
 * operator mode.
 */
public class AuthorityPanel extends JPanel {
    /**
     * Remembered so setFieldsEnabled can keep the entity combo disabled outside operator mode.
     */
    private boolean operatorMode;

    public AuthorityPanel() {
        initComponents();

        for (AuthorityObj.Entity entity : AuthorityObj.Entity.values()) {
            entityComboBox.addItem(entity);
        }
        // Starts with no kind chosen, so check() fails until one is picked or loaded.
        entityComboBox.setSelectedIndex(-1);
        entityComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A null item, shown when nothing is selected, renders as a single space rather
                // than an empty string, which keeps the cell at normal text height. A constant X
                // is looked up under "AuthorityPanel.entity.X"; a missing key makes getString
                // throw.
                String text = value == null ? " " : Env.bundle.getString("AuthorityPanel.entity." + ((AuthorityObj.Entity) value).name());
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        setOperatorMode(false);
    }

    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(entityComboBox);
    }

    /**
     * When the form is cleared the name field is disabled, so the combo stays disabled even in
     * operator mode until the next load.
     */
    public void setOperatorMode(boolean operatorMode) {
        this.operatorMode = operatorMode;
        entityComboBox.setEnabled(operatorMode && nameTextField.isEnabled());
    }

    public void clear() {
        nameTextField.setText("");
        entityComboBox.setSelectedIndex(-1);
        setFieldsEnabled(false);
    }

    /**
     * The name is checked after trimming, then the kind; the first failure focuses its input and
     * shows a localized error.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (nameTextField.getText().trim().isEmpty()) {
            nameTextField.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("AuthorityPanel.message.checkName"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (entityComboBox.getSelectedItem() == null) {
            entityComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("AuthorityPanel.message.checkEntity"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void load(@NotNull AuthorityObj authority) {
        nameTextField.setText(authority.getName());
        entityComboBox.setSelectedItem(authority.getEntity());
        // Enabling runs after the values are set; setFieldsEnabled then applies the operator
        // restriction to the combo.
        setFieldsEnabled(true);
    }

    /**
     * Call check() first.
     */
    public void save(@NotNull AuthorityObj authority) {
        authority.setName(nameTextField.getText().trim());
        // The selected item is stored without a cast; check() ensures it is not null.
        authority.setEntity(entityComboBox.getSelectedItem());
    }

    private void setFieldsEnabled(boolean enabled) {
        for (Component component : getComponents()) component.setEnabled(enabled);
        entityComboBox.setEnabled(enabled && operatorMode);
    }

    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel entityLabel = new JLabel();
        entityComboBox = new NonEditableComboBox<>();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("AuthorityPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- entityLabel ----
        entityLabel.setText(bundle.getString("AuthorityPanel.entityLabel.text"));
        add(entityLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 5), 0, 0));
        add(entityComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField nameTextField;
    private NonEditableComboBox<AuthorityObj.Entity> entityComboBox;
    // GEN-END:variables
}
