/*
 * Declares the callback that receives a widget event when a widget link has been generated.
 */
package client.manager.component.listener;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface WidgetListener extends EventListener {
    void linkGenerated(@NotNull WidgetEvent e);
}
