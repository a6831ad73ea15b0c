/*
 * Lets tests drive Swing windows from outside the event thread. all walks a container's component
 * tree, and find and button choose from what it returns. window, frame, dialog, waitFor and
 * noDialog poll every 100 ms, for up to 200 rounds. click posts a press and returns at once, while
 * onEdt runs an action on the event thread and waits for it to finish.
 */
package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Finds the program's windows and their components, and works them as a user would. */
public class Gui {

    /**
     * Each child is added before its own descendants, giving depth-first order. A container that
     * matches is both listed and searched.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing of the type is found.
        return all(root, type).get(0);
    }

    public static AbstractButton button(Container root, String text) {
        for (AbstractButton button : all(root, AbstractButton.class)) {
            // The text must match exactly, and the first match in depth-first order wins.
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits up to 20 s for a visible window that matches; the newest one. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> match) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T found = null;
            // Every window is checked on each round and the last match in getWindows order is
            // kept.
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && match.test(type.cast(window))) {
                    found = type.cast(window);
                }
            }
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        // On timeout, the failure message lists what is still showing: titles for dialogs and
        // class names for other windows.
        List<String> shown = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                shown.add(window instanceof JDialog ? ((JDialog) window).getTitle() : window.getClass().getSimpleName());
            }
        }
        throw new AssertionError("no such " + type.getSimpleName() + " among " + shown);
    }

    public static JDialog dialog(String title) throws InterruptedException {
        return window(JDialog.class, d -> title.equals(d.getTitle()));
    }

    public static JFrame frame() throws InterruptedException {
        return window(JFrame.class, f -> true);
    }

    /** Clicks from the event thread without waiting, as a modal dialog may follow. */
    public static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Waits up to 20 s for the condition. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns after 200 tries whether or not the condition became true, so callers check the
        // outcome themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits until no visible dialog is left. */
    public static void noDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            boolean open = false;
            for (Window window : Window.getWindows()) {
                // Any showing JDialog marks the round as open; frames and other windows are
                // ignored.
                open |= window instanceof JDialog && window.isShowing();
            }
            if (!open) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("a dialog stays open");
    }
}
