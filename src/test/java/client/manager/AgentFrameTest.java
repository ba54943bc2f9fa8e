/*
 * Logs in as an agent, builds and starts one AgentFrame on the event thread, and waits for its
 * first data before any test runs. Each test drives real Swing components, found by field name
 * through Gui.field. Clicks that open a modal question run through Gui.later, leaving the test
 * thread free to answer it with Gui.answer. Saves are confirmed by waiting for the save button to
 * disable, and reloads by waiting for Env.authority to be replaced. Frame and store are shared by
 * all tests, so what one test saves is still there for the next.
 */
package client.manager;

import client.component.OperationComboBox;
import client.manager.component.renderer.SubsActionListRenderer;
import client.manager.model.SubsActionListModel;
import server.protocol2.UserType;
import server.protocol2.common.*;
import server.protocol2.manager.*;
import stub.Store;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXList;
import org.junit.jupiter.api.*;

import static javax.swing.JOptionPane.*;
import static org.junit.jupiter.api.Assertions.*;

/** AgentFrame as the agent uses it, against the stand-in server; each save is checked in the store and after a reload. */
class AgentFrameTest {
    /**
     * Opened once for the class and disposed after the last test, so every test sees the
     * selections and saved data the earlier tests left.
     */
    static AgentFrame frame;

    @BeforeAll
    static void open() throws Exception {
        StandIn.login(UserType.AGENT, "agent", "agent");
        Gui.edt(() -> {
            Env.mainFrame = frame = new AgentFrame();
            frame.startWork();
        });
        // startWork returns before the data arrives; tests may only read the frame once the
        // authority box has a selection.
        Gui.waitFor(() -> ((JComboBox<?>) f("authorityComboBox")).getSelectedItem() != null);
    }

    @AfterAll
    static void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    @Test
    void agentDataUsersAndCharge() throws Exception {
        assertTrue(frame.isShowing());
        // Authority 201 is the same record that the agent helper reads from the store.
        assertEquals(201, ((OperationComboBox<AgentObj>) f("authorityComboBox")).getSelectedElement().getId());
        JTextField name = Gui.field(f("authorityInfoPanel"), "nameTextField");
        set(name, "Agent AFT");
        save(f("saveAuthorityButton"));

        OperationComboBox<AuthUserObj> users = f("userComboBox");
        select(users, item(users, u -> u.getId() == 402));
        JTextField userName = Gui.field(f("userInfoPanel"), "nameTextField"), email = Gui.field(f("userInfoPanel"), "emailTextField");
        String ownEmail = email.getText();
        set(userName, "Boris AFT");
        set(email, "agent@example.com"); // user 401's
        JButton saveUser = f("saveUserButton");
        press(saveUser, YES_OPTION);
        assertEquals(text("MainFrame.message.changeUserEmailError"), Gui.answer(OK_OPTION));
        assertNotEquals("Boris AFT", store(s -> s.users.get(402L).getName()));
        set(email, ownEmail);
        // With the user's own address back, the same edit saves.
        save(saveUser);

        // The add button is not a field, so its handler is called by reflection. It runs through
        // Gui.later because the dialog it opens blocks its caller.
        Gui.later(() -> call(frame, "addUserButtonActionPerformed"));
        AddAuthUserDialog add = window(AddAuthUserDialog.class);
        JPanel panel = Gui.field(add, "panel");
        set(Gui.field(panel, "loginTextField"), "aft.user");
        set(Gui.field(panel, "nameTextField"), "New AFT");
        set(Gui.field(panel, "emailTextField"), "aft.user@example.com");
        ok(add);
        // A successful add selects the new user in the users box.
        assertEquals("aft.user", users.getSelectedElement().getLogin());

        JFormattedTextField charge = f("chargeTextField");
        JButton saveCharge = f("saveChargeButton");
        set(charge, "abc");
        // Text that does not parse as a number is refused with checkCharge before any question. A
        // valid value is saved after YES, and the button then disables.
        assertEquals(text("MainFrame.message.checkCharge"), press(saveCharge, OK_OPTION));
        set(charge, "7.25");
        press(saveCharge, YES_OPTION);
        Gui.waitFor(() -> !saveCharge.isEnabled());

        reload();
        assertEquals("aft.user", users.getSelectedElement().getLogin(), "Reload keeps the selection");
        assertEquals("Agent AFT", name.getText());
        assertEquals("Boris AFT", item(users, u -> u.getId() == 402).getName());
        assertNotNull(item(users, u -> u.getLogin().equals("aft.user")));
        // compareTo is used because BigDecimal.equals also compares scale, so 7.25 and 7.250 would
        // differ.
        assertEquals(0, new BigDecimal("7.25").compareTo((BigDecimal) charge.getValue()));
    }

