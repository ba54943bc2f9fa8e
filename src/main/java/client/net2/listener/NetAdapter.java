/*
 * Implements every NetListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package client.net2.listener;

import org.jetbrains.annotations.NotNull;

public class NetAdapter<Q, R> implements NetListener<Q, R> {

    @Override
    public void onState(@NotNull NetEvent<Q, R> event, @NotNull NetState state) {
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Q, R> result) {
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Q, R> error) {
    }
}
