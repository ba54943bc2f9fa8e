/*
 * Main window for editing the logged-in organizer's own record, its users, its acquirer and sales
 * agents, its payment gateways and its promo packs, one tab each. startWork shows the frame and
 * sends GET_INIT_DATA. onResult passes the reply to loadData, which fills the shared Env fields
 * and every tab. The authority, user, gateway and promo tabs each use an OperationComboBox that
 * hands clear, check, load and save to an inner listener class. Each of those save methods sends a
 * SAVE_* request and then blocks on the application-modal waitingDialog until onResult or onError
 * sets saveResult and hides the dialog. The sales-agent tab is saved and reverted by hand, with a
 * ChComponentsDispatcher tracking its edits, and canExit guards both window closing and the reload
 * button.
 */
package client.manager;

import client.component.FixedTabbedPane;
import client.component.HorizontalStrut;
import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.component.auth.AuthPanel;
import client.component.changes.ChComponentsDispatcher;
import client.component.listener.OperationListener;
import client.component.suggestion.SuggestionComboBox;
import client.manager.component.AuthUserPanel;
import client.manager.component.AuthorityPanel;
import client.manager.component.GatewayPanel;
import client.manager.component.PromoPackPanel;
import client.manager.component.StatusBarPanel;
import client.manager.component.renderer.AcqAgentListRenderer;
import client.manager.component.renderer.AuthUserListRenderer;
import client.manager.component.renderer.GatewayListRenderer;
import client.manager.component.renderer.PromoPackListRenderer;
import client.manager.component.renderer.SalesAgentListRenderer;
import client.manager.model.SalesAgentListModel;
import client.manager.transfer.sales.AllSalesAgentListTransferHandler;
import client.manager.transfer.sales.OrgSalesAgentListTransferHandler;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.mode.EventMode;
import client.utils.ComponentClipboard;
import client.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.swingx.JXList;
import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;
import server.protocol2.manager.AgentOrg;
import server.protocol2.manager.AuthUserObj;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.MGateway;
import server.protocol2.manager.OrganizerObj;
import server.protocol2.manager.PromoPackObj;