    @Test
    void frontendsTokenAndNewFrontend() throws Exception {
        OperationComboBox<FrontendObj> fronts = f("frontendComboBox");
        select(fronts, item(fronts, x -> x.getId() == 502));
        JPanel panel = f("frontendInfoPanel");
        set(Gui.field(panel, "nameTextField"), "Box office AFT");
        save(f("saveFrontendButton"));
        // The box's editor shows the new name, so the saved element was refreshed in place.
        assertTrue(((JTextComponent) fronts.getEditor().getEditorComponent()).getText().contains("Box office AFT"));

        JTextField token = Gui.field(panel, "tokenTextField");
        String oldToken = token.getText();
        press(Gui.field(panel, "tokenButton"), YES_OPTION);
        // The new token arrives asynchronously after YES, so the test waits for the field to
        // change.
        Gui.waitFor(() -> !token.getText().equals(oldToken));

        Gui.later(() -> call(frame, "addFrontendButtonActionPerformed"));
        AddFrontendDialog add = window(AddFrontendDialog.class);
        JPanel newPanel = Gui.field(add, "panel");
        JComboBox<FrontendType> type = Gui.field(newPanel, "typeComboBox");
        select(type, item(type, t -> t.getId() == 4));
        set(Gui.field(newPanel, "nameTextField"), "new.aft.example.com");
        ok(add);
        FrontendObj added = fronts.getSelectedElement();
        assertEquals("new.aft.example.com", added.getName());
        for (String box : new String[] {"fiscalFrontendComboBox", "subsFrontendComboBox", "widgetFrontendComboBox"}) {
            // The new frontend must appear as the very same object in the fiscal, subscription and
            // widget boxes, not as a copy.
            assertSame(added, item(f(box), x -> x == added), box);
        }

        reload();
        assertEquals("Box office AFT", item(fronts, x -> x.getId() == 502).getName());
        assertNotEquals(oldToken, item(fronts, x -> x.getId() == 502).getToken());
        assertNotNull(item(fronts, x -> x.getId() == added.getId()));
    }

    @Test
    void acquirings() throws Exception {
        JComboBox<MAcquiring> current = f("currentAcquiringComboBox");
        select(current, item(current, x -> x.getId() == 602));
        save(f("saveCurrentAcquiringButton"));

        OperationComboBox<MAcquiring> acquirings = f("acquiringComboBox");
        select(acquirings, item(acquirings, x -> x.getId() == 602));
        set(Gui.field(f("acquiringInfoPanel"), "nameTextField"), "Fast payments AFT");
        save(f("saveAcquiringButton"));

        Gui.later(() -> call(frame, "addAcquiringButtonActionPerformed"));
        AddAcquiringDialog add = window(AddAcquiringDialog.class);
        JPanel panel = Gui.field(add, "panel");
        set(Gui.field(panel, "nameTextField"), "New acquiring AFT");
        Gui.edt(() -> ((JComboBox<?>) Gui.field(panel, "currencyComboBox")).setSelectedIndex(0));
        Gui.edt(() -> ((JComboBox<?>) Gui.field(panel, "systemComboBox")).setSelectedIndex(0));
        ok(add);
        MAcquiring added = acquirings.getSelectedElement();
        assertEquals("New acquiring AFT", added.getName());
        // A new acquiring is also offered in the current-acquiring box.
        assertEquals(added, item(current, x -> x.getId() == added.getId()));

        reload();
        // The current acquiring chosen at the start, 602, must survive the reload.
        assertEquals(602L, ((MAcquiring) current.getSelectedItem()).getId());
        assertEquals("Fast payments AFT", item(acquirings, x -> x.getId() == 602).getName());
        assertNotNull(item(acquirings, x -> x.getId() == added.getId()));
    }

