/*
 * Main window for the operator, with one tab for editing authorities and one for viewing news.
 * Data arrives by a GET_INIT_DATA request, sent by startWork and by the reload button. onResult
 * hands the reply to loadData, which fills both boxes and the agent and frontend lists that news
 * destinations read. An authority save runs through AuthorityOperationListener: it sends
 * SAVE_AUTHORITY and blocks on the modal waitingDialog until onResult or onError stores saveResult
 * and hides the dialog. Closing and reloading both go through canExit, so unsaved authority edits
 * are settled first.
 */
package client.manager;

import client.component.FixedTabbedPane;
import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.component.auth.AuthPanel;
import client.component.listener.OperationListener;
import client.component.listener.ViewOnlyOperationAdapter;
import client.component.suggestion.ElementToStringConverter;
import client.component.suggestion.SuggestionComboBox;
import client.manager.component.AuthorityPanel;
import client.manager.component.StatusBarPanel;
import client.model.NotifiableComboBoxModel;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.mode.EventMode;
import client.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringJoiner;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.LoginUser;
import server.protocol2.manager.AgentObj;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.FrontendObj;
import server.protocol2.manager.NewsObj;

/**
 * Главная форма оператора: агенты и организаторы платформы, новости.
 */
public class OperatorFrame extends JFrame implements NetListener<Request, Response> {
    /**
     * The components below are built by initComponents, which the constructor calls before
     * anything else touches them.
     */
    private StatusBarPanel statusBarPanel;
    private FixedTabbedPane mainPane;
    private OperationComboBox<AuthorityObj> authorityComboBox;
    private JButton saveAuthorityButton;
    private AuthorityPanel authorityInfoPanel;
    private OperationComboBox<NewsObj> newsComboBox;
    private JLabel newsDateValueLabel;
    private JTextField newsHeaderTextField;
    private JTextArea newsDestinationTextArea;

    /**
     * Read from Env.bundle when the class initializes, so the bundle must be set before
     * OperatorFrame is first used.
     */
    private static final String errorTitle = Env.bundle.getString("Common.dialog.errorTitle");

    /**
     * The dialog is application-modal, so setVisible(true) blocks the caller until something hides
     * it. The save path relies on that.
     */
    private final WaitingDialog waitingDialog = new WaitingDialog(this, Dialog.ModalityType.APPLICATION_MODAL);

    /**
     * Агенты и сайты всех агентов: для адресатов новостей.
     */
    private List<AgentObj> agentList = Collections.emptyList();
    /**
     * Both lists stay empty until the first GET_INIT_DATA reply. Until then, getDestinationText
     * shows raw ids and AddNewsDialog receives empty lists.
     */
    private List<FrontendObj> frontendList = Collections.emptyList();

    /**
     * onResult and onError write this for SAVE commands, and AuthorityOperationListener.save reads
     * it after the modal dialog closes. It is false until a save succeeds.
     */
    private boolean saveResult;

    /**
     * Builds the components, fills in the title and status bar, wires the two boxes, then packs
     * and centers the window. No data is requested until startWork.
     */
    public OperatorFrame() {
        initComponents();
        String testZoneMarker = Env.testZone ? Env.bundle.getString("MainFrame.text.testZoneTitleMarker") : "";
        // The designer title serves as a MessageFormat pattern. Its placeholders take, in order,
        // the version, two fixed values and the test-zone marker, which is empty outside the test
        // zone.
        setTitle(MessageFormat.format(getTitle(), Env.ver, 7154, new Date(1711109686415L), testZoneMarker));

        String localizedUserType;
        // Only OPERATOR, ORGANIZER and AGENT map to a label. Any other user type stops
        // construction with IllegalStateException.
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

        // Reload sends a fresh GET_INIT_DATA only when canExit allows. If authority edits are
        // pending, canExit switches to the authority tab first and lets the box decide.
        statusBarPanel.addReloadButtonActionListener(e -> {
            if (canExit()) {
                Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).send(this);
            }
        });
        // The status bar listens to the whole network pool and is registered in EDT_INVOKE_LATER
        // mode.
        Env.net.addPoolListener(statusBarPanel, EventMode.EDT_INVOKE_LATER);

