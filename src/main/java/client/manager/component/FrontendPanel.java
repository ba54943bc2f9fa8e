/*
 * Edits a frontend's type, name and disabled flag and shows its token read-only. load() fills the
 * fields, records the id of an existing frontend, fixes the type of an existing one and enables
 * the token button only for it; save() copies type, name and flag back but never the token. The
 * button's action is supplied by the caller through setTokenButtonActionListener, and
 * getFrontendId exposes which frontend is loaded. Types come from Env.frontendTypeList and are
 * added once.
 */
package client.manager.component;

import client.component.NonEditableComboBox;
import client.component.changes.ChComboBox;
import client.manager.Env;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.FrontendType;
import server.protocol2.manager.FrontendObj;

/**
 * Form for a frontend (a site or a poster of the agent): type (chosen only for a new one), name,
 * read-only token with a button to replace it, and a disabled flag.
 */
public class FrontendPanel extends JPanel {
    /**
     * Null for a new frontend (id 0) as well as after clear(), so callers cannot tell those two
     * cases apart through it.
     */
    @Nullable
    private Long frontendId;

    public FrontendPanel() {
        initComponents();
        fillTypes();
        // Only the token button starts disabled; the other inputs keep their default enabled state
        // until clear() or load() runs.
        tokenButton.setEnabled(false);
    }

    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(typeComboBox);
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(disabledCheckBox);
    }

    /**
     * Adds rather than replaces, so each call registers one more listener and all of them run on a
     * click.
     */
    public void setTokenButtonActionListener(@NotNull ActionListener listener) {
        tokenButton.addActionListener(listener);
    }

    /**
     * @return the id of the loaded frontend, null when none is loaded
     */
    @Nullable
    public Long getFrontendId() {
        return frontendId;
    }

    /**
     * Disables every child including the token button, and forgets the loaded id.
     */
    public void clear() {
        frontendId = null;
        typeComboBox.setSelectedIndex(-1);
        nameTextField.setText("");
        tokenTextField.setText("");
        disabledCheckBox.setSelected(false);
        for (Component component : getComponents()) component.setEnabled(false);
    }

    /**
     * The type is checked before the name; the first missing one is focused and reported.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (typeComboBox.getSelectedItem() == null) {
            typeComboBox.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FrontendPanel.message.checkType"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (nameTextField.getText().trim().isEmpty()) {
            nameTextField.requestFocus();
            JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString("FrontendPanel.message.checkName"), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Worked case: id 0 gives frontendId null, an editable type and a disabled token button; id 42
     * gives frontendId 42, a fixed type and an enabled button. fillTypes runs again so a combo
     * left empty at construction gets its items.
     */
    public void load(@NotNull FrontendObj frontend) {
        fillTypes();
        boolean isNew = frontend.getId() == 0L;
        frontendId = isNew ? null : frontend.getId();
        typeComboBox.setSelectedItem(frontend.getType());
        nameTextField.setText(frontend.getName());
        tokenTextField.setText(frontend.getToken());
        disabledCheckBox.setSelected(frontend.isDisabled());
        // Everything is enabled first and then the type combo and token button are narrowed;
        // reversing the order would re-enable both.
        for (Component component : getComponents()) component.setEnabled(true);
        typeComboBox.setEnabled(isNew);
        tokenButton.setEnabled(!isNew);
    }

    /**
     * Call check() first. The token is not saved: it is changed only through the token button.
     */
    public void save(@NotNull FrontendObj frontend) {
        // check() guarantees a type is selected here, so the type is never set to null.
        frontend.setType(typeComboBox.getSelectedItem());
        frontend.setName(nameTextField.getText().trim());
        frontend.setDisabled(disabledCheckBox.isSelected());
    }

    /**
     * Runs only while the combo is empty, and leaves no type chosen afterwards.
     */
    private void fillTypes() {
        if (typeComboBox.getItemCount() == 0) {
            for (FrontendType type : Env.frontendTypeList) {
                typeComboBox.addItem(type);
            }
            typeComboBox.setSelectedIndex(-1);
        }
    }

    /**
     * Three columns: labels, inputs taking the spare width, and the token button; type, name and
     * flag span columns 1 and 2, while the token field shares row 2 with the button.
     */
    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel typeLabel = new JLabel();
        typeComboBox = new NonEditableComboBox<>();
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel tokenLabel = new JLabel();
        tokenTextField = new JTextField();
        tokenButton = new JButton();
        disabledCheckBox = new JCheckBox();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};

        //---- typeLabel ----
        typeLabel.setText(bundle.getString("FrontendPanel.typeLabel.text"));
        add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(typeComboBox, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("FrontendPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- tokenLabel ----
        tokenLabel.setText(bundle.getString("FrontendPanel.tokenLabel.text"));
        add(tokenLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- tokenTextField ----
        tokenTextField.setEditable(false);
        add(tokenTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- tokenButton ----
        tokenButton.setText(bundle.getString("FrontendPanel.tokenButton.text"));
        add(tokenButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- disabledCheckBox ----
        disabledCheckBox.setText(bundle.getString("FrontendPanel.disabledCheckBox.text"));
        add(disabledCheckBox, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private NonEditableComboBox<FrontendType> typeComboBox;
    private JTextField nameTextField;
    /**
     * Not editable and never saved; it only displays the token from load().
     */
    private JTextField tokenTextField;
    private JButton tokenButton;
    private JCheckBox disabledCheckBox;
    // GEN-END:variables
}
