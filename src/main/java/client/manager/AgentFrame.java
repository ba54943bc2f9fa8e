/*
 * Main window of the agent-side management client: a tabbed editor for the logged-in agent's
 * settings, its user accounts, commission, sites or listings (frontends), acquiring, fiscal data,
 * per-frontend action subscriptions and widget links. startWork sends GET_INIT_DATA, and loadData
 * spreads the reply over Env and over several OperationComboBox editors, each paired with an inner
 * operation listener that clears, checks, loads and saves the selected element. Settings without a
 * combo (commission, current acquiring, agent fiscal data) are tracked by ChComponentsDispatcher
 * instances instead. Every save sends a request and then blocks on the application-modal
 * waitingDialog until onResult or onError records saveResult and hides it. canExit gates both the
 * reload button and window closing by walking all editors for unsaved changes.
 */
package client.manager;

import client.component.FixedTabbedPane;
import client.component.HorizontalStrut;
import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.component.auth.AuthPanel;
import client.component.changes.ChComponentsDispatcher;
import client.component.listener.OperationListener;
import client.component.listener.ViewOnlyOperationAdapter;
import client.component.suggestion.SuggestionComboBox;
import client.formatter.PositiveNumberFormatter;
import client.manager.component.AcquiringPanel;
import client.manager.component.AuthUserPanel;
import client.manager.component.AuthorityPanel;
import client.manager.component.FiscalPanel;
import client.manager.component.FrontendPanel;
import client.manager.component.StatusBarPanel;
import client.manager.component.WidgetLinksPanel;
import client.manager.component.WidgetParamsPanel;
import client.manager.component.renderer.AcquiringListRenderer;
import client.manager.component.renderer.AuthUserListRenderer;
import client.manager.component.renderer.CityListRenderer;
import client.manager.component.renderer.FrontendListRenderer;
import client.manager.component.renderer.SubsActionListRenderer;
import client.manager.model.SubsActionFilter;
import client.manager.model.SubsActionListModel;
import client.manager.transfer.subs.AgentActionListTransferHandler;
import client.manager.transfer.subs.FrontendActionListTransferHandler;
import client.model.NotifiableComboBoxModel;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.mode.EventMode;
import client.utils.ComponentClipboard;
import client.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.UserType;
import server.protocol2.common.CityObj;
import server.protocol2.common.LoginUser;
import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.AgentObj;
import server.protocol2.manager.AuthUserObj;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.FiscalDataObj;
import server.protocol2.manager.FrontendObj;
import server.protocol2.manager.MAcquiring;

/**
 * The frame is the single NetListener for every request it sends, so onState, onResult and onError
 * tell requests apart only by their command string: GET_INIT_DATA, the SAVE_ family and
 * UPDATE_TOKEN. Fields are created in initComponents and wired in the constructor. Most tabs
 * follow one pattern: an OperationComboBox holding the elements, an info panel showing the
 * selected one, and a save button handed to the combo's change tracking.
 */
public class AgentFrame extends JFrame implements NetListener<Request, Response> {

    /**
     * Статус бар главной формы
     */
    private StatusBarPanel statusBarPanel;

    /**
     * Панель разделов
     */
    private FixedTabbedPane mainPane;

    /**
     * Поле выбора агента
     */
    private OperationComboBox<AgentObj> authorityComboBox;

    /**
     * Кнопка для сохранения настроек агента
     */
    private JButton saveAuthorityButton;

    /**
     * Панель с настройками агента
     */
    private AuthorityPanel authorityInfoPanel;

    /**
     * Поле выбора пользователя
     */
    private OperationComboBox<AuthUserObj> userComboBox;

    /**
     * Кнопка для сохранения настроек учетной записи пользователя
     */
    private JButton saveUserButton;

    /**
     * Панель с настройками пользователя
     */
    private AuthUserPanel userInfoPanel;

    /**
     * Поле ввода процентов комиссии
     */
    private JFormattedTextField chargeTextField;

    /**
     * Кнопка для сохранения комиссии
     */
    private JButton saveChargeButton;

    /**
     * Поле выбора сайта или афиши
     */
    private OperationComboBox<FrontendObj> frontendComboBox;

    /**
     * Кнопка для сохранения настроек сайта или афиши
     */
    private JButton saveFrontendButton;

    /**
     * Панель с настройками сайта или афиши
     */
    private FrontendPanel frontendInfoPanel;

    /**
     * Поле выбора эквайринга агента
     */
    private SuggestionComboBox<MAcquiring> currentAcquiringComboBox;

    /**
     * Кнопка для сохранения текущего эквайринга агента
     */
    private JButton saveCurrentAcquiringButton;

    /**
     * Поле выбора эквайринга
     */
    private OperationComboBox<MAcquiring> acquiringComboBox;

    /**
     * Кнопка для сохранения настроек эквайринга
     */
    private JButton saveAcquiringButton;

    /**
     * Панель с настройками эквайринга
     */
    private AcquiringPanel acquiringInfoPanel;

    /**
     * Панель с параметры фискальных данных агента
     */
    private FiscalPanel agentFiscalPanel;

    /**
     * Кнопка для сохранения фискальных параметров агента
     */
    private JButton saveAgentFiscalButton;

    /**
     * Панель выбора сайта или афиши, для которого указываются фискальные параметры
     */
    private OperationComboBox<FrontendObj> fiscalFrontendComboBox;

    /**
     * Кнопка для сохранения фискальных данных сайта или афиши
     */
    private JButton saveFrontendFiscalButton;

    /**
     * Чекбокс для определения необходимости использования фискальных параметров на конкретном сайте или афише
     */
    private JCheckBox frontendFiscalEnabledCheckBox;

    /**
     * Панель с параметры фискальных данных для сайта или афиши
     */
    private FiscalPanel frontendFiscalPanel;

    /**
     * Панель выбора сайта или афиши, для которого указываются свои разделы и мероприятия
     */
    private OperationComboBox<FrontendObj> subsFrontendComboBox;

    /**
     * Поле выбора города для поиска мероприятия в разделах/мероприятиях агента
     */
    private SuggestionComboBox<CityObj> subsCityComboBox;

    /**
     * Кнопка для сохранения списка мероприятий сайта или афиши
     */
    private JButton saveSubsButton;

    /**
     * Флаг доступности всех мероприятий агента
     */
    private JCheckBox allActionsCheckBox;

    /**
     * Ссылка на настройку доступа
     */
    private JXHyperlink accessibilityHyperlink;

    /**
     * Заголовок списка мероприятий агента
     */
    private JLabel subsHeaderLabel1;

    /**
     * Заголовок списка мероприятий сайта или афиши
     */
    private JLabel subsHeaderLabel2;

    /**
     * Контейнер для списка доступных разделов/мероприятий агента
     */
    private JScrollPane subsScrollPane1;

    /**
     * Список разделов/мероприятий агента
     */
    private JXList agentActionList;

    /**
     * Контейнер для списка мероприятий сайта или афиши
     */
    private JScrollPane subsScrollPane2;

    /**
     * Список мероприятий сайта или афиши
     */
    private JXList frontendActionList;

    /**
     * Кнопка добавления раздела или мероприятия сайта или афиши
     */
    private JButton addSubsButton;

    /**
     * Кнопка удаления раздела или мероприятия с сайта или афиши, если такой раздел или мероприятие есть
     */
    private JButton delSubsButton;

    /**
     * Флаг вывода только актуальных мероприятий
     */
    private JCheckBox subsFilterCheckBox;

    /**
     * Флаг группировки по принадлежности мероприятия организатору мероприятия
     */
    private JCheckBox subsGroupCheckBox;

    /**
     * Панель выбора сайта или афиши для настройки виджетов
     */
    private OperationComboBox<FrontendObj> widgetFrontendComboBox;

    /**
     * Панель с параметрами виджета
     */
    private WidgetParamsPanel widgetParamsPanel;

    /**
     * Панель со списком ссылок для загрузки виджета
     */
    private WidgetLinksPanel widgetLinksPanel;



    // Шапка сообщения об ошибке
    private static final String errorTitle = Env.bundle.getString("Common.dialog.errorTitle");

    /**
     * Обобщающий пункт локации при фильтрации мероприятий в меню подписки
     */
    private static final CityObj defCity = new CityObj(0L, Env.bundle.getString("MainFrame.text.anyCity"));

    /**
     * Пустой эквайринг. Используется, когда эквайринга нет.
     */
    private static final MAcquiring noneAcquiring = new MAcquiring(0L, 0, 0,
            "", "", 0L, Collections.emptyList(),
            Collections.emptyList(), "", null, true);

    /**
     * Индикатор изменения данных комиссии.
     */
    private final ChComponentsDispatcher chargeChComponentsDispatcher = new ChComponentsDispatcher();

    /**
     * Индикатор изменения данных текущего эквайринга.
     */
    private final ChComponentsDispatcher acquiringChComponentsDispatcher = new ChComponentsDispatcher();

    /**
     * Индикатор изменения настроек фискальных данных агента.
     */
    private final ChComponentsDispatcher fiscalChComponentsDispatcher = new ChComponentsDispatcher();

    /**
     * Фильтр списка разделов/мероприятий агента.
     */
    private final SubsActionFilter agentActionListFilter = new SubsActionFilter();

    /**
     * Фильтр списка мероприятий сайта или афиши.
     */
    private final SubsActionFilter frontendActionListFilter = new SubsActionFilter();

    /**
     * Отрисовка списка разделов/мероприятий агента.
     */
    private final SubsActionListRenderer agentActionListRenderer = new SubsActionListRenderer();

    /**
     * Отрисовка списка мероприятий сайта или афиши.
     */
    private final SubsActionListRenderer frontendActionListRenderer = new SubsActionListRenderer();

    /**
     * Модель данных списка разделов/мероприятий агента.
     */
    private final SubsActionListModel agentActionListModel = new SubsActionListModel();

    /**
     * Модель данных списка мероприятий сайта или афиши.
     */
    private final SubsActionListModel frontendActionListModel = new SubsActionListModel();

    /**
     * Application-modal dialog shared by all requests. Save paths call setVisible(true) right
     * after sending; for a modal dialog that call does not return until the dialog is hidden,
     * which onResult or onError do once the request's outcome is known. The code after
     * setVisible(true) therefore runs with saveResult already set for that request.
     */
    private final WaitingDialog waitingDialog = new WaitingDialog(this, Dialog.ModalityType.APPLICATION_MODAL);

