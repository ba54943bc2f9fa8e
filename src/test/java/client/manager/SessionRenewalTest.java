/*
 * Logs the agent in twice through StandIn to get two tokens, then starts a renewal for each. The
 * first runs on a separate pool holding the first token; the second runs on a duplicate of Env.net
 * holding the second token. Setup sleeps a minute so both renewals have acted before any test
 * runs. One test then expects a new working token on the first pool. The other expects a
 * session-expired message, a fresh login through the AuthDialog and a new working token on
 * Env.net.
 */
package client.manager;

import client.net2.listener.NetResultEvent;
import client.net2.service.TypedNetPool;

import java.awt.Window;
import java.time.Duration;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Renewals of two sessions of the agent, started side by side: the renewal acts first a minute after its start, when
 * one said to last 5 minutes is refreshed and one said to last 30 s has ended.
 */
class SessionRenewalTest {
    /** Runs each task a tenth of a second on, whatever delay the renewal asks for. */
    private static final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1) {
        @Override
        public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
            // The requested delay and unit are ignored, so a renewal scheduled through this
            // overload runs 100 ms later instead of minutes later; with one thread, such tasks run
            // one after another.
            return super.schedule(task, 100, TimeUnit.MILLISECONDS);
        }
    };
    private static TypedNetPool<Request, Response> kept;
    private static String keptToken, endedToken;

    @BeforeAll
    static void renewTwoSessionsForAMinute() throws Exception {
        StandIn.login(UserType.AGENT, "agent", "agent");
        // A pool on a new service built from Env.net's settings; it keeps the first token, while
        // Env.net's authorization is replaced by the next login.
        kept = Env.net.duplicate(Env.net.getService().newBuilder().build());
        kept.getService().setAuthorization(keptToken = Env.net.getService().getAuthorization());
        StandIn.login(UserType.AGENT, "agent", "agent");
        endedToken = Env.net.getService().getAuthorization();
        SessionRenewal.scheduleRefresh(kept, Duration.ofMinutes(5), scheduler);
        SessionRenewal.scheduleRefresh(Env.net.duplicate(), Duration.ofSeconds(30), scheduler);
        Thread.sleep(60_000);
    }

    @AfterAll
    static void stop() {
        scheduler.shutdownNow();
    }

    /**
     * False both for a NetErrorEvent and for a result whose response is not a success.
     */
    private static boolean works(TypedNetPool<Request, Response> pool) {
        return StandIn.send(pool.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())))
                instanceof NetResultEvent<Request, Response> result && result.getResponse().isSuccess();
    }

    @Test
    void refreshKeepsTheSession() throws Exception {
        Gui.waitFor(() -> !keptToken.equals(kept.getService().getAuthorization()));
        assertTrue(works(kept));
    }

    @Test
    void anEndedSessionAsksToLogInAgainAndTheWindowGoesOnWorking() throws Exception {
        assertEquals(Env.bundle.getString("Common.net.sessionExpired"), Gui.answer(JOptionPane.OK_OPTION));
        Gui.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AuthDialog && w.isShowing()));
        Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof AuthDialog && w.isShowing()).findFirst().orElseThrow();
        // The dialog's authPanel field and the panel's passwordField and loginButton are looked up
        // by name, so renaming them breaks this test.
        Object panel = Gui.field(dialog, "authPanel");
        Gui.edt(() -> {
            Gui.<JPasswordField>field(panel, "passwordField").setText("agent");
            Gui.<JButton>field(panel, "loginButton").doClick();
        });
        Gui.waitFor(() -> !dialog.isDisplayable());
        assertNotEquals(endedToken, Env.net.getService().getAuthorization());
        assertTrue(works(Env.net));
    }
}
