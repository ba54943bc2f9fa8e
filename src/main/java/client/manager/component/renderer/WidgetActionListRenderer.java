package client.manager.component.renderer;

/**
 * Renders the actions offered for a widget, as {@link SubsActionListRenderer} does.
 */
public class WidgetActionListRenderer extends SubsActionListRenderer {
}
