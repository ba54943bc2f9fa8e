package client.net2;

import java.net.URI;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends one POST with the given body and reports the reply or the failure, on its own thread.
 */
public interface NetTransport {

    /**
     * The callback runs on the transport's thread, not on the caller's, so callers must switch
     * threads themselves.
     */
    void send(@NotNull URI uri, @Nullable String authorization, @NotNull byte[] body, long timeoutMs,
              @NotNull Callback callback);

    interface Callback {
        /**
         * The content is never null but may be empty. The server time is null when there is no
         * readable Date header.
         */
        void onReply(int status, @NotNull byte[] content, @Nullable Instant serverTime);

        /** dataSent: the request had left the client completely before the failure. */
        void onFailure(@NotNull Throwable failure, boolean dataSent);
    }
}
