package client.manager;

import client.net2.NetCommand;
import client.net2.TOTPGenerator;
import client.net2.jetty.JettyNetTransport;
import client.net2.listener.LatchNetListener;
import client.net2.listener.NetAdapter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.mode.EventMode;
import client.net2.onenio.OneNioDataConverter;
import client.net2.service.TypedNetPool;
import client.net2.service.TypedNetService;
import server.protocol2.App;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;
import server.protocol2.onenio.OneNioSerializer;
import stub.StandInServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * Test helper: the stand-in server in-process on a free port, Env set up as TManager's constructor does, and a login
 * as AuthFrame + TManager.authComplete do it.
 */
public final class StandIn {

    /**
     * Shared by every test in the JVM; null until the first start().
     */
    public static StandInServer server;

    private StandIn() {
    }

    /** Once: starts the server (1 h sessions, no clock offset) and Env.net on its real zone. */
    public static synchronized StandInServer start() throws Exception {
        // Later calls return the same server and leave Env as the first call set it.
        if (server == null) {
            // Port 0 lets the system pick a free port; getPort() reads the one actually bound.
            server = new StandInServer(0, Duration.ofHours(1), Duration.ZERO);
            server.start();
            Env.testZone = false;
            Env.pref = Preferences.userRoot().node("manager-junit").node("manager");
            JettyNetTransport transport = new JettyNetTransport(60_000L);
            transport.setIdleTimeout(600_000L);
            transport.start();
            OneNioSerializer.init(true);
            Env.net = new TypedNetPool<>(new TypedNetService.Builder<>(uri(server, "real"), transport,
                    new OneNioDataConverter(), Request.class, Response.class)
                    .withDefaultTimeout(20_000L)
                    .withDefaultEventMode(EventMode.EDT_INVOKE_LATER)
                    .build());
            Env.net.addPoolListener(new NetPoolListener());
        }
        return server;
    }

    public static URI uri(StandInServer server, String zone) {
        return URI.create("http://localhost:" + server.getPort() + "/" + zone + "/");
    }

    public static byte[] key(String password) throws Exception {
        // Always 32 bytes, whatever the password's length; the TOTP below is keyed with it.
        return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** Logs in to the real zone through Env.net, sets its authorization and Env.user; throws when refused. */
    public static LoginUser login(UserType type, String login, String password) throws Exception {
        start();
        Request.setDefHeader(App.MANAGER, Locale.getDefault(), "1.5", 7154, login, type);
        byte[] totp = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key(password), Instant.now());
        Response response = call("AUTH", Request.data(totp));
        if (!response.isSuccess()) throw new IllegalStateException(response.<String>getErrorForUser());
        Object[] data = response.getData();
        Env.net.getService().setAuthorization("Bearer " + data[0]);
        Env.widgetDomain = "brand-b.example";
        Env.user = (LoginUser) data[2];
        Env.authority = null; // as in a fresh start: OrganizerFrame casts it before GET_INIT_DATA
        return Env.user;
    }

    /** Sends the command and waits: returns its NetResultEvent or NetErrorEvent. */
    public static NetEvent<Request, Response> send(NetCommand<Request, Response> command) {
        // A one-element array lets the anonymous listener hand the event back; it is read only
        // after the await below.
        NetEvent<?, ?>[] event = new NetEvent<?, ?>[1];
        LatchNetListener<Request, Response> listener = new LatchNetListener<>(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                event[0] = result;
            }

            @Override
            public void onError(NetErrorEvent<Request, Response> error) {
                event[0] = error;
            }
        });
        command.send(listener);
        listener.awaitUninterruptibly();
        @SuppressWarnings("unchecked") NetEvent<Request, Response> e = (NetEvent<Request, Response>) event[0];
        return e;
    }

    /** Sends the command through Env.net and returns the response; a network error is thrown. */
    public static Response call(String command, Request request) {
        NetEvent<Request, Response> event = send(Env.net.create(command, request));
        if (event instanceof NetErrorEvent<Request, Response> error) throw new IllegalStateException(error.getFailure());
        return ((NetResultEvent<Request, Response>) event).getResponse();
    }
}
