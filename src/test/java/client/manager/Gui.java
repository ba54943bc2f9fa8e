package client.manager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper for driving the real windows: private components by name, work on the Swing thread, waiting, and
 * answering the option panes that the windows show.
 */
public final class Gui {

    private Gui() {
    }

    /** A private field of a window or panel, e.g. a component created by initComponents. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Runs on the Swing thread and waits; for actions that may open a modal dialog use {@link #later}. */
    public static <T> T edt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    public static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    public static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** Polls the condition on the Swing thread for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Waits for a showing option pane, returns its message and answers it with the option (e.g. YES_OPTION). */
    public static String answer(int option) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                JOptionPane found = window instanceof JDialog && window.isShowing() ? find(window, JOptionPane.class) : null;
                if (found != null) {
                    pane.set(found);
                    return true;
                }
            }
            return false;
        });
        String message = String.valueOf(pane.get().getMessage());
        edt(() -> pane.get().setValue(option));
        return message;
    }

    /** The first component of the type in the container's tree, or null. */
    public static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) return type.cast(component);
            if (component instanceof Container child) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
