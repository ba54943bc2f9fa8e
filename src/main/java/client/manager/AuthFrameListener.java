/*
 * Callback for a finished login, receiving the chosen zone and the logged-in user.
 */
package client.manager;

import client.component.auth.AuthZone;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.LoginUser;

public interface AuthFrameListener extends EventListener {

    void authComplete(@NotNull AuthZone zone, @NotNull LoginUser user);
}