    @Test
    void fiscalData() throws Exception {
        JPanel agentPanel = f("agentFiscalPanel");
        JComboBox<TaxSystemValue> tax = Gui.field(agentPanel, "taxSystemComboBox");
        JComboBox<?> vat = Gui.field(agentPanel, "nominalVatComboBox");
        Object ownVat = vat.getSelectedItem();
        // Moving to (index + 1) mod count always changes the tax system when there are at least
        // two: with 3 items, index 2 goes to 0.
        Gui.edt(() -> tax.setSelectedIndex((tax.getSelectedIndex() + 1) % tax.getItemCount()));
        int taxId = ((TaxSystemValue) tax.getSelectedItem()).getId();
        Gui.edt(() -> vat.setSelectedIndex(-1));
        JButton saveAgent = f("saveAgentFiscalButton");
        // With no VAT chosen the save is refused with checkNominalVat. The store keeps the old tax
        // system, so nothing was written.
        assertEquals(text("FiscalPanel.message.checkNominalVat"), press(saveAgent, OK_OPTION));
        assertNotEquals(taxId, (int) store(s -> agent(s).getFiscalData().getTaxSystem().getId()));
        select(vat, ownVat);
        save(saveAgent);

        // a frontend without its own data starts from the agent's
        OperationComboBox<FrontendObj> fronts = f("fiscalFrontendComboBox");
        select(fronts, item(fronts, x -> x.getId() == 502));
        JCheckBox own = f("frontendFiscalEnabledCheckBox");
        // Frontend 502 has no fiscal data of its own. Turning it on and saving gives it the
        // agent's data, so after reload its tax system is the taxId just saved.
        assertFalse(own.isSelected());
        click(own);
        save(f("saveFrontendFiscalButton"));

        reload();
        assertEquals(taxId, ((TaxSystemValue) tax.getSelectedItem()).getId());
        assertEquals(taxId, item(fronts, x -> x.getId() == 502).getFiscalData().getTaxSystem().getId());
    }

    @Test
    void subscriptionsAndAccessibility() throws Exception {
        OperationComboBox<FrontendObj> fronts = f("subsFrontendComboBox");
        select(fronts, item(fronts, x -> x.getId() == 503)); // own list 101, 105; only organizer 301 allowed
        JXList agentList = f("agentActionList"), frontList = f("frontendActionList");
        JComboBox<CityObj> city = f("subsCityComboBox");
        // Traced counts: 8 actions in all; city 2 gives 3; adding the filter gives 2; the first
        // city item with the filter still on gives 3. The filter is then turned off.
        assertEquals(8, (int) Gui.edt(agentList::getElementCount));
        select(city, item(city, c -> c.getId() == 2));
        assertEquals(3, (int) Gui.edt(agentList::getElementCount));
        click(f("subsFilterCheckBox")); // actual ones of allowed organizers
        assertEquals(2, (int) Gui.edt(agentList::getElementCount));
        select(city, city.getItemAt(0));
        assertEquals(3, (int) Gui.edt(agentList::getElementCount));
        click(f("subsFilterCheckBox"));
        SubsActionListRenderer renderer = f("agentActionListRenderer");
        SubsActionObj first = (SubsActionObj) agentList.getElementAt(0);
        // The renderer begins each row with the organizer's name unless grouping is on.
        assertTrue(renderer.toString(first).startsWith(first.getOrganizerName()));
        click(f("subsGroupCheckBox"));
        assertFalse(renderer.toString(first).startsWith(first.getOrganizerName()));

        Gui.edt(() -> agentList.setSelectedIndex(row(agentList, 102)));
        click(f("addSubsButton"));
        Gui.edt(() -> frontList.setSelectedIndex(row(frontList, 101)));
        click(f("delSubsButton"));
        SubsActionListModel model = f("frontendActionListModel");
        // Adding 102 and removing 101 turn the frontend's own list {101, 105} into {102, 105}.
        assertEquals(Set.of(102L, 105L), ids(model.getSubsActionList()));
        // Tab 5 is shown before dragging, since drag moves the real mouse between on-screen points
        // and so needs the lists visible.
        Gui.edt(() -> ((JTabbedPane) f("mainPane")).setSelectedIndex(5));
        drag(agentList, 104, frontList);
        // The drop is handled asynchronously, so the test waits for 104 to arrive and 105 to
        // leave, giving {102, 104}.
        Gui.waitFor(() -> ids(model.getSubsActionList()).contains(104L));
        drag(frontList, 105, agentList);
        Gui.waitFor(() -> !ids(model.getSubsActionList()).contains(105L));

        Gui.later(((AbstractButton) f("accessibilityHyperlink"))::doClick);
        AccessibilityDialog dialog = window(AccessibilityDialog.class);
        DefaultTableModel table = Gui.field(dialog, "tableModel");
        Gui.edt(() -> {
            // The table is assumed to hold two organizers; the row for 302 is found by column 1.
            // Column 0 allows the organizer and column 3 takes its URL.
            int i = (Long) table.getValueAt(0, 1) == 302 ? 0 : 1;
            table.setValueAt(true, i, 0);
            table.setValueAt("https://aft.example.com/302", i, 3);
        });
        Gui.later(() -> call(dialog, "okButtonActionPerformed"));
        // OK with an unsaved frontend list first asks about it. Cancel keeps the dialog open and
        // the list as edited, and YES then closes the dialog.
        assertEquals(text("MainFrame.subsFrontendComboBox.changeConfirmText"), Gui.answer(CANCEL_OPTION), "the unsaved list is asked about");
        assertTrue(dialog.isDisplayable());
        assertEquals(Set.of(102L, 104L), ids(model.getSubsActionList()));
        Gui.later(() -> call(dialog, "okButtonActionPerformed"));
        Gui.answer(YES_OPTION);
        Gui.waitFor(() -> !dialog.isDisplayable());

        reload();
        FrontendObj saved = item(fronts, x -> x.getId() == 503);
        // Both the edited list and the allowed organizer's URL must come back from the server
        // after reload.
        assertEquals(Set.of(102L, 104L), ids(saved.getSubsActionList()));
        assertEquals("https://aft.example.com/302", saved.getAllowedOrganizerMap().get(302L));
    }

