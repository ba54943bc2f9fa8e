package client.utils;

import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * Swing's own button texts (option pane, file chooser) from the bundle "resources.locale", keys
 * "L10n." + the UIManager key. Set as developer defaults, so they survive a look-and-feel change.
 */
public class L10n {
    private static final String[] KEYS = {
            "OptionPane.yesButtonText", "OptionPane.noButtonText", "OptionPane.okButtonText", "OptionPane.cancelButtonText",
            "FileChooser.openButtonText", "FileChooser.saveButtonText", "FileChooser.cancelButtonText"};

    private L10n() {
    }

    public static void localize() {
        // UTF8Control, so non-Latin texts in the properties file are read correctly on Java 8 as
        // well.
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());
        for (String key : KEYS) {
            // getString throws MissingResourceException for an absent key, and the remaining keys
            // are then not set.
            UIManager.put(key, bundle.getString("L10n." + key));
        }
    }
}
