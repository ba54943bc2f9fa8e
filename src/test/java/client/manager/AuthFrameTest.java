/*
 * Opens a fresh AuthFrame for each test, with real and test zone URIs of the StandIn server, and
 * drives it through its AuthPanel. The frame's completion callback stores the zone and then the
 * user in completed. A listener on a duplicate of Env.net records the name of every command that
 * got a result or an error. The duplicate replaces Env.net for the whole class, and the original
 * is put back after the last test.
 */
package client.manager;

import client.component.auth.AuthPanel;
import client.component.auth.AuthType;
import client.component.auth.AuthZone;
import client.net2.NetCommand;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.TypedNetPoolListener;
import client.net2.service.TypedNetPool;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.time.Duration;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;
import stub.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

/** The login window as TManager opens it, driven through its AuthPanel, against the stand-in. */
class AuthFrameTest {
    /**
     * Thread-safe lists, since net callbacks and frame completion can add entries while the test
     * thread reads them.
     */
    private static final List<Object> completed = new CopyOnWriteArrayList<>();
    private static final List<String> sent = new CopyOnWriteArrayList<>();
    private static TypedNetPool<Request, Response> saved;
    private AuthFrame frame;

    @BeforeAll
    static void recordCommands() throws Exception {
        StandIn.start();
        saved = Env.net;
        // The listener goes on a duplicate, so the pool restored in restore carries no recording
        // listener.
        Env.net = saved.duplicate();
        Env.net.addPoolListener(new TypedNetPoolListener<>() {
            public void onState(NetCommand<Request, Response> c, NetEvent<Request, Response> e, NetState s) {}
            // Errors are recorded as well, so a refused login still counts as one sent AUTH.
            public void onResult(NetCommand<Request, Response> c, NetResultEvent<Request, Response> r) { sent.add(r.getCommand()); }
            public void onError(NetCommand<Request, Response> c, NetErrorEvent<Request, Response> e) { sent.add(e.getCommand()); }
        });
    }

    @AfterAll
    static void restore() {
        Env.net = saved;
    }

    @BeforeEach
    void open() throws Exception {
        completed.clear();
        sent.clear();
        open(StandIn.server);
    }

    private void open(StandInServer server) throws Exception {
        frame = Gui.edt(() -> new AuthFrame(new String[0], null, StandIn.uri(server, "real"),
                StandIn.uri(server, "test"), (zone, user) -> completed.addAll(List.of(zone, user))));
        Gui.edt(() -> frame.setVisible(true));
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    private <T> T get(String name) {
        return Gui.field(Gui.field(frame, "authPanel"), name);
    }

    private void fill(String login, String password) throws Exception {
        Gui.edt(() -> {
            this.<JComboBox<AuthType>>get("authTypeComboBox").setSelectedItem(AuthFrame.getAuthType(UserType.AGENT.getId()));
            this.<JTextField>get("loginField").setText(login);
            this.<JPasswordField>get("passwordField").setText(password);
        });
    }

    /**
     * Returns the message the click shows, after answering it with OK.
     */
    private String click(String button) throws Exception {
        Gui.later(this.<JButton>get(button)::doClick);
        return Gui.answer(JOptionPane.OK_OPTION);
    }

    @Test
    void refusalsAndResetShowTheirMessagesAndCompleteNothing() throws Exception {
        // A blank login is refused locally for both login and reset, and an empty password for
        // login. None of these sends a command, so only the wrong-password AUTH and the RESET_PASS
        // are recorded.
        fill(" ", "x");
        assertEquals(Env.bundle.getString("AuthPanel.message.checkLogin"), click("loginButton"));
        assertEquals(Env.bundle.getString("AuthPanel.message.checkLogin"), click("resetButton"));
        fill("agent", "");
        assertEquals(Env.bundle.getString("AuthPanel.message.checkPassword"), click("loginButton"));
        fill("agent", "wrong");
        assertEquals("Wrong login or password", click("loginButton"));
        fill("boxoffice.night", "");
        assertEquals("A new password has been sent to your e-mail", click("resetButton"));
        // Commands are recorded asynchronously, so the test waits before comparing the exact list.
        Gui.waitFor(() -> sent.size() >= 2);
        assertEquals(List.of("AUTH", "RESET_PASS"), sent, "the empty fields sent nothing");
        assertTrue(completed.isEmpty());
        assertTrue(frame.isDisplayable());
    }

    @Test
    void rightPasswordInTheZoneChosenByAltZCompletes() throws Exception {
        fill("agent", "agent");
        JTextField login = get("loginField");
        // Alt+Z is sent through the focus manager like a real key press and switches the zone to
        // TEST, as the label then shows.
        Gui.edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new KeyEvent(login,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED)));
        assertEquals(Env.bundle.getString("AuthPanel.zone.TEST"), this.<JLabel>get("zoneLabel").getText());
        JButton button = get("loginButton");
        Gui.edt(() -> button.doClick());
        Gui.waitFor(() -> completed.size() == 2);
        assertEquals(AuthZone.TEST, completed.get(0));
        LoginUser user = (LoginUser) completed.get(1);
        assertEquals(UserType.AGENT, user.getUserType());
        assertEquals("Ticket Agent LLC (test)", user.getAuthorityName());
        // Logging in moved Env.net to the test zone's URI.
        assertEquals(StandIn.uri(StandIn.server, "test"), Env.net.getService().getUri());
        // A follow-up request succeeds, which shows the session on the server is authorized.
        assertTrue(StandIn.call("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).isSuccess(), "authorized");
        assertFalse(frame.isDisplayable());
    }

    @Test
    void aServerClockMinutesOffGetsOneRetryWithItsTime() throws Exception {
        // Per the test name, this server's clock is minutes off. The first AUTH is refused, the
        // client retries once with the server's time, and exactly two AUTH commands are recorded
        // before the login completes.
        StandInServer skewed = new StandInServer(0, Duration.ofHours(1), Duration.ofMinutes(5));
        skewed.start();
        try {
            // Disposes the frame opened by @BeforeEach before opening one on the skewed server;
            // @AfterEach then disposes the new one.
            close();
            open(skewed);
            fill("agent", "agent");
            JButton button = get("loginButton");
            Gui.edt(() -> button.doClick());
            Gui.waitFor(() -> completed.size() == 2 && sent.size() == 2);
            assertEquals(List.of("AUTH", "AUTH"), sent);
            assertFalse(frame.isDisplayable());
        } finally {
            // Stopped in finally so a failed assertion does not leave the extra server running.
            skewed.stop();
        }
    }
}