    @Test
    void widgetLinks() throws Exception {
        OperationComboBox<FrontendObj> fronts = f("widgetFrontendComboBox");
        select(fronts, item(fronts, x -> x.getId() == 501));
        JTextField link1 = Gui.field(f("widgetLinksPanel"), "linkTextField1"), link2 = Gui.field(f("widgetLinksPanel"), "linkTextField2");
        String site = "https://" + Env.widgetDomain;
        // The link is built asynchronously from the selected frontend, so the test waits for it.
        Gui.waitFor(() -> link1.getText().startsWith(site + "/widget/#/?id="));
        assertTrue(link1.getText().contains("&frontendId=501&token="));
        assertTrue(link2.getText().startsWith("<a class=\"widget-trigger\" data-fancybox-type=\"iframe\" href=\"/widget/#/?id="));
        click(Gui.field(f("widgetParamsPanel"), "cityRadioButton"));
        assertTrue(link1.getText().startsWith(site + "/widget/city/#/?cityId="));
        assertTrue(link2.getText().contains("href=\"/widget/city/#/?cityId="));
        set(Gui.field(f("widgetParamsPanel"), "urlTextField1"), "https://shop.example/ok?a=1&b=2");
        set(Gui.field(f("widgetParamsPanel"), "codeTextField"), "Buy \"now\" <b>");
        // The success URL is URL-encoded inside the parameter: ':' becomes %3A, '/' %2F, '?' %3F,
        // '=' %3D and '&' %26.
        assertTrue(link2.getText().contains("&success=https%3A%2F%2Fshop.example%2Fok%3Fa%3D1%26b%3D2&zone="), link2.getText());
        // The link text is HTML-escaped: '"' becomes &quot;, '<' &lt; and '>' &gt;.
        assertTrue(link2.getText().endsWith("\">Buy &quot;now&quot; &lt;b&gt;</a>"), link2.getText());
    }

    @Test
    void unsavedChangesAreAskedAbout() throws Exception {
        JTabbedPane tabs = f("mainPane");
        JTextField name = Gui.field(f("authorityInfoPanel"), "nameTextField");
        String ownName = name.getText();
        Gui.edt(() -> tabs.setSelectedIndex(5));
        set(name, ownName + " unsaved");
        Object before = Env.authority;
        // With an unsaved authority name, reload asks first. Cancel leaves Env.authority as the
        // same object and switches to tab 0, where the edit is.
        press(reloadButton(), CANCEL_OPTION);
        assertSame(before, Env.authority);
        assertEquals(0, tabs.getSelectedIndex());
        assertTrue(((OperationComboBox<?>) f("authorityComboBox")).isEdited()); // else closing would exit the JVM
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // Closing the window while edited asks too, and Cancel keeps the frame.
        Gui.answer(CANCEL_OPTION);
        assertTrue(frame.isDisplayable());
        set(name, ownName);

        JFormattedTextField charge = f("chargeTextField");
        set(charge, "9.99");
        // An edited charge makes reload ask saveCharge. NO discards the edit, the reload goes
        // ahead, and tab 2 is selected.
        assertEquals(text("MainFrame.message.saveCharge"), press(reloadButton(), NO_OPTION));
        Gui.waitFor(() -> Env.authority != before);
        assertEquals(2, tabs.getSelectedIndex());
        // After the reload the field shows the charge held in the store, not the unsaved 9.99.
        assertEquals(0, store(s -> agent(s).getChargePercent()).compareTo((BigDecimal) charge.getValue()));
    }

