/*
 * Serializable request envelope made of a header describing the sender plus an arbitrary payload.
 * The static factories fill the header from a shared default that setDefHeader must have set
 * first; before that call they produce requests with a null header. Every request built by the
 * factories after one setDefHeader call shares that same header object.
 */
package server.protocol2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Locale;

public class Request implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Volatile, so a header set on one thread is seen by factories called on network threads.
     */
    private static volatile Header defHeader;

    private final Header header;
    private final Object data;

    public Request(Header header, @Nullable Object data) {
        this.header = header;
        this.data = data;
    }

    public static void setDefHeader(@NotNull App app, @NotNull Locale locale, @NotNull String version, int build,
                                    @NotNull String login, @NotNull UserType userType) {
        defHeader = new Header(app, locale, version, build, login, userType);
    }

    public static Request empty() {
        return new Request(defHeader, null);
    }

    public static Request data(@Nullable Object data) {
        return new Request(defHeader, data);
    }

    /**
     * The varargs array itself becomes the payload, so getData returns an Object[]. Calling with
     * no arguments gives an empty array.
     */
    public static Request array(@Nullable Object... data) {
        return new Request(defHeader, data);
    }

    public Header getHeader() {
        return header;
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
     * inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public static class Header implements Serializable {
        private static final long serialVersionUID = 1L;

        private final App app;
        private final Locale locale;
        private final String version;
        private final int build;
        private final String login;
        private final UserType userType;

        public Header(App app, Locale locale, String version, int build, String login, UserType userType) {
            this.app = app;
            this.locale = locale;
            this.version = version;
            this.build = build;
            this.login = login;
            this.userType = userType;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getLogin() {
            return login;
        }

        public UserType getUserType() {
            return userType;
        }
    }
}
