package client.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Edits a Boolean table cell with a check box centred in the cell.
 */
public class CheckBoxPanelCellEditor extends DefaultCellEditor {
    public CheckBoxPanelCellEditor() {
        super(new JCheckBox());
        JCheckBox checkBox = (JCheckBox) getComponent();
        // Centred like the Boolean renderer, so the box stays in place when editing starts.
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }
}
