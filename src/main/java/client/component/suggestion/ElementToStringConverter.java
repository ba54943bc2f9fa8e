package client.component.suggestion;

import org.jetbrains.annotations.NotNull;

/**
 * Converts a list element to the text shown for it; list renderers implement it.
 */
public interface ElementToStringConverter<T> {
    /**
     * Must not return null: callers lower-case and compare the result.
     */
    @NotNull
    String toString(@NotNull T element);
}
