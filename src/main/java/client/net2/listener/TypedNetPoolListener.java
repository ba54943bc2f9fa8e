/*
 * Pool-wide counterpart of NetListener. Each callback also receives the command it concerns, so
 * one listener can tell the pool's commands apart.
 */
package client.net2.listener;

import client.net2.NetCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Hears every command of a pool.
 */
public interface TypedNetPoolListener<Q, R> {

    void onState(@NotNull NetCommand<Q, R> netCommand, @NotNull NetEvent<Q, R> event, @NotNull NetState state);

    void onResult(@NotNull NetCommand<Q, R> netCommand, @NotNull NetResultEvent<Q, R> result);

    void onError(@NotNull NetCommand<Q, R> netCommand, @NotNull NetErrorEvent<Q, R> error);
}
