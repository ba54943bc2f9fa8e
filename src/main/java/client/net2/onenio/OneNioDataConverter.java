package client.net2.onenio;

import client.net2.DataConverter;

import org.jetbrains.annotations.NotNull;

import server.protocol2.onenio.OneNioSerializer;

/**
 * Requests and responses as one-nio persisted streams (OneNioSerializer.init must have run).
 */
public class OneNioDataConverter implements DataConverter {

    @NotNull
    @Override
    public byte[] toBytes(Object request) throws Exception {
        return OneNioSerializer.serialize(request);
    }

    @Override
    public Object fromBytes(@NotNull byte[] data) throws Exception {
        return OneNioSerializer.deserialize(data);
    }
}
