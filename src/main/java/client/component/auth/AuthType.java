package client.component.auth;

import org.jetbrains.annotations.NotNull;

/**
 * A user type offered at login: its id and the name shown in the list.
 */
public class AuthType {
    private final int id;
    private final @NotNull String name;

    /**
     * setAuthType matches the id by its decimal string.
     */
    public AuthType(int id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public @NotNull String toString() {
        // This text is the name the user-type list shows.
        return name;
    }
}
