package client.component;

import javax.swing.JFileChooser;

/**
 * The application's file chooser; its button texts come from client.utils.L10n.
 */
public class FileChooser extends JFileChooser {
}
