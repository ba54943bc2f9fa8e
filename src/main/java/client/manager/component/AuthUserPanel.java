/*
 * Edits an authority user's login, name and e-mail. load() fills the fields and makes the login
 * editable only for a user with id 0, check() requires a login, a name and a plausible e-mail, and
 * save() copies the input back. For an existing user, save() asks for confirmation before changing
 * the e-mail and leaves the object untouched unless the answer is yes.
 */
package client.manager.component;

import client.component.changes.ChComboBox;
import client.manager.Env;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.AuthUserObj;

/**
 * Form for a user of the authority: login (editable only for a new user), name and e-mail.
 */
public class AuthUserPanel extends JPanel {
    private static final Pattern emailPattern = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public AuthUserPanel() {
        initComponents();
    }

    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(loginTextField);
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(emailTextField);
    }

    /**
     * Unlike load(), this disables every child, so a cleared form accepts no input.
     */
    public void clear() {
        loginTextField.setText("");
        nameTextField.setText("");
        emailTextField.setText("");
        for (Component component : getComponents()) component.setEnabled(false);
    }

    /**
     * Checks stop at the first failure. The e-mail is trimmed before matching, so surrounding
     * spaces do not make it fail.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (loginTextField.getText().trim().isEmpty()) {
            return error(parentComponent, loginTextField, "AuthUserPanel.message.checkLogin");
        }
        if (nameTextField.getText().trim().isEmpty()) {
            return error(parentComponent, nameTextField, "AuthUserPanel.message.checkName");
        }
        if (!emailPattern.matcher(emailTextField.getText().trim()).matches()) {
            return error(parentComponent, emailTextField, "AuthUserPanel.message.checkEmail");
        }
        return true;
    }

    public void load(@NotNull AuthUserObj user) {
        loginTextField.setText(user.getLogin());
        nameTextField.setText(user.getName());
        emailTextField.setText(user.getEmail());
        // Every child is enabled, but the login becomes read-only for a user with a non-zero id,
        // so its text is still shown without being changeable.
        for (Component component : getComponents()) component.setEnabled(true);
        loginTextField.setEditable(user.getId() == 0L);
    }

    /**
     * Copies the input into the user. A changed e-mail of an existing user must be confirmed.
     *
     * @return false if the user declined, the user is then unchanged
     */
    public boolean save(@NotNull AuthUserObj user, @Nullable Component parentComponent) {
        String email = emailTextField.getText().trim();
        // Confirmation is asked only when the user has a non-zero id and the trimmed input differs
        // from the stored e-mail; a null stored e-mail counts as a change. The new e-mail is the
        // format argument of the message.
        if (user.getId() != 0L && !email.equals(user.getEmail())) {
            int res = JOptionPane.showConfirmDialog(parentComponent,
                    MessageFormat.format(Env.bundle.getString("AuthUserPanel.message.emailChangeConfirm"), email),
                    Env.bundle.getString("Common.dialog.confirmTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // No, or closing the dialog, returns before any setter runs.
            if (res != JOptionPane.YES_OPTION) return false;
        }
        // The login is written only for a new user, matching its editability in load().
        if (user.getId() == 0L) user.setLogin(loginTextField.getText().trim());
        user.setName(nameTextField.getText().trim());
        user.setEmail(email);
        return true;
    }

    /**
     * Same pattern as the other forms: focus the field, show the localized error, return false for
     * check() to pass on.
     */
    private static boolean error(@Nullable Component parentComponent, @NotNull JTextField field, @NotNull String key) {
        field.requestFocus();
        JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString(key), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel loginLabel = new JLabel();
        loginTextField = new JTextField();
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel emailLabel = new JLabel();
        emailTextField = new JTextField();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

        //---- loginLabel ----
        loginLabel.setText(bundle.getString("AuthUserPanel.loginLabel.text"));
        add(loginLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(loginTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("AuthUserPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- emailLabel ----
        emailLabel.setText(bundle.getString("AuthUserPanel.emailLabel.text"));
        add(emailLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 5), 0, 0));
        add(emailTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField loginTextField;
    private JTextField nameTextField;
    private JTextField emailTextField;
    // GEN-END:variables
}
