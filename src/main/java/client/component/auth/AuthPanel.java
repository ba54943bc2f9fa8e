/*
 * Turns a login form into calls on the AuthResultListener passed to the constructor. The
 * constructor fills the user-type box from authTypes and the locale box with Locale.ROOT and then
 * the given locales. Callers drive the form's state through setLogin, setRepeatedMode, setZone,
 * setProgress and reset. The login button and Enter in the password field call authLogin, the
 * reset button calls authReset, and the cancel button calls authCancelled. A locale change reaches
 * localeChanged only when it differs from currentLocale.
 */
package client.component.auth;

import client.net2.listener.NetState;
import client.utils.UTF8Control;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Login form: user type, login, password, keep-login flag, zone indicator, interface locale (only
 * when locales are given) and the login / reset password / cancel buttons. The results go to an
 * {@link AuthResultListener}; the password leaves the panel only as its SHA-256.
 */
public class AuthPanel extends JPanel {
    /**
     * Loaded once at class initialisation, so the public texts below are in the locale in effect
     * at that moment.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());
    /**
     * Texts read from the same bundle and made public for use outside this panel.
     */
    public static final String title = bundle.getString("AuthPanel.title");
    public static final String resetTitle = bundle.getString("AuthPanel.resetTitle");
    public static final String ORGANIZER = bundle.getString("AuthPanel.ORGANIZER");
    public static final String AGENT = bundle.getString("AuthPanel.AGENT");
    public static final String OPERATOR = bundle.getString("AuthPanel.OPERATOR");

    private final @NotNull AuthResultListener listener;
    /**
     * Gives the order of the user-type box and is the array that setAuthType searches.
     */
    private final @NotNull AuthType @NotNull [] authTypes;
    /**
     * Null stands for the system default and is compared on every locale-box action, so a repeated
     * choice is not reported.
     */
    private @Nullable Locale currentLocale;
    /**
     * Sent with every login and reset request; the constructor shows it through setZone.
     */
    private @NotNull AuthZone zone = AuthZone.REAL;
    /**
     * Once set, no method clears it, so the user-type box stays disabled for the panel's lifetime.
     */
    private boolean repeatedMode;

    public AuthPanel(@NotNull AuthResultListener listener, @NotNull AuthType @NotNull [] authTypes) {
        // An empty locale array hides the locale row and leaves only Locale.ROOT in its box.
        this(listener, authTypes, null, new Locale[0]);
    }

    /**
     * @param locales the locales offered besides the system default (none: no locale choice)
     */
    public AuthPanel(@NotNull AuthResultListener listener, @NotNull AuthType @NotNull [] authTypes,
                     @Nullable Locale currentLocale, @NotNull Locale @NotNull [] locales) {
        this.listener = listener;
        this.authTypes = authTypes;
        this.currentLocale = currentLocale;
        // Must run before the loops below, because it creates the combo boxes they fill.
        initComponents();
        for (AuthType authType : authTypes) {
            authTypeComboBox.addItem(authType);
        }
        // Locale.ROOT stands for the system default (null).
        localeComboBox.addItem(Locale.ROOT);
        for (Locale locale : locales) {
            localeComboBox.addItem(locale);
        }
        // Selects before the action listener is added, so the initial selection does not call
        // localeChanged; a null currentLocale selects Locale.ROOT.
        localeComboBox.setSelectedItem(currentLocale == null ? Locale.ROOT : currentLocale);
        localeComboBox.addActionListener(e -> localeComboBoxActionPerformed());
        // With no locales the row is hidden, but Locale.ROOT still gives the box a selection.
        localeLabel.setVisible(locales.length > 0);
        localeComboBox.setVisible(locales.length > 0);
        // The field initializer alone leaves the zone label empty; this call fills in its text and
        // colour.
        setZone(AuthZone.REAL);
    }

    /** Selects the user type whose id is {@code String.valueOf(id)}; null or unknown: no change. */
    public void setAuthType(@Nullable String id) {
        for (AuthType authType : authTypes) {
            // For the argument "3" the type with id 3 is selected; if two types share an id, the
            // last one wins.
            if (String.valueOf(authType.getId()).equals(id)) authTypeComboBox.setSelectedItem(authType);
        }
    }

    /** A known (kept) login: fills the field and ticks the keep-login box. */
    public void setLogin(@Nullable String login) {
        loginField.setText(login);
        // The box is ticked only for a non-null login.
        keepLoginCheckBox.setSelected(login != null);
    }