        // Настраиваем панель агентов и организаторов
        // The model lets a save refresh the shown name of the renamed element.
        authorityComboBox.setModel(new NotifiableComboBoxModel<>());
        // Authorities are shown by name, and the same converter drives the box's suggestions.
        setTextRenderer(authorityComboBox, AuthorityObj::getName);
        authorityComboBox.setChangeConfirmComponent(this);
        authorityComboBox.setOperationListener(new AuthorityOperationListener(), true);
        // Edits in the info panel are reported to the box. The box's edited state is what canExit
        // tests.
        authorityInfoPanel.setChangeListener(authorityComboBox);
        // The save button starts disabled in initComponents, and from here its switching is left
        // to the box.
        authorityComboBox.enableComponentChanges(saveAuthorityButton);
        Utils.setPreferredWidth(authorityComboBox, 0);

        // Настраиваем панель новостей
        setTextRenderer(newsComboBox, news -> Env.dateTimeFormatter.format(news.getDate()) + "  " + news.getHeader());
        // News rows read as the formatted date, two spaces, then the header. The view-only
        // listener fills the read-only fields under the box.
        newsComboBox.setOperationListener(new NewsOperationListener(), true);
        Utils.setPreferredWidth(newsComboBox, 0);

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * The box shows and suggests its elements by the converter's text.
     */
    private static <T> void setTextRenderer(@NotNull SuggestionComboBox<T> comboBox,
                                            @NotNull ElementToStringConverter<T> converter) {
        // One shared DefaultListCellRenderer draws every cell; the lambda only swaps the element
        // for its converted text.
        ListCellRenderer<Object> renderer = new DefaultListCellRenderer();
        // A null value becomes a single space rather than empty text, so the cell keeps the height
        // of a text line. For example, an authority named North renders as North.
        comboBox.setRenderer((list, value, index, isSelected, cellHasFocus) -> renderer.getListCellRendererComponent(
                list, value == null ? " " : converter.toString(value), index, isSelected, cellHasFocus));
        // The same converter supplies the text the box matches against when it suggests elements.
        comboBox.setElementToStringConverter(converter);
    }

