/*
 * Drives an OrganizerFrame, logged in as an organizer whose authority id is 301, through saving
 * the organizer and a user, the questions asked on close, sales agents changed by button and by
 * drag, gateways and promo packs with their codes. Every check is made both in the widgets and in
 * the Store that StandIn.server returns for "real". The frame and the store are static and shared,
 * so edits saved by one test stay for the others. Small helpers read private fields by reflection,
 * click later where a modal dialog or the waiting dialog may block, wait for showing dialogs, and
 * read the store under its lock.
 */
package client.manager;

import client.component.OperationComboBox;
import client.component.suggestion.SuggestionComboBox;
import client.manager.component.PromoPackPanel;
import client.manager.model.SalesAgentListModel;
import org.jdesktop.swingx.JXList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import server.protocol2.UserType;
import server.protocol2.manager.*;
import stub.Store;

import java.awt.*;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import javax.swing.*;

import static client.manager.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

/** The organizer's window against the stand-in, as TManager.authComplete opens it. */
class OrganizerFrameTest {
    /**
     * Opened once in open; each test reaches its private components by name through f and box.
     */
    private static OrganizerFrame frame;
    /**
     * The same object the frame's saves end up in; every read goes through stored, which locks it.
     */
    private static Store store;

    @BeforeAll
    static void open() throws Exception {
        StandIn.login(UserType.ORGANIZER, "organizer", "organizer");
        store = StandIn.server.store("real");
        edt(() -> {
            Env.mainFrame = frame = new OrganizerFrame();
            frame.startWork();
        });
        // Tests start only once the promo pack combo box holds elements, or fail after 20 s.
        waitFor(() -> !box("promoPackComboBox").getElementList().isEmpty());
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes every window, including dialogs left open by a failed test.
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /**
     * The element type is not checked; the caller's declared type decides it.
     */
    private static <T> OperationComboBox<T> box(String name) {
        return field(frame, name);
    }

    /**
     * The function runs while holding the store's lock; a collection it returns is not copied, so
     * callers copy inside f when they need a snapshot.
     */
    private static <T> T stored(Function<Store, T> f) {
        synchronized (store) {
            return f.apply(store);
        }
    }

    private static String t(String key) {
        return Env.bundle.getString(key);
    }

    private static <T> T f(String name) {
        return field(frame, name);
    }

    /**
     * Authority 301 is the logged-in organizer, so the cast to OrganizerObj holds for it.
     */
    private static OrganizerObj org(Store s) {
        return (OrganizerObj) s.authorities.get(301L);
    }

    private static <T> void select(OperationComboBox<T> box, long id, Function<T, Long> idOf) throws Exception {
        // Fails if no element has the id; the Long from idOf is unboxed for the comparison.
        edt(() -> box.setSelectedItem(box.getElementList().stream().filter(x -> idOf.apply(x) == id).findFirst().orElseThrow()));
    }

    private static void text(Object owner, String name, String text) throws Exception {
        edt(() -> ((JTextField) field(owner, name)).setText(text));
    }

    private static String text(Object owner, String name) throws Exception {
        return edt(() -> ((JTextField) field(owner, name)).getText());
    }

    /** Clicks the save button (later: it blocks in the waiting dialog) and waits until it is disabled again. */
    private static void save(String button) throws Exception {
        JButton b = field(frame, button);
        // The button must be enabled before the click, so a save that did nothing can't pass.
        assertTrue(edt(b::isEnabled));
        later(b::doClick);
        // A save counts as done once the button is disabled again.
        waitFor(() -> !b.isEnabled());
    }

    /**
     * Polls for a showing JDialog that is of the type or holds a component of it, such as a
     * JFileChooser inside its dialog; if several match, the last one found wins.
     */
    private static <T> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                Object o = w instanceof JDialog d && d.isShowing() ? (type.isInstance(w) ? w : find(d, type)) : null;
                if (o != null) found.set(type.cast(o));
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Clicks later the button whose text or tool tip is the key's text. */
    private static void click(Container c, String key) {
        // If no button has the text, the method reference throws NullPointerException at once,
        // before anything is queued.
        later(byText(c, t(key))::doClick);
    }

    /**
     * Depth-first over the tree, matching either the button text or the tool tip.
     */
    private static AbstractButton byText(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton b && (text.equals(b.getText()) || text.equals(b.getToolTipText()))) return b;
            AbstractButton found = child instanceof Container cc ? byText(cc, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void opensWithDataSavesOrganizerAndUserAndAsksOnClose() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals(301L, Env.authority.getId());
        assertEquals(stored(s -> org(s).getName()), text(f("authorityInfoPanel"), "nameTextField"));
        // Users 407 and 408 must be among the loaded users.
        assertTrue(edt(() -> box("userComboBox").getElementList().stream().map(u -> ((AuthUserObj) u).getId()).toList()).containsAll(List.of(407L, 408L)));

        text(f("authorityInfoPanel"), "nameTextField", "Concert Hall Events Ltd");
        save("saveAuthorityButton");
        assertEquals("Concert Hall Events Ltd", stored(s -> org(s).getName()));
        select(box("userComboBox"), 408L, AuthUserObj::getId);
        text(f("userInfoPanel"), "nameTextField", "Promo Manager");
        save("saveUserButton");
        assertEquals("Promo Manager", stored(s -> s.users.get(408L).getName()));

        // closing with unsaved user, agents and gateway asks: NO reloads the user, NO restores the agents, CANCEL stays
        SalesAgentListModel agents = f("orgSalesAgentListModel");
        // Snapshot of the organizer's agents, used to check that NO restores them.
        List<AgentOrg> before = edt(agents::getSalesAgentList);
        // Agent 203 added only in the model, so the agents count as unsaved.
        edt(() -> agents.addSalesAgentList(List.of(new AgentOrg(203L, AuthorityObj.Entity.LEGAL, ""))));
        text(f("userInfoPanel"), "nameTextField", "Unsaved");
        text(f("gatewayInfoPanel"), "nameTextField", "Unsaved");
        // canExit is private and is called by reflection.
        Method canExit = OrganizerFrame.class.getDeclaredMethod("canExit");
        canExit.setAccessible(true);
        AtomicReference<Object> res = new AtomicReference<>();
        // Called later, since canExit shows option panes that block; the result, or the thrown
        // exception, lands in res.
        later(() -> {
            try {
                res.set(canExit.invoke(frame));
            } catch (Exception e) {
                res.set(e);
            }
        });
        // The questions come in this order: user, sales agents, gateway; NO to the first two and
        // CANCEL to the third.
        assertEquals(t("MainFrame.userComboBox.changeConfirmText"), answer(JOptionPane.NO_OPTION));
        assertEquals(t("MainFrame.message.saveSalesAgents"), answer(JOptionPane.NO_OPTION));
        assertEquals(t("MainFrame.gatewayComboBox.changeConfirmText"), answer(JOptionPane.CANCEL_OPTION));
        waitFor(() -> res.get() != null);
        // CANCEL on the gateway question makes canExit return false.
        assertEquals(false, res.get());
        // NO reloaded the user from the saved name instead of the unsaved text.
        assertEquals("Promo Manager", text(f("userInfoPanel"), "nameTextField"));
        assertEquals(before, edt(agents::getSalesAgentList));
        assertFalse(edt(((JButton) f("saveSalesAgentsButton"))::isEnabled));
        // The gateway edit survived the CANCEL, so its save button stays enabled.
        assertTrue(edt(((JButton) f("saveGatewayButton"))::isEnabled));
        // Reloading drops the unsaved gateway name so later tests see saved data.
        edt(() -> box("gatewayComboBox").reload());
    }

    private static void drag(JXList from, AgentOrg agent, JXList to) throws Exception {
        // Points are computed on the Swing thread: 10 px into the agent's cell at half its height,
        // and the centre of the target list, both converted to screen coordinates for the Robot.
        Point[] p = edt(() -> {
            // Brought to front so the Robot's mouse events reach this frame and not a window over
            // it.
            frame.toFront();
            int i = ((SalesAgentListModel) from.getModel()).getSalesAgentList().indexOf(agent);
            Rectangle r = from.getCellBounds(i, i);
            Point a = new Point(r.x + 10, r.y + r.height / 2), b = new Point(to.getWidth() / 2, to.getHeight() / 2);
            SwingUtilities.convertPointToScreen(a, from);
            SwingUtilities.convertPointToScreen(b, to);
            return new Point[]{a, b};
        });
        // Runs on the test thread, since Robot.waitForIdle may not be called on the Swing thread.
        Gui.drag(p[0], p[1]);
    }

    @Test
    void salesAgentsChangeByButtonAndDragAndSave() throws Exception {
        // Tab 2 is shown so the agent lists are on screen for the drag.
        edt(() -> ((JTabbedPane) f("mainPane")).setSelectedIndex(2));
        JXList all = f("allSalesAgentList"), orgList = f("orgSalesAgentList");
        SalesAgentListModel agents = f("orgSalesAgentListModel");
        SuggestionComboBox<AgentOrg> acq = f("acqAgentComboBox");
        JButton saveButton = f("saveSalesAgentsButton");
        AgentOrg a203 = new AgentOrg(203L, AuthorityObj.Entity.LEGAL, "");
        List<AgentOrg> before = edt(agents::getSalesAgentList);
        // Compared as sets, since the order in the model may differ from the store.
        assertEquals(Set.copyOf(stored(s -> org(s).getAgentList())), Set.copyOf(before));
        assertEquals(201L, edt(acq::getSelectedItem).getId());
        assertFalse(before.contains(a203));

        // by button: 203 in enables save; out again, or the same agents in another order, does not
        edt(() -> all.setSelectedValue(a203, false));
        // Clicked by the button's text, with the agent selected in the full list.
        click(frame, "MainFrame.addSalesAgentButton.text");
        waitFor(() -> agents.getSalesAgentList().contains(a203) && saveButton.isEnabled());
        edt(() -> orgList.setSelectedValue(a203, false));
        click(frame, "MainFrame.delSalesAgentButton.text");
        waitFor(() -> !agents.getSalesAgentList().contains(a203));
        // The same agents sorted by id: a changed order alone must leave save disabled.
        edt(() -> agents.setData(before.stream().sorted(Comparator.comparingLong(AgentOrg::getId)).toList()));
        assertFalse(edt(saveButton::isEnabled));

        // by drag: 203 in, acquirer none, save
        drag(all, a203, orgList);
        waitFor(() -> agents.getSalesAgentList().contains(a203) && saveButton.isEnabled());
        // Index 0 leaves no acquirer, which is stored as null below.
        edt(() -> acq.setSelectedIndex(0));
        save("saveSalesAgentsButton");
        assertNull(stored(s -> org(s).getAcqAgent()));
        assertTrue(stored(s -> org(s).getAgentList()).contains(a203));

        // dragged back out, acquirer 201 again: saved as at the start
        drag(orgList, a203, all);
        waitFor(() -> !agents.getSalesAgentList().contains(a203));
        // Selects acquirer 201 by a new equal object, as at the start.
        edt(() -> acq.setSelectedItem(new AgentOrg(201L, AuthorityObj.Entity.LEGAL, "")));
        save("saveSalesAgentsButton");
        assertEquals(new AgentOrg(201L, AuthorityObj.Entity.LEGAL, ""), stored(s -> org(s).getAcqAgent()));
        // After removing 203 and restoring 201 the stored agents equal the starting set again.
        assertEquals(Set.copyOf(before), Set.copyOf(stored(s -> org(s).getAgentList())));
    }

    @Test
    void gatewaySavesNewOneAppearsFilterAndGroupChangeTheList() throws Exception {
        OperationComboBox<MGateway> box = box("gatewayComboBox");
        select(box, 701L, MGateway::getId);
        text(f("gatewayInfoPanel"), "nameTextField", "SMS notices 2");
        save("saveGatewayButton");
        assertEquals("SMS notices 2", stored(s -> s.gateways.get(701L).getName()));

        click(frame, "MainFrame.addGatewayButton.toolTipText");
        AddGatewayDialog dialog = window(AddGatewayDialog.class);
        // The name and system fields sit in the dialog's panel, not in the dialog itself.
        text(field(dialog, "panel"), "nameTextField", "Push notices");
        // System index 0 is stored as system id 1, as asserted below.
        edt(() -> ((JComboBox<?>) field(field(dialog, "panel"), "systemComboBox")).setSelectedIndex(0));
        click(dialog, "Common.button.ok");
        waitFor(() -> !dialog.isShowing());
        // The newly added gateway becomes the selected one.
        MGateway added = edt(box::getSelectedElement);
        assertEquals("Push notices", added.getName());
        assertEquals(1, (int) stored(s -> s.gateways.get(added.getId()).getSystemId()));

        text(f("gatewayInfoPanel"), "nameTextField", "Push notices 2");
        click(frame, "MainFrame.gatewayFilterCheckBox.text");
        // Turning the filter on would hide the edited gateway, so it asks; CANCEL keeps the
        // selection and the unsaved name.
        assertEquals(t("MainFrame.gatewayComboBox.changeConfirmText"), answer(JOptionPane.CANCEL_OPTION), "hiding the edited one asks");
        assertSame(added, edt(box::getSelectedElement));
        assertEquals("Push notices 2", text(f("gatewayInfoPanel"), "nameTextField"));
        click(frame, "MainFrame.gatewayFilterCheckBox.text");
        text(f("gatewayInfoPanel"), "nameTextField", "Push notices");
        // Every element is listed again, so the filter is off.
        waitFor(() -> box.getItemCount() == box.getElementList().size());
        click(frame, "MainFrame.gatewayFilterCheckBox.text");
        waitFor(() -> box.getItemCount() < box.getElementList().size());
        // With the filter on, every listed gateway is either disabled or has a failure.
        for (int i = 0; i < edt(box::getItemCount); i++) assertTrue(box.getItemAt(i).isDisabled() || box.getItemAt(i).getFailure() != null);
        click(frame, "MainFrame.gatewayFilterCheckBox.text");
        waitFor(() -> box.getItemCount() == box.getElementList().size());
        // Only these three ids are compared, so other gateways in the store don't affect the order
        // checks.
        Set<Long> mine = Set.of(701L, 702L, added.getId());
        Function<List<MGateway>, List<Long>> ids = l -> l.stream().map(MGateway::getId).filter(mine::contains).toList();
        click(frame, "MainFrame.gatewayGroupCheckBox.text");
        // Grouping on orders the three as 702, the new one, 701; grouping off as the new one, 702,
        // 701.
        waitFor(() -> ids.apply(box.getElementList()).equals(List.of(702L, added.getId(), 701L)));
        click(frame, "MainFrame.gatewayGroupCheckBox.text");
        waitFor(() -> ids.apply(box.getElementList()).equals(List.of(added.getId(), 702L, 701L)));
    }

    @Test
    void promoPackSavesNewOneAppearsCodesAddedThreeWays() throws Exception {
        OperationComboBox<PromoPackObj> box = box("promoPackComboBox");
        select(box, 802L, PromoPackObj::getId);
        PromoPackPanel panel = f("promoPackPanel");
        text(panel, "discountTextField", "20");
        save("savePromoPackButton");
        // compareTo ignores the scale, so 20 and 20.00 both match.
        assertEquals(0, new BigDecimal(20).compareTo(stored(s -> s.promoPacks.get(802L).getDiscount())));

        click(frame, "MainFrame.addPromoPackButton.toolTipText");
        AddPromoPackDialog packDialog = window(AddPromoPackDialog.class);
        text(field(packDialog, "panel"), "nameTextField", "Winter");
        text(field(packDialog, "panel"), "discountTextField", "5");
        click(packDialog, "Common.button.ok");
        waitFor(() -> !packDialog.isShowing());
        PromoPackObj pack = edt(box::getSelectedElement);
        assertEquals("Winter", pack.getName());
        assertTrue((boolean) stored(s -> s.promoPacks.containsKey(pack.getId())));
        JList<String> codes = field(panel, "codeList");

        // a reusable code; the field takes letters and digits only, 25 at most
        click(panel, "PromoPackPanel.addCodeButton.text");
        AddPromoCodeDialog d = window(AddPromoCodeDialog.class);
        // The field drops every other character: "Re-use 1!" becomes "Reuse1".
        text(d, "codeTextField", "Re-use 1!");
        assertEquals("Reuse1", text(d, "codeTextField"));
        text(d, "codeTextField", "A".repeat(30));
        // Thirty letters are cut to 25.
        assertEquals(25, text(d, "codeTextField").length());
        text(d, "codeTextField", "AB");
        text(d, "reusabilityTextField", "5");
        click(d, "Common.button.ok");
        // "AB" is under the length limit; the message gets the code and the limits 3 and 25.
        assertEquals(MessageFormat.format(t("AddPromoCodeDialog.message.checkLengthLimit"), "AB", 3, 25),
                answer(JOptionPane.OK_OPTION));
        text(d, "codeTextField", "REUSE1");
        text(d, "reusabilityTextField", "1");
        click(d, "Common.button.ok");
        // A reusable code with reusability 1 is refused.
        assertEquals(t("AddPromoCodeDialog.message.reusabilityFormatError"), answer(JOptionPane.OK_OPTION));
        text(d, "reusabilityTextField", "5");
        click(d, "Common.button.ok");
        waitFor(() -> codes.getModel().getSize() == 1);
        // One reusable code shows its use count: used 0 of 5.
        assertEquals("REUSE1 (used 0 of 5)", codes.getModel().getElementAt(0));

        // five generated single-use codes
        click(panel, "PromoPackPanel.addCodeButton.text");
        AddPromoCodeDialog d2 = window(AddPromoCodeDialog.class);
        click(d2, "AddPromoCodeDialog.radioButton2.text");
        text(d2, "numTextField", "5");
        click(d2, "Common.button.ok");
        // One code plus five generated ones makes six in the list.
        waitFor(() -> codes.getModel().getSize() == 6);

        // a file of codes: one with a bad code is refused, a good one is added after the confirmation
        click(panel, "PromoPackPanel.addCodeButton.text");
        AddPromoCodeDialog d3 = window(AddPromoCodeDialog.class);
        click(d3, "AddPromoCodeDialog.radioButton2.text");
        // The file is refused because of BAD-1; the message names that code.
        choose(d3, "GOOD1\nBAD-1\n");
        assertEquals(MessageFormat.format(t("AddPromoCodeDialog.message.promocodeFormatError"), "BAD-1"),
                answer(JOptionPane.OK_OPTION));
        // The empty line adds no code and the leading space is dropped, so the list grows from 6
        // to 8 after YES.
        choose(d3, "FILE1\n\n FILE2\n");
        answer(JOptionPane.YES_OPTION);
        waitFor(() -> codes.getModel().getSize() == 8 && !d3.isShowing());
        // Copied while holding the lock, so the checks below read a fixed list.
        List<PromoCodeObj> saved = stored(s -> List.copyOf(s.promoPacks.get(pack.getId()).getPromoCodeList()));
        assertEquals(5, saved.stream().filter(c -> c.getCode().equals("REUSE1")).findFirst().orElseThrow().getReusability());
        assertTrue(saved.stream().map(PromoCodeObj::getCode).toList().containsAll(List.of("FILE1", "FILE2")));
        // Seven single-use codes: five generated and two from the file.
        assertEquals(7, saved.stream().filter(c -> c.getReusability() == 1).count());
    }

    private static void choose(AddPromoCodeDialog d, String content) throws Exception {
        // A temporary file that the JVM deletes on exit.
        File file = File.createTempFile("codes", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), content);
        click(d, "AddPromoCodeDialog.importLabel.text");
        // The chooser is found inside whichever showing dialog holds it.
        JFileChooser chooser = window(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            // Selecting the file and approving on the Swing thread acts like a user's choice in
            // the chooser.
            chooser.approveSelection();
        });
    }
}
