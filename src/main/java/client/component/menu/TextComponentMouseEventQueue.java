/*
 * Pushed onto the system event queue, it dispatches every event normally and afterwards, for a
 * popup-trigger mouse event over an enabled text component that has no popup menu of its own,
 * builds and shows a cut, copy, paste and select all menu at the mouse point. The menu is built
 * anew on each trigger, so which items are enabled follows the component's editability, selection,
 * clipboard contents and document length at that moment.
 */
package client.component.menu;

import client.utils.UTF8Control;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Event queue that shows a cut / copy / paste / select all menu on a right click (the popup
 * trigger) over any text component without a popup menu of its own. Install with
 * {@code Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TextComponentMouseEventQueue())}.
 */
public class TextComponentMouseEventQueue extends EventQueue {
    /**
     * Loaded once per queue; each label is read under the key prefix
     * "TextComponentMouseEventQueue.", and a missing key throws MissingResourceException when the
     * menu is built.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());

    @Override
    protected void dispatchEvent(AWTEvent event) {
        // Normal delivery comes first and is left unchanged; the menu is only added afterwards.
        super.dispatchEvent(event);
        // Some platforms report the popup trigger on the press and others on the release, so every
        // mouse event is tested.
        if (!(event instanceof MouseEvent mouseEvent) || !mouseEvent.isPopupTrigger()) return;
        Component source = mouseEvent.getComponent();
        if (source == null) return;
        // The queue sees the event before Swing retargets it to the lightweight component under the mouse.
        Component component = SwingUtilities.getDeepestComponentAt(source, mouseEvent.getX(), mouseEvent.getY());
        if (!(component instanceof JTextComponent textComponent) || !textComponent.isEnabled()
                || textComponent.getComponentPopupMenu() != null) return;
        // The event's point is relative to its source, which may be an outer container, so it is
        // converted into the text component's coordinates before the menu is placed.
        Point point = SwingUtilities.convertPoint(source, mouseEvent.getPoint(), textComponent);
        textComponent.requestFocusInWindow();
        createMenu(textComponent).show(textComponent, point.x, point.y);
    }

    private JPopupMenu createMenu(JTextComponent textComponent) {
        boolean editable = textComponent.isEditable();
        boolean selected = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
        // Password fields never enable copy or cut, so their text does not reach the clipboard
        // through this menu.
        boolean copyable = selected && !(textComponent instanceof JPasswordField);
        boolean pastable;
        try {
            pastable = editable && Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
        } catch (IllegalStateException e) {
            pastable = editable;
        }
        JPopupMenu menu = new JPopupMenu();
        menu.add(createItem("cut", editable && copyable, textComponent::cut));
        menu.add(createItem("copy", copyable, textComponent::copy));
        menu.add(createItem("paste", pastable, textComponent::paste));
        menu.addSeparator();
        menu.add(createItem("selectAll", textComponent.getDocument().getLength() > 0, () -> {
            textComponent.requestFocusInWindow();
            textComponent.selectAll();
        }));
        return menu;
    }

    private JMenuItem createItem(String key, boolean enabled, Runnable action) {
        JMenuItem item = new JMenuItem(bundle.getString("TextComponentMouseEventQueue." + key));
        item.setEnabled(enabled);
        item.addActionListener(e -> action.run());
        return item;
    }
}
