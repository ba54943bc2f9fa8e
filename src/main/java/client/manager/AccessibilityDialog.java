/*
 * Dialog that edits which organizers a frontend may sell for. The constructor lists each distinct
 * organizer among the subscription actions of Env.authority, ticked and filled with its URL when
 * the frontend's allowed map already holds it. OK merges the rows into a copy of that map and
 * sends it with the frontend id as SAVE_ACCESSIBILITY. On success the sent map becomes the
 * frontend's map, the combo box is reloaded and the dialog closes; while the request runs a
 * waiting dialog is shown.
 */
package client.manager;

import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.editor.CheckBoxPanelCellEditor;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.AgentObj;
import server.protocol2.manager.FrontendObj;

/**
 * The organizers of the agent's actions that the selected frontend may sell, each with its agreement URL.
 */
public class AccessibilityDialog extends JDialog implements NetListener<Request, Response> {
    public AccessibilityDialog(@Nullable Window owner, @NotNull OperationComboBox<FrontendObj> subsFrontendComboBox) {
        super(owner);
        this.subsFrontendComboBox = subsFrontendComboBox;
        // The frontend is fixed when the dialog opens; selecting another one in the box later does
        // not change what is saved.
        frontend = subsFrontendComboBox.getSelectedElement();
        initComponents();

        // columns: 0 tick, 1 organizer id (hidden), 2 organizer name, 3 agreement URL
        tableModel = new DefaultTableModel(new Object[] {Env.bundle.getString("AccessibilityDialog.column.allowed"),
                "id", Env.bundle.getString("AccessibilityDialog.column.organizer"),
                Env.bundle.getString("AccessibilityDialog.column.url")}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Boolean gives column 0 a check box, and Long keeps the ids typed for the cast
                // made when saving.
                return column == 0 ? Boolean.class : column == 1 ? Long.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the tick and the URL can be edited; names come from the actions.
                return column == 0 || column == 3;
            }
        };
        // LinkedHashMap keeps organizers in the order of their first action, and putIfAbsent keeps
        // the first name seen when several actions share an organizer.
        Map<Long, String> organizerMap = new LinkedHashMap<>();
        for (SubsActionObj action : ((AgentObj) Env.authority).getSubsActionList()) {
            organizerMap.putIfAbsent(action.getOrganizerId(), action.getOrganizerName());
        }
        Map<Long, String> allowedMap = frontend.getAllowedOrganizerMap();
        // A row is ticked exactly when the frontend already allows that organizer; unticked rows
        // start with an empty URL.
        organizerMap.forEach((id, name) -> tableModel.addRow(new Object[] {allowedMap.containsKey(id), id, name,
                allowedMap.getOrDefault(id, "")}));
        table.setModel(tableModel);
        table.setDefaultEditor(Boolean.class, new CheckBoxPanelCellEditor());
        // The id column stays in the model for saving but is hidden from view.
        table.getColumnExt(1).setVisible(false);
        // Sizing the tick column to its content plus a margin of 10 and capping its width keeps it
        // narrow when the table is resized.
        table.packColumn(0, 10);
        table.getColumnExt(0).setMaxWidth(table.getColumnExt(0).getPreferredWidth());
    }

    private void okButtonActionPerformed() {
        // Commits a cell still being edited, such as a URL being typed, so the model holds it
        // before it is read.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // the box is loaded again on success: its unsaved changes are asked about first
        if (!subsFrontendComboBox.canExit()) return;
        // organizers missing from the table (none of their actions is left) keep their entries
        Map<Long, String> allowedMap = new HashMap<>(frontend.getAllowedOrganizerMap());
        // Ticked rows put their trimmed URL, which may be empty, and unticked rows remove their
        // organizer: allowed {5: "a"} with row 5 unticked and row 7 ticked with " b " gives {7:
        // "b"}.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Long id = (Long) tableModel.getValueAt(i, 1);
            if ((Boolean) tableModel.getValueAt(i, 0)) allowedMap.put(id, ((String) tableModel.getValueAt(i, 3)).trim());
            else allowedMap.remove(id);
        }
        // The map is sent as data[1]; onResult reads it back from that position, so the two must
        // keep the same order.
        Env.net.create("SAVE_ACCESSIBILITY", Request.array(frontend.getId(), allowedMap)).send(this);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        table = new JXTable();
        JPanel buttonBar = new JPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        //======== this ========
        setIconImages(Env.frameIcons);
        setTitle(bundle.getString("AccessibilityDialog.this.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModalityType(ModalityType.DOCUMENT_MODAL);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());

            //======== scrollPane ========
            {
                scrollPane.setPreferredSize(new Dimension(550, 200));
                scrollPane.setViewportView(table);
            }
            dialogPane.add(scrollPane, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout)buttonBar.getLayout()).columnWidths = new int[] {0, 85, 80};
                ((GridBagLayout)buttonBar.getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0};

                //---- okButton ----
                okButton.setText(bundle.getString("Common.button.ok"));
                okButton.addActionListener(e -> okButtonActionPerformed());
                buttonBar.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("Common.button.cancel"));
                cancelButton.addActionListener(e -> dispose());
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    @Override
    public void onState(@NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        // The waiting dialog is application modal, blocking input to other windows between STARTED
        // and FINISHED.
        if (state == NetState.STARTED) waitingDialog.setVisible(true);
        if (state == NetState.FINISHED) waitingDialog.setVisible(false);
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        // A refused save shows the server's message and keeps the dialog open, so the user can
        // change the rows and retry or cancel.
        if (!result.getResponse().isSuccess()) {
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        Object[] data = result.getRequest().getData();
        //noinspection unchecked
        frontend.setAllowedOrganizerMap((Map<Long, String>) data[1]);
        // the box's renderers and filters take the new organizer set on load
        subsFrontendComboBox.reload();
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // isDataSent chooses the message: no response once the request went out, a save error
        // otherwise; the dialog stays open either way.
        JOptionPane.showMessageDialog(this, Env.bundle.getString(error.isDataSent() ? "Common.net.noResponse" : "Common.net.saveError"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JXTable table;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
    @NotNull
    private final OperationComboBox<FrontendObj> subsFrontendComboBox;
    @NotNull
    private final FrontendObj frontend;
    @NotNull
    private final DefaultTableModel tableModel;
    private final WaitingDialog waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
}
