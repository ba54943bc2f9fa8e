/*
 * Holds one pool command: its name, its request and the send options. The options are set in a
 * chain before send hands the command and a listener to the pool. The event mode and timeout start
 * from the defaults of the pool's service. Each setter returns the same command, so calls such as
 * tag(x).timeout(5000).send(listener) configure and send in a single expression.
 */
package client.net2;

import client.net2.listener.NetListener;
import client.net2.listener.mode.EventMode;
import client.net2.service.TypedNetPool;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One command of a pool: name, request and the options set before send.
 */
public class NetCommand<Q, R> {

    private final TypedNetPool<Q, R> pool;
    private final String command;
    private final Q request;
    /**
     * The tag is opaque data that is carried with the command for the listener to read back.
     */
    private Object tag;
    private EventMode eventMode;
    /**
     * The timeout is in milliseconds.
     */
    private long timeout;
    /**
     * This is true by default, so start and finish are reported unless a caller turns them off.
     */
    private boolean fireStartFinish = true;

    public NetCommand(@NotNull TypedNetPool<Q, R> pool, @NotNull String command, Q request) {
        this.pool = pool;
        this.command = command;
        this.request = request;
        this.eventMode = pool.getService().getDefaultEventMode();
        this.timeout = pool.getService().getDefaultTimeout();
    }

    public NetCommand<Q, R> tag(@Nullable Object tag) {
        this.tag = tag;
        return this;
    }

    public NetCommand<Q, R> eventMode(@NotNull EventMode eventMode) {
        this.eventMode = eventMode;
        return this;
    }

    public NetCommand<Q, R> timeout(long timeoutMs) {
        this.timeout = timeoutMs;
        return this;
    }

    public NetCommand<Q, R> fireStartFinish(boolean fireStartFinish) {
        this.fireStartFinish = fireStartFinish;
        return this;
    }

    /**
     * Options set after this call are not guaranteed to take effect, so every setter belongs
     * before send.
     */
    public void send(@NotNull NetListener<Q, R> listener) {
        pool.send(this, listener);
    }

    @NotNull
    public String getCommand() {
        return command;
    }

    public Q getRequest() {
        return request;
    }

    /**
     * The cast is unchecked. A tag of another type fails with ClassCastException where the caller
     * assigns it, not here.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public <T> T getRequiredTag() {
        if (tag == null) throw new IllegalStateException("No tag in command " + command);
        return (T) tag;
    }

    @NotNull
    public EventMode getEventMode() {
        return eventMode;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isFireStartFinish() {
        return fireStartFinish;
    }
}
