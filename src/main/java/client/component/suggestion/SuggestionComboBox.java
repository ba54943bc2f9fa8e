/*
 * Editable combo box that filters its items as the user types: each document change rebuilds a
 * match list shown in its own popup below the box. Arrow keys move through the matches, and Enter,
 * Escape, a mouse release or losing focus all end in pick, which selects a match or keeps the
 * current selection and rewrites the text. The inner Editor turns items into text through the
 * optional converter and maps text back to an item, so the box is never given the raw typed string
 * as its value. The settingText flag keeps text written by the code from reopening the match list.
 */
package client.component.suggestion;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editable combo box: typing shows a list of the items whose text contains the typed text.
 * Only items can be selected; text that names no item is reverted.
 */
public class SuggestionComboBox<T> extends JComboBox<T> {
    /**
     * Filtered items shown in the popup; every index passed to pick refers to this model, not to
     * the box's own items.
     */
    private final DefaultListModel<T> matchModel = new DefaultListModel<>();
    private final JList<T> matchList = new JList<>(matchModel);
    private final JScrollPane matchScrollPane = new JScrollPane(matchList);
    private final JTextComponent textField;
    @Nullable
    private Popup matchPopup;
    @Nullable
    private ElementToStringConverter<? super T> converter;
    private boolean excludeFirstItem;
    /**
     * True while Editor.setItem writes the text, so narrow ignores the document events this
     * causes.
     */
    private boolean settingText;

    public SuggestionComboBox() {
        setEditable(true);
        setEditor(new Editor());
        textField = (JTextComponent) getEditor().getEditorComponent();
        // Not focusable, so a click on a match leaves focus in the text field instead of firing
        // focusLost, which would run pick(-1) and hide the list.
        matchList.setFocusable(false);
        matchList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The index may be -1 or outside the matches; pick ignores such values.
                pick(matchList.locationToIndex(e.getPoint()));
            }
        });
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                narrow();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                narrow();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (matchPopup == null) return;
                int i = matchList.getSelectedIndex();
                switch (e.getKeyCode()) {
                    // Down stops at the last match and Up at the first; with nothing selected (-1)
                    // both select index 0.
                    case KeyEvent.VK_DOWN -> matchList.setSelectedIndex(Math.min(i + 1, matchModel.size() - 1));
                    case KeyEvent.VK_UP -> matchList.setSelectedIndex(Math.max(i - 1, 0));
                    case KeyEvent.VK_ENTER -> pick(i);
                    case KeyEvent.VK_ESCAPE -> pick(-1);
                    // Other keys are not consumed, so typing keeps editing the text.
                    default -> {
                        return;
                    }
                }
                matchList.ensureIndexIsVisible(matchList.getSelectedIndex());
                e.consume();
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field drops unconfirmed typing and restores the selected item's
                // text.
                pick(-1);
            }
        });
        // Enter on text that names no item keeps the selection; its text is shown again.
        addActionListener(e -> getEditor().setItem(getSelectedItem()));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getSelectedItem() {
        return (T) super.getSelectedItem();
    }

    public void setElementToStringConverter(@Nullable ElementToStringConverter<? super T> converter) {
        this.converter = converter;
        // Shows the current selection again, now rendered through the new converter.
        getEditor().setItem(getSelectedItem());
    }

    /**
     * @param excludeFirstItem true: the first item (a "none" or "all" entry) is always offered
     */
    public void setExcludeFirstItem(boolean excludeFirstItem) {
        this.excludeFirstItem = excludeFirstItem;
    }

    protected boolean isExcludeFirstItem() {
        return excludeFirstItem;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private String toText(@Nullable Object item) {
        return item == null ? "" : converter == null ? item.toString() : converter.toString((T) item);
    }

    private void narrow() {
        // Ignores text written by the editor and changes made while the field is unfocused or the
        // box is off screen, where getLocationOnScreen would throw.
        if (settingText || !textField.isFocusOwner() || !isShowing()) return;
        // Matching is a case-insensitive substring test on the trimmed text: " Ber" becomes "ber"
        // and matches "Berlin" and "Oberhausen"; empty text matches every item.
        String typed = textField.getText().trim().toLowerCase(Locale.ROOT);
        matchModel.clear();
        int firstMatch = -1;
        for (int i = 0; i < getItemCount(); i++) {
            T item = getItemAt(i);
            boolean matches = toText(item).toLowerCase(Locale.ROOT).contains(typed);
            // firstMatch is a position in the match model, so the first real match is preselected
            // even when the always-offered first item comes before it: items [All, Apple, Pear]
            // with "pe" give [All, Pear] and firstMatch 1. If only that first item is listed,
            // nothing is preselected.
            if (matches && firstMatch < 0) firstMatch = matchModel.size();
            if (matches || (i == 0 && excludeFirstItem)) matchModel.addElement(item);
        }
        hideMatches();
        if (matchModel.isEmpty()) return;
        // Closes the box's own drop-down so only one list is visible.
        setPopupVisible(false);
        matchList.setCellRenderer(getRenderer());
        matchList.setVisibleRowCount(Math.min(matchModel.size(), getMaximumRowCount()));
        matchList.setSelectedIndex(firstMatch);
        // Clearing the preferred size lets the scroll pane compute its natural size for the new
        // row count; the width is then widened to at least the box's width.
        matchScrollPane.setPreferredSize(null);
        Dimension size = matchScrollPane.getPreferredSize();
        matchScrollPane.setPreferredSize(new Dimension(Math.max(size.width, getWidth()), size.height));
        Point p = getLocationOnScreen();
        // A new popup is created on each change, placed just under the box.
        matchPopup = PopupFactory.getSharedInstance().getPopup(this, matchScrollPane, p.x, p.y + getHeight());
        matchPopup.show();
    }

    private void hideMatches() {
        if (matchPopup != null) {
            matchPopup.hide();
            matchPopup = null;
        }
    }

    /**
     * Selects the suggestion at the index (none if -1), hides the suggestions and shows the
     * selected item's text again.
     */
    private void pick(int index) {
        hideMatches();
        // Out-of-range indexes, -1 included, leave the selection as it was.
        if (index >= 0 && index < matchModel.size()) {
            setSelectedItem(matchModel.get(index));
        }
        getEditor().setItem(getSelectedItem());
    }

    /**
     * Shows items through the converter and gives back an item, never the typed text.
     */
    private class Editor extends BasicComboBoxEditor {
        @Override
        public void setItem(Object item) {
            String text = toText(item);
            // Writing only changed text avoids a needless remove and insert on the document.
            if (!text.equals(editor.getText())) {
                settingText = true;
                try {
                    editor.setText(text);
                } finally {
                    settingText = false;
                }
            }
        }

        @Override
        public Object getItem() {
            T selected = getSelectedItem();
            String text = editor.getText();
            // The selection's exact text wins; otherwise the first item whose text equals the
            // typed text ignoring case, so "berlin" gives the item shown as "Berlin"; any other
            // text falls back to the current selection.
            if (toText(selected).equals(text)) return selected;
            for (int i = 0; i < getItemCount(); i++) {
                if (toText(getItemAt(i)).equalsIgnoreCase(text)) return getItemAt(i);
            }
            return selected;
        }
    }
}
