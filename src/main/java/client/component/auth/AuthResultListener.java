package client.component.auth;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the user chose in an {@link AuthPanel}.
 */
public interface AuthResultListener {
    /** The interface locale was changed; null is the system default. */
    void localeChanged(@Nullable Locale locale);

    /**
     * The user cancelled; this can also happen while a request runs.
     */
    void authCancelled();

    /**
     * The user asked to reset the password; no password is sent.
     */
    void authReset(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login);

    /** @param key SHA-256 of the password (UTF-8); the listener may wipe it */
    void authLogin(@NotNull AuthZone zone, @NotNull AuthType authType, @NotNull String login, @NotNull byte[] key);
}
