/*
 * Drives an OperatorFrame, logged in as an operator, through authority editing and news creation,
 * and checks both the widgets and the Store that StandIn.server returns for "real". The frame and
 * its news combo box are opened once and shared by every test, so news added by one test stays in
 * the list for the others. Clicks that can open a modal dialog, an option pane or the waiting
 * dialog go through Gui.later, after which the test thread polls with Gui.waitFor or answers with
 * Gui.answer. Other Swing reads and writes go through Gui.edt, and store reads hold the store's
 * lock.
 */
package client.manager;

import client.component.OperationComboBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.protocol2.UserType;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.NewsObj;
import stub.Store;

import static org.junit.jupiter.api.Assertions.*;

class OperatorFrameTest {
    /**
     * Built on the Swing thread in open and reused by every test; also set as Env.mainFrame while
     * it is open.
     */
    private static OperatorFrame frame;
    /**
     * The frame's private news combo box, read by reflection; send counts its items to detect a
     * new one.
     */
    private static OperationComboBox<NewsObj> news;

    @BeforeAll
    static void open() throws Exception {
        StandIn.login(UserType.OPERATOR, "operator", "operator");
        Gui.edt(() -> {
            // Construction and startWork share one Swing-thread call, so the frame is started
            // before any test code can touch it.
            Env.mainFrame = frame = new OperatorFrame();
            frame.startWork();
        });
        news = Gui.field(frame, "newsComboBox");
        // Tests start only after at least one news item has arrived, or fail after the 20 s limit
        // of waitFor.
        Gui.waitFor(() -> news.getItemCount() > 0);
    }

    @AfterAll
    static void close() throws Exception {
        Gui.edt(() -> {
            // Disposes any AddNewsDialog still open, for example after an assertion failed between
            // openDialog and send.
            for (Window w : Window.getWindows()) if (w instanceof AddNewsDialog) w.dispose();
            frame.dispose();
            // Clears the global only if it still points at this frame.
            if (Env.mainFrame == frame) Env.mainFrame = null;
        });
    }

    @Test
    void opensWithAuthoritiesAndNews() throws Exception {
        OperationComboBox<AuthorityObj> authorities = Gui.field(frame, "authorityComboBox");
        // The expected ids and their order must match the combo box list exactly.
        assertEquals(List.of(201L, 202L, 203L, 301L, 302L),
                Gui.edt(() -> authorities.getElementList().stream().map(AuthorityObj::getId).toList()));
        assertTrue(Gui.edt(() -> news.getElementList().stream().map(NewsObj::getId).toList()).containsAll(List.of(901L, 902L)));
        // Selecting news 902 fills the header field and the destination text read below.
        Gui.edt(() -> news.setSelectedItem(news.getElementList().stream().filter(n -> n.getId() == 902).findFirst().get()));
        assertEquals("New charge rates from next month", ((JTextField) Gui.field(frame, "newsHeaderTextField")).getText());
        String destination = ((JTextArea) Gui.field(frame, "newsDestinationTextArea")).getText();
        assertTrue(destination.startsWith("Agents: ") && destination.endsWith(", John Kassir"), destination);
    }

    @Test
    void savesAuthority() throws Exception {
        OperationComboBox<AuthorityObj> authorities = Gui.field(frame, "authorityComboBox");
        JButton save = Gui.field(frame, "saveAuthorityButton");
        Object panel = Gui.field(frame, "authorityInfoPanel");
        Gui.edt(() -> {
            authorities.setSelectedItem(authorities.getElementList().stream().filter(a -> a.getId() == 302).findFirst().get());
            ((JTextField) Gui.field(panel, "nameTextField")).setText(" Drama Theatre Co ");
            ((JComboBox<?>) Gui.field(panel, "entityComboBox")).setSelectedItem(AuthorityObj.Entity.INDIVIDUAL);
        });
        // The name and entity edits must have marked the authority as changed.
        assertTrue(save.isEnabled());
        // Clicked later because saving may block in the waiting dialog.
        Gui.later(save::doClick);
        // Saving is over once the button is disabled again and the waiting dialog has closed.
        Gui.waitFor(() -> !save.isEnabled() && !((Window) Gui.field(frame, "waitingDialog")).isShowing());
        Store store = StandIn.server.store("real");
        synchronized (store) {
            // The name was typed with a leading and a trailing space; the stored name has neither.
            assertEquals("Drama Theatre Co", store.authorities.get(302L).getName());
            assertEquals(AuthorityObj.Entity.INDIVIDUAL, store.authorities.get(302L).getEntity());
        }
        assertEquals("Drama Theatre Co", Gui.edt(() -> authorities.getSelectedElement().getName()));
        // After a save the selected authority no longer counts as edited.
        assertFalse(Gui.edt(authorities::isEdited));
    }

