/*
 * Immutable record of one exchange: command, HTTP status, bytes sent and received, elapsed
 * milliseconds, and the server clock from the reply's Date header. Only the server time has a
 * getter. The rest is read through toString, for example "save: HTTP 200, sent 120 B, received
 * 4096 B, 35 ms, server time null".
 */
package client.net2;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one exchange cost: HTTP status, bytes each way, time, and the server time from the reply's Date header.
 */
public class NetTelemetry {

    private final String command;
    private final int status;
    private final int sent;
    private final int received;
    private final long elapsedMs;
    /**
     * This is null when the reply carried no Date header.
     */
    private final Instant serverTime;

    public NetTelemetry(@NotNull String command, int status, int sent, int received, long elapsedMs,
                        @Nullable Instant serverTime) {
        this.command = command;
        this.status = status;
        this.sent = sent;
        this.received = received;
        this.elapsedMs = elapsedMs;
        this.serverTime = serverTime;
    }

    @Nullable
    public Instant getServerTime() {
        return serverTime;
    }

    @Override
    public String toString() {
        return command + ": HTTP " + status + ", sent " + sent + " B, received " + received + " B, " + elapsedMs
                + " ms, server time " + serverTime;
    }
}