    /** Login fixed (e.g. when a session is renewed). */
    public void setRepeatedMode(@NotNull String login, boolean keepLogin) {
        repeatedMode = true;
        loginField.setText(login);
        // The field is made non-editable rather than disabled; setInputsEnabled still toggles its
        // enabled state.
        loginField.setEditable(false);
        keepLoginCheckBox.setSelected(keepLogin);
        // setInputsEnabled also checks repeatedMode, so later calls keep this box disabled.
        authTypeComboBox.setEnabled(false);
    }

    public boolean isKeepLogin() {
        return keepLoginCheckBox.isSelected();
    }

    public void setZone(@NotNull AuthZone zone) {
        this.zone = zone;
        // The key comes from the enum name; TEST reads "AuthPanel.zone.TEST".
        zoneLabel.setText(bundle.getString("AuthPanel.zone." + zone.name()));
        // TEST is shown in red, and REAL in the look and feel's label colour.
        zoneLabel.setForeground(zone == AuthZone.TEST ? Color.RED : UIManager.getColor("Label.foreground"));
    }

    public void changeZone() {
        // Toggles between the two zones, so a second call restores the first zone.
        setZone(zone == AuthZone.REAL ? AuthZone.TEST : AuthZone.REAL);
    }

    /** Focuses the login field, or the password field when the login is known. */
    public void setFocus() {
        // After setLogin("x") the login text is not empty, so the password field gets the focus.
        JComponent component = loginField.getText().isEmpty() ? loginField : passwordField;
        // Later: the window is usually not shown yet.
        SwingUtilities.invokeLater(component::requestFocusInWindow);
    }

    /** Inputs are disabled while a request runs (STARTED) and enabled again when it ends. */
    public void setProgress(@NotNull NetState state) {
        // Every state other than STARTED enables the inputs.
        setInputsEnabled(state != NetState.STARTED);
    }

    /** After a failed or finished attempt: empty password, inputs enabled, password focused. */
    public void reset() {
        // Only the password is cleared; the login text stays for the next attempt.
        passwordField.setText("");
        setInputsEnabled(true);
        passwordField.requestFocusInWindow();
    }

    private void setInputsEnabled(boolean enabled) {
        // The bar animates only while the inputs are disabled, that is, while a request runs.
        progressBar.setIndeterminate(!enabled);
        // In repeated mode the user-type box stays disabled even when the other inputs are
        // enabled.
        authTypeComboBox.setEnabled(enabled && !repeatedMode);
        loginField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        keepLoginCheckBox.setEnabled(enabled);
        localeComboBox.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        // The cancel button is not in this list, so it stays usable while a request runs.
        resetButton.setEnabled(enabled);
    }

    private boolean checkLogin(@NotNull String login) {
        // Callers pass the trimmed text, so a login of only spaces fails here.
        if (!login.isEmpty()) return true;
        loginField.requestFocusInWindow();
        showError("AuthPanel.message.checkLogin");
        return false;
    }

    private void showError(@NotNull String key) {
        JOptionPane.showMessageDialog(this, bundle.getString(key), bundle.getString("AuthPanel.message.errorTitle"),
                JOptionPane.ERROR_MESSAGE);
    }

