/*
 * Base event for one command. It keeps the NetCommand it came from and reads the command name and
 * request from that command on each call.
 */
package client.net2.listener;

import client.net2.NetCommand;

import org.jetbrains.annotations.NotNull;

public class NetEvent<Q, R> {

    private final NetCommand<Q, R> source;

    public NetEvent(@NotNull NetCommand<Q, R> source) {
        this.source = source;
    }

    @NotNull
    public NetCommand<Q, R> getSource() {
        return source;
    }

    @NotNull
    public String getCommand() {
        return source.getCommand();
    }

    public Q getRequest() {
        return source.getRequest();
    }
}
