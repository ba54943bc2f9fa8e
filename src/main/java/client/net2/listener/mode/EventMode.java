package client.net2.listener.mode;

/**
 * Where listeners are called: through SwingUtilities.invokeLater, or right on the network thread.
 */
public enum EventMode {
    EDT_INVOKE_LATER,
    /**
     * STANDARD runs the listener synchronously; a RuntimeException it throws is printed and
     * swallowed.
     */
    STANDARD
}