    /**
     * Normal list background, read from frontendActionList in the constructor before that list is
     * painted with listDisabledColor. Both action lists switch between these two colours whenever
     * their enabled state changes.
     */
    private final Color listEnabledColor;
    /**
     * Background for disabled action lists, taken from the look and feel's inactive text field
     * colour so a disabled list matches other inactive inputs.
     */
    private final Color listDisabledColor = UIManager.getColor("TextField.inactiveBackground");

    /**
     * Outcome of the most recent save request, written by onResult and onError before they hide
     * waitingDialog and read by the save code right after its modal wait returns. Every save path
     * shares this one flag, so its value means something only directly after such a wait.
     */
    private boolean saveResult;



    public AgentFrame() {
        // initComponents must come first: every statement below uses the components it creates,
        // and getTitle() on the next line reads the title pattern it set from the resource bundle.
        initComponents();
        String testZoneMarker = Env.testZone ? Env.bundle.getString("MainFrame.text.testZoneTitleMarker") : "";
        // MessageFormat fills the placeholders of that title pattern with the version from Env,
        // the fixed number and date given here, and the test-zone marker. Outside the test zone
        // the marker is the empty string, so that placeholder adds nothing to the title.
        setTitle(MessageFormat.format(getTitle(),
                Env.ver,
                7154,
                new Date(1711109686415L),
                testZoneMarker
        ));

        // Maps the logged-in user's type to the label shown in the status bar. Only operator,
        // organizer and agent are handled; any other type throws IllegalStateException, so the
        // frame cannot be constructed for such a user.
        String localizedUserType;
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

        // The reload button runs canExit first, so every pending edit is saved or discarded by the
        // user before GET_INIT_DATA brings fresh data and loadData overwrites all lists. If the
        // user cancels any prompt, or chooses to save, canExit returns false and no reload request
        // is sent.
        statusBarPanel.addReloadButtonActionListener(e -> {
            if (canExit()) {
                Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).send(this);
            }
        });
        // Registers the status bar for pool-wide network events, delivered through invokeLater on
        // the event dispatch thread so the bar may update Swing components directly.
        Env.net.addPoolListener(statusBarPanel, EventMode.EDT_INVOKE_LATER);



        // This must run before the frontendActionList.setBackground(listDisabledColor) call
        // further down; read after it, this field would hold the disabled colour and the list
        // could never look enabled again.
        listEnabledColor = frontendActionList.getBackground();

        // Настраиваем панель агента
        authorityComboBox.setChangeConfirmComponent(this);
        // The frame is the parent of the combo's change-confirm prompts, and the operation
        // listener does the loading, checking and saving of the selected element. The info panel
        // reports edits to the combo, and enableComponentChanges hands the save button to the
        // combo. The agent combo only ever holds the logged-in agent (see loadData) and is
        // disabled in initComponents.
        authorityComboBox.setOperationListener(new AuthorityOperationListener(), true);
        authorityInfoPanel.setChangeListener(authorityComboBox);
        authorityComboBox.enableComponentChanges(saveAuthorityButton);
        Utils.setPreferredWidth(authorityComboBox, 0);

        // Настраиваем панель пользователя
        AuthUserListRenderer authUserListRenderer = new AuthUserListRenderer();
        // One renderer instance is both the cell renderer and the element-to-string converter, so
        // the combo's text form of a user comes from the same code that draws it. The frontend and
        // acquiring combos below follow the same pairing.
        userComboBox.setRenderer(authUserListRenderer);
        userComboBox.setElementToStringConverter(authUserListRenderer);
        userComboBox.setChangeConfirmComponent(this);
        userComboBox.setOperationListener(new AuthUserOperationListener(), true);
        userInfoPanel.setChangeListener(userComboBox);
        userComboBox.enableComponentChanges(saveUserButton);
        Utils.setPreferredWidth(userComboBox, 0);

        // Настраиваем панель сайта или афиши
        FrontendListRenderer frontendListRenderer = new FrontendListRenderer();
        frontendComboBox.setRenderer(frontendListRenderer);
        frontendComboBox.setElementToStringConverter(frontendListRenderer);
        frontendComboBox.setChangeConfirmComponent(this);
        frontendComboBox.setOperationListener(new FrontendOperationListener(), true);
        frontendInfoPanel.setChangeListener(frontendComboBox);
        frontendComboBox.enableComponentChanges(saveFrontendButton);
        // The token button works outside the combo's edit tracking: after a confirmation it sends
        // UPDATE_TOKEN at once, and onResult writes the returned token into the matching frontend.
        frontendInfoPanel.setTokenButtonActionListener(new TokenButtonActionListener());
        Utils.setPreferredWidth(frontendComboBox, 0);

        // Настраиваем панель с комиссией
        chargeChComponentsDispatcher.listenChanges(chargeTextField);
        // Commission has no combo, so a standalone ChComponentsDispatcher watches the text field
        // and drives saveChargeButton. loadData, canExit and the SAVE_CHARGE result call setValue
        // on it after the field holds the stored percentage, so that value counts as unedited.
        chargeChComponentsDispatcher.enableComponentChanges(saveChargeButton);

        // Настраиваем панель эквайринга
        AcquiringListRenderer acquiringListRenderer = new AcquiringListRenderer();
        // currentAcquiringComboBox is not an OperationComboBox; it only chooses which acquiring
        // the agent uses, and loadData fills its items with noneAcquiring followed by the agent's
        // acquirings.
        currentAcquiringComboBox.setRenderer(acquiringListRenderer);
        currentAcquiringComboBox.setElementToStringConverter(acquiringListRenderer);
        // Модель, способная оповещать об изменении данных: используется после сохранения эквайринга.
        currentAcquiringComboBox.setModel(new NotifiableComboBoxModel<>());
        Utils.setMinimumWidth(currentAcquiringComboBox, 0);

        // The same acquiring renderer serves the settings combo, so both acquiring lists draw and
        // convert elements identically.
        acquiringComboBox.setRenderer(acquiringListRenderer);
        acquiringComboBox.setElementToStringConverter(acquiringListRenderer);
        acquiringComboBox.setChangeConfirmComponent(this);
        acquiringComboBox.setOperationListener(new AcquiringOperationListener(), true);
        acquiringInfoPanel.setChangeListener(acquiringComboBox);
        acquiringComboBox.enableComponentChanges(saveAcquiringButton);
        Utils.setPreferredWidth(acquiringComboBox, 0);
        Utils.setMinimumWidth(acquiringComboBox, 0);

        // Настраиваем панель выбора текущего эквайринга
        acquiringChComponentsDispatcher.listenChanges(currentAcquiringComboBox);
        // This dispatcher tracks only the current-acquiring selection. Edits to an acquiring's own
        // settings are tracked by acquiringComboBox, and canExit asks about each of the two
        // separately.
        acquiringChComponentsDispatcher.enableComponentChanges(saveCurrentAcquiringButton);


        // Настраиваем панель сайта или афиши для внесения настроек фискальных данных
        fiscalFrontendComboBox.setRenderer(frontendListRenderer);
        // The fiscal tab's frontend combo gets the same frontend list as the other frontend combos
        // but its own listener. Besides edits in the fiscal panel, it also listens to
        // frontendFiscalEnabledCheckBox, so switching a frontend's fiscal data on or off counts as
        // a change to save.
        fiscalFrontendComboBox.setElementToStringConverter(frontendListRenderer);
        fiscalFrontendComboBox.setChangeConfirmComponent(this);
        fiscalFrontendComboBox.setOperationListener(new FiscalFrontendOperationListener(), true);
        frontendFiscalPanel.setChangeListener(fiscalFrontendComboBox);
        fiscalFrontendComboBox.listenChanges(frontendFiscalEnabledCheckBox);
        fiscalFrontendComboBox.enableComponentChanges(saveFrontendFiscalButton);
        Utils.setPreferredWidth(fiscalFrontendComboBox, 0);

        // Настраиваем фискальные параметры агента
        agentFiscalPanel.setChangeListener(fiscalChComponentsDispatcher);
        // The agent's own fiscal data has no combo, so the panel reports edits to
        // fiscalChComponentsDispatcher, which drives saveAgentFiscalButton; canExit and the
        // SAVE_FISCAL_DATA result reset it with setValue.
        fiscalChComponentsDispatcher.enableComponentChanges(saveAgentFiscalButton);

        // Настраиваем панель сайта или афиши для выбора разделов и мероприятий
        subsFrontendComboBox.setRenderer(frontendListRenderer);
        subsFrontendComboBox.setElementToStringConverter(frontendListRenderer);
        subsFrontendComboBox.setChangeConfirmComponent(this);
        subsFrontendComboBox.setOperationListener(new SubsFrontendOperationListener(), true);
        subsFrontendComboBox.listenChanges(allActionsCheckBox);
        // Changes in the frontend's action list model also mark this combo edited, as do toggles
        // of allActionsCheckBox above. The comparator orders actions by id for the comparison made
        // by listenChangesIgnoringOrder.
        subsFrontendComboBox.listenChangesIgnoringOrder(frontendActionListModel, Comparator.comparingLong(SubsActionObj::getId));
        subsFrontendComboBox.enableComponentChanges(saveSubsButton);
        // This combo leaves out frontends whose type id is 9, while widgetFrontendComboBox below
        // keeps only type id 4; the frontend, fiscal and widget combos otherwise receive the same
        // list in loadData.
        subsFrontendComboBox.addFilter(element -> element.getType().getId() != 9);
        Utils.setPreferredWidth(subsFrontendComboBox, 0);

        // Поле выбора города для фильтрации списков мероприятий по локации
        CityListRenderer cityListRenderer = new CityListRenderer();
        // The city combo only filters the two action lists: subsCityComboBoxItemStateChanged
        // passes the chosen city to both filters, and loadData rebuilds its items for each new
        // agent.
        subsCityComboBox.setRenderer(cityListRenderer);
        subsCityComboBox.setElementToStringConverter(cityListRenderer);

        // Список доступных мероприятий агента
        agentActionList.setModel(agentActionListModel);
        agentActionList.setCellRenderer(agentActionListRenderer);
        agentActionList.setTransferHandler(new AgentActionListTransferHandler());
        agentActionList.setFilterEnabled(true);
        agentActionList.setFilters(new FilterPipeline(agentActionListFilter));
        ComponentClipboard.setJListCopyAction(agentActionList, agentActionListRenderer);
        // Список мероприятий сайта или афиши
        frontendActionList.setBackground(listDisabledColor);
        frontendActionList.setModel(frontendActionListModel);
        frontendActionList.setCellRenderer(frontendActionListRenderer);
        // Unlike the agent list's handler, this transfer handler is given frontendActionListModel
        // directly.
        frontendActionList.setTransferHandler(new FrontendActionListTransferHandler(frontendActionListModel));
        frontendActionList.setFilterEnabled(true);
        frontendActionList.setFilters(new FilterPipeline(frontendActionListFilter));
        ComponentClipboard.setJListCopyAction(frontendActionList, frontendActionListRenderer);

