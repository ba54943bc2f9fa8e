/*
 * Sends the commands of one service and reports each command's lifecycle to the command's own
 * listener and to every pool listener. send optionally fires STARTED, converts the request to
 * bytes and posts it through the service transport. On the reply it either decodes the response
 * into a result event or turns the failure into an error event. Both paths end in finish, which
 * fires FINISHED when the command asks for start and finish events. fire dispatches each event
 * first to the command's listener in the command's event mode, then to each pool listener in the
 * mode it was registered with.
 */
package client.net2.service;

import client.net2.NetCommand;
import client.net2.NetTelemetry;
import client.net2.NetTransport;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.TypedNetPoolListener;
import client.net2.listener.mode.EventMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates and sends the commands of one service. Pool listeners hear every command, each in its own event mode.
 */
public class TypedNetPool<Q, R> {

    private final TypedNetService<Q, R> service;
    /**
     * Copy-on-write, so the loop in fire walks a stable snapshot while addPoolListener may run on
     * another thread.
     */
    private final List<PoolListener<Q, R>> poolListeners;

    public TypedNetPool(@NotNull TypedNetService<Q, R> service) {
        this(service, new CopyOnWriteArrayList<>());
    }

    private TypedNetPool(@NotNull TypedNetService<Q, R> service, @NotNull List<PoolListener<Q, R>> poolListeners) {
        this.service = service;
        this.poolListeners = poolListeners;
    }

    @NotNull
    public TypedNetService<Q, R> getService() {
        return service;
    }

    @NotNull
    public NetCommand<Q, R> create(@NotNull String command, Q request) {
        return new NetCommand<>(this, command, request);
    }

    /** A new pool on the same service with the same pool listeners. */
    @NotNull
    public TypedNetPool<Q, R> duplicate() {
        return duplicate(service);
    }

    /** A new pool on the given service with the same pool listeners. */
    @NotNull
    public TypedNetPool<Q, R> duplicate(@NotNull TypedNetService<Q, R> service) {
        // Copies the list, so a listener added to either pool later is not seen by the other.
        return new TypedNetPool<>(service, new CopyOnWriteArrayList<>(poolListeners));
    }

    public void addPoolListener(@NotNull TypedNetPoolListener<Q, R> listener) {
        // A listener registered without a mode gets the service's default event mode, read at
        // registration time.
        addPoolListener(listener, service.getDefaultEventMode());
    }

    public void addPoolListener(@NotNull TypedNetPoolListener<Q, R> listener, @NotNull EventMode eventMode) {
        poolListeners.add(new PoolListener<>(listener, eventMode));
    }

    /** Called by NetCommand.send. */
    public void send(@NotNull NetCommand<Q, R> command, @NotNull NetListener<Q, R> listener) {
        // STARTED is fired only when the command asks for start and finish events. finish checks
        // the same flag, so the two stay paired.
        if (command.isFireStartFinish()) {
            NetEvent<Q, R> event = new NetEvent<>(command);
            fire(command, () -> listener.onState(event, NetState.STARTED), l -> l.onState(command, event, NetState.STARTED));
        }
        // Timing starts before serialization, so the elapsed milliseconds in the telemetry include
        // converting the request and decoding the reply.
        long start = System.nanoTime();
        byte[] body;
        try {
            body = service.getConverter().toBytes(command.getRequest());
        } catch (Exception e) {
            // dataSent is false because the request never reached the transport. The error path
            // still fires FINISHED through finish.
            error(command, listener, e, false);
            return;
        }
        NetTransport.Callback callback = new NetTransport.Callback() {
            @Override
            public void onReply(int status, @NotNull byte[] content, @Nullable Instant serverTime) {
                // Any status other than 200 is an error with dataSent true, since the server has
                // already answered.
                if (status != HttpURLConnection.HTTP_OK) {
                    error(command, listener, new IOException("HTTP " + status + " from " + command.getCommand()), true);
                    return;
                }
                R response;
                try {
                    // cast throws ClassCastException when the decoded object is not the service's
                    // response class. That exception and a null result both end in error with
                    // dataSent true.
                    response = service.getResponseClass().cast(service.getConverter().fromBytes(content));
                    if (response == null) throw new IOException("Empty response to " + command.getCommand());
                } catch (Exception e) {
                    error(command, listener, e, true);
                    return;
                }
                // Converts nanoseconds to whole milliseconds. For example, a start of
                // 1_000_000_000 ns and an end of 1_250_000_000 ns give 250 ms.
                long elapsed = (System.nanoTime() - start) / 1_000_000L;
                NetTelemetry telemetry = new NetTelemetry(command.getCommand(), status, body.length, content.length, elapsed, serverTime);
                NetResultEvent<Q, R> result = new NetResultEvent<>(command, response, telemetry);
                fire(command, () -> listener.onResult(result), l -> l.onResult(command, result));
                finish(command, listener, result);
            }

            @Override
            public void onFailure(@NotNull Throwable failure, boolean dataSent) {
                // Transport failures pass straight through with the transport's own dataSent flag.
                error(command, listener, failure, dataSent);
            }
        };
        try {
            // The target is the service URI resolved against the command name, so with a base
            // ending in '/' a command 'list' goes to that path plus 'list'. Only a
            // RuntimeException thrown synchronously here is caught, and it is reported with
            // dataSent false. Later failures arrive through the callback.
            service.getTransport().send(service.getUri().resolve(command.getCommand()), service.getAuthorization(), body,
                    command.getTimeout(), callback);
        } catch (RuntimeException e) {
            error(command, listener, e, false);
        }
    }

    /**
     * Builds the error event, delivers it, then fires FINISHED with that same event object.
     */
    private void error(NetCommand<Q, R> command, NetListener<Q, R> listener, Throwable failure, boolean dataSent) {
        NetErrorEvent<Q, R> error = new NetErrorEvent<>(command, failure, dataSent);
        fire(command, () -> listener.onError(error), l -> l.onError(command, error));
        finish(command, listener, error);
    }

    private void finish(NetCommand<Q, R> command, NetListener<Q, R> listener, NetEvent<Q, R> event) {
        if (command.isFireStartFinish()) {
            fire(command, () -> listener.onState(event, NetState.FINISHED), l -> l.onState(command, event, NetState.FINISHED));
        }
    }

    /**
     * own goes out in the command's event mode and each pool listener in its own mode. An EDT-mode
     * listener is queued, so it can run after STANDARD-mode listeners that were dispatched later.
     */
    private void fire(NetCommand<Q, R> command, Runnable own, Consumer<TypedNetPoolListener<Q, R>> call) {
        dispatch(command.getEventMode(), own);
        for (PoolListener<Q, R> p : poolListeners) {
            dispatch(p.eventMode, () -> call.accept(p.listener));
        }
    }

    /**
     * EDT mode queues the task with invokeLater and returns at once. STANDARD mode runs the task
     * on the calling thread.
     */
    private static void dispatch(EventMode eventMode, Runnable task) {
        if (eventMode == EventMode.EDT_INVOKE_LATER) {
            SwingUtilities.invokeLater(task);
            return;
        }
        // on the network thread: one failing listener must not keep the others from hearing the event
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a pool listener with the event mode chosen when it was added.
     */
    private static final class PoolListener<Q, R> {
        final TypedNetPoolListener<Q, R> listener;
        final EventMode eventMode;

        PoolListener(TypedNetPoolListener<Q, R> listener, EventMode eventMode) {
            this.listener = listener;
            this.eventMode = eventMode;
        }
    }
}
