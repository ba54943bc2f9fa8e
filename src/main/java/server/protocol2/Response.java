/*
 * Serializable reply envelope that holds either data on success or a message for the user on
 * failure, optionally with a stack trace as text. It is built only through the static factories,
 * which set success to match.
 */
package server.protocol2;

import org.jetbrains.annotations.Nullable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public class Response implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final Object data;
    private final Object errorForUser;
    private final String exceptionStackTrace;

    private Response(boolean success, @Nullable Object data, @Nullable Object errorForUser,
                     @Nullable String exceptionStackTrace) {
        this.success = success;
        this.data = data;
        this.errorForUser = errorForUser;
        this.exceptionStackTrace = exceptionStackTrace;
    }

    public static Response success(@Nullable Object data) {
        return new Response(true, data, null, null);
    }

    public static Response error(String errorForUser) {
        return new Response(false, null, errorForUser, null);
    }

    public static Response error(String errorForUser, Throwable e) {
        // The stack trace is flattened into a String, so the receiver needs no exception classes
        // to read it.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return new Response(false, null, errorForUser, sw.toString());
    }

    public boolean isSuccess() {
        return success;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /**
     * Declared generic, although both error factories store a String here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getErrorForUser() {
        return (T) errorForUser;
    }

    @Nullable
    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }
}