        // Both scroll panes get the widest preferred width among the two headers and the two check
        // boxes, so the side-by-side lists are equally wide. With widths of 120, 150, 180 and 140
        // pixels, both panes are set to 180.
        int subsMaxWidth = Math.max(subsHeaderLabel1.getPreferredSize().width, subsHeaderLabel2.getPreferredSize().width);
        subsMaxWidth = Math.max(subsMaxWidth, subsFilterCheckBox.getPreferredSize().width);
        subsMaxWidth = Math.max(subsMaxWidth, subsGroupCheckBox.getPreferredSize().width);
        Utils.setPreferredWidth(subsScrollPane1, subsMaxWidth);
        Utils.setPreferredWidth(subsScrollPane2, subsMaxWidth);


        // Настраиваем выбор сайта для которого создается виджет
        widgetFrontendComboBox.setRenderer(frontendListRenderer);
        widgetFrontendComboBox.setElementToStringConverter(frontendListRenderer);
        // This combo gets no change-confirm component and no save button, and canExit never
        // consults it; the widget tab only shows data derived from the selected frontend.
        widgetFrontendComboBox.setOperationListener(new WidgetFrontendOperationListener(), true);
        widgetFrontendComboBox.addFilter(element -> element.getType().getId() == 4);
        Utils.setPreferredWidth(widgetFrontendComboBox, 0);

        // Подключаем панель ссылок загрузки виджета и настраиваем параметры виджета
        widgetParamsPanel.setListener(widgetLinksPanel);
        widgetParamsPanel.reset();

        // Устанавливаем размеры и позиционируем окно
        pack();
        setLocationRelativeTo(null);