    private void loginButtonActionPerformed() {
        // The same trimmed login is both checked and sent.
        String login = loginField.getText().trim();
        if (!checkLogin(login)) return;
        // getPassword returns a new char array, which the finally block wipes.
        char[] password = passwordField.getPassword();
        if (password.length == 0) {
            passwordField.requestFocusInWindow();
            showError("AuthPanel.message.checkPassword");
            return;
        }
        // The characters are encoded straight to UTF-8 bytes without ever becoming a String.
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        byte[] key;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            // The SHA-256 digest is 32 bytes long and is the only form of the password that the
            // listener receives.
            key = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // every Java platform has SHA-256
        } finally {
            // The finally block runs on success and on failure, clearing the chars, the encoded
            // bytes and the field text.
            Arrays.fill(password, '\0');
            Arrays.fill(bytes.array(), (byte) 0);
            passwordField.setText("");
        }
        // If no type is selected, as with an empty authTypes array, requireNonNull throws instead
        // of sending null.
        listener.authLogin(zone, (AuthType) Objects.requireNonNull(authTypeComboBox.getSelectedItem()), login, key);
    }

    private void resetButtonActionPerformed() {
        String login = loginField.getText().trim();
        if (!checkLogin(login)) return;
        // A reset needs only the zone, the type and the login; the password is neither read nor
        // cleared.
        listener.authReset(zone, (AuthType) Objects.requireNonNull(authTypeComboBox.getSelectedItem()), login);
    }

    private void localeComboBoxActionPerformed() {
        Locale selected = (Locale) localeComboBox.getSelectedItem();
        // Locale.ROOT is mapped back to null, the system default.
        Locale locale = Locale.ROOT.equals(selected) ? null : selected;
        // Choosing the entry that is already current sends nothing.
        if (Objects.equals(locale, currentLocale)) return;
        currentLocale = locale;
        listener.localeChanged(locale);
    }

    private void initComponents() {
        JLabel userTypeLabel = new JLabel();
        authTypeComboBox = new JComboBox<>();
        JLabel loginLabel = new JLabel();
        loginField = new JTextField();
        JLabel passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        zoneLabel = new JLabel();
        keepLoginCheckBox = new JCheckBox();
        localeLabel = new JLabel();
        localeComboBox = new JComboBox<>();
        progressBar = new JProgressBar();
        JPanel buttonPanel = new JPanel();
        loginButton = new JButton();
        resetButton = new JButton();
        JButton cancelButton = new JButton();

        //======== this ========
        setBorder(new EmptyBorder(10, 10, 10, 10));
        // Column 1 takes all the extra width, so the fields stretch and the labels keep their
        // size.
        setLayout(new GridBagLayout());
        ((GridBagLayout) getLayout()).columnWeights = new double[] {0.0, 1.0};

        //---- userTypeLabel ----
        userTypeLabel.setText(bundle.getString("AuthPanel.userTypeLabel.text"));
        // label(row) and field(row) place the two halves of each row in columns 0 and 1.
        add(userTypeLabel, label(0));
        add(authTypeComboBox, field(0));

        //---- loginLabel ----
        loginLabel.setText(bundle.getString("AuthPanel.loginLabel.text"));
        add(loginLabel, label(1));

        //---- loginField ----
        loginField.setColumns(20);
        add(loginField, field(1));

        //---- passwordLabel ----
        passwordLabel.setText(bundle.getString("AuthPanel.passwordLabel.text"));
        add(passwordLabel, label(2));

        //---- passwordField ----
        passwordField.addActionListener(e -> loginButtonActionPerformed());
        add(passwordField, field(2));

        // The zone label shares row 3 with the keep-login box.
        add(zoneLabel, label(3));

        //---- keepLoginCheckBox ----
        keepLoginCheckBox.setText(bundle.getString("AuthPanel.keepLoginCheckBox.text"));
        add(keepLoginCheckBox, field(3));

        //---- localeLabel ----
        localeLabel.setText(bundle.getString("AuthPanel.localeLabel.text"));
        add(localeLabel, label(4));

        //---- localeComboBox ----
        localeComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String text = "";
                if (value instanceof Locale locale) {
                    // Locale.ROOT shows the localized "system" text, and every other locale shows
                    // its name in its own language.
                    text = Locale.ROOT.equals(locale) ? bundle.getString("AuthPanel.locale.system") : locale.getDisplayName(locale);
                    // Capitalises by the locale's own rules; for example, "français" becomes
                    // "Français".
                    if (!text.isEmpty()) text = text.substring(0, 1).toUpperCase(locale) + text.substring(1);
                }
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        add(localeComboBox, field(4));

        // The progress bar spans both columns of row 5 and fills them horizontally.
        add(progressBar, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 5, 0), 0, 0));

        //======== buttonPanel ========
        {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

            //---- loginButton ----
            loginButton.setText(bundle.getString("AuthPanel.loginButton.text"));
            loginButton.addActionListener(e -> loginButtonActionPerformed());
            buttonPanel.add(loginButton);

            //---- resetButton ----
            resetButton.setText(bundle.getString("AuthPanel.resetButton.text"));
            resetButton.addActionListener(e -> resetButtonActionPerformed());
            buttonPanel.add(resetButton);

            //---- cancelButton ----
            cancelButton.setText(bundle.getString("AuthPanel.cancelButton.text"));
            // Cancel goes straight to the listener, with no input checks.
            cancelButton.addActionListener(e -> listener.authCancelled());
            buttonPanel.add(cancelButton);
        }
        // The buttons span row 6 and keep their preferred size at the right edge.
        add(buttonPanel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Column 0, no fill, with 5 pixels below and 5 to the right of the field.
     */
    private static GridBagConstraints label(int row) {
        return new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 5), 0, 0);
    }

    /**
     * Column 1, filled horizontally, with 5 pixels below.
     */
    private static GridBagConstraints field(int row) {
        return new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 0), 0, 0);
    }

    /**
     * Created in initComponents, which the constructor calls, so these cannot be final.
     */
    private JComboBox<AuthType> authTypeComboBox;
    private JTextField loginField;
    private JPasswordField passwordField;
    private JLabel zoneLabel;
    private JCheckBox keepLoginCheckBox;
    private JLabel localeLabel;
    private JComboBox<Locale> localeComboBox;
    private JProgressBar progressBar;
    private JButton loginButton;
    private JButton resetButton;
}
