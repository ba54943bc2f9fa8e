/*
 * Phases reported around a command, before and after its result or error.
 */
package client.net2.listener;

public enum NetState {
    STARTED,
    FINISHED
}
