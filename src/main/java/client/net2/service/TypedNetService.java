/*
 * Describes a server endpoint, built through Builder: base URI, transport, converter, request and
 * response classes, default timeout and default event mode. All of these are final once built. The
 * only mutable state is the authorization value, which can be changed at any time and which
 * TypedNetPool reads on each send. newBuilder starts a builder from an existing service, so a
 * variant, for example one with another URI, can be built without touching the original.
 */
package client.net2.service;

import client.net2.DataConverter;
import client.net2.NetTransport;
import client.net2.listener.mode.EventMode;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A server endpoint: commands are posted to uri.resolve(command) through the transport, with the
 * Authorization header when one is set.
 */
public class TypedNetService<Q, R> {

    private final URI uri;
    private final NetTransport transport;
    private final DataConverter converter;
    private final Class<Q> requestClass;
    private final Class<R> responseClass;
    private final long defaultTimeout;
    private final EventMode defaultEventMode;
    /**
     * Volatile, so a value set on one thread is seen by sends running on network threads.
     */
    private volatile String authorization;

    private TypedNetService(@NotNull Builder<Q, R> builder) {
        uri = builder.uri;
        transport = builder.transport;
        converter = builder.converter;
        requestClass = builder.requestClass;
        responseClass = builder.responseClass;
        defaultTimeout = builder.defaultTimeout;
        defaultEventMode = builder.defaultEventMode;
    }

    /** A builder preset from this service (the authorization is not copied). */
    @NotNull
    public Builder<Q, R> newBuilder() {
        // The transport, converter and classes stay fixed in the returned builder. uri can still
        // be replaced with withUri.
        return new Builder<>(uri, transport, converter, requestClass, responseClass)
                .withDefaultTimeout(defaultTimeout)
                .withDefaultEventMode(defaultEventMode);
    }

    @NotNull
    public URI getUri() {
        return uri;
    }

    @NotNull
    public NetTransport getTransport() {
        return transport;
    }

    @NotNull
    public DataConverter getConverter() {
        return converter;
    }

    @NotNull
    public Class<R> getResponseClass() {
        return responseClass;
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    @NotNull
    public EventMode getDefaultEventMode() {
        return defaultEventMode;
    }

    @Nullable
    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(@Nullable String authorization) {
        this.authorization = authorization;
    }

    public static class Builder<Q, R> {

        /**
         * Not final, unlike the other required values, because withUri may replace it.
         */
        private URI uri;
        private final NetTransport transport;
        private final DataConverter converter;
        private final Class<Q> requestClass;
        private final Class<R> responseClass;
        /**
         * Defaults are a 30_000 ms timeout and STANDARD mode, so listeners run on the network
         * thread unless another mode is chosen.
         */
        private long defaultTimeout = 30_000L;
        private EventMode defaultEventMode = EventMode.STANDARD;

        public Builder(@NotNull URI uri, @NotNull NetTransport transport, @NotNull DataConverter converter,
                       @NotNull Class<Q> requestClass, @NotNull Class<R> responseClass) {
            this.uri = uri;
            this.transport = transport;
            this.converter = converter;
            this.requestClass = requestClass;
            this.responseClass = responseClass;
        }

        /**
         * The value is in milliseconds. No range check is made here.
         */
        public Builder<Q, R> withDefaultTimeout(long timeoutMs) {
            defaultTimeout = timeoutMs;
            return this;
        }

        public Builder<Q, R> withDefaultEventMode(@NotNull EventMode eventMode) {
            defaultEventMode = eventMode;
            return this;
        }

        public Builder<Q, R> withUri(@NotNull URI uri) {
            this.uri = uri;
            return this;
        }

        @NotNull
        public TypedNetService<Q, R> build() {
            return new TypedNetService<>(this);
        }
    }
}