        // Включаем группировку мероприятий по организаторам; обработчик флага применит её к спискам.
        subsGroupCheckBox.setSelected(true);
    }



    /**
     * The frame is shown before the first GET_INIT_DATA request, which carries the system default
     * time zone. The combos stay empty until onResult passes the reply to loadData; startWork
     * should therefore be called once, after the constructor has finished.
     */
    public void startWork() {
        setVisible(true);
        Env.net.create("GET_INIT_DATA", Request.data(ZoneId.systemDefault())).send(this);
    }

    /**
     * Загрузка данных, полученных с сервера.
     * @param data массив данных, полученный с сервера.
     */
    @SuppressWarnings("unchecked")
    private void loadData(@NotNull Object[] data) {
        // Reply layout: data[0] is the login user, data[1] the agent, data[2] a nested array, and
        // data[3] to data[9] reference lists kept in Env as unmodifiable views. In the nested
        // array, slots 0 to 4 hold users, cities, venues, frontends and acquirings. A reply in any
        // other layout fails here with ClassCastException.
        Env.user = (LoginUser) data[0];
        AgentObj agent = (AgentObj) data[1];
        Object[] initData = (Object[]) data[2];

        Env.authority = agent;
        Env.aSystemFieldsList = Collections.unmodifiableList((List) data[3]);
        Env.gSystemFieldsList = Collections.unmodifiableList((List) data[4]);
        Env.frontendTypeList = Collections.unmodifiableList((List) data[5]);
        Env.currencyList = Collections.unmodifiableList((List) data[6]);
        Env.taxSystemValueList = Collections.unmodifiableList((List) data[7]);
        Env.vatValueList = Collections.unmodifiableList((List) data[8]);
        Env.paymentAgentValueList = Collections.unmodifiableList((List) data[9]);

        List<AuthUserObj> userList = (List<AuthUserObj>) initData[0];
        Env.cityList = Collections.unmodifiableList((List) initData[1]);
        Env.venueList = Collections.unmodifiableList((List) initData[2]);
        List<FrontendObj> frontendList = (List<FrontendObj>) initData[3];
        List<MAcquiring> acquiringList = (List<MAcquiring>) initData[4];

        // The user combo's selected index is read before the lists are replaced. On the first load
        // the combo is still empty, the index is -1 and the reload calls below are skipped; on a
        // later load through the reload button, with a user selected, every combo is reloaded
        // after receiving its new list.
        int index = userComboBox.getSelectedIndex();

        // The agent combo always holds exactly one element, the agent from this reply.
        authorityComboBox.setElementList(Collections.singletonList(agent));
        userComboBox.setElementList(userList);
        frontendComboBox.setElementList(frontendList);
        acquiringComboBox.setElementList(acquiringList);

        // The fiscal, subscription and widget combos receive the same frontend list as
        // frontendComboBox; the subscription and widget combos narrow it with the type filters set
        // in the constructor.
        fiscalFrontendComboBox.setElementList(frontendList);

        subsFrontendComboBox.setElementList(frontendList);
        widgetFrontendComboBox.setElementList(frontendList);

        if (index != -1) {
            authorityComboBox.reload();
            userComboBox.reload();
            frontendComboBox.reload();
            acquiringComboBox.reload();

            fiscalFrontendComboBox.reload();

            subsFrontendComboBox.reload();
            widgetFrontendComboBox.reload();
        }

        // Устанавливаем комиссию
        chargeTextField.setValue(agent.getChargePercent());
        // setValue runs after the field holds the stored percentage, so the loaded value counts as
        // unedited and the load alone does not mark the commission as changed.
        chargeChComponentsDispatcher.setValue();

        // Загружаем список и текущий эквайринг
        currentAcquiringComboBox.removeAllItems();
        // noneAcquiring always goes first, ahead of the agent's acquirings; it stands for "no
        // acquiring", and saveCurrentAcquiringActionPerformed turns it into a null id. The combo
        // is set to exclude its first item in initComponents.
        currentAcquiringComboBox.addItem(noneAcquiring);
        MAcquiring currentAcquiring = null;
        for (MAcquiring acquiring: acquiringList) {
            currentAcquiringComboBox.addItem(acquiring);
            // The null check comes first because the agent may have no acquiring. If no id
            // matches, currentAcquiring stays null and noneAcquiring is selected. Example: an
            // agent with acquiring id 7 and a list with ids 3 and 7 selects the acquiring with id
            // 7, which sits at combo index 2 after noneAcquiring.
            if (agent.getAcquiringId() != null && agent.getAcquiringId() == acquiring.getId()) {
                currentAcquiring = acquiring;
            }
        }
        // The maximum size is capped at the preferred size after all items are in, so the
        // BoxLayout row does not stretch the combo across the tab; AcquiringOperationListener.save
        // repeats this after each save attempt.
        Utils.setMaximumSizeFromPreferred(currentAcquiringComboBox);
        currentAcquiringComboBox.setSelectedItem((currentAcquiring != null) ? currentAcquiring : noneAcquiring);
        acquiringChComponentsDispatcher.setValue();

        // Загружаем фискальные данные агента
        agentFiscalPanel.setFiscalData(agent.getFiscalData());
        // setFiscalData keeps the agent's data in the panel; canExit reloads from it when the user
        // discards edits. load then fills the fields with the enabled flag true, the same flag the
        // frontend fiscal listener passes as enabled.
        agentFiscalPanel.load(agent.getFiscalData(), true);
        fiscalChComponentsDispatcher.setValue();

        // Формируем список городов, в которых есть агентские разделы/мероприятия.
        subsCityComboBox.removeAllItems();
        // defCity, id 0, is always the first entry and means any city. The rest come from
        // Env.getCityList over the agent's actions, so the filter offers only those cities.
        subsCityComboBox.addItem(defCity);
        for (CityObj city: Env.getCityList(agent.getSubsActionList())) {
            subsCityComboBox.addItem(city);
        }

        // Устанавливаем список разделов/мероприятий агента.
        agentActionListModel.setData(agent.getSubsActionList());

        // Сбрасываем панель параметров виджета.
        widgetParamsPanel.reset();
    }

    /**
     * Walks every editable part in a fixed order: agent, users, commission, current acquiring,
     * acquiring settings, agent fiscal data, frontend settings, frontend fiscal data,
     * subscriptions. For each part with unsaved edits it selects that part's tab and asks the
     * user. It returns false as soon as a prompt is cancelled or closed, or a save is started, and
     * true only when no edited part is left.
     */
    private boolean canExit() {
        if (authorityComboBox.isEdited()) {
            // Tab indices follow the addTab order in initComponents: 0 agent, 1 users, 2
            // commission and frontends, 3 acquiring, 4 fiscal data, 5 subscriptions, 6 widgets.
            mainPane.setSelectedIndex(0);
            if (!authorityComboBox.canExit()) {
                return false;
            }
        }

        if (userComboBox.isEdited()) {
            mainPane.setSelectedIndex(1);
            if (!userComboBox.canExit()) {
                return false;
            }
        }

        // Env.authority is cast to AgentObj, since loadData always stores the agent there; the
        // commission and current-acquiring prompts restore their values from it.
        AgentObj agent = (AgentObj) Env.authority;
        if (chargeChComponentsDispatcher.isEdited()) {
            mainPane.setSelectedIndex(2);
            int res = JOptionPane.showConfirmDialog(this, Env.bundle.getString("MainFrame.message.saveCharge"),
                    Env.bundle.getString("Common.dialog.questionTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Yes starts the save and returns false, so the reload or close that called canExit
            // stops and must be repeated afterwards. No restores the stored percentage, resets the
            // dispatcher and lets the checks continue. Cancel or closing the prompt stops with
            // false.
            if (res == JOptionPane.YES_OPTION) {
                saveChargeButtonActionPerformed();
                return false;
            } else if (res == JOptionPane.NO_OPTION) {
                chargeTextField.setValue(agent.getChargePercent());
                chargeChComponentsDispatcher.setValue();
            }
            if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }
        if (acquiringChComponentsDispatcher.isEdited()) {
            mainPane.setSelectedIndex(3);
            int res = JOptionPane.showConfirmDialog(this, Env.bundle.getString("MainFrame.message.saveCurrentAcquiring"),
                    Env.bundle.getString("Common.dialog.questionTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                saveCurrentAcquiringActionPerformed();
                return false;
            } else if (res == JOptionPane.NO_OPTION) {
                // On No the selection is recomputed from the agent's acquiring id against
                // acquiringComboBox's elements, the same matching loadData does, and falls back to
                // noneAcquiring when the id is null or not found.
                MAcquiring currentAcquiring = null;
                if (agent.getAcquiringId() != null) {
                    for (MAcquiring acquiring: acquiringComboBox.getElementList()) {
                        if (agent.getAcquiringId() == acquiring.getId()) {
                            currentAcquiring = acquiring;
                        }
                    }
                }
                currentAcquiringComboBox.setSelectedItem((currentAcquiring != null) ? currentAcquiring : noneAcquiring);
                acquiringChComponentsDispatcher.setValue();
            }
            if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }
        if (acquiringComboBox.isEdited()) {
            mainPane.setSelectedIndex(3);
            if (!acquiringComboBox.canExit()) {
                return false;
            }
        }

        if (fiscalChComponentsDispatcher.isEdited()) {
            mainPane.setSelectedIndex(4);
            int res = JOptionPane.showConfirmDialog(this, Env.bundle.getString("MainFrame.message.saveFiscalData"),
                    Env.bundle.getString("Common.dialog.questionTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                saveAgentFiscalActionPerformed();
                return false;
            } else if (res == JOptionPane.NO_OPTION) {
                // Discarding reloads the panel from the fiscal data it stores, set by loadData or
                // by a successful SAVE_FISCAL_DATA for the agent, not from the edited fields.
                agentFiscalPanel.load(agentFiscalPanel.getFiscalData(), true);
                fiscalChComponentsDispatcher.setValue();
            }
            if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }

        if (frontendComboBox.isEdited()) {
            mainPane.setSelectedIndex(2);
            if (!frontendComboBox.canExit()) {
                return false;
            }
        }
        if (fiscalFrontendComboBox.isEdited()) {
            mainPane.setSelectedIndex(4);
            if (!fiscalFrontendComboBox.canExit()) {
                return false;
            }
        }
        if (subsFrontendComboBox.isEdited()) {
            mainPane.setSelectedIndex(5);
            // The subscription check is last, so its answer is returned directly; the widget tab
            // has nothing to save and is not checked.
            return subsFrontendComboBox.canExit();
        }
        return true;
    }

    /**
     * The frame uses DO_NOTHING_ON_CLOSE, so closing ends the process only when canExit approves;
     * otherwise the window stays open with the prompting tab selected.
     */
    private void thisWindowClosing() {
        if (canExit()) {
            System.exit(0);
        }
    }

    private void addUserButtonActionPerformed() {
        new AddAuthUserDialog(this, userComboBox).setVisible(true);
    }

    private void addFrontendButtonActionPerformed() {
        new AddFrontendDialog(this, frontendComboBox, fiscalFrontendComboBox, subsFrontendComboBox,
                widgetFrontendComboBox, null).setVisible(true);
    }

    /**
     * Save buttons of combo-backed tabs delegate to their combo; the operation listener set in the
     * constructor builds and sends the request.
     */
    private void saveAuthorityButtonActionPerformed() {
        authorityComboBox.saveChanges();
    }

    private void saveUserButtonActionPerformed() {
        userComboBox.saveChanges();
    }

    private void saveChargeButtonActionPerformed() {
        // The stored percentage is the reference for deciding whether anything changed, so
        // pressing save without a real change returns quietly without a prompt.
        AgentObj agent = (AgentObj) Env.authority;
        BigDecimal currentChargePercent = agent.getChargePercent();

        BigDecimal newChargePercent;
        try {
            // commitEdit parses the text through PositiveNumberFormatter and throws ParseException
            // when the text is rejected. That case and a null value both end in the same error
            // message with focus back in the field. The cast assumes the formatter yields a
            // BigDecimal.
            chargeTextField.commitEdit();
            newChargePercent = (BigDecimal) chargeTextField.getValue();
        } catch (ParseException parseException) {
            newChargePercent = null;
        }
        if (newChargePercent == null) {
            chargeTextField.requestFocus();
            JOptionPane.showMessageDialog(this, Env.bundle.getString("MainFrame.message.checkCharge"),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // compareTo ignores scale, so 5 and 5.00 count as equal and nothing is sent, whereas
        // equals would treat them as different values.
        if (currentChargePercent.compareTo(newChargePercent) == 0) {
            return;
        }

        int res = JOptionPane.showConfirmDialog(this, Env.bundle.getString("MainFrame.message.saveChargeConfirm"),
                Env.bundle.getString("Common.dialog.confirmTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            // The request carries the agent id and the new percentage. The modal dialog then
            // blocks until onResult or onError hides it; on success the SAVE_CHARGE case stores
            // the percentage returned in the response on the agent.
            Env.net.create("SAVE_CHARGE", Request.array(Env.authority.getId(), newChargePercent))
                    .fireStartFinish(false)
                    .send(this);
            waitingDialog.setVisible(true);
        }
    }

    private void saveFrontendButtonActionPerformed() {
        frontendComboBox.saveChanges();
    }

    private void saveCurrentAcquiringActionPerformed() {
        AgentObj agent = (AgentObj) Env.authority;
        MAcquiring acquiring = currentAcquiringComboBox.getSelectedItem();
        // An empty selection sends nothing and shows no message.
        if (acquiring == null) {
            return;
        }
        // noneAcquiring is recognised by reference and sent as a null id; the
        // SAVE_CURRENT_ACQUIRING result copies this id from the request onto the agent.
        Long acquiringId = (acquiring != noneAcquiring) ? acquiring.getId() : null;
        Env.net.create("SAVE_CURRENT_ACQUIRING", Request.array(agent.getId(), acquiringId))
                .fireStartFinish(false)
                .send(this);
        waitingDialog.setVisible(true);
    }

    private void addAcquiringButtonActionPerformed() {
        new AddAcquiringDialog(this, acquiringComboBox, currentAcquiringComboBox, null).setVisible(true);
    }

    private void saveAcquiringButtonActionPerformed() {
        acquiringComboBox.saveChanges();
    }

    private void saveAgentFiscalActionPerformed() {
        // check receives the frame for its messages; when it fails nothing is sent and the
        // dispatcher stays edited.
        if (!agentFiscalPanel.check(this)) {
            return;
        }
        FiscalDataObj fiscalData = agentFiscalPanel.createFiscalData();

        AgentObj agent = (AgentObj) Env.authority;
        // The request array is agent id, frontend id and fiscal data. A non-null first slot is
        // what makes onResult update the agent; FiscalFrontendOperationListener.save fills the
        // second slot instead.
        Env.net.create("SAVE_FISCAL_DATA", Request.array(agent.getId(), null,
                fiscalData))
                .fireStartFinish(false)
                .send(this);
        waitingDialog.setVisible(true);
    }

    private void saveFrontendFiscalActionPerformed() {
        fiscalFrontendComboBox.saveChanges();
    }

    /**
     * Switching a frontend's fiscal data on fills the panel with the data already held for it, or
     * with the agent's data when the frontend has none, so the user starts from existing values.
     * Switching it off loads null with the enabled flag false.
     */
    private void frontendFiscalEnabledCheckBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AgentObj agent = (AgentObj) Env.authority;
            if (frontendFiscalPanel.getFiscalData() == null) {
                frontendFiscalPanel.load(agent.getFiscalData(), true);
            } else {
                frontendFiscalPanel.load(frontendFiscalPanel.getFiscalData(), true);
            }
        } else {
            frontendFiscalPanel.load(null, false);
        }
    }

    private void saveSubsButtonActionPerformed() {
        subsFrontendComboBox.saveChanges();
    }

    private void subsCityComboBoxItemStateChanged(ItemEvent e) {
        // Значение изменило состояние с невыбранного на выбранное
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Selections are cleared before the filters change, since selected rows may leave the
            // view. The handler reacts only to SELECTED events, so the DESELECTED event for the
            // previous city changes nothing.
            agentActionList.clearSelection();
            frontendActionList.clearSelection();

            CityObj city = subsCityComboBox.getSelectedItem();
            // defCity and an empty selection both become a null city id for both filters; choosing
            // a city with id 12 sets 12 on both.
            Long cityId = (city != null && city != defCity) ? city.getId() : null;
            agentActionListFilter.setCityId(cityId);
            frontendActionListFilter.setCityId(cityId);
        }
    }

    /**
     * While the box is selected the frontend list is disabled and greyed; the background follows
     * isEnabled after the change. Clearing the selections lets the selection listeners re-evaluate
     * the add and delete buttons when anything was selected.
     */
    private void allActionsCheckBoxItemStateChanged(ItemEvent e) {
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        agentActionList.clearSelection();
        frontendActionList.clearSelection();
        frontendActionList.setEnabled(!selected);
        frontendActionList.setBackground(frontendActionList.isEnabled() ? listEnabledColor : listDisabledColor);
    }

    private void accessibilityHyperlinkActionPerformed() {
        new AccessibilityDialog(this, subsFrontendComboBox).setVisible(true);
    }

    private void agentActionListValueChanged(ListSelectionEvent e) {
        // Intermediate events during a mouse drag are ignored. The add button needs at least one
        // selected agent action and is kept off while the all-actions box is selected.
        if (!e.getValueIsAdjusting()) {
            addSubsButton.setEnabled(!agentActionList.isSelectionEmpty() && !allActionsCheckBox.isSelected());
        }
    }

    private void frontendActionListValueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            delSubsButton.setEnabled(!frontendActionList.isSelectionEmpty());
        }
    }

    private void addSubsButtonActionPerformed() {
        // Selected values are taken from the view, so only rows that pass the current filter can
        // be added; how repeated actions are handled is up to addActionList.
        List<SubsActionObj> elementList = agentActionList.getSelectedValuesList();
        frontendActionListModel.addActionList(elementList);
    }

    private void delSubsButtonActionPerformed() {
        // View indices are converted one by one before removal, because the filter can hide model
        // rows. Example: if the filter hides model rows 0 to 2, view row 0 is model row 3, and row
        // 3 is what gets removed.
        int[] indices = frontendActionList.getSelectedIndices();
        int[] modelIndices = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            modelIndices[i] = frontendActionList.convertIndexToModel(indices[i]);
        }
        frontendActionListModel.remove(modelIndices);
    }

    /**
     * Both filters get the same "actual only" flag, and selections are cleared first because
     * selected rows may leave the view.
     */
    private void subsFilterCheckBoxItemStateChanged(ItemEvent e) {
        agentActionList.clearSelection();
        frontendActionList.clearSelection();
        agentActionListFilter.setFilterActual(e.getStateChange() == ItemEvent.SELECTED);
        frontendActionListFilter.setFilterActual(e.getStateChange() == ItemEvent.SELECTED);
    }

    /**
     * Renderers and models of both lists are switched together with the same flag, so the two
     * lists always show the same grouping and organizer display.
     */
    private void subsGroupCheckBoxItemStateChanged(ItemEvent e) {
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        agentActionListRenderer.setShowOrganizer(selected);
        frontendActionListRenderer.setShowOrganizer(selected);
        agentActionList.clearSelection();
        frontendActionList.clearSelection();
        agentActionListModel.setGroupByOrganizer(selected);
        frontendActionListModel.setGroupByOrganizer(selected);
    }

    /**
     * Builds the component tree and layouts of all seven tabs. Besides layout, it sets state the
     * constructor relies on: save buttons of combo-backed tabs start disabled, the agent combo and
     * the frontend action list start disabled, and allActionsCheckBox starts selected. Button and
     * list events are forwarded to the handler methods of this class.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        statusBarPanel = new StatusBarPanel();
        mainPane = new FixedTabbedPane();
        var authorityMainPanel = new JPanel();
        var authorityPanel = new JPanel();
        authorityComboBox = new OperationComboBox<>();
        saveAuthorityButton = new JButton();
        authorityInfoPanel = new AuthorityPanel();
        var userMainPanel = new JPanel();
        var userPanel = new JPanel();
        var userLabel = new JLabel();
        userComboBox = new OperationComboBox<>();
        var addUserButton = new JButton();
        saveUserButton = new JButton();
        userInfoPanel = new AuthUserPanel();
        var frontendsPanel = new JPanel();
        var chargePanel = new JPanel();
        var agentChargeLabel = new JLabel();
        chargeTextField = new JFormattedTextField(new PositiveNumberFormatter());
        var label2 = new JLabel();
        saveChargeButton = new JButton();
        var frontendPanel = new JPanel();
        var frontendLabel = new JLabel();
        frontendComboBox = new OperationComboBox<>();
        var addFrontendButton = new JButton();
        saveFrontendButton = new JButton();
        frontendInfoPanel = new FrontendPanel();
        var acquiringPanel = new JPanel();
        var currentAcquiringPanel = new JPanel();
        var currentAcquiringLabel = new JLabel();
        var horizontalStrut2 = new HorizontalStrut();
        currentAcquiringComboBox = new SuggestionComboBox<>();
        var horizontalStrut3 = new HorizontalStrut();
        saveCurrentAcquiringButton = new JButton();
        var acquiringPanel2 = new JPanel();
        var acquiringLabel = new JLabel();
        acquiringComboBox = new OperationComboBox<>();
        var addAcquiringButton = new JButton();
        saveAcquiringButton = new JButton();
        acquiringInfoPanel = new AcquiringPanel();
        var fiscalDataPanel = new JPanel();
        var fiscalAgentPanel = new JPanel();
        agentFiscalPanel = new FiscalPanel();
        saveAgentFiscalButton = new JButton();
        var fiscalFrontendPanel = new JPanel();
        var fiscalFrontendLabel = new JLabel();
        fiscalFrontendComboBox = new OperationComboBox<>();
        saveFrontendFiscalButton = new JButton();
        frontendFiscalEnabledCheckBox = new JCheckBox();
        frontendFiscalPanel = new FiscalPanel();
        var agentSubsPanel = new JPanel();
        var subsFrontendPanel = new JPanel();
        var subsFrontendLabel = new JLabel();
        subsFrontendComboBox = new OperationComboBox<>();
        subsCityComboBox = new SuggestionComboBox<>();
        saveSubsButton = new JButton();
        var subsSetPanel = new JPanel();
        allActionsCheckBox = new JCheckBox();
        accessibilityHyperlink = new JXHyperlink();
        var subsPanel = new JPanel();
        subsHeaderLabel1 = new JLabel();
        subsHeaderLabel2 = new JLabel();
        subsScrollPane1 = new JScrollPane();
        agentActionList = new JXList();
        subsScrollPane2 = new JScrollPane();
        frontendActionList = new JXList();
        addSubsButton = new JButton();
        delSubsButton = new JButton();
        subsFilterCheckBox = new JCheckBox();
        subsGroupCheckBox = new JCheckBox();
        var widgetPanel = new JPanel();
        var widgetFrontendPanel = new JPanel();
        var widgetFrontendLabel = new JLabel();
        widgetFrontendComboBox = new OperationComboBox<>();
        widgetParamsPanel = new WidgetParamsPanel();
        widgetLinksPanel = new WidgetLinksPanel();

        //======== this ========
        setIconImages(Env.frameIcons);
        // The frame does nothing by itself on close; the window listener added next routes closing
        // through canExit in thisWindowClosing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.this.title"));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        var contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(statusBarPanel, BorderLayout.SOUTH);

        //======== mainPane ========
        {
            mainPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

            //======== authorityMainPanel ========
            {
                authorityMainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // In the GridBagLayouts below, columnWidths and rowHeights give minimum sizes, and
                // the final weight of 1.0E-4 gives leftover space to an empty trailing row or
                // column so the real components keep their preferred size. The 600 here sets the
                // tab's minimum width.
                authorityMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)authorityMainPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)authorityMainPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
                ((GridBagLayout)authorityMainPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

                //======== authorityPanel ========
                {
                    authorityPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)authorityPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
                    ((GridBagLayout)authorityPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)authorityPanel.getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0E-4};
                    ((GridBagLayout)authorityPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- authorityComboBox ----
                    authorityComboBox.setEnabled(false);
                    // The agent combo was disabled on the line above because it only ever holds
                    // the single logged-in agent.
                    authorityPanel.add(authorityComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveAuthorityButton ----
                    saveAuthorityButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveAuthorityButton.setMargin(new Insets(2, 2, 2, 2));
                    saveAuthorityButton.setToolTipText(bundle.getString("MainFrame.saveAuthorityButton.toolTipText"));
                    saveAuthorityButton.setEnabled(false);
                    saveAuthorityButton.addActionListener(e -> saveAuthorityButtonActionPerformed());
                    authorityPanel.add(saveAuthorityButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                authorityMainPanel.add(authorityPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- authorityInfoPanel ----
                authorityInfoPanel.setOperatorMode(false);
                authorityMainPanel.add(authorityInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.authorityMainPanel.tab.title"), authorityMainPanel);

            //======== userMainPanel ========
            {
                userMainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                userMainPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)userMainPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)userMainPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
                ((GridBagLayout)userMainPanel.getLayout()).rowWeights = new double[] {0.0, 1.0, 1.0E-4};

                //======== userPanel ========
                {
                    userPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)userPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
                    ((GridBagLayout)userPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)userPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)userPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- userLabel ----
                    userLabel.setText(bundle.getString("MainFrame.userLabel.text"));
                    userPanel.add(userLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- userComboBox ----
                    userComboBox.setChangeConfirmText(bundle.getString("MainFrame.userComboBox.changeConfirmText"));
                    userPanel.add(userComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- addUserButton ----
                    addUserButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addUserButton.setMargin(new Insets(1, 1, 1, 1));
                    addUserButton.setToolTipText(bundle.getString("MainFrame.addUserButton.toolTipText"));
                    addUserButton.addActionListener(e -> addUserButtonActionPerformed());
                    userPanel.add(addUserButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveUserButton ----
                    saveUserButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveUserButton.setMargin(new Insets(2, 2, 2, 2));
                    saveUserButton.setToolTipText(bundle.getString("MainFrame.saveUserButton.toolTipText"));
                    saveUserButton.setEnabled(false);
                    saveUserButton.addActionListener(e -> saveUserButtonActionPerformed());
                    userPanel.add(saveUserButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                userMainPanel.add(userPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- userInfoPanel ----
                userMainPanel.add(userInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.userMainPanel.tab.title"), userMainPanel);

            //======== frontendsPanel ========
            {
                frontendsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                frontendsPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)frontendsPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)frontendsPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                ((GridBagLayout)frontendsPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

                //======== chargePanel ========
                {
                    chargePanel.setBorder(new EmptyBorder(0, 0, 5, 0));
                    chargePanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)chargePanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
                    ((GridBagLayout)chargePanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)chargePanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)chargePanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- agentChargeLabel ----
                    agentChargeLabel.setText(bundle.getString("MainFrame.agentChargeLabel.text"));
                    chargePanel.add(agentChargeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- chargeTextField ----
                    chargeTextField.setColumns(5);
                    chargePanel.add(chargeTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- label2 ----
                    label2.setText("%");
                    chargePanel.add(label2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveChargeButton ----
                    saveChargeButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveChargeButton.setMargin(new Insets(2, 2, 2, 2));
                    saveChargeButton.setToolTipText(bundle.getString("MainFrame.saveChargeButton.toolTipText"));
                    // Unlike the other save buttons, saveChargeButton and
                    // saveCurrentAcquiringButton are not disabled here; their state is left to the
                    // dispatchers they are handed in the constructor.
                    saveChargeButton.addActionListener(e -> saveChargeButtonActionPerformed());
                    chargePanel.add(saveChargeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                frontendsPanel.add(chargePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== frontendPanel ========
                {
                    frontendPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)frontendPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
                    ((GridBagLayout)frontendPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)frontendPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)frontendPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- frontendLabel ----
                    frontendLabel.setText(bundle.getString("MainFrame.frontendLabel.text"));
                    frontendPanel.add(frontendLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- frontendComboBox ----
                    frontendComboBox.setChangeConfirmText(bundle.getString("MainFrame.frontendComboBox.changeConfirmText"));
                    frontendPanel.add(frontendComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- addFrontendButton ----
                    addFrontendButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addFrontendButton.setMargin(new Insets(1, 1, 1, 1));
                    addFrontendButton.setToolTipText(bundle.getString("MainFrame.addFrontendButton.toolTipText"));
                    addFrontendButton.addActionListener(e -> addFrontendButtonActionPerformed());
                    frontendPanel.add(addFrontendButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveFrontendButton ----
                    saveFrontendButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveFrontendButton.setMargin(new Insets(2, 2, 2, 2));
                    saveFrontendButton.setToolTipText(bundle.getString("MainFrame.saveFrontendButton.toolTipText"));
                    saveFrontendButton.setEnabled(false);
                    saveFrontendButton.addActionListener(e -> saveFrontendButtonActionPerformed());
                    frontendPanel.add(saveFrontendButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                frontendsPanel.add(frontendPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- frontendInfoPanel ----
                frontendsPanel.add(frontendInfoPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.frontendsPanel.tab.title"), frontendsPanel);

            //======== acquiringPanel ========
            {
                acquiringPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                acquiringPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)acquiringPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)acquiringPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                ((GridBagLayout)acquiringPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};

                //======== currentAcquiringPanel ========
                {
                    // A horizontal BoxLayout row: label, 5-pixel strut, combo, strut, save button.
                    // The combo's maximum size is capped in loadData so the row does not stretch
                    // it.
                    currentAcquiringPanel.setLayout(new BoxLayout(currentAcquiringPanel, BoxLayout.X_AXIS));

                    //---- currentAcquiringLabel ----
                    currentAcquiringLabel.setText(bundle.getString("MainFrame.currentAcquiringLabel.text"));
                    currentAcquiringPanel.add(currentAcquiringLabel);

                    //---- horizontalStrut2 ----
                    horizontalStrut2.setWidth(5);
                    currentAcquiringPanel.add(horizontalStrut2);

                    //---- currentAcquiringComboBox ----
                    currentAcquiringComboBox.setExcludeFirstItem(true);
                    // setExcludeFirstItem(true) is set on this combo, and loadData always places
                    // noneAcquiring first.
                    currentAcquiringPanel.add(currentAcquiringComboBox);

                    //---- horizontalStrut3 ----
                    horizontalStrut3.setWidth(5);
                    currentAcquiringPanel.add(horizontalStrut3);

                    //---- saveCurrentAcquiringButton ----
                    saveCurrentAcquiringButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveCurrentAcquiringButton.setMargin(new Insets(2, 2, 2, 2));
                    saveCurrentAcquiringButton.setToolTipText(bundle.getString("MainFrame.saveCurrentAcquiringButton.toolTipText"));
                    saveCurrentAcquiringButton.addActionListener(e -> saveCurrentAcquiringActionPerformed());
                    currentAcquiringPanel.add(saveCurrentAcquiringButton);
                }
                acquiringPanel.add(currentAcquiringPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== acquiringPanel2 ========
                {
                    acquiringPanel2.setBorder(new CompoundBorder(
                        new MatteBorder(1, 0, 0, 0, Color.black),
                        new EmptyBorder(10, 0, 0, 0)));
                    acquiringPanel2.setLayout(new GridBagLayout());
                    ((GridBagLayout)acquiringPanel2.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
                    ((GridBagLayout)acquiringPanel2.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)acquiringPanel2.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)acquiringPanel2.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- acquiringLabel ----
                    acquiringLabel.setText(bundle.getString("MainFrame.acquiringLabel.text"));
                    acquiringPanel2.add(acquiringLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- acquiringComboBox ----
                    acquiringComboBox.setChangeConfirmText(bundle.getString("MainFrame.acquiringComboBox.changeConfirmText"));
                    acquiringPanel2.add(acquiringComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- addAcquiringButton ----
                    addAcquiringButton.setIcon(new ImageIcon(getClass().getResource("/resources/plus.png")));
                    addAcquiringButton.setMargin(new Insets(1, 1, 1, 1));
                    addAcquiringButton.setToolTipText(bundle.getString("MainFrame.addAcquiringButton.toolTipText"));
                    addAcquiringButton.addActionListener(e -> addAcquiringButtonActionPerformed());
                    acquiringPanel2.add(addAcquiringButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveAcquiringButton ----
                    saveAcquiringButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveAcquiringButton.setMargin(new Insets(2, 2, 2, 2));
                    saveAcquiringButton.setToolTipText(bundle.getString("MainFrame.saveAcquiringButton.toolTipText"));
                    saveAcquiringButton.setEnabled(false);
                    saveAcquiringButton.addActionListener(e -> saveAcquiringButtonActionPerformed());
                    acquiringPanel2.add(saveAcquiringButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                acquiringPanel.add(acquiringPanel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- acquiringInfoPanel ----
                acquiringInfoPanel.setOperatorMode(false);
                acquiringPanel.add(acquiringInfoPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.acquiringPanel.tab.title"), acquiringPanel);

            //======== fiscalDataPanel ========
            {
                fiscalDataPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                fiscalDataPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)fiscalDataPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)fiscalDataPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
                ((GridBagLayout)fiscalDataPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};

                //======== fiscalAgentPanel ========
                {
                    fiscalAgentPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
                    fiscalAgentPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)fiscalAgentPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
                    ((GridBagLayout)fiscalAgentPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)fiscalAgentPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)fiscalAgentPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- agentFiscalPanel ----
                    fiscalAgentPanel.add(agentFiscalPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveAgentFiscalButton ----
                    saveAgentFiscalButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveAgentFiscalButton.setMargin(new Insets(2, 2, 2, 2));
                    saveAgentFiscalButton.setToolTipText(bundle.getString("MainFrame.saveAgentFiscalButton.toolTipText"));
                    saveAgentFiscalButton.setEnabled(false);
                    saveAgentFiscalButton.addActionListener(e -> saveAgentFiscalActionPerformed());
                    // VERTICAL fill stretches the agent fiscal save button to the height of the
                    // fiscal panel beside it.
                    fiscalAgentPanel.add(saveAgentFiscalButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                fiscalDataPanel.add(fiscalAgentPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== fiscalFrontendPanel ========
                {
                    fiscalFrontendPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)fiscalFrontendPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
                    ((GridBagLayout)fiscalFrontendPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)fiscalFrontendPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};
                    ((GridBagLayout)fiscalFrontendPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- fiscalFrontendLabel ----
                    fiscalFrontendLabel.setText(bundle.getString("MainFrame.frontendLabel.text"));
                    fiscalFrontendPanel.add(fiscalFrontendLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- fiscalFrontendComboBox ----
                    fiscalFrontendComboBox.setChangeConfirmText(bundle.getString("MainFrame.fiscalFrontendComboBox.changeConfirmText"));
                    fiscalFrontendPanel.add(fiscalFrontendComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveFrontendFiscalButton ----
                    saveFrontendFiscalButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveFrontendFiscalButton.setMargin(new Insets(2, 2, 2, 2));
                    saveFrontendFiscalButton.setToolTipText(bundle.getString("MainFrame.saveFrontendFiscalButton.toolTipText"));
                    saveFrontendFiscalButton.setEnabled(false);
                    saveFrontendFiscalButton.addActionListener(e -> saveFrontendFiscalActionPerformed());
                    fiscalFrontendPanel.add(saveFrontendFiscalButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                fiscalDataPanel.add(fiscalFrontendPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- frontendFiscalEnabledCheckBox ----
                frontendFiscalEnabledCheckBox.setText(bundle.getString("MainFrame.frontendFiscalEnabledCheckBox.text"));
                frontendFiscalEnabledCheckBox.addItemListener(e -> frontendFiscalEnabledCheckBoxItemStateChanged(e));
                fiscalDataPanel.add(frontendFiscalEnabledCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- frontendFiscalPanel ----
                fiscalDataPanel.add(frontendFiscalPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.fiscalDataPanel.tab.title"), fiscalDataPanel);

            //======== agentSubsPanel ========
            {
                agentSubsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                agentSubsPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)agentSubsPanel.getLayout()).columnWidths = new int[] {600};
                ((GridBagLayout)agentSubsPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                ((GridBagLayout)agentSubsPanel.getLayout()).columnWeights = new double[] {1.0};
                ((GridBagLayout)agentSubsPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};

                //======== subsFrontendPanel ========
                {
                    subsFrontendPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)subsFrontendPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
                    ((GridBagLayout)subsFrontendPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)subsFrontendPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0E-4};
                    ((GridBagLayout)subsFrontendPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- subsFrontendLabel ----
                    subsFrontendLabel.setText(bundle.getString("MainFrame.frontendLabel.text"));
                    subsFrontendPanel.add(subsFrontendLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- subsFrontendComboBox ----
                    subsFrontendComboBox.setChangeConfirmText(bundle.getString("MainFrame.subsFrontendComboBox.changeConfirmText"));
                    subsFrontendPanel.add(subsFrontendComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- subsCityComboBox ----
                    subsCityComboBox.addItemListener(e -> subsCityComboBoxItemStateChanged(e));
                    subsFrontendPanel.add(subsCityComboBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- saveSubsButton ----
                    saveSubsButton.setIcon(new ImageIcon(getClass().getResource("/resources/save.png")));
                    saveSubsButton.setMargin(new Insets(2, 2, 2, 2));
                    saveSubsButton.setToolTipText(bundle.getString("MainFrame.saveSubsButton.toolTipText"));
                    saveSubsButton.setEnabled(false);
                    saveSubsButton.addActionListener(e -> saveSubsButtonActionPerformed());
                    subsFrontendPanel.add(saveSubsButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                agentSubsPanel.add(subsFrontendPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== subsSetPanel ========
                {
                    subsSetPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)subsSetPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
                    ((GridBagLayout)subsSetPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)subsSetPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
                    ((GridBagLayout)subsSetPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- allActionsCheckBox ----
                    allActionsCheckBox.setText(bundle.getString("MainFrame.allActionsCheckBox.text"));
                    // The box is selected before its item listener is added, so this initial state
                    // fires no handler; the frontend list is disabled separately below to match.
                    allActionsCheckBox.setSelected(true);
                    allActionsCheckBox.addItemListener(e -> allActionsCheckBoxItemStateChanged(e));
                    subsSetPanel.add(allActionsCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- accessibilityHyperlink ----
                    accessibilityHyperlink.setClickedColor(accessibilityHyperlink.getUnclickedColor());
                    accessibilityHyperlink.setText(bundle.getString("MainFrame.accessibilityHyperlink.text"));
                    accessibilityHyperlink.addActionListener(e -> accessibilityHyperlinkActionPerformed());
                    subsSetPanel.add(accessibilityHyperlink, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                agentSubsPanel.add(subsSetPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //======== subsPanel ========
                {
                    subsPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)subsPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
                    ((GridBagLayout)subsPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0};
                    ((GridBagLayout)subsPanel.getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0, 1.0E-4};
                    ((GridBagLayout)subsPanel.getLayout()).rowWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 1.0E-4};

                    //---- subsHeaderLabel1 ----
                    subsHeaderLabel1.setText(bundle.getString("MainFrame.subsHeaderLabel1.text"));
                    subsPanel.add(subsHeaderLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));

                    //---- subsHeaderLabel2 ----
                    subsHeaderLabel2.setText(bundle.getString("MainFrame.subsHeaderLabel2.text"));
                    subsPanel.add(subsHeaderLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));

                    //======== subsScrollPane1 ========
                    {

                        //---- agentActionList ----
                        agentActionList.setToolTipText(bundle.getString("MainFrame.agentActionList.toolTipText"));
                        agentActionList.setDragEnabled(true);
                        agentActionList.setVisibleRowCount(20);
                        agentActionList.addListSelectionListener(e -> agentActionListValueChanged(e));
                        subsScrollPane1.setViewportView(agentActionList);
                    }
                    // Both scroll panes span four rows (gridheight 4) in columns 0 and 2, so the
                    // add and delete buttons in rows 2 and 3 of column 1 sit between the lists.
                    // Rows 1 and 4 carry weight 1.0, which splits spare height above and below the
                    // buttons and centres them.
                    subsPanel.add(subsScrollPane1, new GridBagConstraints(0, 1, 1, 4, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));

                    //======== subsScrollPane2 ========
                    {

                        //---- frontendActionList ----
                        frontendActionList.setToolTipText(bundle.getString("MainFrame.frontendActionList.toolTipText"));
                        frontendActionList.setDragEnabled(true);
                        frontendActionList.setVisibleRowCount(20);
                        frontendActionList.setEnabled(false);
                        frontendActionList.addListSelectionListener(e -> frontendActionListValueChanged(e));
                        subsScrollPane2.setViewportView(frontendActionList);
                    }
                    subsPanel.add(subsScrollPane2, new GridBagConstraints(2, 1, 1, 4, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));

                    //---- addSubsButton ----
                    addSubsButton.setText(bundle.getString("MainFrame.addSubsButton.text"));
                    addSubsButton.setMargin(new Insets(2, 4, 2, 4));
                    addSubsButton.setEnabled(false);
                    addSubsButton.addActionListener(e -> addSubsButtonActionPerformed());
                    subsPanel.add(addSubsButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));

                    //---- delSubsButton ----
                    delSubsButton.setText(bundle.getString("MainFrame.delSubsButton.text"));
                    delSubsButton.setMargin(new Insets(2, 4, 2, 4));
                    delSubsButton.setEnabled(false);
                    delSubsButton.addActionListener(e -> delSubsButtonActionPerformed());
                    subsPanel.add(delSubsButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 5), 0, 0));

                    //---- subsFilterCheckBox ----
                    subsFilterCheckBox.setText(bundle.getString("MainFrame.subsFilterCheckBox.text"));
                    subsFilterCheckBox.addItemListener(e -> subsFilterCheckBoxItemStateChanged(e));
                    subsPanel.add(subsFilterCheckBox, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));

                    //---- subsGroupCheckBox ----
                    subsGroupCheckBox.setText(bundle.getString("MainFrame.subsGroupCheckBox.text"));
                    subsGroupCheckBox.addItemListener(e -> subsGroupCheckBoxItemStateChanged(e));
                    subsPanel.add(subsGroupCheckBox, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                agentSubsPanel.add(subsPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.agentSubsPanel.tab.title"), agentSubsPanel);

            //======== widgetPanel ========
            {
                widgetPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // The widget tab's single column has a minimum width of 725.
                widgetPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)widgetPanel.getLayout()).columnWidths = new int[] {725, 0};
                ((GridBagLayout)widgetPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
                ((GridBagLayout)widgetPanel.getLayout()).columnWeights = new double[] {1.0, 1.0E-4};
                ((GridBagLayout)widgetPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

                //======== widgetFrontendPanel ========
                {
                    widgetFrontendPanel.setLayout(new GridBagLayout());
                    ((GridBagLayout)widgetFrontendPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0};
                    ((GridBagLayout)widgetFrontendPanel.getLayout()).rowHeights = new int[] {0, 0};
                    ((GridBagLayout)widgetFrontendPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 1.0, 0.0, 1.0E-4};
                    ((GridBagLayout)widgetFrontendPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

                    //---- widgetFrontendLabel ----
                    widgetFrontendLabel.setText(bundle.getString("MainFrame.frontendLabel.text"));
                    widgetFrontendPanel.add(widgetFrontendLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 5), 0, 0));
                    // The widget combo spans columns 1 to 4 so it fills the row after its label.
                    widgetFrontendPanel.add(widgetFrontendComboBox, new GridBagConstraints(1, 0, 4, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
                }
                widgetPanel.add(widgetFrontendPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));
                widgetPanel.add(widgetParamsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- widgetLinksPanel ----
                widgetLinksPanel.setBorder(new CompoundBorder(
                    new MatteBorder(1, 0, 0, 0, Color.black),
                    new EmptyBorder(5, 0, 0, 0)));
                widgetLinksPanel.setOperatorMode(false);
                widgetPanel.add(widgetLinksPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            mainPane.addTab(bundle.getString("MainFrame.widgetPanel.tab.title"), widgetPanel);
        }
        contentPane.add(mainPane, BorderLayout.CENTER);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    /**
     * Shows the dialog when a request starts and hides it when it finishes. Save requests are
     * built with fireStartFinish(false) and manage the dialog themselves in the save code,
     * onResult and onError; GET_INIT_DATA and UPDATE_TOKEN are not built that way.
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

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        // A failed response to any SAVE command records false and hides the dialog, which releases
        // the blocked save call. The server's error text is shown for every failed command and
        // nothing else is processed.
        if (!result.getResponse().isSuccess()) {
            if (result.getCommand().startsWith("SAVE")) {
                saveResult = false;
                waitingDialog.setVisible(false);
            }
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        switch (result.getCommand()) {
            case "GET_INIT_DATA" -> {
                loadData(result.getResponse().getData());
            }
            case "SAVE_AUTH_USER" -> {
                // SAVE_AUTH_USER answers with a boolean; false is reported as an e-mail change
                // error and recorded as a failed save. This command is excluded from the success
                // handling after the switch, which would otherwise set saveResult back to true.
                if ((boolean) result.getResponse().getData()) {
                    saveResult = true;
                    waitingDialog.setVisible(false);
                } else {
                    saveResult = false;
                    waitingDialog.setVisible(false);
                    JOptionPane.showMessageDialog(this, Env.bundle.getString("MainFrame.message.changeUserEmailError"),
                            errorTitle, JOptionPane.ERROR_MESSAGE);
                }
            }
            case "SAVE_CHARGE" -> {
                // The percentage stored on the agent is the one returned in the response, not the
                // one sent; setValue then makes it the unedited state of the field.
                BigDecimal chargePercent = result.getResponse().getData();
                AgentObj agent = (AgentObj) Env.authority;
                agent.setChargePercent(chargePercent);
                chargeChComponentsDispatcher.setValue();
            }
            case "SAVE_CURRENT_ACQUIRING" -> {
                // The saved id is taken back from the request array built in
                // saveCurrentAcquiringActionPerformed, where slot 1 holds it; null means no
                // acquiring.
                Long acquiringId = (Long) ((Object[]) result.getRequest().getData())[1];
                AgentObj agent = (AgentObj) Env.authority;
                agent.setAcquiringId(acquiringId);
                acquiringChComponentsDispatcher.setValue();
            }
            case "SAVE_FISCAL_DATA" -> {
                Object[] data = result.getRequest().getData();
                FiscalDataObj fiscalData = (FiscalDataObj) data[2];
                // Slot 0 set means agent-level data from saveAgentFiscalActionPerformed; otherwise
                // slot 1 holds a frontend id from FiscalFrontendOperationListener.save, and the
                // first matching element in the fiscal combo gets the data and is reloaded. Slot 2
                // may be null when the frontend's fiscal data was switched off.
                if (data[0] != null) {
                    AgentObj agent = (AgentObj) Env.authority;
                    agent.setFiscalData(fiscalData);
                    agentFiscalPanel.setFiscalData(fiscalData);
                    fiscalChComponentsDispatcher.setValue();
                } else if (data[1] != null) {
                    long frontendId = (Long) data[1];
                    for (FrontendObj frontendObj: fiscalFrontendComboBox.getElementList()) {
                        if (frontendObj.getId() == frontendId) {
                            frontendObj.setFiscalData(fiscalData);
                            fiscalFrontendComboBox.reload();
                            break;
                        }
                    }
                }
            }
            case "SAVE_SUBS_FRONTEND" -> {
                // The request's frontend is the replica built in
                // SubsFrontendOperationListener.save. It gets the subs id from the response here,
                // before the tail of this method hides the dialog and that save goes on to call
                // applyChanges on it.
                FrontendObj frontend = result.getRequest().getData();
                Long subsId = result.getResponse().getData();
                frontend.setSubsId(subsId);
            }
            case "UPDATE_TOKEN" -> {
                // The frontend is looked up by id in frontendComboBox's list and the combo is
                // reloaded so the panel shows the new token; the search stops at the first match.
                long frontendId = (Long) result.getRequest().getData();
                String token = result.getResponse().getData();
                for (FrontendObj frontendObj: frontendComboBox.getElementList()) {
                    if (frontendObj.getId() == frontendId) {
                        frontendObj.setToken(token);
                        frontendComboBox.reload();
                        break;
                    }
                }
            }
        }

        // SAVE commands without their own case, such as SAVE_AUTHORITY, SAVE_FRONTEND and
        // SAVE_ACQUIRING, and the ones handled above except SAVE_AUTH_USER end here. saveResult
        // must be set before the dialog is hidden, because hiding releases the waiting save code,
        // which reads saveResult next.
        if (result.getCommand().startsWith("SAVE") && !result.getCommand().equals("SAVE_AUTH_USER")) {
            saveResult = true;
            waitingDialog.setVisible(false);
        }
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // Errors are reported by command prefix. Only SAVE errors touch saveResult and the dialog,
        // so a blocked save returns false; a command matching none of these checks and not
        // UPDATE_TOKEN shows no message.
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
        if (error.getCommand().startsWith("DEL")) {
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.delError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
        }
        if (error.getCommand().equals("UPDATE_TOKEN")) {
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.setError"),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Operation listeners are called by their OperationComboBox: clear when nothing is selected,
     * check before saving, load to show an element, save to store it. Each save here edits a
     * replica, sends the request, waits on the modal dialog and returns saveResult to the combo.
     */
    private class AuthorityOperationListener implements OperationListener<AuthorityObj> {
        @Override
        public void clear() {
            authorityInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return authorityInfoPanel.check(AgentFrame.this);
        }

        @Override
        public void load(@NotNull AuthorityObj authority) {
            authorityInfoPanel.load(authority);
        }

        @Override
        public boolean save(@NotNull AuthorityObj authority) {
            // Writing the panel into a replica leaves the element held by the combo untouched if
            // the save fails; applyChanges on the replica runs only after a successful response.
            authority = authority.createReplica();
            authorityInfoPanel.save(authority);
            Env.net.create("SAVE_AUTHORITY", Request.data(authority))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);
            waitingDialog.setVisible(true);
            if (saveResult) {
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
            return userInfoPanel.check(AgentFrame.this);
        }

        @Override
        public void load(@NotNull AuthUserObj user) {
            userInfoPanel.load(user);
        }

        @Override
        public boolean save(@NotNull AuthUserObj user) {
            user = user.createReplica();
            // userInfoPanel.save can refuse the input and gets the frame for its messages; then
            // nothing is sent and false is returned without touching saveResult.
            if (!userInfoPanel.save(user, AgentFrame.this)) {
                return false;
            }
            Env.net.create("SAVE_AUTH_USER", Request.data(user))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);
            waitingDialog.setVisible(true);
            if (saveResult) {
                user.applyChanges();
            }
            return saveResult;
        }
    }

    private class FrontendOperationListener implements OperationListener<FrontendObj> {
        @Override
        public void clear() {
            frontendInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return frontendInfoPanel.check(AgentFrame.this);
        }

        @Override
        public void load(@NotNull FrontendObj frontend) {
            frontendInfoPanel.load(frontend);
        }

        @Override
        public boolean save(@NotNull FrontendObj frontend) {
            frontend = frontend.createReplica();
            frontendInfoPanel.save(frontend);
            Env.net.create("SAVE_FRONTEND", Request.data(frontend))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);
            waitingDialog.setVisible(true);
            if (saveResult) {
                frontend.applyChanges();
            }
            return saveResult;
        }
    }

    private class TokenButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Replacing the token needs explicit confirmation; a panel without a frontend id sends
            // nothing.
            int res = JOptionPane.showConfirmDialog(AgentFrame.this, Env.bundle.getString("MainFrame.message.changeTokenConfirm"),
                    Env.bundle.getString("Common.dialog.confirmTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                Long frontendId = frontendInfoPanel.getFrontendId();
                if (frontendId == null) {
                    return;
                }
                // This request is not built with fireStartFinish(false), so the dialog is driven
                // by onState, and the new token is applied in onResult.
                Env.net.create("UPDATE_TOKEN", Request.data(frontendId)).send(AgentFrame.this);
            }
        }
    }

    private class AcquiringOperationListener implements OperationListener<MAcquiring> {
        @Override
        public void clear() {
            acquiringInfoPanel.clear();
        }

        @Override
        public boolean check() {
            return acquiringInfoPanel.check(AgentFrame.this);
        }

        @Override
        public void load(@NotNull MAcquiring acquiring) {
            acquiringInfoPanel.load(acquiring);
        }

        @Override
        public boolean save(@NotNull MAcquiring acquiring) {
            acquiring = acquiring.createReplica();
            acquiringInfoPanel.save(acquiring);
            Env.net.create("SAVE_ACQUIRING", Request.data(acquiring))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);
            waitingDialog.setVisible(true);
            if (saveResult) {
                acquiring.applyChanges();
            }

            //noinspection unchecked
            ((NotifiableComboBoxModel<MAcquiring>) currentAcquiringComboBox.getModel()).notifyContentsChanged();
            // The model notification above and this resize run after every save attempt,
            // successful or not, so a changed acquiring is redrawn and re-measured in the
            // current-acquiring combo as well.
            Utils.setMaximumSizeFromPreferred(currentAcquiringComboBox);
            return saveResult;
        }
    }

    private class FiscalFrontendOperationListener implements OperationListener<FrontendObj> {
        @Override
        public void clear() {
            // With no frontend selected the enabled box is unchecked and disabled, and the panel's
            // stored fiscal data is dropped, so fiscal data cannot be switched on for nothing.
            frontendFiscalEnabledCheckBox.setSelected(false);
            frontendFiscalEnabledCheckBox.setEnabled(false);
            frontendFiscalPanel.setFiscalData(null);
            frontendFiscalPanel.clear();
        }

        @Override
        public boolean check() {
            // Validation applies only while fiscal data is switched on; a frontend without fiscal
            // data always passes.
            if (!frontendFiscalEnabledCheckBox.isSelected()) {
                return true;
            }
            return frontendFiscalPanel.check(AgentFrame.this);
        }

        @Override
        public void load(@NotNull FrontendObj frontend) {
            FiscalDataObj fiscalData = frontend.getFiscalData();
            // The enabled state is derived from whether the frontend has fiscal data, so a
            // frontend without data shows the box unchecked and the panel loaded with null.
            boolean enabled = fiscalData != null;
            frontendFiscalEnabledCheckBox.setSelected(enabled);
            frontendFiscalEnabledCheckBox.setEnabled(true);
            frontendFiscalPanel.setFiscalData(fiscalData);
            frontendFiscalPanel.load(fiscalData, enabled);
        }

        @Override
        public boolean save(@NotNull FrontendObj frontend) {
            // Unlike the other listeners, this one sends no replica and applies nothing itself;
            // null fiscal data means it is switched off, and the frontend is updated in onResult
            // by looking up its id.
            FiscalDataObj fiscalData = null;
            if (frontendFiscalEnabledCheckBox.isSelected()) {
                fiscalData = frontendFiscalPanel.createFiscalData();
            }
            Env.net.create("SAVE_FISCAL_DATA", Request.array(null, frontend.getId(),
                    fiscalData))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);

            waitingDialog.setVisible(true);
            return saveResult;
        }
    }

    private class SubsFrontendOperationListener implements OperationListener<FrontendObj> {
        @Override
        public void clear() {
            // Clearing removes the organizer restriction from both renderers and both filters,
            // empties the frontend list, and disables the subscription controls with all-actions
            // selected.
            agentActionListRenderer.setAllowedOrganizerSet(null);
            frontendActionListRenderer.setAllowedOrganizerSet(null);
            agentActionListFilter.setAllowedOrganizerSet(null);
            frontendActionListFilter.setAllowedOrganizerSet(null);
            // The agent's model data is unchanged, but its renderer and filter are not, so the
            // model is told to redraw its contents.
            agentActionListModel.notifyContentsChanged();
            frontendActionListModel.clear();

            allActionsCheckBox.setSelected(true);
            allActionsCheckBox.setEnabled(false);
            accessibilityHyperlink.setEnabled(false);
            subsHeaderLabel1.setEnabled(false);
            subsHeaderLabel2.setEnabled(false);
            agentActionList.setEnabled(false);
            agentActionList.setBackground(agentActionList.isEnabled() ? listEnabledColor : listDisabledColor);
            subsFilterCheckBox.setEnabled(false);
            subsGroupCheckBox.setEnabled(false);
        }

        @Override
        public boolean check() {
            return true;
        }

        @Override
        public void load(@NotNull FrontendObj frontend) {
            agentActionListRenderer.setAllowedOrganizerSet(frontend.getAllowedOrganizerSet());
            frontendActionListRenderer.setAllowedOrganizerSet(frontend.getAllowedOrganizerSet());
            agentActionListFilter.setAllowedOrganizerSet(frontend.getAllowedOrganizerSet());
            frontendActionListFilter.setAllowedOrganizerSet(frontend.getAllowedOrganizerSet());
            agentActionListModel.notifyContentsChanged();
            frontendActionListModel.setData(frontend.getSubsActionList());

            // The box is the inverse of isOnlySubscriptions. setSelected fires the item listener
            // only on a change of state, and clear always leaves the box selected, so the frontend
            // list is enabled exactly when the loaded frontend is limited to its own actions.
            allActionsCheckBox.setSelected(!frontend.isOnlySubscriptions());
            allActionsCheckBox.setEnabled(true);
            accessibilityHyperlink.setEnabled(true);
            subsHeaderLabel1.setEnabled(true);
            subsHeaderLabel2.setEnabled(true);
            agentActionList.setEnabled(true);
            agentActionList.setBackground(agentActionList.isEnabled() ? listEnabledColor : listDisabledColor);
            subsFilterCheckBox.setEnabled(true);
            subsGroupCheckBox.setEnabled(true);
        }

        @Override
        public boolean save(@NotNull FrontendObj frontend) {
            frontend = frontend.createReplica();
            // The model's action list and the inverted box go into the replica; onResult stores
            // the returned subs id on that replica before applyChanges runs.
            frontend.setSubsActionList(frontendActionListModel.getSubsActionList());
            frontend.setOnlySubscriptions(!allActionsCheckBox.isSelected());
            Env.net.create("SAVE_SUBS_FRONTEND", Request.data(frontend))
                    .fireStartFinish(false)
                    .send(AgentFrame.this);
            waitingDialog.setVisible(true);
            if (saveResult) {
                frontend.applyChanges();
            }
            return saveResult;
        }
    }

    /**
     * Only clear and load are overridden; the widget tab shows data derived from the selected
     * frontend and has nothing to save.
     */
    private class WidgetFrontendOperationListener extends ViewOnlyOperationAdapter<FrontendObj> {
        @Override
        public void clear() {
            widgetParamsPanel.setFrontend(null);
            widgetParamsPanel.setCityVenueActionList(null, null, null);
        }

        @Override
        public void load(@NotNull FrontendObj frontend) {
            // A disabled frontend gets the same empty widget panel as no selection.
            if (frontend.isDisabled()) {
                clear();
                return;
            }

            List<SubsActionObj> actionList;
            // A frontend limited to its own actions offers those; otherwise it offers all of the
            // agent's actions.
            if (frontend.isOnlySubscriptions()) {
                actionList = frontend.getSubsActionList();
            } else {
                actionList = ((AgentObj) Env.authority).getSubsActionList();
            }
            // The list is copied so removeIf below does not remove anything from the frontend's or
            // the agent's stored list.
            actionList = new ArrayList<>(actionList);
            Set<Long> allowedOrganizerSet = frontend.getAllowedOrganizerSet();
            // Keeps only actual actions whose organizer is in the frontend's allowed set. Example:
            // with actions of organizers 5 and 8 and an allowed set of {5}, only the actual
            // actions of organizer 5 remain.
            actionList.removeIf(action -> !action.isActual() || !allowedOrganizerSet.contains(action.getOrganizerId()));
            widgetParamsPanel.setFrontend(frontend);
            // Cities and venues are derived from the filtered list, so the widget parameters offer
            // only places that still have available actions.
            widgetParamsPanel.setCityVenueActionList(Env.getCityList(actionList), Env.getVenueList(actionList),
                    actionList);
        }
    }
}
