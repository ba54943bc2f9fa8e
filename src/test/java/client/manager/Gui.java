package client.manager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.InputEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
        // getDeclaredField sees only fields the class itself declares, so the walk goes up the
        // superclasses; the first match wins, so a subclass field hides a same-named one further
        // up.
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
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** Runs on the Swing thread and waits; for actions that may open a modal dialog use {@link #later}. */
    public static <T> T edt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // invokeAndWait blocks this thread until the task ends, so a modal dialog opened inside
        // would hold the test here until someone closes it. A checked exception from the callable
        // is wrapped and comes back out of invokeAndWait as an InvocationTargetException.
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

    /**
     * Drags with the mouse from one screen point to another and drops there once the drag has started: a first
     * drag in a cold JVM may start late, and a drop before that would be lost. A drag that has not started after
     * 5 s is let go and tried once more.
     */
    public static void drag(Point from, Point to) throws Exception {
        CountDownLatch moved = new CountDownLatch(1);
        DragSourceMotionListener listener = e -> moved.countDown();
        DragSource.getDefaultDragSource().addDragSourceMotionListener(listener);
        try {
            Robot robot = new Robot();
            robot.setAutoDelay(30);
            // At most two attempts, and none after the motion listener has fired.
            for (int attempt = 0; attempt < 2 && moved.getCount() > 0; attempt++) {
                // The first attempt left the button pressed; it is released before pressing again.
                if (attempt > 0) robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseMove(from.x, from.y);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                // Ten even steps with integer division; from (0,0) to (100,50), step 3 is (30,15)
                // and step 10 lands exactly on the target.
                for (int i = 1; i <= 10; i++) robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
                // Alternates between to.x and to.x + 1 so motion events keep coming; 50 waits of
                // 100 ms give the 5 s limit.
                for (int i = 0; i < 50 && !moved.await(100, TimeUnit.MILLISECONDS); i++) robot.mouseMove(to.x + i % 2, to.y);
            }
            // The drop happens even when no drag ever started; the caller's own wait then fails.
            robot.mouseMove(to.x, to.y);
            robot.waitForIdle();
            robot.delay(300);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        } finally {
            DragSource.getDefaultDragSource().removeDragSourceMotionListener(listener);
        }
    }

    /** Polls the condition on the Swing thread for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before the deadline, so it runs at least once, and a late
        // success within one poll still passes.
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
        // The message is read before the answer is given, while the pane still holds it; a null
        // message becomes "null".
        String message = String.valueOf(pane.get().getMessage());
        // Setting the value makes the showing dialog close and return this option to the code that
        // opened it.
        edt(() -> pane.get().setValue(option));
        return message;
    }

    /** The first component of the type in the container's tree, or null. */
    public static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            // Depth-first: a matching container is returned before any of its children are looked
            // at.
            if (type.isInstance(component)) return type.cast(component);
            if (component instanceof Container child) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
