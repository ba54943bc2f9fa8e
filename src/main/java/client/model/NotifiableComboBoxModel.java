package client.model;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model that can tell its views that its elements have changed (e.g. were renamed).
 */
public class NotifiableComboBoxModel<T> extends DefaultComboBoxModel<T> {
    public void notifyContentsChanged() {
        // Every row from 0 to size - 1 is reported as changed in a single event.
        fireContentsChanged(this, 0, getSize() - 1);
    }
}
