package client.manager.component;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

/**
 * The rows (a label and a text field each) of the fields that an acquiring or gateway system needs,
 * in a GridBagLayout panel from a given row on; the panel rebuilds them when its system changes.
 * They can't be listened to one by one, so a hidden text field holds all their values for the
 * change tracking.
 */
class SystemFieldRows {
    /** Not shown: all values of the rows. */
    final JTextField valuesTextField = new JTextField();

    private final JPanel panel;
    private final int firstRow;
    /**
     * Holds a label and its field in turn, so size() / 2 is the number of rows placed so far.
     */
    private final List<Component> components = new ArrayList<>();
    /**
     * One list of fields per add() call; the index passed to values() is the order of those calls.
     */
    private final List<List<JTextField>> groups = new ArrayList<>();
    private final DocumentListener valuesListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            updateValues();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateValues();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateValues();
        }
    };

    /**
     * The panel must use GridBagLayout, with rows from firstRow on left free for these rows.
     */
    SystemFieldRows(@NotNull JPanel panel, int firstRow) {
        this.panel = panel;
        this.firstRow = firstRow;
    }

    /**
     * Removes only the components added here. Group indexes restart at 0, and the hidden field
     * becomes empty.
     */
    void clear() {
        for (Component component : components) panel.remove(component);
        components.clear();
        groups.clear();
        panel.revalidate();
        panel.repaint();
        updateValues();
    }

    /**
     * Adds a group of rows, one for each name, filled from the values.
     */
    void add(@NotNull List<String> names, @NotNull List<String> values, boolean secret, boolean enabled) {
        List<JTextField> group = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            // For example, with firstRow 3 and two rows already placed (4 components), the next
            // row is 5.
            int row = firstRow + components.size() / 2;
            JLabel label = new JLabel(names.get(i));
            JTextField field = secret ? new JPasswordField() : new JTextField();
            // Missing values leave the field empty; extra values are ignored.
            if (i < values.size()) field.setText(values.get(i));
            field.getDocument().addDocumentListener(valuesListener);
            label.setEnabled(enabled);
            field.setEnabled(enabled);
            panel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                new Insets(5, 0, 0, 5), 0, 0));
            panel.add(field, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 0, 0), 0, 0));
            components.add(label);
            components.add(field);
            group.add(field);
        }
        groups.add(group);
        panel.revalidate();
        panel.repaint();
        updateValues();
    }

    /**
     * The trimmed values of the group added as the index-th.
     */
    @NotNull
    List<String> values(int index) {
        List<String> values = new ArrayList<>();
        for (JTextField field : groups.get(index)) {
            values.add((field instanceof JPasswordField p ? new String(p.getPassword()) : field.getText()).trim());
        }
        return values;
    }

    /**
     * Fields of a group are joined by "\n" and groups by "\n\n". For example, groups [a, b] and
     * [c] give "a\nb\n\nc". Any edit changes this text, so a single listener sees every row.
     */
    private void updateValues() {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) all.add(String.join("\n", values(i)));
        valuesTextField.setText(String.join("\n\n", all));
    }
}
