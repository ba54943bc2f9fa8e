package client.net2;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a request into the body of the POST and the body of the reply into a response.
 */
public interface DataConverter {

    /**
     * The body is never null; any exception from the conversion reaches the caller.
     */
    @NotNull
    byte[] toBytes(Object request) throws Exception;

    Object fromBytes(@NotNull byte[] data) throws Exception;
}
