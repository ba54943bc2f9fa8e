/*
 * Collects a news header and a destination (everyone, checked agents or checked frontends), checks
 * the choice and sends an ADD_NEWS request through Env.net. On success it adds the returned
 * NewsObj to a caller-supplied combo box. The constructor builds the widgets with initComponents
 * and then attaches two checkbox table models filled from the passed lists. The radio buttons
 * decide which table the scroll pane shows and whether the select-all/none buttons work, and the
 * OK handler reads checked ids from the matching model. The dialog is its own network listener:
 * onState shows and hides the waiting dialog made in the OK handler, onResult adds the item and
 * closes, and onError reports the failure.
 */
package client.manager;

import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.editor.CheckBoxPanelCellEditor;
import client.manager.model.NewsAgentTableModel;
import client.manager.model.NewsFrontendTableModel;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.utils.TableUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.manager.AgentObj;
import server.protocol2.manager.FrontendObj;
import server.protocol2.manager.NewsObj;

/**
 * Modal dialog that also receives the callbacks for the one request it sends, so each network
 * outcome is handled against its own widgets and fields.
 */
public class AddNewsDialog extends JDialog implements NetListener<Request, Response> {
    /**
     * The lists feed the table models and are kept for the "everything checked" size comparison in
     * okButtonActionPerformed. initComponents must run first because it creates agentTable and
     * frontendTable, which are dereferenced right after.
     */
    public AddNewsDialog(@Nullable Window owner, @NotNull OperationComboBox<NewsObj> newsComboBox,
                         @NotNull List<AgentObj> agentList, @NotNull List<FrontendObj> frontendList)
    {
        super(owner);
        this.newsComboBox = newsComboBox;
        this.agentList = agentList;
        this.frontendList = frontendList;
        initComponents();

        // The model is set after initComponents. The Boolean editor lets the checkbox in column 0
        // be toggled by mouse.
        agentTable.setModel(newsAgentTableModel);
        agentTable.setDefaultEditor(Boolean.class, new CheckBoxPanelCellEditor());
        newsAgentTableModel.setData(agentList);

        // hide the id column
        TableColumnExt columnExt = agentTable.getColumnExt(newsAgentTableModel.getColumnName(1));
        // The column is only hidden in the view, so the model still serves the id from column 1 to
        // the OK handler.
        columnExt.setVisible(false);

        // Column 0 holds the check flag, so it is capped at a narrow fixed width.
        agentTable.getColumnModel().getColumn(0).setMaxWidth(30);

        frontendTable.setModel(newsFrontendTableModel);
        frontendTable.setDefaultEditor(Boolean.class, new CheckBoxPanelCellEditor());
        newsFrontendTableModel.setData(frontendList);

        // Same setup as the agent table: column 1 keeps the id but is not shown.
        columnExt = frontendTable.getColumnExt(newsFrontendTableModel.getColumnName(1));
        columnExt.setVisible(false);

        frontendTable.getColumnModel().getColumn(0).setMaxWidth(30);
    }

