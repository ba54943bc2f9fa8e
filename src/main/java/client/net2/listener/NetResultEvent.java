/*
 * Event for a successful reply. It adds the decoded response and the telemetry of the exchange to
 * the source command. TypedNetPool builds it only after an HTTP 200 reply that decodes to a
 * non-null response.
 */
package client.net2.listener;

import client.net2.NetCommand;
import client.net2.NetTelemetry;

import org.jetbrains.annotations.NotNull;

public class NetResultEvent<Q, R> extends NetEvent<Q, R> {

    private final R response;
    private final NetTelemetry telemetry;

    public NetResultEvent(@NotNull NetCommand<Q, R> source, @NotNull R response, @NotNull NetTelemetry telemetry) {
        super(source);
        this.response = response;
        this.telemetry = telemetry;
    }

    @NotNull
    public R getResponse() {
        return response;
    }

    @NotNull
    public NetTelemetry getTelemetry() {
        return telemetry;
    }
}
