/*
 * Wraps a Properties object that is filled once in the constructor; lookups afterwards only read
 * it.
 */
package client.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only configuration loaded once from a UTF-8 ".properties" stream; the stream is closed.
 */
public class ConfigurationRO {
    private final Properties properties = new Properties();

    public ConfigurationRO(@NotNull InputStream inputStream) throws IOException {
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    public @Nullable String getProperty(@NotNull String key) {
        // Returns null for a key that is not in the loaded file.
        return properties.getProperty(key);
    }
}
