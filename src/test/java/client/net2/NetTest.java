package client.net2;

import client.manager.Env;
import client.manager.StandIn;
import client.net2.listener.LatchNetListener;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.mode.EventMode;
import client.net2.service.TypedNetPool;
import org.junit.jupiter.api.Test;
import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;
import stub.StandInServer;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Locale;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class NetTest {

    private static Response auth(TypedNetPool<Request, Response> pool, String password, Instant time) throws Exception {
        Request.setDefHeader(App.MANAGER, Locale.getDefault(), "1.5", 7154, "agent", UserType.AGENT);
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, StandIn.key(password), time);
        return ((NetResultEvent<Request, Response>) StandIn.send(pool.create("AUTH", Request.data(totp)))).getResponse();
    }

    private static TypedNetPool<Request, Response> pool(URI uri) {
        return Env.net.duplicate(Env.net.getService().newBuilder().withUri(uri).build());
    }

    @Test
    void authGivesTokenSessionAndUser() throws Exception {
        StandIn.start();
        Response response = auth(Env.net, "agent", Instant.now());
        assertTrue(response.isSuccess());
        Object[] data = response.getData();
        assertFalse(((String) data[0]).isEmpty());
        assertEquals(Duration.ofHours(1), data[1]);
        assertEquals(UserType.AGENT, ((LoginUser) data[2]).getUserType());
        assertEquals("Ticket Agent LLC", ((LoginUser) data[2]).getAuthorityName());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        StandIn.start();
        Response response = auth(Env.net, "wrong", Instant.now());
        assertFalse(response.isSuccess());
        assertNotNull(response.getErrorForUser());
    }

    @Test
    void authRetriesWithServerTime() throws Exception {
        StandIn.start();
        StandInServer skewed = new StandInServer(0, Duration.ofHours(1), Duration.ofMinutes(5));
        skewed.start();
        try {
            TypedNetPool<Request, Response> pool = pool(StandIn.uri(skewed, "real"));
            Request.setDefHeader(App.MANAGER, Locale.getDefault(), "1.5", 7154, "agent", UserType.AGENT);
            byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, StandIn.key("agent"), Instant.now());
            NetResultEvent<Request, Response> first =
                    (NetResultEvent<Request, Response>) StandIn.send(pool.create("AUTH", Request.data(totp)));
            assertFalse(first.getResponse().isSuccess());
            Instant serverTime = first.getTelemetry().getServerTime();
            assertNotNull(serverTime);
            assertTrue(Duration.between(Instant.now().plusSeconds(300), serverTime).abs().getSeconds() < 5);
            assertTrue(auth(pool, "agent", serverTime).isSuccess());
        } finally {
            skewed.stop();
        }
    }

    @Test
    void refreshRevokesOldToken() throws Exception {
        StandIn.login(UserType.AGENT, "agent", "agent");
        String old = Env.net.getService().getAuthorization();
        Response refresh = StandIn.call("REFRESH", Request.empty());
        assertTrue(refresh.isSuccess());
        Object[] data = refresh.getData();
        assertNotEquals(old, "Bearer " + data[0]);
        assertEquals(Duration.ofHours(1), data[1]);

        Response refused = StandIn.call("GET_INIT_DATA", Request.data(ZoneId.systemDefault()));
        assertFalse(refused.isSuccess());
        assertTrue(refused.<String>getErrorForUser().contains("session"));

        Env.net.getService().setAuthorization("Bearer " + data[0]);
        Response init = StandIn.call("GET_INIT_DATA", Request.data(ZoneId.systemDefault()));
        assertEquals(10, ((Object[]) init.getData()).length);
    }

    @Test
    void nothingListeningIsErrorBeforeSending() throws Exception {
        StandIn.start();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NetEvent<Request, Response> event =
                StandIn.send(pool(URI.create("http://localhost:" + port + "/real/")).create("LOGOUT", Request.empty()));
        assertFalse(assertInstanceOf(NetErrorEvent.class, event).isDataSent());
    }

    @Test
    void edtListenersRunOnSwingThread() throws Exception {
        StandIn.login(UserType.ORGANIZER, "organizer", "organizer");
        boolean[] onEdt = new boolean[2];
        LatchNetListener<Request, Response> listener = new LatchNetListener<>(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                onEdt[0] = SwingUtilities.isEventDispatchThread();
                onEdt[1] = result.getResponse().isSuccess();
            }
        });
        Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault()))
                .eventMode(EventMode.EDT_INVOKE_LATER).send(listener);
        listener.awaitUninterruptibly();
        assertTrue(onEdt[0]);
        assertTrue(onEdt[1]);
    }
}
