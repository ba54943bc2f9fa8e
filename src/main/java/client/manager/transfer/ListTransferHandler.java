package client.manager.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drag and drop between a left list (all elements) and a right list (the chosen ones). Rows
 * dragged from the left list and dropped on the right one are added to the right model (COPY);
 * rows dragged from the right list and dropped on the left one are removed from it (MOVE).
 */
public class ListTransferHandler<T> extends TransferHandler {
    /**
     * This is a JVM-local flavor, so the list object itself is handed over and only drops within
     * this application are accepted.
     */
    private static final DataFlavor flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", null);

    /**
     * COPY marks the left list and MOVE the right one; canImport relies on this.
     */
    private final int sourceActions;
    @Nullable
    private final ListModel<T> model;
    @Nullable
    private final Consumer<List<T>> adder;
    @Nullable
    private final Consumer<int[]> remover;

    /**
     * The left list's handler.
     */
    protected ListTransferHandler() {
        sourceActions = COPY;
        model = null;
        adder = null;
        remover = null;
    }

    /**
     * The right list's handler: {@code adder} adds elements to its model, {@code remover} removes
     * the model's rows.
     */
    protected ListTransferHandler(@NotNull ListModel<T> model, @NotNull Consumer<List<T>> adder, @NotNull Consumer<int[]> remover) {
        sourceActions = MOVE;
        this.model = model;
        this.adder = adder;
        this.remover = remover;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return sourceActions;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        List<?> values = ((JList<?>) c).getSelectedValuesList();
        // An empty selection returns null, and no drag starts.
        return values.isEmpty() ? null : new ListTransferable(values);
    }

    /**
     * Accepts a drop from the other list: the right list takes COPY drags, the left one MOVE drags.
     */
    @Override
    public boolean canImport(TransferSupport support) {
        // Only the other side's action is accepted. A drag dropped on its own list carries no
        // matching action and is refused.
        int otherAction = sourceActions == COPY ? MOVE : COPY;
        if (!support.isDrop() || !support.getComponent().isEnabled() || !support.isDataFlavorSupported(flavor)
                || (support.getSourceDropActions() & otherAction) == 0) return false;
        // Forcing the action tells the source's exportDone whether to remove rows.
        support.setDropAction(otherAction);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) return false;
        // The left list has no adder, so dropping on it imports nothing.
        if (adder != null) {
            try {
                adder.accept((List<T>) support.getTransferable().getTransferData(flavor));
            } catch (Exception e) {
                // If the data cannot be read, the drop fails and nothing is added.
                return false;
            }
        }
        // the left list takes nothing: the right list's exportDone removes the rows
        return true;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // Only the right list's MOVE drags remove rows; a COPY from the left list never does.
        if (action != MOVE || model == null || remover == null) return;
        List<?> values = ((ListTransferable) data).values;
        int[] indices = new int[values.size()];
        int n = 0;
        // Rows are found again by equals in the current model, since indices may have changed
        // since the drag began.
        for (int i = 0; i < model.getSize(); i++) {
            if (values.contains(model.getElementAt(i))) indices[n++] = i;
        }
        // The array is trimmed to the n rows actually found; values no longer present are skipped.
        remover.accept(Arrays.copyOf(indices, n));
    }

    private static class ListTransferable implements Transferable {
        private final List<?> values;

        ListTransferable(List<?> values) {
            this.values = values;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{flavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor f) {
            return flavor.equals(f);
        }

        @Override
        public Object getTransferData(DataFlavor f) {
            return values;
        }
    }
}
