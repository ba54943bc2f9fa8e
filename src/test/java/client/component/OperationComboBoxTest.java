/*
 * Checks OperationComboBox and its change tracking. The box loads each selected element into a
 * text field through an OperationListener and saves it back. The save button is enabled only while
 * the field differs from the last loaded or saved state. Filters and links hide elements, and
 * ChComponentsDispatcher tracks lists regardless of order. The positive formatters are checked at
 * their bounds.
 */
package client.component;

import client.component.changes.ChComponentsDispatcher;
import client.component.listener.OperationListener;
import client.formatter.PositiveIntegerFormatter;
import client.formatter.PositiveNumberFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OperationComboBoxTest {
    private final JTextField field = new JTextField();
    private final Map<String, String> saved = new HashMap<>();
    private final OperationComboBox<String> box = new OperationComboBox<>();
    private final JButton saveButton = new JButton();

    OperationComboBoxTest() {
        // load shows the text saved for an element, or else the element itself, so selecting "a"
        // before any save puts "a" in the field. check refuses an empty field.
        box.setOperationListener(new OperationListener<>() {
            public void clear() { field.setText(""); }
            public boolean check() { return !field.getText().isEmpty(); }
            public void load(@NotNull String e) { field.setText(saved.getOrDefault(e, e)); }
            public boolean save(@NotNull String e) { saved.put(e, field.getText()); return true; }
        }, true);
        box.listenChanges(field);
        box.enableComponentChanges(saveButton);
        // Setting the list selects and loads the first element, which is why each test starts with
        // "a" in the field and the save button disabled.
        box.setElementList(List.of("a", "b"));
    }

    @Test
    void editEnablesSaveAndRevertDisables() {
        assertEquals("a", field.getText());
        assertFalse(saveButton.isEnabled());
        field.setText("x");
        assertTrue(saveButton.isEnabled());
        // Editing back to the loaded text disables saving again. Changes are judged against the
        // baseline, not by whether the field was touched.
        field.setText("a");
        assertFalse(saveButton.isEnabled());
        assertFalse(box.isEdited());
    }

    @Test
    void saveTakesSavedStateAsBaseline() {
        field.setText("");
        // An empty field fails check(), so saveChanges returns false and nothing is stored for
        // "a".
        assertFalse(box.saveChanges(), "check() refuses");
        field.setText("y");
        assertTrue(box.saveChanges());
        assertEquals("y", saved.get("a"));
        assertFalse(saveButton.isEnabled());
        // After a successful save nothing is edited, so switching to "b" loads it at once and
        // leaves the box unedited.
        box.setSelectedItem("b");
        assertEquals("b", field.getText());
        assertFalse(box.isEdited());
    }

    @Test
    void filtersAndLinksKeepOnlyPassingElements() {
        // The filter hides "a" from the shown items and moves the selection to "b". getElementList
        // still returns the full unfiltered list.
        box.addFilter(e -> !e.equals("a"));
        assertEquals("b", field.getText());
        assertEquals(List.of("a", "b"), box.getElementList());
        OperationComboBox<String> linked = new OperationComboBox<>();
        linked.setElementList(List.of("b1", "a1", "b2"));
        // The linked box keeps only elements that start with the other box's selection. With "b"
        // selected, b1 and b2 remain, and the first of them is selected.
        linked.linkTo(box, (e, sel) -> e.startsWith(sel));
        assertEquals(2, linked.getItemCount());
        assertEquals("b1", linked.getSelectedElement());
    }

    @Test
    void ignoringOrderSeesAdditionsButNotReordering() {
        DefaultListModel<Integer> model = new DefaultListModel<>();
        for (int i = 1; i <= 3; i++) model.addElement(i);
        ChComponentsDispatcher dispatcher = new ChComponentsDispatcher();
        // The baseline is the sorted content [1,2,3]. Removing and re-adding 1 restores it. Adding
        // 4 changes the size, and removing 2 then gives [1,3,4]: size 3 again but different
        // elements.
        dispatcher.listenChangesIgnoringOrder(model, Comparator.naturalOrder());
        model.removeElement(1);
        model.addElement(1);
        assertFalse(dispatcher.isEdited());
        model.addElement(4);
        assertTrue(dispatcher.isEdited());
        model.removeElement(2);
        assertTrue(dispatcher.isEdited(), "same size, other elements");
    }

    @Test
    void setValueTakesNewBaseline() {
        JCheckBox checkBox = new JCheckBox();
        JButton button = new JButton();
        ChComponentsDispatcher dispatcher = new ChComponentsDispatcher();
        dispatcher.listenChanges(checkBox);
        dispatcher.enableComponentChanges(button);
        checkBox.setSelected(true);
        // setValue takes the current state (checked) as the new baseline, so the button disables
        // and unchecking now counts as an edit.
        dispatcher.setValue();
        assertFalse(button.isEnabled());
        checkBox.setSelected(false);
        assertTrue(dispatcher.isEdited());
    }

    @Test
    void formatterBounds() throws ParseException {
        // The limit is inclusive: 1 through 100 parse. Zero, 101, negatives, fractions and
        // non-numbers are rejected.
        PositiveIntegerFormatter integer = new PositiveIntegerFormatter(100);
        assertEquals(List.of(1, 100), List.of(integer.stringToValue("1"), integer.stringToValue("100")));
        for (String s : new String[] {"0", "101", "-1", "1.5", "x"}) assertThrows(ParseException.class, () -> integer.stringToValue(s), s);
        PositiveNumberFormatter number = new PositiveNumberFormatter();
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) number.stringToValue("0")));
        // Unlike the integer formatter, this one accepts zero and a comma as the decimal
        // separator, but still rejects any negative value.
        assertEquals(new BigDecimal("2.5"), number.stringToValue("2,5"));
        assertThrows(ParseException.class, () -> number.stringToValue("-0.01"));
    }
}
