/*
 * Shows console output in a window holding a read-only, monospaced text pane inside a scroll pane.
 * The pane carries two named styles: "regular", derived from the pane's default style, and
 * "error", derived from "regular" with a red foreground, so error text keeps the regular font
 * settings. Other code writes to the pane through the getters, using one of the two styles.
 */
package client.component;

import client.utils.UTF8Control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;

/**
 * Window of the program's console output. Created hidden; closing it only hides it.
 */
public class ConsoleFrame extends JFrame {
    /**
     * Both styles are added to the pane's own style set, so they apply only to this pane's
     * document.
     */
    private final Style regularStyle;
    private final Style errorStyle;

    public ConsoleFrame() {
        // Must run first, because it creates consoleTextPane, which the addStyle calls below use.
        initComponents();
        regularStyle = consoleTextPane.addStyle("regular", consoleTextPane.getStyle(StyleContext.DEFAULT_STYLE));
        // Derived from regularStyle, so only the colour differs; a later change to the regular
        // style also shows in error text.
        errorStyle = consoleTextPane.addStyle("error", regularStyle);
        StyleConstants.setForeground(errorStyle, Color.RED);
        // Packs after the components exist, so the window takes the scroll pane's 800 by 400
        // preferred size.
        pack();
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
    }

    public @NotNull JTextPane getConsoleTextPane() {
        return consoleTextPane;
    }

    public @NotNull Style getRegularStyle() {
        return regularStyle;
    }

    public @NotNull Style getErrorStyle() {
        return errorStyle;
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());
        consoleTextPane = new JTextPane();
        JScrollPane scrollPane = new JScrollPane();

        //======== this ========
        setTitle(bundle.getString("ConsoleFrame.title"));
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== scrollPane ========
        {
            // The scroll pane is the only, central component, so this size sets the packed window
            // size.
            scrollPane.setPreferredSize(new Dimension(800, 400));

            //---- consoleTextPane ----
            consoleTextPane.setEditable(false);
            consoleTextPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            scrollPane.setViewportView(consoleTextPane);
        }
        contentPane.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Assigned in initComponents rather than in a constructor, so it cannot be final.
     */
    private JTextPane consoleTextPane;
}
