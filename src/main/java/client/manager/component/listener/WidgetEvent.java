package client.manager.component.listener;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.FrontendObj;

/**
 * Links of a widget generated for a frontend: the direct link and the HTML snippet (both empty when
 * the parameters are incomplete).
 */
public class WidgetEvent extends EventObject {
    /**
     * May be null. The links are always non-null, and are empty when the parameters are
     * incomplete.
     */
    @Nullable
    private final FrontendObj frontend;
    @NotNull
    private final String link1;
    @NotNull
    private final String link2;

    public WidgetEvent(@NotNull Object source, @Nullable FrontendObj frontend, @NotNull String link1, @NotNull String link2) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.frontend = frontend;
        this.link1 = link1;
        this.link2 = link2;
    }

    @Nullable
    public FrontendObj getFrontend() {
        return frontend;
    }

    @NotNull
    public String getLink1() {
        return link1;
    }

    @NotNull
    public String getLink2() {
        return link2;
    }
}
