/*
 * Renders an auth user as the login alone, or as "login (name)" when the name is not blank.
 */
package client.manager.component.renderer;

import org.jetbrains.annotations.NotNull;

import server.protocol2.manager.AuthUserObj;

public class AuthUserListRenderer extends ElementListRenderer<AuthUserObj> {
    @NotNull
    @Override
    public String toString(@NotNull AuthUserObj user) {
        // The name is called without a null check, so it must be non-null.
        return user.getName().isEmpty() ? user.getLogin() : user.getLogin() + " (" + user.getName() + ")";
    }
}
