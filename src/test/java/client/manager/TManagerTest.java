/*
 * Runs the program's real start against a StandInServer on port 18090, then logs in as agent,
 * organizer and operator in turn. The first login goes through the AuthFrame the start opens, the
 * others through new AuthFrames on the same TManager. Each login must close its AuthFrame and show
 * that user type's main frame, with an authority box that renders names. The private shutdown
 * method is then called by reflection, and the test waits for the server's LOGOUT line to reach
 * the console pane. Env.net, Env.pref and the standard streams are saved before the run and put
 * back after it.
 */
package client.manager;

import client.component.auth.AuthType;
import client.net2.service.TypedNetPool;

import java.awt.Window;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.manager.AuthorityObj;
import stub.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

/** The program's own start (test endpoint.properties: port 18090), a login of each user type and the logout on exit. */
class TManagerTest {
    /**
     * The streams as they were before the run; stop puts them back, since the console checks below
     * show System.out output ending up in the console pane.
     */
    private static final PrintStream out = System.out, err = System.err;
    private static TypedNetPool<Request, Response> net;
    private static Preferences pref;
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        net = Env.net;
        pref = Env.pref;
        server = new StandInServer(18090, Duration.ofHours(1), Duration.ZERO);
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Gui.edt(() -> {
            if (Env.mainFrame != null) Env.mainFrame.dispose();
            if (Env.consoleFrame != null) Env.consoleFrame.dispose();
        });
        System.setOut(out);
        System.setErr(err);
        Env.net = net;
        Env.pref = pref;
        server.stop();
    }

    @Test
    void startLogsInEachUserTypeIntoItsFrameAndExitLogsOut() throws Exception {
        TManager manager = new TManager(new String[0], false);
        Gui.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AuthFrame && w.isShowing()));
        AuthFrame first = (AuthFrame) Arrays.stream(Window.getWindows()).filter(w -> w instanceof AuthFrame && w.isShowing()).findFirst().orElseThrow();
        System.out.println("after start");
        // Passes only once text printed with System.out shows in the console frame, which the
        // LOGOUT check at the end also relies on.
        Gui.waitFor(() -> Env.consoleFrame.getConsoleTextPane().getText().contains("after start"));

        URI real = URI.create("http://localhost:18090/real/"), test = URI.create("http://localhost:18090/test/");
        assertEquals(real, Env.net.getService().getUri());
        login(first, UserType.AGENT, AgentFrame.class);
        login(Gui.edt(() -> new AuthFrame(new String[0], null, real, test, manager)), UserType.ORGANIZER, OrganizerFrame.class);
        login(Gui.edt(() -> new AuthFrame(new String[0], null, real, test, manager)), UserType.OPERATOR, OperatorFrame.class);

        Method shutdown = TManager.class.getDeclaredMethod("shutdown"); // what the shutdown hook runs
        shutdown.setAccessible(true);
        shutdown.invoke(manager);
        Gui.waitFor(() -> Env.consoleFrame.getConsoleTextPane().getText().contains("LOGOUT operator"));
    }

    /** As a fresh start would: no frame or authority of an earlier login. */
    private static void login(AuthFrame frame, UserType type, Class<? extends JFrame> frameClass) throws Exception {
        Object panel = Gui.field(frame, "authPanel");
        String login = type.name().toLowerCase();
        Gui.edt(() -> {
            if (Env.mainFrame != null) Env.mainFrame.dispose();
            Env.mainFrame = null;
            Env.authority = null;
            frame.setVisible(true);
            Gui.<JComboBox<AuthType>>field(panel, "authTypeComboBox").setSelectedItem(AuthFrame.getAuthType(type.getId()));
            Gui.<JTextField>field(panel, "loginField").setText(login);
            Gui.<JPasswordField>field(panel, "passwordField").setText(login);
            Gui.<JButton>field(panel, "loginButton").doClick();
        });
        // Waits until Env.mainFrame is of the expected class and its authority box holds a
        // non-null first item.
        Gui.waitFor(() -> {
            if (!frameClass.isInstance(Env.mainFrame)) return false;
            JComboBox<?> box = Gui.field(Env.mainFrame, "authorityComboBox");
            return box.getItemCount() > 0 && box.getItemAt(0) != null;
        });
        // Reads the first authority's name and the text its renderer produces, on the EDT, where
        // Swing components are read.
        String[] shown = Gui.edt(() -> {
            JComboBox<AuthorityObj> box = Gui.field(Env.mainFrame, "authorityComboBox");
            return new String[]{box.getItemAt(0).getName(), ((JLabel) box.getRenderer()
                    .getListCellRendererComponent(new JList<>(), box.getItemAt(0), 0, false, false)).getText()};
        });
        assertEquals(shown[0], shown[1], "the authority box shows the name");
        assertTrue(Env.mainFrame.isShowing());
        assertFalse(frame.isDisplayable());
        assertEquals(type, Env.user.getUserType());
    }
}