    /**
     * ItemEvent also fires for the button being deselected, so only the SELECTED event acts. With
     * everyone as target there is nothing to pick, so the viewport is emptied and the bulk-check
     * buttons are disabled.
     */
    private void allRadioButtonItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            scrollPane.setViewportView(null);
            selAllButton.setEnabled(false);
            selNoneButton.setEnabled(false);
        }
    }

    /**
     * Puts the agent table in the scroll pane and resizes its columns to content each time it is
     * shown. It also re-enables select-all/none, which act on whichever table's radio button is
     * selected.
     */
    private void agentsRadioButtonItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            scrollPane.setViewportView(agentTable);
            agentTable.packAll();
            selAllButton.setEnabled(true);
            selNoneButton.setEnabled(true);
        }
    }

    /**
     * Mirror of the agent case for frontends. Checks already made in either table persist when
     * switching, because each model keeps its own state.
     */
    private void frontendsRadioButtonItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            scrollPane.setViewportView(frontendTable);
            frontendTable.packAll();
            selAllButton.setEnabled(true);
            selNoneButton.setEnabled(true);
        }
    }

    /**
     * Space toggles the check flag of every selected row. A running cell edit is stopped first so
     * its value reaches the model before the inversion is applied to the rows returned by
     * getSelectedModelRows.
     */
    private void agentTableKeyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_SPACE) {
            if(agentTable.isEditing()) agentTable.getCellEditor().stopCellEditing();
            int[] modelRows = TableUtils.getSelectedModelRows(agentTable);
            newsAgentTableModel.invertSelection(modelRows);
        }
    }

    /**
     * Same Space handling as the agent table, applied to the frontend model.
     */
    private void frontendTableKeyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_SPACE) {
            if(frontendTable.isEditing()) frontendTable.getCellEditor().stopCellEditing();
            int[] modelRows = TableUtils.getSelectedModelRows(frontendTable);
            newsFrontendTableModel.invertSelection(modelRows);
        }
    }

    /**
     * Checks every row of the table matching the selected radio button. Nothing happens when "all"
     * is selected, and the button is disabled then anyway.
     */
    private void selAllButtonActionPerformed() {
        if (agentsRadioButton.isSelected()) {
            newsAgentTableModel.checkAll(true);
        } else if (frontendsRadioButton.isSelected()) {
            newsFrontendTableModel.checkAll(true);
        }
    }

    /**
     * Clears every check flag of the table matching the selected radio button.
     */
    private void selNoneButtonActionPerformed() {
        if (agentsRadioButton.isSelected()) {
            newsAgentTableModel.checkAll(false);
        } else if (frontendsRadioButton.isSelected()) {
            newsFrontendTableModel.checkAll(false);
        }
    }

    /**
     * Checks the input and builds the request; any failed check shows a message and returns with
     * the dialog still open. The header must be non-blank after trimming. For agents or frontends
     * at least one row must be checked, and not every row. For example, with 5 agents: 0 checked
     * is rejected, 5 checked is rejected because the everyone option covers it, and 3 checked
     * sends three ids.
     */
    private void okButtonActionPerformed() {
        if (headerTextField.getText().trim().isEmpty()) {
            headerTextField.requestFocus();
            JOptionPane.showMessageDialog(this, Env.bundle.getString("AddNewsDialog.message.checkHeader"),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Must be assigned before send, because onState shows this instance once the request
        // reports STARTED.
        waitingDialog = new WaitingDialog(this, JDialog.ModalityType.APPLICATION_MODAL);
        String header = headerTextField.getText().trim();
        NewsObj.Destination destination = null;
        List<Long> idList = null;
        // The button group always holds exactly one selection, starting with allRadioButton, so
        // one of these branches sets destination and idList.
        if (allRadioButton.isSelected()) {
            destination = NewsObj.Destination.ALL;
            // Everyone needs no ids; an empty list is still sent so the request keeps its fixed
            // argument layout.
            idList = Collections.emptyList();
        } else if (agentsRadioButton.isSelected()) {
            destination = NewsObj.Destination.AGENT;
            idList = new ArrayList<>();
            for (int i = 0; i < newsAgentTableModel.getRowCount(); i++) {
                // Column 0 is read as a Boolean flag and column 1 as a Long id, the same layout
                // the constructor relies on when it hides column 1.
                boolean selected = (Boolean) newsAgentTableModel.getValueAt(i, 0);
                if (selected) {
                    idList.add((Long) newsAgentTableModel.getValueAt(i, 1));
                }
            }
            if (idList.isEmpty()) {
                JOptionPane.showMessageDialog(this, Env.bundle.getString("AddNewsDialog.message.checkNoAgents"),
                        Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The count is compared with the list passed to the constructor, the same list that
            // fills the model, so equal counts mean every row is checked.
            if (idList.size() == agentList.size()) {
                JOptionPane.showMessageDialog(this, Env.bundle.getString("AddNewsDialog.message.checkAllAgents"),
                        Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (frontendsRadioButton.isSelected()) {
            destination = NewsObj.Destination.FRONTEND;
            idList = new ArrayList<>();
            for (int i = 0; i < newsFrontendTableModel.getRowCount(); i++) {
                boolean selected = (Boolean) newsFrontendTableModel.getValueAt(i, 0);
                if (selected) {
                    idList.add((Long) newsFrontendTableModel.getValueAt(i, 1));
                }
            }
            if (idList.isEmpty()) {
                JOptionPane.showMessageDialog(this, Env.bundle.getString("AddNewsDialog.message.checkNoFrontends"),
                        Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (idList.size() == frontendList.size()) {
                JOptionPane.showMessageDialog(this, Env.bundle.getString("AddNewsDialog.message.checkAllFrontends"),
                        Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Arguments go in a fixed order: client time zone, trimmed header, destination, id list.
        // This dialog is the listener, so the outcome arrives in onState, onResult and onError.
        Env.net.create("ADD_NEWS", Request.array(ZoneId.systemDefault(), header, destination, idList)).send(this);
    }

    /**
     * Closes without sending anything; checks made in the tables are discarded with the dialog.
     */
    private void cancelButtonActionPerformed() {
        dispose();
    }

    /**
     * Builds and lays out every widget and wires its listener to the handler methods above. It
     * sets the starting state: everyone selected, empty scroll pane, bulk-check buttons disabled.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        JPanel contentPanel = new JPanel();
        JLabel headerLabel = new JLabel();
        headerTextField = new JTextField();
        JLabel destinationLabel = new JLabel();
        allRadioButton = new JRadioButton();
        agentsRadioButton = new JRadioButton();
        frontendsRadioButton = new JRadioButton();
        scrollPane = new JScrollPane();
        JPanel buttonBar = new JPanel();
        selAllButton = new JButton();
        selNoneButton = new JButton();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        agentTable = new JXTable();
        frontendTable = new JXTable();

        //======== this ========
        setIconImages(Env.frameIcons);
        setTitle(bundle.getString("AddNewsDialog.this.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Document modality blocks only the owner's window tree while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Column 4 has weight 1 and takes spare width, so the header field and scroll pane
                // stretch. Row 2 has a 150-pixel minimum and weight 1, so the table area grows
                // vertically.
                contentPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)contentPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 100, 0};
                ((GridBagLayout)contentPanel.getLayout()).rowHeights = new int[] {0, 0, 150, 0};
                ((GridBagLayout)contentPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
                ((GridBagLayout)contentPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};

                //---- headerLabel ----
                headerLabel.setText(bundle.getString("AddNewsDialog.headerLabel.text"));
                contentPanel.add(headerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));
                contentPanel.add(headerTextField, new GridBagConstraints(1, 0, 4, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- destinationLabel ----
                destinationLabel.setText(bundle.getString("AddNewsDialog.destinationLabel.text"));
                contentPanel.add(destinationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- allRadioButton ----
                allRadioButton.setText(bundle.getString("AddNewsDialog.allRadioButton.text"));
                // Starting with everyone selected matches the disabled select buttons and the
                // empty viewport set below.
                allRadioButton.setSelected(true);
                allRadioButton.addItemListener(e -> allRadioButtonItemStateChanged(e));
                contentPanel.add(allRadioButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- agentsRadioButton ----
                agentsRadioButton.setText(bundle.getString("AddNewsDialog.agentsRadioButton.text"));
                agentsRadioButton.addItemListener(e -> agentsRadioButtonItemStateChanged(e));
                contentPanel.add(agentsRadioButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- frontendsRadioButton ----
                frontendsRadioButton.setText(bundle.getString("AddNewsDialog.frontendsRadioButton.text"));
                frontendsRadioButton.addItemListener(e -> frontendsRadioButtonItemStateChanged(e));
                contentPanel.add(frontendsRadioButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //======== scrollPane ========
                {
                    // Tables must fit the dialog width, so no horizontal scrollbar is shown.
                    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                }
                // Spans all five columns under the header and radio rows.
                contentPanel.add(scrollPane, new GridBagConstraints(0, 2, 5, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout)buttonBar.getLayout()).columnWidths = new int[] {0, 0, 0, 85, 80};
                ((GridBagLayout)buttonBar.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 0.0, 0.0};

                //---- selAllButton ----
                selAllButton.setIcon(new ImageIcon(getClass().getResource("/resources/select-all.png")));
                selAllButton.setMargin(new Insets(1, 1, 1, 1));
                selAllButton.setToolTipText(bundle.getString("AddNewsDialog.selAllButton.toolTipText"));
                selAllButton.setEnabled(false);
                selAllButton.addActionListener(e -> selAllButtonActionPerformed());
                buttonBar.add(selAllButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- selNoneButton ----
                selNoneButton.setIcon(new ImageIcon(getClass().getResource("/resources/select-none.png")));
                selNoneButton.setMargin(new Insets(1, 1, 1, 1));
                selNoneButton.setToolTipText(bundle.getString("AddNewsDialog.selNoneButton.toolTipText"));
                selNoneButton.setEnabled(false);
                selNoneButton.addActionListener(e -> selNoneButtonActionPerformed());
                buttonBar.add(selNoneButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- okButton ----
                okButton.setText(bundle.getString("Common.button.ok"));
                okButton.addActionListener(e -> okButtonActionPerformed());
                buttonBar.add(okButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("Common.button.cancel"));
                cancelButton.addActionListener(e -> cancelButtonActionPerformed());
                buttonBar.add(cancelButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Packing happens while the scroll pane is still empty, so its size comes from the grid
        // constraints and not from a table.
        pack();
        setLocationRelativeTo(getOwner());

        //---- agentTable ----
        agentTable.setPreferredScrollableViewportSize(new Dimension(0, 10));
        // Space handling goes through a key listener on the table, which calls the handler that
        // inverts the check flags of selected rows.
        agentTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                agentTableKeyPressed(e);
            }
        });

        //---- frontendTable ----
        frontendTable.setPreferredScrollableViewportSize(new Dimension(0, 10));
        frontendTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                frontendTableKeyPressed(e);
            }
        });

        //---- buttonGroup ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(allRadioButton);
        buttonGroup1.add(agentsRadioButton);
        buttonGroup1.add(frontendsRadioButton);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    /**
     * Shows the application-modal waiting dialog while the request runs and hides it when it
     * finishes, for success and failure alike.
     */
    @Override
    public void onState(@NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        if (state == NetState.STARTED) waitingDialog.setVisible(true);
        if (state == NetState.FINISHED) waitingDialog.setVisible(false);
    }

    /**
     * A server-side failure shows the server's user message and leaves the dialog open for retry.
     * On success the returned NewsObj is added to the combo box and the dialog closes.
     */
    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        if (!result.getResponse().isSuccess()) {
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        NewsObj newsObj = result.getResponse().getData();
        newsComboBox.addElement(newsObj, true);
        dispose();
    }

    /**
     * Whether data had been sent picks between a no-response message and a generic add-error
     * message. The dialog stays open either way.
     */
    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        if (error.isDataSent())
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.noResponse"),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        else JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.addError"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JTextField headerTextField;
    /**
     * Selected at start. When chosen, the request targets everyone with an empty id list.
     */
    private JRadioButton allRadioButton;
    private JRadioButton agentsRadioButton;
    private JRadioButton frontendsRadioButton;
    /**
     * Shows nothing, the agent table or the frontend table, depending on the selected radio
     * button.
     */
    private JScrollPane scrollPane;
    /**
     * Enabled only while a table is shown.
     */
    private JButton selAllButton;
    private JButton selNoneButton;
    /**
     * Created in initComponents but placed in the scroll pane only when the agents radio button is
     * selected.
     */
    private JXTable agentTable;
    private JXTable frontendTable;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
    @NotNull
    private final OperationComboBox<NewsObj> newsComboBox;
    @NotNull
    private final List<AgentObj> agentList;
    @NotNull
    private final List<FrontendObj> frontendList;
    @NotNull
    private final NewsAgentTableModel newsAgentTableModel = new NewsAgentTableModel();
    @NotNull
    private final NewsFrontendTableModel newsFrontendTableModel = new NewsFrontendTableModel();
    /**
     * Null until the first OK press passes the header check; after that, each press that passes it
     * replaces it with a new instance.
     */
    private WaitingDialog waitingDialog;
}