    /**
     * The frame is shown first, and the data arrives later through onResult. The boxes stay empty
     * until that reply is loaded.
     */
    public void startWork() {
        setVisible(true);
        Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).send(this);
    }

    /**
     * [0] user, [1] all agents and organizers, [2] {news, agents, frontends of all agents},
     * [3..9] reference lists. The operator has no authority of its own: Env.authority stays null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadData(@NotNull Object[] data) {
        // Replaces the global user. The casts below rely on the layout described above and throw
        // ClassCastException if the reply differs.
        Env.user = (LoginUser) data[0];
        List<AuthorityObj> authorityList = (List<AuthorityObj>) data[1];
        Object[] initData = (Object[]) data[2];

        // Unmodifiable views of the reference lists are published through Env for the rest of the
        // client.
        Env.aSystemFieldsList = Collections.unmodifiableList((List) data[3]);
        Env.gSystemFieldsList = Collections.unmodifiableList((List) data[4]);
        Env.frontendTypeList = Collections.unmodifiableList((List) data[5]);
        Env.currencyList = Collections.unmodifiableList((List) data[6]);
        Env.taxSystemValueList = Collections.unmodifiableList((List) data[7]);
        Env.vatValueList = Collections.unmodifiableList((List) data[8]);
        Env.paymentAgentValueList = Collections.unmodifiableList((List) data[9]);

        List<NewsObj> newsList = (List<NewsObj>) initData[0];
        // Kept for news destination text and for AddNewsDialog.
        agentList = (List<AgentObj>) initData[1];
        frontendList = (List<FrontendObj>) initData[2];

        // -1: the first load, nothing to reload yet.
        int index = authorityComboBox.getSelectedIndex();
        authorityComboBox.setElementList(authorityList);
        newsComboBox.setElementList(newsList);
        // For example, with an authority selected the index is 0 or more, so both boxes also run
        // reload after receiving their new lists. On the first load, only the lists are set.
        if (index != -1) {
            authorityComboBox.reload();
            newsComboBox.reload();
        }
    }

    /**
     * Returns true when there are no unsaved authority edits. Otherwise it brings the authority
     * tab forward (index 0, the first tab added) and returns the box's own canExit answer.
     */
    private boolean canExit() {
        if (authorityComboBox.isEdited()) {
            mainPane.setSelectedIndex(0);
            return authorityComboBox.canExit();
        }
        return true;
    }

    /**
     * Reached from the window listener, because the default close operation does nothing. The
     * process exits only when canExit allows it.
     */
    private void thisWindowClosing() {
        if (canExit()) {
            System.exit(0);
        }
    }

    private void saveAuthorityButtonActionPerformed() {
        // Saving goes through the box, which holds the selection and its edited state.
        authorityComboBox.saveChanges();
    }

    private void addNewsButtonActionPerformed() {
        // A new dialog is created for each click. It gets the lists from the latest load and the
        // news box to add the item into.
        new AddNewsDialog(this, newsComboBox, agentList, frontendList).setVisible(true);
    }

    /**
     * Адресаты новости: все, либо перечень агентов или сайтов по именам (id, если не найден).
     */
    @NotNull
    private String getDestinationText(@NotNull NewsObj news) {
        // Builds the destination text shown under a news item. For example, AGENT with ids [5, 9],
        // where agent 5 is named North and no agent has id 9, gives the agents label followed by
        // ": North, 9".
        return switch (news.getDestination()) {
            case ALL -> Env.bundle.getString("AddNewsDialog.allRadioButton.text");
            case AGENT, FRONTEND -> {
                boolean agents = news.getDestination() == NewsObj.Destination.AGENT;
                // The prefix is the localized radio-button label plus ": ", so an empty id list
                // yields just that prefix.
                StringJoiner joiner = new StringJoiner(", ", Env.bundle.getString(agents
                        ? "AddNewsDialog.agentsRadioButton.text" : "AddNewsDialog.frontendsRadioButton.text") + ": ", "");
                for (long id : news.getIdList()) {
                    // Each id starts as its own digits, so unknown or not-yet-loaded entries still
                    // appear. If several elements share an id, the name of the last one in the
                    // list wins.
                    String name = String.valueOf(id);
                    if (agents) {
                        for (AgentObj agent : agentList) {
                            if (agent.getId() == id) name = agent.getName();
                        }
                    } else {
                        for (FrontendObj frontend : frontendList) {
                            if (frontend.getId() == id) name = frontend.getName();
                        }
                    }
                    joiner.add(name);
                }
                yield joiner.toString();
            }
        };
    }

    /**
     * Builds and lays out every component. The authority tab is added first, which gives it index
     * 0, and canExit relies on that index.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        statusBarPanel = new StatusBarPanel();
        mainPane = new FixedTabbedPane();
        JPanel authorityMainPanel = new JPanel();
        JPanel authorityPanel = new JPanel();
        JLabel authorityLabel = new JLabel();
        authorityComboBox = new OperationComboBox<>();
        saveAuthorityButton = new JButton();
        authorityInfoPanel = new AuthorityPanel();
        JPanel newsMainPanel = new JPanel();
        JPanel newsPanel = new JPanel();
        JLabel newsLabel = new JLabel();
        newsComboBox = new OperationComboBox<>();
        JButton addNewsButton = new JButton();
        JPanel newsInfoPanel = new JPanel();
        JLabel newsDateLabel = new JLabel();
        newsDateValueLabel = new JLabel();
        JLabel newsHeaderLabel = new JLabel();
        newsHeaderTextField = new JTextField();
        JLabel newsDestinationLabel = new JLabel();
        JScrollPane newsDestinationScrollPane = new JScrollPane();
        newsDestinationTextArea = new JTextArea();

        //======== this ========
        setIconImages(Env.frameIcons);
        // Closing is routed to thisWindowClosing instead, so unsaved edits can stop it.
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
            mainPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

            //======== authorityMainPanel ========
            {
                authorityMainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // The single column is 600 wide. The tiny weight on the trailing row takes the
                // spare height, which keeps the selector and info rows at the top.
                authorityMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)authorityMainPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)authorityMainPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
                ((GridBagLayout)authorityMainPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

                //======== authorityPanel ========
                {
                    // The middle column, holding the box, takes all the spare width, while the
                    // label and button keep their own widths.
                    authorityPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)authorityPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
                    ((GridBagLayout)authorityPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)authorityPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};
                    ((GridBagLayout)authorityPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- authorityLabel ----
                    authorityLabel.setText(bundle.getString("OperatorFrame.authorityLabel.text"));
                    authorityPanel.add(authorityLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- authorityComboBox ----
                    authorityComboBox.setChangeConfirmText(bundle.getString("OperatorFrame.authorityComboBox.changeConfirmText"));
                    authorityPanel.add(authorityComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveAuthorityButton ----
                    saveAuthorityButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveAuthorityButton.setMargin(new Insets(2, 2, 2, 2));
                    saveAuthorityButton.setToolTipText(bundle.getString("MainFrame.saveAuthorityButton.toolTipText"));
                    // The button starts disabled until the box, which receives this button in the
                    // constructor, turns it on.
                    saveAuthorityButton.setEnabled(false);
                    saveAuthorityButton.addActionListener(e -> saveAuthorityButtonActionPerformed());
                    authorityPanel.add(saveAuthorityButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                authorityMainPanel.add(authorityPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- authorityInfoPanel ----
                authorityInfoPanel.setOperatorMode(true);
                authorityMainPanel.add(authorityInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            // This first tab gets index 0.
            mainPane.addTab(bundle.getString("OperatorFrame.authorityMainPanel.tab.title"), authorityMainPanel);

            //======== newsMainPanel ========
            {
                newsMainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                newsMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)newsMainPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)newsMainPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
                ((GridBagLayout)newsMainPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

                //======== newsPanel ========
                {
                    newsPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)newsPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
                    ((GridBagLayout)newsPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)newsPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};
                    ((GridBagLayout)newsPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- newsLabel ----
                    newsLabel.setText(bundle.getString("OperatorFrame.newsLabel.text"));
                    newsPanel.add(newsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));
                    newsPanel.add(newsComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- addNewsButton ----
                    addNewsButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addNewsButton.setMargin(new Insets(1, 1, 1, 1));
                    addNewsButton.setToolTipText(bundle.getString("OperatorFrame.addNewsButton.toolTipText"));
                    addNewsButton.addActionListener(e -> addNewsButtonActionPerformed());
                    newsPanel.add(addNewsButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                newsMainPanel.add(newsPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== newsInfoPanel ========
                {
                    newsInfoPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)newsInfoPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
                    ((GridBagLayout)newsInfoPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                    ((GridBagLayout)newsInfoPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
                    ((GridBagLayout)newsInfoPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

                    //---- newsDateLabel ----
                    newsDateLabel.setText(bundle.getString("OperatorFrame.newsDateLabel.text"));
                    newsInfoPanel.add(newsDateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));
                    newsInfoPanel.add(newsDateValueLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));

                    //---- newsHeaderLabel ----
                    newsHeaderLabel.setText(bundle.getString("AddNewsDialog.headerLabel.text"));
                    newsInfoPanel.add(newsHeaderLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));

                    //---- newsHeaderTextField ----
                    newsHeaderTextField.setEditable(false);
                    // The header field is read-only, because news are only viewed in this frame.
                    newsInfoPanel.add(newsHeaderTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));

                    //---- newsDestinationLabel ----
                    newsDestinationLabel.setText(bundle.getString("AddNewsDialog.destinationLabel.text"));
                    newsInfoPanel.add(newsDestinationLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //======== newsDestinationScrollPane ========
                    {
                        //---- newsDestinationTextArea ----
                        newsDestinationTextArea.setEditable(false);
                        // Word wrap keeps long destination lists within the six visible rows; any
                        // further lines scroll.
                        newsDestinationTextArea.setLineWrap(true);
                        newsDestinationTextArea.setWrapStyleWord(true);
                        newsDestinationTextArea.setRows(6);
                        newsDestinationScrollPane.setViewportView(newsDestinationTextArea);
                    }
                    newsInfoPanel.add(newsDestinationScrollPane, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                newsMainPanel.add(newsInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            // Second tab, holding the news.
            mainPane.addTab(bundle.getString("OperatorFrame.newsMainPanel.tab.title"), newsMainPanel);
        }
        contentPane.add(mainPane, BorderLayout.CENTER);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    /**
     * Shows the modal waiting dialog while a request runs and hides it when the request finishes.
     * The save request is sent with fireStartFinish(false) and shows the dialog itself.
     */
    @Override
    public void onState(@NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        if (state == NetState.STARTED) {
            waitingDialog.setVisible(true);
        }
        if (state == NetState.FINISHED) {
            waitingDialog.setVisible(false);
        }
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        // On a failed reply to a SAVE command, the failure is recorded and the blocked save is
        // released before the error message is shown.
        if (!result.getResponse().isSuccess()) {
            if (result.getCommand().startsWith("SAVE")) {
                saveResult = false;
                waitingDialog.setVisible(false);
            }
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // GET_INIT_DATA is the only reply whose data this frame reads.
        if (result.getCommand().equals("GET_INIT_DATA")) {
            loadData(result.getResponse().getData());
        }
        // The blocked save method reads saveResult once the modal dialog closes.
        if (result.getCommand().startsWith("SAVE")) {
            // For example, a successful SAVE_AUTHORITY sets true here and hides the dialog. The
            // save method then resumes and applies the replica's changes.
            saveResult = true;
            waitingDialog.setVisible(false);
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // A load failure only shows a message. A SAVE failure must also clear saveResult and hide
        // the dialog, or the save method would stay blocked on it.
        if (error.getCommand().startsWith("GET")) {
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.loadError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
        }
        if (error.getCommand().startsWith("SAVE")) {
            saveResult = false;
            waitingDialog.setVisible(false);
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.saveError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Bridges the authority box's clear, check, load and save operations to authorityInfoPanel.
     * Save also does the round trip to the server.
     */
    private class AuthorityOperationListener implements OperationListener<AuthorityObj> {
        @Override
        public void clear() {
            authorityInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return authorityInfoPanel.check(OperatorFrame.this);
        }

        @Override
        public void load(@NotNull AuthorityObj authority) {
            authorityInfoPanel.load(authority);
        }

        @Override
        public boolean save(@NotNull AuthorityObj authority) {
            // The edits go into a replica; the listed element changes only after the server's
            // confirmation. The modal dialog blocks until onResult or onError hides it.
            authority = authority.createReplica();
            // If the save fails, the replica is dropped and the listed element keeps its old
            // values.
            authorityInfoPanel.save(authority);
            Env.net.create("SAVE_AUTHORITY", Request.data(authority))
                    .fireStartFinish(false)
                    .send(OperatorFrame.this);
            // This call must come after send. Showing the modal dialog first would block before
            // the request ever left.
            waitingDialog.setVisible(true);
            if (saveResult) {
                authority.applyChanges();
                // A new name is shown in the box at once.
                ((NotifiableComboBoxModel<AuthorityObj>) authorityComboBox.getModel()).notifyContentsChanged();
            }
            // The outcome goes back to the box, false for a failed or rejected save.
            return saveResult;
        }
    }

    /**
     * Fills the read-only news fields from the selected item. The view-only adapter base covers
     * the other operations.
     */
    private class NewsOperationListener extends ViewOnlyOperationAdapter<NewsObj> {
        @Override
        public void clear() {
            // A space rather than empty text keeps the label's height when nothing is selected.
            newsDateValueLabel.setText(" ");
            newsHeaderTextField.setText("");
            newsDestinationTextArea.setText("");
        }

        @Override
        public void load(@NotNull NewsObj news) {
            newsDateValueLabel.setText(Env.dateTimeFormatter.format(news.getDate()));
            newsHeaderTextField.setText(news.getHeader());
            // Moving the caret to 0 shows the start of long text instead of its end.
            newsHeaderTextField.setCaretPosition(0);
            newsDestinationTextArea.setText(getDestinationText(news));
            newsDestinationTextArea.setCaretPosition(0);
        }
    }
}
