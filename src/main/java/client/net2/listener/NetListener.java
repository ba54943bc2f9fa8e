package client.net2.listener;

import org.jetbrains.annotations.NotNull;

/**
 * Hears one command: STARTED, then the result or the error, then FINISHED.
 */
public interface NetListener<Q, R> {

    /**
     * STARTED and FINISHED are sent only when the command has isFireStartFinish set.
     */
    void onState(@NotNull NetEvent<Q, R> event, @NotNull NetState state);

    void onResult(@NotNull NetResultEvent<Q, R> result);

    void onError(@NotNull NetErrorEvent<Q, R> error);
}
