/*
 * Swing list model that keeps its elements in comparator order and refuses an element equal to one
 * already held. Additions are merged, deduplicated and re-sorted in a single pass. Removals take
 * model indices. Each change fires the matching list events so that views stay in step. getList
 * hands out a copy, so callers cannot reorder the internal list behind the model's back.
 */
package client.manager.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

/**
 * A list model kept sorted by a comparator, without equal elements.
 */
abstract class SortedListModel<T> extends AbstractListModel<T> {
    private final List<T> list = new ArrayList<>();
    @NotNull
    private Comparator<? super T> comparator;

    SortedListModel(@NotNull Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public T getElementAt(int index) {
        return list.get(index);
    }

    /**
     * Changing the order moves rows without adding any, so the whole range is reported as changed.
     */
    void setComparator(@NotNull Comparator<? super T> comparator) {
        this.comparator = comparator;
        list.sort(comparator);
        notifyContentsChanged();
    }

    /**
     * The list is cleared first so that only the new elements remain, then it is refilled through
     * the same dedupe-and-sort path.
     */
    void setList(@NotNull List<? extends T> elementList) {
        clear();
        addList(elementList);
    }

    /**
     * Adds the elements that are not in the list yet.
     */
    void addList(@NotNull List<? extends T> elementList) {
        int size = list.size();
        // Duplicates are detected by equals and hashCode, against both the current elements and
        // earlier entries of the incoming list.
        Set<T> set = new HashSet<>(list);
        for (T element : elementList) {
            if (set.add(element)) list.add(element);
        }
        // When nothing is new, no sort and no events happen.
        if (list.size() == size) return;
        list.sort(comparator);
        // The added interval covers as many rows as were added. Sorting can move old rows too, so
        // a contents change for every row follows.
        fireIntervalAdded(this, size, list.size() - 1);
        notifyContentsChanged();
    }

    @NotNull
    List<T> getList() {
        return new ArrayList<>(list);
    }

    public void remove(@NotNull int[] modelIndices) {
        // The cloned array leaves the caller's array unchanged.
        int[] indices = modelIndices.clone();
        Arrays.sort(indices);
        // Removal runs from the highest index down so that earlier removals do not shift later
        // ones; for example, {3, 1} removes 3 and then 1.
        for (int i = indices.length - 1; i >= 0; i--) {
            list.remove(indices[i]);
            fireIntervalRemoved(this, indices[i], indices[i]);
        }
    }

    public void clear() {
        int size = list.size();
        list.clear();
        // An empty list fires nothing, because a range of 0..-1 is not valid.
        if (size > 0) fireIntervalRemoved(this, 0, size - 1);
    }

    /**
     * Repaints every row (e.g. after the renderer's settings change).
     */
    public void notifyContentsChanged() {
        if (!list.isEmpty()) fireContentsChanged(this, 0, list.size() - 1);
    }
}
