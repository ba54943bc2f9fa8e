/*
 * Carries each call as an asynchronous POST on one shared Jetty HttpClient. start must run before
 * any send, and tryStop shuts the client down. The timeout passed with each call bounds the whole
 * exchange, and the reply is buffered before it goes to the callback. The callback runs on a Jetty
 * thread, and it receives either the status, body and server time, or the failure together with
 * whether the request had been fully sent.
 */
package client.net2.jetty;

import client.net2.NetTransport;

import java.net.URI;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jetty.client.BufferingResponseListener;
import org.eclipse.jetty.client.BytesRequestContent;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.Request;
import org.eclipse.jetty.client.Result;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NetTransport on Jetty's HttpClient: an asynchronous POST whose whole exchange is limited by the command's timeout.
 */
public class JettyNetTransport implements NetTransport {

    /**
     * Replies longer than 256 MiB are not buffered, and such an exchange ends in failure.
     */
    private static final int MAX_REPLY = 256 * 1024 * 1024;

    private final HttpClient client = new HttpClient();

    public JettyNetTransport() {
    }

    /**
     * The connect timeout applies to opening a connection, separately from each request's total
     * timeout.
     */
    public JettyNetTransport(long connectTimeoutMs) {
        client.setConnectTimeout(connectTimeoutMs);
    }

    public void setIdleTimeout(long idleTimeoutMs) {
        client.setIdleTimeout(idleTimeoutMs);
    }

    public void start() throws Exception {
        client.start();
    }

    /** Stops the client, ignoring any failure. */
    public void tryStop() {
        try {
            client.stop();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void send(@NotNull URI uri, @Nullable String authorization, @NotNull byte[] body, long timeoutMs,
                     @NotNull Callback callback) {
        // The flag starts false. It turns true only once the whole request has gone out, and it is
        // read again when the exchange completes.
        AtomicBoolean dataSent = new AtomicBoolean();
        Request request = client.newRequest(uri)
                .method(HttpMethod.POST)
                .timeout(timeoutMs, TimeUnit.MILLISECONDS)
                .body(new BytesRequestContent("application/octet-stream", body))
                .onRequestSuccess(r -> dataSent.set(true));
        if (authorization != null) {
            request.headers(h -> h.put(HttpHeader.AUTHORIZATION, authorization));
        }
        // Buffering means the callback only runs after the full reply, or a failure, has arrived.
        request.send(new BufferingResponseListener(MAX_REPLY) {
            @Override
            public void onComplete(Result result) {
                if (result.isFailed()) {
                    callback.onFailure(result.getFailure(), dataSent.get());
                    return;
                }
                // Jetty reports -1 when there is no Date header, and that is turned into a null
                // server time.
                long date = result.getResponse().getHeaders().getDateField(HttpHeader.DATE);
                byte[] content = getContent();
                // A missing body is passed on as an empty array, so the callback never receives
                // null content.
                callback.onReply(result.getResponse().getStatus(), content != null ? content : new byte[0],
                        date < 0 ? null : Instant.ofEpochMilli(date));
            }
        });
    }
}