    static <T> T f(String name) {
        return Gui.field(frame, name);
    }

    static String text(String key) {
        return Env.bundle.getString(key);
    }

    /**
     * Reads the store of the "real" zone while holding its lock, so the read is serialized with
     * any code that locks the same store.
     */
    static <T> T store(Function<Store, T> read) {
        Store s = StandIn.server.store("real");
        synchronized (s) {
            return read.apply(s);
        }
    }

    static AgentObj agent(Store s) {
        return (AgentObj) s.authorities.get(201L);
    }

    /** Runs what a button's listener runs, for buttons that are no fields. */
    static void call(Object owner, String method) {
        // getDeclaredMethod sees only one class, so the search climbs superclasses until one
        // declares the method. If none does, IllegalArgumentException names it; other reflective
        // failures come out as IllegalStateException.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(method);
                m.setAccessible(true);
                m.invoke(owner);
                return;
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(method);
    }

    static void ok(Window dialog) throws Exception {
        Gui.later(() -> call(dialog, "okButtonActionPerformed"));
        Gui.waitFor(() -> !dialog.isDisplayable());
    }

    /**
     * Scans on the event thread and returns the first match, or null, which the callers'
     * assertions then catch.
     */
    static <T> T item(JComboBox<T> box, Predicate<T> p) throws Exception {
        return Gui.edt(() -> {
            for (int i = 0; i < box.getItemCount(); i++) if (p.test(box.getItemAt(i))) return box.getItemAt(i);
            return null;
        });
    }

    static void select(JComboBox<?> box, Object item) throws Exception {
        Gui.edt(() -> box.setSelectedItem(item));
    }

    static void set(JTextComponent field, String text) throws Exception {
        Gui.edt(() -> field.setText(text));
    }

    /** Clicks a button that asks, answers it and returns the question. */
    static String press(AbstractButton button, int answer) throws Exception {
        Gui.later(button::doClick);
        // Returns the question text of the dialog the click opened, after answering it.
        return Gui.answer(answer);
    }

    static void click(AbstractButton button) throws Exception {
        Gui.edt(() -> button.doClick());
    }

    /** Clicks the enabled save button and waits until the saved state disables it. */
    static void save(JButton button) throws Exception {
        // Asserting the button is enabled first makes a save with nothing edited fail, instead of
        // passing at once.
        assertTrue(Gui.edt(button::isEnabled));
        Gui.later(button::doClick);
        Gui.waitFor(() -> !button.isEnabled());
    }

    static JButton reloadButton() {
        return Gui.field(f("statusBarPanel"), "reloadButton");
    }

    static void reload() throws Exception {
        Object before = Env.authority;
        Gui.later(reloadButton()::doClick);
        // Identity comparison: a finished reload replaces Env.authority with a new object.
        Gui.waitFor(() -> Env.authority != before);
    }

    static <T extends Window> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        Gui.waitFor(() -> {
            // Polls until a showing window of the type exists. If several match, the last one
            // listed is taken.
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) found.set(type.cast(w));
            return found.get() != null;
        });
        return found.get();
    }

    static Set<Long> ids(java.util.List<SubsActionObj> list) {
        return list.stream().map(SubsActionObj::getId).collect(Collectors.toSet());
    }

    static int row(JXList list, long id) {
        for (int i = 0; i < list.getElementCount(); i++) if (((SubsActionObj) list.getElementAt(i)).getId() == id) return i;
        // A missing action fails the test with its id.
        throw new AssertionError(id);
    }

    /** Drags the action's row with the mouse onto the other list. */
    static void drag(JXList from, long id, JXList to) throws Exception {
        Point a = Gui.edt(() -> {
            frame.toFront();
            Rectangle cell = from.getCellBounds(row(from, id), row(from, id));
            // Grabs the row 10 px in from its left edge, at half its height. The drop point is the
            // middle of the target list, 5 px above the bottom of its visible area.
            Point p = new Point(cell.x + 10, cell.y + cell.height / 2);
            SwingUtilities.convertPointToScreen(p, from);
            return p;
        });
        Point b = Gui.edt(() -> {
            Point p = new Point(to.getWidth() / 2, to.getVisibleRect().height - 5);
            SwingUtilities.convertPointToScreen(p, to);
            return p;
        });
        Gui.drag(a, b);
    }
}
