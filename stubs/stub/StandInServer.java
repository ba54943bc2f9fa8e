package stub;

import client.net2.TOTPGenerator;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.onenio.OneNioSerializer;
import sun.misc.Unsafe;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A stand-in for the platform's server, which can't be had here: in-memory, for trying and testing the manager
 * client. It runs on the JDK's com.sun.net.httpserver.HttpServer and serves both zones, POST /real/COMMAND and
 * /test/COMMAND, each with its own {@link Store} seeded at start. Start:
 * <pre>java -cp target/manager.jar stub.StandInServer [--port 18080] [--session-seconds 3600] [--clock-offset-seconds 0]</pre>
 * Users agent/agent, organizer/organizer, operator/operator in both zones.
 */
public class StandInServer {

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final Duration session;
    private final Duration clockOffset;
    private final Map<String, Store> stores = Map.of("real", new Store("real"), "test", new Store("test"));
    private final HttpServer http;

    public StandInServer(int port, Duration session, Duration clockOffset) throws IOException {
        OneNioSerializer.init(false);
        this.session = session;
        this.clockOffset = clockOffset;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        for (String zone : stores.keySet()) http.createContext("/" + zone + "/", ex -> exchange(ex, zone));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The store of the zone "real" or "test". */
    public Store store(String zone) {
        return stores.get(zone);
    }

    /** The server's clock. */
    public Instant now() {
        return Instant.now().plus(clockOffset);
    }

    private void exchange(HttpExchange ex, String zone) throws IOException {
        Response response;
        try {
            Request request = (Request) OneNioSerializer.deserialize(ex.getRequestBody().readAllBytes());
            String command = ex.getRequestURI().getPath().substring(zone.length() + 2);
            Store store = stores.get(zone);
            synchronized (store) {
                response = handle(store, command, request, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Store.Refused e) {
            response = Response.error(e.getMessage());
        } catch (Exception e) {
            response = Response.error("Server error: " + e, e);
        }
        byte[] out = OneNioSerializer.serialize(response);
        if (!clockOffset.isZero()) keepDate(ex.getResponseHeaders(), HTTP_DATE.format(now()));
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Response handle(Store store, String command, Request request, String authorization) {
        Request.Header header = request.getHeader();
        if (command.equals("AUTH")) {
            Long userId = store.findUser(header.getLogin(), header.getUserType());
            byte[] key = userId == null ? null : store.keys.get(userId);
            for (int step = -1; key != null && step <= 1; step++) {
                byte[] code = TOTPGenerator.generate(TOTPGenerator.Algorithm.HMAC_SHA256, key, now().plusSeconds(30L * step));
                if (Arrays.equals(code, (byte[]) request.getData())) {
                    return Response.success(new Object[]{newSession(store, userId), session, store.loginUser(userId)});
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
                return Response.success(new Object[]{newSession(store, s.userId()), session});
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
        store.sessions.put(token, new Store.Session(userId, now().plus(session)));
        return token;
    }

    // HttpServer sets Date from its own clock just before it writes the headers: with a clock offset the map inside
    // the response Headers is swapped for one that keeps the server's date (the client reads it as server time).
    private static final Unsafe unsafe;
    private static final long headersMap;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = (Unsafe) f.get(null);
            headersMap = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void keepDate(Headers headers, String date) {
        unsafe.putObject(headers, headersMap, new HashMap<>(headers) {
            @Override
            public List<String> put(String key, List<String> value) {
                return super.put(key, key.equals("Date") ? List.of(date) : value);
            }
        });
    }

    public static void main(String[] args) throws IOException {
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
