/*
 * ResourceBundle control that takes over loading of properties bundles and leaves every other
 * format to the default implementation.
 */
package client.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads ".properties" bundles as UTF-8 (the default control reads them as ISO-8859-1 on Java 8).
 * Class-based bundles are loaded as usual.
 */
public class UTF8Control extends ResourceBundle.Control {
    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        if (!format.equals("java.properties")) {
            return super.newBundle(baseName, locale, format, loader, reload);
        }
        // Maps base name and locale to a path. For example, 'resources.locale' with the ru locale
        // gives 'resources/locale_ru.properties'.
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        URL url = loader.getResource(resourceName);
        // Returning null tells ResourceBundle this candidate does not exist, so it moves on to the
        // next fallback locale.
        if (url == null) return null;
        URLConnection connection = url.openConnection();
        // On reload, caching is turned off so a changed file is read again rather than served from
        // the connection cache.
        if (reload) connection.setUseCaches(false);
        try (InputStream stream = connection.getInputStream();
             Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new PropertyResourceBundle(reader);
        }
    }
}
