/*
 * Displays the two links carried by each widget event in a pair of labeled text fields. Every
 * linkGenerated call replaces both texts, so the panel always reflects the last event it received.
 * The fields start read-only, and setOperatorMode switches both at once between editable and
 * read-only. The frontend carried by the event is not used here.
 */
package client.manager.component;

import client.manager.Env;
import client.manager.component.listener.WidgetEvent;
import client.manager.component.listener.WidgetListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the two links of the last generated widget (the direct link and the HTML snippet) in
 * read-only fields, ready to copy; in operator mode the fields are editable.
 */
public class WidgetLinksPanel extends JPanel implements WidgetListener {
    public WidgetLinksPanel() {
        initComponents();
    }

    /**
     * Applies the same mode to both fields; before any call both are read-only, as set in
     * initComponents.
     */
    public void setOperatorMode(boolean operatorMode) {
        linkTextField1.setEditable(operatorMode);
        linkTextField2.setEditable(operatorMode);
    }

    /**
     * Each event overwrites both texts, empty ones included. The caret goes back to 0 so a long
     * link shows its beginning instead of its end.
     */
    @Override
    public void linkGenerated(@NotNull WidgetEvent e) {
        linkTextField1.setText(e.getLink1());
        linkTextField1.setCaretPosition(0);
        linkTextField2.setText(e.getLink2());
        linkTextField2.setCaretPosition(0);
    }

    /**
     * Labels sit in column 0 and the link fields in column 1. Column 1 has the only horizontal
     * weight, so the fields take all spare width.
     */
    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel linkLabel1 = new JLabel();
        linkTextField1 = new JTextField();
        JLabel linkLabel2 = new JLabel();
        linkTextField2 = new JTextField();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

        //---- linkLabel1 ----
        linkLabel1.setText(bundle.getString("WidgetLinksPanel.linkLabel1.text"));
        add(linkLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- linkTextField1 ----
        linkTextField1.setEditable(false);
        // Twenty columns set only the preferred width; the horizontal fill still stretches the
        // field.
        linkTextField1.setColumns(20);
        add(linkTextField1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- linkLabel2 ----
        linkLabel2.setText(bundle.getString("WidgetLinksPanel.linkLabel2.text"));
        add(linkLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 0, 5), 0, 0));

        //---- linkTextField2 ----
        linkTextField2.setEditable(false);
        linkTextField2.setColumns(20);
        add(linkTextField2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField linkTextField1;
    private JTextField linkTextField2;
    // GEN-END:variables
}
