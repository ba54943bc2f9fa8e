package stub;

import client.net2.TOTPGenerator;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.onenio.OneNioSerializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * A stand-in for the platform's server, which can't be had here: in-memory, for trying and testing the manager
 * client. It runs on Jetty's server (one handler, no servlets) and serves both zones, POST /real/COMMAND and
 * /test/COMMAND, each with its own {@link Store} seeded at start. Start:
 * <pre>java -cp target/manager.jar stub.StandInServer [--port 18080] [--session-seconds 3600] [--clock-offset-seconds 0]</pre>
 * Users agent/agent, organizer/organizer, operator/operator in both zones.
 */
public class StandInServer {

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final Duration sessionTime;
    private final Duration clockOffset;
    private final Map<String, Store> stores = Map.of("real", new Store("real"), "test", new Store("test"));
    private final Server http = new Server();
    private final ServerConnector connector = new ServerConnector(http);

    public StandInServer(int port, Duration sessionTime, Duration clockOffset) throws IOException {
        OneNioSerializer.init(false);
        this.sessionTime = sessionTime;
        this.clockOffset = clockOffset;
        connector.setPort(port);
        connector.open();
        http.addConnector(connector);
        http.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(org.eclipse.jetty.server.Request request, org.eclipse.jetty.server.Response response,
                                  Callback callback) throws IOException {
                return exchange(request, response, callback);
            }
        });
    }

    public void start() throws Exception {
        http.start();
    }

    public void stop() throws Exception {
        http.stop();
    }

    public int getPort() {
        return connector.getLocalPort();
    }

    /** The store of the zone "real" or "test". */
    public Store store(String zone) {
        return stores.get(zone);
    }

    /** The server's clock. */
    public Instant now() {
        return Instant.now().plus(clockOffset);
    }

    /** POST /ZONE/COMMAND; false (Jetty answers 404) for a path outside both zones. */
    private boolean exchange(org.eclipse.jetty.server.Request httpRequest, org.eclipse.jetty.server.Response httpResponse,
                             Callback callback) throws IOException {
        String path = httpRequest.getHttpURI().getDecodedPath();
        int slash = path.indexOf('/', 1);
        Store store = slash < 0 ? null : stores.get(path.substring(1, slash));
        if (store == null) return false;
        Response response;
        try {
            Request request = (Request) OneNioSerializer.deserialize(Content.Source.asInputStream(httpRequest).readAllBytes());
            synchronized (store) {
                response = handle(store, path.substring(slash + 1), request, httpRequest.getHeaders().get(HttpHeader.AUTHORIZATION));
            }
        } catch (Store.Refused e) {
            response = Response.error(e.getMessage());
        } catch (Exception e) {
            response = Response.error("Server error: " + e, e);
        }
        // Jetty has put its own Date in already: with a clock offset the server's clock goes over it (the client
        // reads it as server time)
        if (!clockOffset.isZero()) httpResponse.getHeaders().put(HttpHeader.DATE, HTTP_DATE.format(now()));
        httpResponse.write(true, ByteBuffer.wrap(OneNioSerializer.serialize(response)), callback);
        return true;
    }

    private Response handle(Store store, String command, Request request, String authorization) {
        Request.Header header = request.getHeader();
        if (command.equals("AUTH")) {
            Long userId = store.findUser(header.getLogin(), header.getUserType());
            byte[] key = userId == null ? null : store.keys.get(userId);
            for (int step = -1; key != null && step <= 1; step++) {
                byte[] code = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, now().plusSeconds(30L * step));
                if (Arrays.equals(code, (byte[]) request.getData())) {
                    return Response.success(new Object[]{newSession(store, userId), sessionTime, store.loginUser(userId)});
                }
            }
            return Response.error("Wrong login or password");
        }
        if (command.equals("RESET_PASS")) {
            Long userId = store.findUser(header.getLogin(), header.getUserType());
            if (userId == null) return Response.error("Unknown login: " + header.getLogin());
            String password = Store.random("abcdefghijkmnpqrstuvwxyz23456789", 10);
            store.keys.put(userId, Store.sha256(password));
            System.out.println("RESET_PASS " + header.getLogin() + " (" + header.getUserType() + ", " + store.zone
                    + " zone): new password " + password);
            return Response.success("A new password has been sent to your e-mail");
        }
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Store.Session s = store.sessions.get(token);
        if (s != null && now().isAfter(s.expiry())) {
            store.sessions.remove(token);
            s = null;
        }
        if (s == null) return Response.error("Your session has ended, please log in again");
        switch (command) {
            case "REFRESH":
                store.sessions.remove(token);
                return Response.success(new Object[]{newSession(store, s.userId()), sessionTime});
            case "LOGOUT":
                store.sessions.remove(token);
                System.out.println("LOGOUT " + store.users.get(s.userId()).getLogin());
                return Response.success(null);
            default:
                return store.handle(command, request.getData(), s.userId(), now());
        }
    }

    private String newSession(Store store, long userId) {
        String token = Store.token();
        store.sessions.put(token, new Store.Session(userId, now().plus(sessionTime)));
        return token;
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        long sessionSeconds = 3600, offsetSeconds = 0;
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--session-seconds" -> sessionSeconds = Long.parseLong(value);
                case "--clock-offset-seconds" -> offsetSeconds = Long.parseLong(value);
                default -> throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        StandInServer server = new StandInServer(port, Duration.ofSeconds(sessionSeconds), Duration.ofSeconds(offsetSeconds));
        server.start();
        System.out.println("Stand-in server: http://localhost:" + server.getPort() + "/real/ and /test/");
    }
}
