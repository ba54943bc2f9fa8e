package client.net2.listener;

import client.net2.NetCommand;

import org.jetbrains.annotations.NotNull;

/**
 * The failure of one command. When dataSent is true, resending may repeat a request the server has
 * already run.
 */
public class NetErrorEvent<Q, R> extends NetEvent<Q, R> {

    private final Throwable failure;
    private final boolean dataSent;

    public NetErrorEvent(@NotNull NetCommand<Q, R> source, @NotNull Throwable failure, boolean dataSent) {
        super(source);
        this.failure = failure;
        this.dataSent = dataSent;
    }

    @NotNull
    public Throwable getFailure() {
        return failure;
    }

    /** True when the request had fully left the client (e.g. the reply timed out), so the server may have run it. */
    public boolean isDataSent() {
        return dataSent;
    }
}