/**
 * The frame is the NetListener for every request it sends, so all replies come back through
 * onState, onResult and onError. The saveResult field and the waitingDialog link those callbacks
 * to the save methods that wait on them.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class OrganizerFrame extends JFrame implements NetListener<Request, Response> {

    // Shows the user type and authority name set in the constructor, holds the reload button, and
    // is registered for net pool events.
    private StatusBarPanel statusBarPanel;
    // Tab order matters: canExit selects tabs by index, with 0 for authority, 1 for users, 2 for
    // sales agents, 3 for gateways and 4 for promos, matching the addTab calls in initComponents.
    private FixedTabbedPane mainPane;
    // Holds only the current organizer. It is disabled in initComponents, so it shows and edits
    // that one element and offers no choice.
    private OperationComboBox<OrganizerObj> authorityComboBox;
    private JButton saveAuthorityButton;
    private AuthorityPanel authorityInfoPanel;
    private OperationComboBox<AuthUserObj> userComboBox;
    private JButton saveUserButton;
    private AuthUserPanel userInfoPanel;
    // After each loadData its first item is the noneAcqAgent placeholder, followed by every
    // acquirer from Env.acqAgentList.
    private SuggestionComboBox<AgentOrg> acqAgentComboBox;
    private JLabel salesHeaderLabel1;
    private JLabel salesHeaderLabel2;
    private JScrollPane salesScrollPane1;
    // Left list: every sales agent from Env.salesAgentList, a drag source for moving agents to the
    // organizer's list.
    private JXList allSalesAgentList;
    private JScrollPane salesScrollPane2;
    // Right list: the agents connected to the organizer, backed by orgSalesAgentListModel, which
    // is what SAVE_SALES_AGENTS sends.
    private JXList orgSalesAgentList;
    private JButton addSalesAgentButton;
    private JButton delSalesAgentButton;
    private JButton saveSalesAgentsButton;
    private OperationComboBox<MGateway> gatewayComboBox;
    private JButton saveGatewayButton;
    private GatewayPanel gatewayInfoPanel;
    private OperationComboBox<PromoPackObj> promoPackComboBox;
    private JButton savePromoPackButton;
    private PromoPackPanel promoPackPanel;

    // Static, so it is read from Env.bundle once, when the class is initialised; Env.bundle must
    // already be set by then.
    private static final String errorTitle = Env.bundle.getString("Common.dialog.errorTitle");

    // Placeholder for "no acquirer" with id 0. Code compares it by reference:
    // saveSalesAgentsButtonActionPerformed sends a null acquirer when this object is selected, and
    // loadData and canExit select it when the organizer's acquirer is null.
    private static final AgentOrg noneAcqAgent = new AgentOrg(
            0L, AuthorityObj.Entity.LEGAL, Env.bundle.getString("MainFrame.text.noneAcqAgent")
    );

    // Backs allSalesAgentList and is replaced wholesale from Env.salesAgentList in loadData.
    private final SalesAgentListModel allSalesAgentListModel = new SalesAgentListModel();

    // Backs orgSalesAgentList. The add and delete buttons and the list's transfer handler change
    // it, the dispatcher watches it, and saveSalesAgentsButtonActionPerformed sends its contents.
    private final SalesAgentListModel orgSalesAgentListModel = new SalesAgentListModel();
    // Tracks edits on the sales tab across the acquirer box and the organizer's agent model.
    // setValue() is called each time these components are reset to the organizer's stored values:
    // in loadData, after the revert in canExit and after SAVE_SALES_AGENTS succeeds.
    private final ChComponentsDispatcher salesAgentsChComponentsDispatcher =
            new ChComponentsDispatcher();

    // Matches gateways that are disabled or carry a failure. The field holds a single instance, so
    // removeFilter gets the very object that addFilter was given.
    private final Predicate<MGateway> gatewayFilter = gateway -> gateway.isDisabled() || gateway.getFailure() != null;

    // APPLICATION_MODAL, so setVisible(true) does not return until something calls
    // setVisible(false). The save methods rely on this to wait for the server's answer before
    // reading saveResult.
    private final WaitingDialog waitingDialog = new WaitingDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
    // Records which sort the gateway box holds: true for grouped by system, false for plain id
    // order. loadData reads it so a reload keeps the grouping.
    private boolean gatewaysGrouped = false;
    // Written by onResult and onError for SAVE commands before they hide waitingDialog, and read
    // by the listeners' save methods once the modal dialog returns. Starts as false.
    private boolean saveResult;

    @SuppressWarnings("unused")
    public OrganizerFrame() {
        // Must run first, since it creates every component field that the rest of the constructor
        // wires up.
        initComponents();

        // Empty outside the test zone, so the title then carries no marker.
        final String testZoneMarker = Env.testZone
                ? Env.bundle.getString("MainFrame.text.testZoneTitleMarker")
                : "";

        // The title set from the bundle in initComponents serves as a MessageFormat pattern here.
        // Its arguments are filled in order with Env.ver, a fixed number, a fixed date and the
        // test-zone marker.
        setTitle(
                MessageFormat.format(
                        getTitle(), Env.ver, 7154, new Date(1711109686415L), testZoneMarker
                )
        );

        final String localizedUserType;

        // Maps the logged-in user type to its localized label. Any type other than these three
        // throws IllegalStateException, so the frame cannot be built for other users.
        if (Env.user.getUserType() == UserType.OPERATOR) {
            localizedUserType = AuthPanel.OPERATOR;

        } else if (Env.user.getUserType() == UserType.ORGANIZER) {
            localizedUserType = AuthPanel.ORGANIZER;

        } else if (Env.user.getUserType() == UserType.AGENT) {
            localizedUserType = AuthPanel.AGENT;

        } else {
            throw new IllegalStateException();
        }

        statusBarPanel.setUserType(localizedUserType);
        statusBarPanel.setAuthorityName(Env.user.getAuthorityName());

        // Reload re-requests GET_INIT_DATA with the system default time zone, but only once
        // canExit has dealt with unsaved edits. Because a selection then exists, loadData also
        // calls reload() on every operation box.
        statusBarPanel.addReloadButtonActionListener(e -> {
            if (canExit()) {
                Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault()))
                        .send(this);
            }
        });
        // The status bar gets the net pool's events delivered on the EDT through invokeLater, so
        // it can touch Swing components directly.
        Env.net.addPoolListener(statusBarPanel, EventMode.EDT_INVOKE_LATER);

        // Same wiring as the other operation boxes: the box confirms against this frame, the panel
        // reports its edits to the box, and the box enables saveAuthorityButton while there are
        // changes.
        authorityComboBox.setChangeConfirmComponent(this);
        authorityComboBox.setOperationListener(new AuthorityOperationListener(), true);
        authorityInfoPanel.setChangeListener(authorityComboBox);
        authorityComboBox.enableComponentChanges(saveAuthorityButton);

        // Env.authority is cast to OrganizerObj, so a ClassCastException occurs if the login
        // produced another authority type.
        authorityComboBox.addElement((OrganizerObj) Env.authority, true);
        Utils.setPreferredWidth(authorityComboBox, 0);

        // One renderer object is both the cell renderer and the element-to-string converter, so
        // the rows and the text form of a user agree.
        final AuthUserListRenderer authUserListRenderer = new AuthUserListRenderer();
        userComboBox.setRenderer(authUserListRenderer);
        userComboBox.setElementToStringConverter(authUserListRenderer);
        userComboBox.setChangeConfirmComponent(this);
        userComboBox.setOperationListener(new AuthUserOperationListener(), true);
        userInfoPanel.setChangeListener(userComboBox);
        userComboBox.enableComponentChanges(saveUserButton);
        Utils.setPreferredWidth(userComboBox, 0);

        // The acquirer box is not an operation box. Its changes reach saveSalesAgentsButton only
        // through salesAgentsChComponentsDispatcher.
        final AcqAgentListRenderer acqAgentListRenderer = new AcqAgentListRenderer(false);
        acqAgentComboBox.setRenderer(acqAgentListRenderer);
        acqAgentComboBox.setElementToStringConverter(acqAgentListRenderer);
        Utils.setMinimumWidth(acqAgentComboBox, 0);

        // One renderer is shared by both agent lists and by their copy actions, so copied text
        // matches what each row shows.
        final SalesAgentListRenderer salesAgentListRenderer = new SalesAgentListRenderer();

        allSalesAgentList.setModel(allSalesAgentListModel);
        allSalesAgentList.setCellRenderer(salesAgentListRenderer);
        // Both lists get their own transfer handler; only the organizer list's handler is given a
        // model, orgSalesAgentListModel.
        allSalesAgentList.setTransferHandler(new AllSalesAgentListTransferHandler());
        ComponentClipboard.setJListCopyAction(allSalesAgentList, salesAgentListRenderer);

        orgSalesAgentList.setModel(orgSalesAgentListModel);
        orgSalesAgentList.setCellRenderer(salesAgentListRenderer);
        orgSalesAgentList.setTransferHandler(new OrgSalesAgentListTransferHandler(orgSalesAgentListModel));
        ComponentClipboard.setJListCopyAction(orgSalesAgentList, salesAgentListRenderer);

        // The acquirer box and the organizer's agent model are both watched. The model is
        // registered together with the REVERSE_AGENT_BY_ID comparator, and the dispatcher drives
        // saveSalesAgentsButton from their combined state.
        salesAgentsChComponentsDispatcher.listenChanges(acqAgentComboBox);
        salesAgentsChComponentsDispatcher.listenChangesIgnoringOrder(
                orgSalesAgentListModel,
                SalesAgentListModel.REVERSE_AGENT_BY_ID
        );
        salesAgentsChComponentsDispatcher.enableComponentChanges(saveSalesAgentsButton);

        // Gives the two list columns the same width. For example, header widths of 120 and 150
        // pixels give salesMaxWidth 150 for both labels and both scroll panes, so the equally
        // weighted columns start out the same size.
        final int salesMaxWidth = Math.max(salesHeaderLabel1.getPreferredSize().width,
                                           salesHeaderLabel2.getPreferredSize().width);
        Utils.setPreferredWidth(salesHeaderLabel1, salesMaxWidth);
        Utils.setPreferredWidth(salesHeaderLabel2, salesMaxWidth);
        Utils.setPreferredWidth(salesScrollPane1, salesMaxWidth);
        Utils.setPreferredWidth(salesScrollPane2, salesMaxWidth);

        // Gateway box wiring follows the user box: a shared renderer and converter, confirmation
        // against this frame, panel changes reported to the box, and the save button enabled by
        // edits.
        final GatewayListRenderer gatewayListRenderer = new GatewayListRenderer();
        gatewayComboBox.setRenderer(gatewayListRenderer);
        gatewayComboBox.setElementToStringConverter(gatewayListRenderer);
        gatewayComboBox.setChangeConfirmComponent(this);
        gatewayComboBox.setOperationListener(new GatewayOperationListener(), true);
        gatewayInfoPanel.setChangeListener(gatewayComboBox);
        gatewayComboBox.enableComponentChanges(saveGatewayButton);
        Utils.setPreferredWidth(gatewayComboBox, 0);

        // Promo pack box wiring follows the same pattern as the gateway box above.
        final PromoPackListRenderer promoPackListRenderer = new PromoPackListRenderer();
        promoPackComboBox.setRenderer(promoPackListRenderer);
        promoPackComboBox.setElementToStringConverter(promoPackListRenderer);
        promoPackComboBox.setChangeConfirmComponent(this);
        promoPackComboBox.setOperationListener(new PromoPackOperationListener(), true);
        promoPackPanel.setChangeListener(promoPackComboBox);
        promoPackComboBox.enableComponentChanges(savePromoPackButton);
        Utils.setPreferredWidth(promoPackComboBox, 0);

        // pack() sizes the frame from its components, and a null relative component centres it on
        // the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Показать главную форму и отправить запрос на загрузку данных с сервера.
     */
    public void startWork() {
        // The frame is shown before any data exists. The combo boxes stay empty until
        // GET_INIT_DATA returns through onResult into loadData.
        setVisible(true);
        Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).send(this);
    }

    /**
     * Установить данные, полученные от сервера.
     *
     * @param data Данные.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadData(@NotNull Object[] data) {
        // Reply layout: index 0 is the login user, 1 the organizer, 2 a nested init array, and 3
        // to 9 are reference lists stored in Env. Changing the server order breaks these casts.
        Env.user = (LoginUser) data[0];
        final OrganizerObj organizer = (OrganizerObj) data[1];
        final Object[] initData = (Object[]) data[2];

        Env.authority = organizer;
        // Reference lists are wrapped unmodifiable before being shared through Env.
        Env.aSystemFieldsList = Collections.unmodifiableList((List) data[3]);
        Env.gSystemFieldsList = Collections.unmodifiableList((List) data[4]);
        Env.frontendTypeList = Collections.unmodifiableList((List) data[5]);
        Env.currencyList = Collections.unmodifiableList((List) data[6]);
        Env.taxSystemValueList = Collections.unmodifiableList((List) data[7]);
        Env.vatValueList = Collections.unmodifiableList((List) data[8]);
        Env.paymentAgentValueList = Collections.unmodifiableList((List) data[9]);

        // Nested layout: index 0 is the user list, 1 all sales agents, 2 gateways and 3 promo
        // packs.
        final List<AuthUserObj> userList = (List<AuthUserObj>) initData[0];
        Env.salesAgentList = Collections.unmodifiableList((List<AgentOrg>) initData[1]);
        allSalesAgentListModel.setData(Env.salesAgentList);

        final List<AgentOrg> acqAgentList = new ArrayList<>();

        // Acquirers are the sales agents whose getAcquiring() is non-null. For example, three
        // agents with only one of them acquiring give an acquirer list of one.
        for (final AgentOrg agentOrg : Env.salesAgentList) {
            if (agentOrg.getAcquiring() != null) {
                acqAgentList.add(agentOrg);
            }
        }

        Env.acqAgentList = Collections.unmodifiableList(acqAgentList);
        // Copied, so the optional sort below reorders this frame's list and not the list from the
        // response.
        final List<MGateway> gatewayList = new ArrayList<>((List<MGateway>) initData[2]);
        // A reload brings the server's order; while the box is grouped, the gateways are grouped
        // again as gatewayGroupCheckBoxItemStateChanged does.
        if (gatewaysGrouped) gatewayList.sort(
                Comparator.comparingInt(MGateway::getSystemId).thenComparingLong(MGateway::getId).reversed());
        final List<PromoPackObj> promoPackList = (List<PromoPackObj>) initData[3];

        // The selection index is taken before setElementList changes it. A value of -1 means
        // nothing was selected, as on the first load.
        final int index = userComboBox.getSelectedIndex();
        authorityComboBox.setElementList(Collections.singletonList(organizer));
        userComboBox.setElementList(userList);
        gatewayComboBox.setElementList(gatewayList);
        promoPackComboBox.setElementList(promoPackList);

        // Only a reload with something already selected calls reload() on the four boxes, so the
        // first load skips it.
        if (index != -1) {
            authorityComboBox.reload();
            userComboBox.reload();
            gatewayComboBox.reload();
            promoPackComboBox.reload();
        }

        // The acquirer box is rebuilt from scratch each time: the placeholder first, then the
        // current acquirers.
        acqAgentComboBox.removeAllItems();
        acqAgentComboBox.addItem(noneAcqAgent);

        for (final AgentOrg agent : Env.acqAgentList) {
            acqAgentComboBox.addItem(agent);
        }

        final AgentOrg acqAgent = organizer.getAcqAgent();

        // If the organizer's acquirer is not in Env.acqAgentList, it is appended so the box can
        // still select it and the stored value is not lost.
        if (acqAgent != null) {
            if (!Env.acqAgentList.contains(acqAgent)) {
                acqAgentComboBox.addItem(acqAgent);
            }

            acqAgentComboBox.setSelectedItem(acqAgent);

        } else {
            acqAgentComboBox.setSelectedItem(noneAcqAgent);
        }

        // Called after the items are in place, so the maximum size follows the preferred size of
        // the new contents.
        Utils.setMaximumSizeFromPreferred(acqAgentComboBox);
        // The organizer's own agents replace the model, and setValue() then takes the restored
        // state as the dispatcher's baseline.
        orgSalesAgentListModel.setData(organizer.getAgentList());
        salesAgentsChComponentsDispatcher.setValue();
    }

    /**
     * Проверить наличие несохранённых изменений перед выходом из программы.
     *
     * @return True - выход из программы разрешён.
     */
    private boolean canExit() {
        // Each edited tab is brought to the front before its prompt, in tab order. The first
        // prompt the user refuses stops the walk and returns false.
        if (authorityComboBox.isEdited()) {
            mainPane.setSelectedIndex(0);

            if (!authorityComboBox.canExit())
                return false;
        }

        if (userComboBox.isEdited()) {
            mainPane.setSelectedIndex(1);

            if (!userComboBox.canExit())
                return false;
        }

        // Needed for the revert branch, which restores the acquirer and agents stored on the
        // organizer.
        final OrganizerObj organizer = (OrganizerObj) Env.authority;

        // Unlike the other tabs, the sales tab has no operation box, so its three-way prompt is
        // handled here.
        if (salesAgentsChComponentsDispatcher.isEdited()) {
            mainPane.setSelectedIndex(2);

            int res = JOptionPane.showConfirmDialog(this,
                                                    Env.bundle.getString("MainFrame.message.saveSalesAgents"),
                                                    Env.bundle.getString("Common.dialog.questionTitle"),
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE);

            // YES starts the save and returns false, so the exit or reload in progress does not
            // continue on this call.
            if (res == JOptionPane.YES_OPTION) {
                saveSalesAgentsButtonActionPerformed();
                return false;

            } else if (res == JOptionPane.NO_OPTION) {
                final AgentOrg currentAcqAgent = (organizer.getAcqAgent() == null) ? noneAcqAgent : organizer.getAcqAgent();
                acqAgentComboBox.setSelectedItem(currentAcqAgent);

                orgSalesAgentListModel.setData(organizer.getAgentList());
                salesAgentsChComponentsDispatcher.setValue();
            }

            // CANCEL and closing the prompt both keep the frame as it is.
            if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }

        if (gatewayComboBox.isEdited()) {
            mainPane.setSelectedIndex(3);

            if (!gatewayComboBox.canExit())
                return false;
        }

        if (promoPackComboBox.isEdited()) {
            mainPane.setSelectedIndex(4);

            if (!promoPackComboBox.canExit())
                return false;
        }

        return true;
    }

    // The window uses DO_NOTHING_ON_CLOSE, so this is the only way closing the window ends the
    // program, and only after canExit agrees.
    private void thisWindowClosing() {
        if (canExit()) System.exit(0);
    }

    private void addUserButtonActionPerformed() {
        // The dialog is given the user box, which the new user is then expected to reach.
        new AddAuthUserDialog(this, userComboBox).setVisible(true);
    }

    private void saveAuthorityButtonActionPerformed() {
        // saveChanges runs through the box, which calls AuthorityOperationListener.save. The save
        // methods below follow the same path through their own listeners.
        authorityComboBox.saveChanges();
    }

    private void saveUserButtonActionPerformed() {
        userComboBox.saveChanges();
    }

    /**
     * Сохранить эквайера организатора и список подключённых продавцов дистрибьюшна.
     */
    private void saveSalesAgentsButtonActionPerformed() {
        // Request layout: index 0 is the organizer id, 1 the chosen acquirer, or null when
        // noneAcqAgent is selected, and 2 the organizer's agent list.
        final OrganizerObj organizer = (OrganizerObj) Env.authority;
        final AgentOrg acqAgent = acqAgentComboBox.getSelectedItem();
        final List<AgentOrg> agentList = orgSalesAgentListModel.getSalesAgentList();

        final Object[] obj = new Object[3];
        obj[0] = organizer.getId();
        if (acqAgent != noneAcqAgent) {
            obj[1] = acqAgent;
        }
        obj[2] = agentList;

        // Built with fireStartFinish(false) and followed by showing waitingDialog. The SAVE
        // handling in onResult or onError hides the dialog again.
        Env.net.create("SAVE_SALES_AGENTS", Request.data(obj))
                .fireStartFinish(false)
                .send(this);

        waitingDialog.setVisible(true);
    }

    private void allSalesAgentListValueChanged(ListSelectionEvent e) {
        // Acts only on the final event of a selection gesture. addSalesAgentButton is enabled
        // exactly while something is selected.
        if (!e.getValueIsAdjusting()) {
            addSalesAgentButton.setEnabled(!allSalesAgentList.isSelectionEmpty());
        }
    }

    private void orgSalesAgentListValueChanged(ListSelectionEvent e) {
        // Mirrors the handler above for the organizer list and delSalesAgentButton.
        if (!e.getValueIsAdjusting()) {
            delSalesAgentButton.setEnabled(!orgSalesAgentList.isSelectionEmpty());
        }
    }

    private void addSalesAgentButtonActionPerformed() {
        // All selected agents are passed to the organizer model in a single call.
        final List<AgentOrg> elementList = allSalesAgentList.getSelectedValuesList();
        orgSalesAgentListModel.addSalesAgentList(elementList);
    }

    private void delSalesAgentButtonActionPerformed() {
        // The selected indices are view positions in the JXList. Each is converted to a model
        // index before removal, since the two can differ when the view sorts or filters; for
        // example, view row 0 may be model row 3.
        final int[] indices = orgSalesAgentList.getSelectedIndices();
        final int[] modelIndices = new int[indices.length];

        for (int i = 0; i < indices.length; i++) {
            modelIndices[i] = orgSalesAgentList.convertIndexToModel(indices[i]);
        }

        orgSalesAgentListModel.remove(modelIndices);
    }

    private void addGatewayActionPerformed() {
        new AddGatewayDialog(this, gatewayComboBox, null).setVisible(true);
    }

    private void saveGatewayActionPerformed() {
        gatewayComboBox.saveChanges();
    }

    // Toggles the shared gatewayFilter on the box. SELECTED adds it and any other state removes
    // it.
    private void gatewayFilterCheckBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            gatewayComboBox.addFilter(gatewayFilter);

        } else {
            gatewayComboBox.removeFilter(gatewayFilter);
        }
    }

    // Grouping sorts by system id, then id, and reverses the whole comparator, so both keys run
    // descending. Gateways (system 1, id 5), (2, 3), (1, 7) become (2, 3), (1, 7), (1, 5), and
    // ungrouping sorts by id alone to give (1, 7), (1, 5), (2, 3).
    private void gatewayGroupCheckBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The flag check skips sorting when the box is already in the requested order.
            if (gatewaysGrouped)
                return;

            // The box's current list is sorted as a copy and then set back as a whole.
            final List<MGateway> gatewayList = new ArrayList<>(gatewayComboBox.getElementList());

            gatewayList.sort(
                    Comparator.comparingInt(MGateway::getSystemId)
                            .thenComparingLong(MGateway::getId)
                            .reversed()
            );

            gatewayComboBox.setElementList(gatewayList);
            gatewaysGrouped = true;

        } else {
            // Same guard for the ungrouped direction.
            if (!gatewaysGrouped)
                return;

            final List<MGateway> gatewayList = new ArrayList<>(gatewayComboBox.getElementList());

            gatewayList.sort(
                    Comparator.comparingLong(MGateway::getId)
                            .reversed()
            );

            gatewayComboBox.setElementList(gatewayList);
            gatewaysGrouped = false;
        }
    }

    private void addPromoPackButtonActionPerformed() {
        new AddPromoPackDialog(this, promoPackComboBox, null).setVisible(true);
    }

    private void savePromoPackButtonActionPerformed() {
        promoPackComboBox.saveChanges();
    }

    private void initComponents() {
        // This method takes its texts from the resources.locale bundle loaded with Env.control,
        // not from Env.bundle.
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        statusBarPanel = new StatusBarPanel();
        mainPane = new FixedTabbedPane();
        JPanel authorityMainPanel = new JPanel();
        JPanel authorityPanel = new JPanel();
        authorityComboBox = new OperationComboBox<>();
        saveAuthorityButton = new JButton();
        authorityInfoPanel = new AuthorityPanel();
        JPanel userMainPanel = new JPanel();
        JPanel userPanel = new JPanel();
        JLabel userLabel = new JLabel();
        userComboBox = new OperationComboBox<>();
        JButton addUserButton = new JButton();
        saveUserButton = new JButton();
        userInfoPanel = new AuthUserPanel();
        JPanel salesAgentsPanel = new JPanel();
        JPanel salesAgentPanel = new JPanel();
        JLabel acqAgentLabel = new JLabel();
        HorizontalStrut horizontalStrut1 = new HorizontalStrut();
        acqAgentComboBox = new SuggestionComboBox<>();
        JPanel salesPanel = new JPanel();
        salesHeaderLabel1 = new JLabel();
        salesHeaderLabel2 = new JLabel();
        salesScrollPane1 = new JScrollPane();
        allSalesAgentList = new JXList();
        salesScrollPane2 = new JScrollPane();
        orgSalesAgentList = new JXList();
        addSalesAgentButton = new JButton();
        delSalesAgentButton = new JButton();
        saveSalesAgentsButton = new JButton();
        JPanel gatewaysPanel = new JPanel();
        JPanel gatewayPanel = new JPanel();
        JLabel gatewayLabel = new JLabel();
        gatewayComboBox = new OperationComboBox<>();
        JButton addGatewayButton = new JButton();
        saveGatewayButton = new JButton();
        JPanel gatewayFilterPanel = new JPanel();
        JCheckBox gatewayFilterCheckBox = new JCheckBox();
        JCheckBox gatewayGroupCheckBox = new JCheckBox();
        gatewayInfoPanel = new GatewayPanel();
        JPanel promosPanel = new JPanel();
        JPanel promoPanel = new JPanel();
        JLabel promoPackLabel = new JLabel();
        promoPackComboBox = new OperationComboBox<>();
        JButton addPromoPackButton = new JButton();
        savePromoPackButton = new JButton();
        promoPackPanel = new PromoPackPanel();

        //======== this ========
        setIconImages(Env.frameIcons);
        // Closing is left to the window listener below, which asks canExit first.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.this.title"));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(statusBarPanel, BorderLayout.SOUTH);

        //======== mainPane ========
        {
            // Tabs scroll instead of wrapping onto several rows.
            mainPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

            //======== authorityMainPanel ========
            {
                authorityMainPanel.setBorder(new
                        EmptyBorder(5, 5, 5, 5));
                // The single column has a fixed width of 600. Only the trailing 1.0E-4 row weight
                // takes extra height, so the content stays at the top.
                authorityMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) authorityMainPanel.getLayout()).columnWidths = new int[]{600};
                ((GridBagLayout) authorityMainPanel.getLayout()).rowHeights = new int[]{0, 0, 0};
                ((GridBagLayout) authorityMainPanel.getLayout()).rowWeights = new
                        double[]{0.0, 0.0, 1.0E-4};

                //======== authorityPanel ========
                {
                    authorityPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) authorityPanel.getLayout()).columnWidths = new int[]{0, 0, 0};
                    ((GridBagLayout) authorityPanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) authorityPanel.getLayout()).columnWeights = new
                            double[]{1.0, 0.0, 1.0E-4};
                    ((GridBagLayout) authorityPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                    // The authority box is never enabled here, since it holds only the one
                    // organizer.
                    authorityComboBox.setEnabled(false);
                    authorityPanel.add(authorityComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                                 new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveAuthorityButton ----
                    saveAuthorityButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveAuthorityButton.setMargin(new Insets(2, 2, 2, 2));
                    saveAuthorityButton.setToolTipText(bundle.getString("MainFrame.saveAuthorityButton.toolTipText"));
                    saveAuthorityButton.setEnabled(false);
                    saveAuthorityButton.addActionListener(e -> saveAuthorityButtonActionPerformed());
                    authorityPanel.add(saveAuthorityButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                                   GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                                   new Insets(0, 0, 0, 0), 0, 0));
                }
                authorityMainPanel.add(authorityPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                              new Insets(0, 0, 5, 0), 0, 0));

                //---- authorityInfoPanel ----
                authorityInfoPanel.setOperatorMode(false);
                authorityMainPanel.add(authorityInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                                  GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                                  new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.authorityMainPanel.tab.title"), authorityMainPanel);

            //======== userMainPanel ========
            {
                userMainPanel.setBorder(new
                        EmptyBorder(5, 5, 5, 5));
                // Row 1, which holds userInfoPanel, has weight 1.0, so the user panel grows with
                // the tab.
                userMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) userMainPanel.getLayout()).columnWidths = new int[]{600};
                ((GridBagLayout) userMainPanel.getLayout()).rowHeights = new int[]{0, 0, 0};
                ((GridBagLayout) userMainPanel.getLayout()).rowWeights = new
                        double[]{0.0, 1.0, 1.0E-4};

                //======== userPanel ========
                {
                    userPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) userPanel.getLayout()).columnWidths = new int[]{0, 0, 0, 0, 0};
                    ((GridBagLayout) userPanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) userPanel.getLayout()).columnWeights = new
                            double[]{0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout) userPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                    //---- userLabel ----
                    userLabel.setText(bundle.getString("MainFrame.userLabel.text"));
                    userPanel.add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                    new Insets(0, 0, 0, 5), 0, 0));

                    //---- userComboBox ----
                    userComboBox.setChangeConfirmText(bundle.getString("MainFrame.userComboBox.changeConfirmText"));
                    userPanel.add(userComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                       new Insets(0, 0, 0, 5), 0, 0));

                    //---- addUserButton ----
                    addUserButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addUserButton.setMargin(new Insets(1, 1, 1, 1));
                    addUserButton.setToolTipText(bundle.getString("MainFrame.addUserButton.toolTipText"));
                    addUserButton.addActionListener(e -> addUserButtonActionPerformed());
                    userPanel.add(addUserButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveUserButton ----
                    saveUserButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveUserButton.setMargin(new Insets(2, 2, 2, 2));
                    saveUserButton.setToolTipText(bundle.getString("MainFrame.saveUserButton.toolTipText"));
                    saveUserButton.setEnabled(false);
                    saveUserButton.addActionListener(e -> saveUserButtonActionPerformed());
                    userPanel.add(saveUserButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                }
                userMainPanel.add(userPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                    new Insets(0, 0, 5, 0), 0, 0));

                //---- userInfoPanel ----
                userMainPanel.add(userInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                        new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.userMainPanel.tab.title"), userMainPanel);

            //======== salesAgentsPanel ========
            {
                salesAgentsPanel.setBorder(new
                        EmptyBorder(5, 5, 5, 5));
                salesAgentsPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) salesAgentsPanel.getLayout()).columnWidths = new int[]{600};
                ((GridBagLayout) salesAgentsPanel.getLayout()).rowHeights = new int[]{0, 0, 0};
                ((GridBagLayout) salesAgentsPanel.getLayout()).columnWeights = new
                        double[]{1.0};
                ((GridBagLayout) salesAgentsPanel.getLayout()).rowWeights = new
                        double[]{0.0, 1.0, 1.0E-4};

                //======== salesAgentPanel ========
                {
                    // X_AXIS BoxLayout places the label, a 5-pixel strut and the acquirer box on
                    // one line.
                    salesAgentPanel.setLayout(new BoxLayout(salesAgentPanel, BoxLayout.X_AXIS));

                    //---- acqAgentLabel ----
                    acqAgentLabel.setText(bundle.getString("MainFrame.acqAgentLabel.text"));
                    salesAgentPanel.add(acqAgentLabel);

                    //---- horizontalStrut1 ----
                    horizontalStrut1.setWidth(5);
                    salesAgentPanel.add(horizontalStrut1);

                    //---- acqAgentComboBox ----
                    acqAgentComboBox.setExcludeFirstItem(true);
                    salesAgentPanel.add(acqAgentComboBox);
                }
                salesAgentsPanel.add(salesAgentPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 5, 0), 0, 0));

                //======== salesPanel ========
                {
                    // Columns 0 and 2 hold the two lists with equal weight, and column 1 holds the
                    // buttons. Rows 1 and 4 carry the vertical weight, so the add and delete
                    // buttons in rows 2 and 3 sit between them.
                    salesPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) salesPanel.getLayout()).columnWidths = new int[]{0, 0, 0, 0};
                    ((GridBagLayout) salesPanel.getLayout()).rowHeights = new int[]{0, 0, 0, 0, 0, 0};
                    ((GridBagLayout) salesPanel.getLayout()).columnWeights = new
                            double[]{1.0, 0.0, 1.0, 1.0E-4};
                    ((GridBagLayout) salesPanel.getLayout()).rowWeights = new
                            double[]{0.0, 1.0, 0.0, 0.0, 1.0, 1.0E-4};

                    //---- salesHeaderLabel1 ----
                    salesHeaderLabel1.setText(bundle.getString("MainFrame.salesHeaderLabel1.text"));
                    salesPanel.add(salesHeaderLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 5, 5), 0, 0));

                    //---- salesHeaderLabel2 ----
                    salesHeaderLabel2.setText(bundle.getString("MainFrame.salesHeaderLabel2.text"));
                    salesPanel.add(salesHeaderLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 5, 0), 0, 0));

                    //======== salesScrollPane1 ========
                    {

                        //---- allSalesAgentList ----
                        allSalesAgentList.setToolTipText(bundle.getString("MainFrame.allSalesAgentList.toolTipText"));
                        // Drag is enabled on both lists, so agents can be moved between them by
                        // the transfer handlers as well as by the buttons.
                        allSalesAgentList.setDragEnabled(true);
                        allSalesAgentList.setVisibleRowCount(20);
                        allSalesAgentList.addListSelectionListener(e -> allSalesAgentListValueChanged(e));
                        salesScrollPane1.setViewportView(allSalesAgentList);
                    }
                    // Each list spans rows 1 to 4, the full height of the button column.
                    salesPanel.add(salesScrollPane1, new GridBagConstraints(0, 1, 1, 4, 0.0, 0.0,
                                                                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                            new Insets(0, 0, 0, 5), 0, 0));

                    //======== salesScrollPane2 ========
                    {

                        //---- orgSalesAgentList ----
                        orgSalesAgentList.setToolTipText(bundle.getString("MainFrame.orgSalesAgentList.toolTipText"));
                        orgSalesAgentList.setDragEnabled(true);
                        orgSalesAgentList.setVisibleRowCount(20);
                        orgSalesAgentList.addListSelectionListener(e -> orgSalesAgentListValueChanged(e));
                        salesScrollPane2.setViewportView(orgSalesAgentList);
                    }
                    salesPanel.add(salesScrollPane2, new GridBagConstraints(2, 1, 1, 4, 0.0, 0.0,
                                                                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                            new Insets(0, 0, 0, 0), 0, 0));

                    //---- addSalesAgentButton ----
                    addSalesAgentButton.setText(bundle.getString("MainFrame.addSalesAgentButton.text"));
                    addSalesAgentButton.setMargin(new Insets(2, 4, 2, 4));
                    addSalesAgentButton.setEnabled(false);
                    addSalesAgentButton.addActionListener(e -> addSalesAgentButtonActionPerformed());
                    salesPanel.add(addSalesAgentButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                                                               GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                               new Insets(0, 0, 5, 5), 0, 0));

                    //---- delSalesAgentButton ----
                    delSalesAgentButton.setText(bundle.getString("MainFrame.delSalesAgentButton.text"));
                    delSalesAgentButton.setMargin(new Insets(2, 4, 2, 4));
                    delSalesAgentButton.setEnabled(false);
                    delSalesAgentButton.addActionListener(e -> delSalesAgentButtonActionPerformed());
                    salesPanel.add(delSalesAgentButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                                                               GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                               new Insets(0, 0, 5, 5), 0, 0));

                    //---- saveSalesAgentsButton ----
                    saveSalesAgentsButton.setText(bundle.getString("MainFrame.saveSalesAgentsButton.text"));
                    saveSalesAgentsButton.setMargin(new Insets(2, 4, 2, 4));
                    saveSalesAgentsButton.addActionListener(e -> saveSalesAgentsButtonActionPerformed());
                    // The save button is anchored SOUTH in the weighted row 4, keeping it at the
                    // bottom of the button column.
                    salesPanel.add(saveSalesAgentsButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                                                                                 new Insets(0, 0, 0, 5), 0, 0));
                }
                salesAgentsPanel.add(salesPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                        new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.salesAgentsPanel.tab.title"), salesAgentsPanel);

            //======== gatewaysPanel ========
            {
                gatewaysPanel.setBorder(new
                        EmptyBorder(5, 5, 5, 5));
                // Row 2 holds gatewayInfoPanel and is the only row with real weight, so it takes
                // the extra height.
                gatewaysPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) gatewaysPanel.getLayout()).columnWidths = new int[]{600};
                ((GridBagLayout) gatewaysPanel.getLayout()).rowHeights = new int[]{0, 0, 0, 0};
                ((GridBagLayout) gatewaysPanel.getLayout()).rowWeights = new
                        double[]{0.0, 0.0, 1.0, 1.0E-4};

                //======== gatewayPanel ========
                {
                    gatewayPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) gatewayPanel.getLayout()).columnWidths = new int[]{0, 0, 0, 0, 0};
                    ((GridBagLayout) gatewayPanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) gatewayPanel.getLayout()).columnWeights = new
                            double[]{0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout) gatewayPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                    //---- gatewayLabel ----
                    gatewayLabel.setText(bundle.getString("MainFrame.gatewayLabel.text"));
                    gatewayPanel.add(gatewayLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                          new Insets(0, 0, 0, 5), 0, 0));

                    //---- gatewayComboBox ----
                    gatewayComboBox.setChangeConfirmText(bundle.getString("MainFrame.gatewayComboBox.changeConfirmText"));
                    gatewayPanel.add(gatewayComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 0, 5), 0, 0));

                    //---- addGatewayButton ----
                    addGatewayButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addGatewayButton.setMargin(new Insets(1, 1, 1, 1));
                    addGatewayButton.setToolTipText(bundle.getString("MainFrame.addGatewayButton.toolTipText"));
                    addGatewayButton.addActionListener(e -> addGatewayActionPerformed());
                    gatewayPanel.add(addGatewayButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                              new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveGatewayButton ----
                    saveGatewayButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveGatewayButton.setMargin(new Insets(2, 2, 2, 2));
                    saveGatewayButton.setToolTipText(bundle.getString("MainFrame.saveGatewayButton.toolTipText"));
                    saveGatewayButton.setEnabled(false);
                    saveGatewayButton.addActionListener(e -> saveGatewayActionPerformed());
                    gatewayPanel.add(saveGatewayButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                                               GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                               new Insets(0, 0, 0, 0), 0, 0));
                }
                gatewaysPanel.add(gatewayPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                       new Insets(0, 0, 5, 0), 0, 0));

                //======== gatewayFilterPanel ========
                {
                    gatewayFilterPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) gatewayFilterPanel.getLayout()).columnWidths = new int[]{0, 0, 0};
                    ((GridBagLayout) gatewayFilterPanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) gatewayFilterPanel.getLayout()).columnWeights = new
                            double[]{0.0, 1.0, 1.0E-4};
                    ((GridBagLayout) gatewayFilterPanel.getLayout()).rowWeights = new
                            double[]{0.0, 1.0E-4};

                    //---- gatewayFilterCheckBox ----
                    gatewayFilterCheckBox.setText(bundle.getString("MainFrame.gatewayFilterCheckBox.text"));
                    gatewayFilterCheckBox.addItemListener(e -> gatewayFilterCheckBoxItemStateChanged(e));
                    gatewayFilterPanel.add(gatewayFilterCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                                         GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                                         new Insets(0, 0, 0, 5), 0, 0));

                    //---- gatewayGroupCheckBox ----
                    gatewayGroupCheckBox.setText(bundle.getString("MainFrame.gatewayGroupCheckBox.text"));
                    gatewayGroupCheckBox.addItemListener(e -> gatewayGroupCheckBoxItemStateChanged(e));
                    // Column 1 has weight 1.0, and the EAST anchor pushes the group check box to
                    // the right edge.
                    gatewayFilterPanel.add(gatewayGroupCheckBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                                        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                                                                                        new Insets(0, 0, 0, 0), 0, 0));
                }
                gatewaysPanel.add(gatewayFilterPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 5, 0), 0, 0));

                //---- gatewayInfoPanel ----
                gatewayInfoPanel.setOperatorMode(false);
                // The top inset of 5 separates the info panel from the filter row above it.
                gatewaysPanel.add(gatewayInfoPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                           new Insets(5, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.gatewaysPanel.tab.title"), gatewaysPanel);

            //======== promosPanel ========
            {
                promosPanel.setBorder(new
                        EmptyBorder(5, 5, 5, 5));
                // Row 1, holding promoPackPanel, takes the extra height.
                promosPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) promosPanel.getLayout()).columnWidths = new int[]{600};
                ((GridBagLayout) promosPanel.getLayout()).rowHeights = new int[]{0, 0, 0};
                ((GridBagLayout) promosPanel.getLayout()).rowWeights = new
                        double[]{0.0, 1.0, 1.0E-4};

                //======== promoPanel ========
                {
                    promoPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) promoPanel.getLayout()).columnWidths = new int[]{0, 0, 0, 0, 0};
                    ((GridBagLayout) promoPanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) promoPanel.getLayout()).columnWeights = new
                            double[]{0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout) promoPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                    //---- promoPackLabel ----
                    promoPackLabel.setText(bundle.getString("MainFrame.promoPackLabel.text"));
                    promoPanel.add(promoPackLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                          new Insets(0, 0, 0, 5), 0, 0));

                    //---- promoPackComboBox ----
                    promoPackComboBox.setChangeConfirmText(bundle.getString("MainFrame.promoPackComboBox.changeConfirmText"));
                    promoPanel.add(promoPackComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 0, 5), 0, 0));

                    //---- addPromoPackButton ----
                    addPromoPackButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addPromoPackButton.setMargin(new Insets(1, 1, 1, 1));
                    addPromoPackButton.setToolTipText(bundle.getString("MainFrame.addPromoPackButton.toolTipText"));
                    addPromoPackButton.addActionListener(e -> addPromoPackButtonActionPerformed());
                    promoPanel.add(addPromoPackButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                              new Insets(0, 0, 0, 5), 0, 0));

                    //---- savePromoPackButton ----
                    savePromoPackButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    savePromoPackButton.setMargin(new Insets(2, 2, 2, 2));
                    savePromoPackButton.setToolTipText(bundle.getString("MainFrame.savePromoPackButton.toolTipText"));
                    savePromoPackButton.setEnabled(false);
                    savePromoPackButton.addActionListener(e -> savePromoPackButtonActionPerformed());
                    promoPanel.add(savePromoPackButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                                                               GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                               new Insets(0, 0, 0, 0), 0, 0));
                }
                promosPanel.add(promoPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                   GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                   new Insets(0, 0, 5, 0), 0, 0));
                promosPanel.add(promoPackPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                       new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.promosPanel.tab.title"), promosPanel);
        }
        contentPane.add(mainPane, BorderLayout.CENTER);
    }

    // Shows the dialog on STARTED and hides it on FINISHED. The save requests are built with
    // fireStartFinish(false) and show and hide the dialog themselves.
    @Override
    public void onState(@NotNull NetEvent<Request, Response> event,
                        @NotNull NetState state) {
        if (state == NetState.STARTED) {
            waitingDialog.setVisible(true);
        }

        if (state == NetState.FINISHED) {
            waitingDialog.setVisible(false);
        }
    }

    /**
     * Обработка результатов выполнения запроса.
     *
     * @param result Результат выполнения запроса.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onResult(
            @NotNull NetResultEvent<Request, Response> result) {

        // For a failed SAVE command, saveResult is set to false and the dialog hidden before the
        // error box, so the waiting save method returns false. The method then returns without
        // running any success handling.
        if (!result.getResponse().isSuccess()) {
            if (result.getCommand().startsWith("SAVE")) {
                saveResult = false;
                waitingDialog.setVisible(false);
            }

            JOptionPane.showMessageDialog(
                    this, result.getResponse().getErrorForUser(),
                    errorTitle, JOptionPane.ERROR_MESSAGE
            );

            return;
        }

        switch (result.getCommand()) {
            // The reply is the Object[] layout that loadData unpacks.
            case "GET_INIT_DATA" -> {
                loadData(result.getResponse().getData());
            }
            // Here the data is a Boolean. True counts as saved, and false counts as a failed save
            // and shows the bundle's changeUserEmailError message.
            case "SAVE_AUTH_USER" -> {
                if ((Boolean) result.getResponse().getData()) {
                    saveResult = true;
                    waitingDialog.setVisible(false);

                } else {
                    saveResult = false;
                    waitingDialog.setVisible(false);

                    JOptionPane.showMessageDialog(
                            this, Env.bundle.getString("MainFrame.message.changeUserEmailError"),
                            errorTitle, JOptionPane.ERROR_MESSAGE
                    );
                }
            }
            // The server's reply, not the values sent, becomes the organizer's stored acquirer and
            // agent list. setValue() then marks the sales tab as unedited.
            case "SAVE_SALES_AGENTS" -> {
                final Object[] data = result.getResponse().getData();
                final AgentOrg acqAgent = (AgentOrg) data[0];
                final List<AgentOrg> agentList = (List<AgentOrg>) data[1];

                ((OrganizerObj) Env.authority).setAcqAgent(acqAgent);
                ((OrganizerObj) Env.authority).setAgentList(agentList);

                salesAgentsChComponentsDispatcher.setValue();
            }
        }

        // Every other SAVE command counts as saved once the switch has run. SAVE_AUTH_USER is
        // excluded because its case above already set saveResult from the Boolean.
        if (result.getCommand().startsWith("SAVE")
            && !result.getCommand().equals("SAVE_AUTH_USER")) {

            saveResult = true;
            waitingDialog.setVisible(false);
        }
    }

    /**
     * Обработка ошибки при выполнении запроса.
     *
     * @param error Объект, содержащий информацию об ошибке.
     */
    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // The message depends on the command prefix. GET, SAVE and DEL are none of them a prefix
        // of another, so at most one branch runs, and other commands show nothing.
        if (error.getCommand().startsWith("GET")) {
            JOptionPane.showMessageDialog(
                    this, Env.bundle.getString("Common.net.loadError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE
            );
        }

        if (error.getCommand().startsWith("SAVE")) {
            // Same unblocking as in onResult: saveResult is false and the dialog is hidden, so the
            // save method waiting on it returns false.
            saveResult = false;
            waitingDialog.setVisible(false);

            JOptionPane.showMessageDialog(
                    this, Env.bundle.getString("Common.net.saveError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE
            );
        }

        if (error.getCommand().startsWith("DEL")) {
            JOptionPane.showMessageDialog(
                    this, Env.bundle.getString("Common.net.delError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE
            );
        }
    }

    // Typed on AuthorityObj while the box holds OrganizerObj elements. The box calls these methods
    // to clear, validate, show and save the panel's contents.
    private class AuthorityOperationListener implements OperationListener<AuthorityObj> {

        @Override
        public void clear() {
            authorityInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return authorityInfoPanel.check(OrganizerFrame.this);
        }

        @Override
        public void load(@NotNull AuthorityObj authority) {
            authorityInfoPanel.load(authority);
        }

        @Override
        public boolean save(@NotNull AuthorityObj authority) {
            // The panel writes into a replica rather than the element in the box, so the box's
            // element stays untouched if the save fails.
            authority = authority.createReplica();
            authorityInfoPanel.save(authority);

            Env.net.create("SAVE_AUTHORITY", Request.data(authority))
                    .fireStartFinish(false)
                    .send(OrganizerFrame.this);

            // Blocks here until onResult or onError hides the modal dialog, by which time
            // saveResult holds this request's outcome.
            waitingDialog.setVisible(true);

            if (saveResult) {
                // applyChanges runs only when the server accepted the save. The returned flag
                // tells the box whether the save went through.
                authority.applyChanges();
            }

            return saveResult;
        }
    }

    private class AuthUserOperationListener implements OperationListener<AuthUserObj> {

        @Override
        public void clear() {
            userInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return userInfoPanel.check(OrganizerFrame.this);
        }

        @Override
        public void load(@NotNull AuthUserObj user) {
            userInfoPanel.load(user);
        }

        @Override
        public boolean save(@NotNull AuthUserObj user) {
            // Works on a replica, as in the authority listener.
            user = user.createReplica();

            // The user panel's save can refuse, for instance on input it rejects. Returning false
            // then sends nothing and never shows the dialog.
            if (!userInfoPanel.save(user, OrganizerFrame.this)) {
                return false;
            }

            Env.net.create("SAVE_AUTH_USER", Request.data(user))
                    .fireStartFinish(false)
                    .send(OrganizerFrame.this);

            waitingDialog.setVisible(true);

            if (saveResult) {
                user.applyChanges();
            }

            // For users, saveResult comes from the Boolean handled in the SAVE_AUTH_USER case of
            // onResult.
            return saveResult;
        }
    }

    private class GatewayOperationListener implements OperationListener<MGateway> {

        @Override
        public void clear() {
            gatewayInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return gatewayInfoPanel.check(OrganizerFrame.this);
        }

        @Override
        public void load(@NotNull MGateway gateway) {
            gatewayInfoPanel.load(gateway);
        }

        @Override
        public boolean save(@NotNull MGateway gateway) {
            // Same replica, send, block and apply sequence as the authority listener, using
            // SAVE_GATEWAY.
            gateway = gateway.createReplica();
            gatewayInfoPanel.save(gateway);

            Env.net.create("SAVE_GATEWAY", Request.data(gateway))
                    .fireStartFinish(false)
                    .send(OrganizerFrame.this);

            waitingDialog.setVisible(true);

            if (saveResult) {
                gateway.applyChanges();
            }

            return saveResult;
        }
    }

    private class PromoPackOperationListener implements OperationListener<PromoPackObj> {

        @Override
        public void clear() {
            promoPackPanel.clear();
        }

        @Override
        public boolean check() {
            return promoPackPanel.check(OrganizerFrame.this);
        }

        @Override
        public void load(@NotNull PromoPackObj promoPack) {
            // The promo pack panel also receives the current organizer from Env.authority, cast to
            // OrganizerObj.
            promoPackPanel.load(promoPack, (OrganizerObj) Env.authority);
        }

        @Override
        public boolean save(@NotNull PromoPackObj promoPack) {
            // Same replica, send, block and apply sequence, using SAVE_PROMO_PACK.
            promoPack = promoPack.createReplica();
            promoPackPanel.save(promoPack);

            Env.net.create("SAVE_PROMO_PACK", Request.data(promoPack))
                    .fireStartFinish(false)
                    .send(OrganizerFrame.this);

            waitingDialog.setVisible(true);

            if (saveResult) {
                promoPack.applyChanges();
            }

            return saveResult;
        }
    }
}