    @Test
    void addsNewsToAllAgentsAndFrontend() throws Exception {
        // With no radio button clicked the news goes to all; the header's surrounding spaces are
        // removed.
        AddNewsDialog dialog = openDialog("  Everyone news ");
        NewsObj added = send(dialog);
        assertEquals("Everyone news", added.getHeader());
        assertEquals(NewsObj.Destination.ALL, added.getDestination());

        dialog = openDialog("Agents news");
        click(dialog, "agentsRadioButton");
        JXTable agents = Gui.field(dialog, "agentTable");
        // The varargs are rows: this call selects rows 0 and 2, the next rows 1 and 2, so row 2
        // gets space twice and the ids below expect only rows 0 and 1 ticked.
        space(agents, 0, 2);
        space(agents, 1, 2);
        added = send(dialog);
        assertEquals(NewsObj.Destination.AGENT, added.getDestination());
        assertEquals(List.of(201L, 202L), added.getIdList());
        assertTrue(((JTextArea) Gui.field(frame, "newsDestinationTextArea")).getText().endsWith(", John Kassir"));

        dialog = openDialog("Frontend news");
        click(dialog, "frontendsRadioButton");
        JXTable frontends = Gui.field(dialog, "frontendTable");
        // Select all then select none leaves nothing ticked, so space on row 1 alone gives the
        // single id 502.
        click(dialog, "selAllButton");
        click(dialog, "selNoneButton");
        space(frontends, 1);
        added = send(dialog);
        assertEquals(NewsObj.Destination.FRONTEND, added.getDestination());
        assertEquals(List.of(502L), added.getIdList());
        // The destination text is built from column 2 of the ticked row in the table model.
        assertEquals("Frontends: " + frontends.getModel().getValueAt(1, 2),
                ((JTextArea) Gui.field(frame, "newsDestinationTextArea")).getText());
    }

    @Test
    void refusesEmptyHeaderNoneTickedAndAllTicked() throws Exception {
        // A header of only a space counts as empty and is refused.
        AddNewsDialog dialog = openDialog(" ");
        assertEquals(text("checkHeader"), refused(dialog));
        Gui.edt(() -> ((JTextField) Gui.field(dialog, "headerTextField")).setText("Refused"));
        // For each kind, OK is refused first with nothing ticked and then with everything ticked;
        // the button name is the lowercased kind, e.g. agentsRadioButton.
        for (String kind : new String[]{"Agents", "Frontends"}) {
            click(dialog, kind.toLowerCase() + "RadioButton");
            assertEquals(text("checkNo" + kind), refused(dialog));
            click(dialog, "selAllButton");
            assertEquals(text("checkAll" + kind), refused(dialog));
        }
        // A refused dialog stays open, so it is closed here by hand.
        Gui.edt(dialog::dispose);
        Store store = StandIn.server.store("real");
        synchronized (store) {
            // None of the refusals may have reached the store.
            assertTrue(store.news.values().stream().noneMatch(n -> n.getHeader().equals("Refused")));
        }
    }

    private static String text(String message) {
        // Message keys share the AddNewsDialog.message. prefix, e.g. checkHeader.
        return Env.bundle.getString("AddNewsDialog.message." + message);
    }

    /** Clicks the frame's add button, waits for the dialog and enters the header. */
    private static AddNewsDialog openDialog(String header) throws Exception {
        String tip = Env.bundle.getString("OperatorFrame.addNewsButton.toolTipText");
        // The add button is found by its tool tip text and clicked later, since it opens the
        // dialog.
        Gui.later(((AbstractButton) find(frame, c -> c instanceof JButton b && tip.equals(b.getToolTipText())))::doClick);
        // A one-element array lets the lambda store the dialog; if several are showing, the last
        // one found wins.
        AddNewsDialog[] dialog = new AddNewsDialog[1];
        Gui.waitFor(() -> {
            for (Window w : Window.getWindows()) if (w instanceof AddNewsDialog d && d.isShowing()) dialog[0] = d;
            return dialog[0] != null;
        });
        Gui.edt(() -> ((JTextField) Gui.field(dialog[0], "headerTextField")).setText(header));
        return dialog[0];
    }

    private static void click(AddNewsDialog dialog, String button) throws Exception {
        Gui.edt(() -> ((AbstractButton) Gui.field(dialog, button)).doClick());
    }

    /** Selects the rows and presses space on the table. */
    private static void space(JXTable table, int... rows) throws Exception {
        Gui.edt(() -> {
            table.clearSelection();
            for (int row : rows) table.addRowSelectionInterval(row, row);
            // The key event is dispatched straight to the table, so no focus or real keyboard is
            // needed.
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_SPACE, ' '));
        });
    }

    private static Component okButton(AddNewsDialog dialog) {
        String ok = Env.bundle.getString("Common.button.ok");
        // The OK button is found by its text from the bundle.
        return find(dialog, c -> c instanceof JButton b && ok.equals(b.getText()));
    }

    /** Clicks OK, expects the error message and answers it. */
    private static String refused(AddNewsDialog dialog) throws Exception {
        Gui.later(((AbstractButton) okButton(dialog))::doClick);
        String message = Gui.answer(JOptionPane.OK_OPTION);
        // After the message is answered, the refused dialog must still be showing.
        assertTrue(dialog.isShowing());
        return message;
    }

    /** Clicks OK and waits for the dialog to close; the new item is the selected one and in the store. */
    private static NewsObj send(AddNewsDialog dialog) throws Exception {
        // The count is taken before OK so that exactly one new item can be recognised.
        int count = Gui.edt(news::getItemCount);
        Gui.later(((AbstractButton) okButton(dialog))::doClick);
        // Done once the dialog has been disposed, not merely hidden, and the combo box holds one
        // item more.
        Gui.waitFor(() -> !dialog.isDisplayable() && news.getItemCount() == count + 1);
        // The new news is expected to be the selected item.
        NewsObj added = Gui.edt(news::getSelectedElement);
        Store store = StandIn.server.store("real");
        synchronized (store) {
            assertEquals(added.getHeader(), store.news.get(added.getId()).getHeader());
        }
        assertEquals(added.getHeader(), ((JTextField) Gui.field(frame, "newsHeaderTextField")).getText());
        return added;
    }

    /**
     * Depth-first search that returns the first component, in child order, that passes the test,
     * or null.
     */
    private static Component find(Container container, Predicate<Component> test) {
        for (Component c : container.getComponents()) {
            if (test.test(c)) return c;
            Component found = c instanceof Container child ? find(child, test) : null;
            if (found != null) return found;
        }
        return null;
    }
}
