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
import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;

import java.net.ServerSocket;
import java.net.URI;
import java.time.ZoneId;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class NetTest {

    /**
     * Same service settings as Env.net with another URI; Env.net must already exist, which
     * StandIn.start ensures.
     */
    private static TypedNetPool<Request, Response> pool(URI uri) {
        return Env.net.duplicate(Env.net.getService().newBuilder().withUri(uri).build());
    }

    @Test
    void nothingListeningIsErrorBeforeSending() throws Exception {
        StandIn.start();
        int port;
        // Port 0 lets the system pick a free port; closing the socket right away most likely
        // leaves nothing listening there.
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
        // The listener writes into this array because an inner class cannot assign locals; the
        // array is read after the latch releases.
        boolean[] observed = new boolean[2];
        LatchNetListener<Request, Response> listener = new LatchNetListener<>(new NetAdapter<>() {
            @Override
            public void onResult(NetResultEvent<Request, Response> result) {
                observed[0] = SwingUtilities.isEventDispatchThread();
                observed[1] = result.getResponse().isSuccess();
            }
        });
        Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault()))
                .eventMode(EventMode.EDT_INVOKE_LATER).send(listener);
        listener.awaitUninterruptibly();
        assertTrue(observed[0]);
        assertTrue(observed[1]);
    }
}
