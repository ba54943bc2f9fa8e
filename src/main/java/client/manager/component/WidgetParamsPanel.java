/*
 * A Swing panel collects widget settings and builds two outputs from them: a full https widget URL
 * and an HTML anchor snippet that opens the widget with a site-relative href. The user picks a
 * language, a city, and either an action or a venue, and may enter success, fail and agreement
 * URLs plus the link text. Each selection change or field edit calls generateWidgetLinks, which
 * reads every control and the current frontend and passes both strings to the WidgetListener.
 * Nothing is emitted until setListener has been given a listener. The two radio buttons swap which
 * combo box fills the shared actionVenuePanel.
 */
package client.manager.component;

import client.component.OperationComboBox;
import client.component.suggestion.SuggestionComboBox;
import client.manager.Env;
import client.manager.component.listener.WidgetEvent;
import client.manager.component.listener.WidgetListener;
import client.manager.component.renderer.CityListRenderer;
import client.manager.component.renderer.WidgetActionListRenderer;
import client.manager.component.renderer.WidgetVenueListRenderer;
import client.utils.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.jetty.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.common.CityObj;
import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.FrontendObj;
import server.protocol2.manager.MVenue;

public class WidgetParamsPanel extends JPanel {
    private JRadioButton actionRadioButton;
    private JRadioButton cityRadioButton;
    private JLabel lngLabel;
    private SuggestionComboBox<WidgetLang> langComboBox;
    private OperationComboBox<CityObj> cityComboBox;
    private JPanel actionVenuePanel;
    private OperationComboBox<SubsActionObj> actionComboBox;
    private JLabel successUrlLabel;
    private JTextField urlTextField1;
    private JLabel failUrlLabel;
    private JTextField urlTextField2;
    private JLabel agreementUrlLabel;
    private JTextField urlTextField3;
    private JLabel buyCodeLabel;
    private JTextField codeTextField;
    private OperationComboBox<MVenue> venueComboBox;

    /**
     * A placeholder entry with ids 0, inserted at index 0 of every venue list. generateWidgetLinks
     * compares the selected venue to it by identity (==), so choosing it leaves the venueId
     * parameter out of the links.
     */
    @NotNull
    private final MVenue defVenue = new MVenue(0L, 0L, Env.bundle.getString("WidgetParamsPanel.text.allVenues"));
    /**
     * While null, generateWidgetLinks returns at once. It then neither emits links nor updates the
     * enabled state of the controls.
     */
    @Nullable
    private WidgetListener listener;
    /**
     * Supplies the frontend id, the token and the organizer-to-agreement map. When it is null,
     * generateWidgetLinks disables the controls and emits empty links.
     */
    @Nullable
    private FrontendObj frontend;

    public WidgetParamsPanel() {
        initComponents();

        // The listener is still null during construction, so any selection or document events
        // raised here or by reset() below produce no links.
        for (WidgetLang widgetLang : WidgetLang.values()) {
            langComboBox.addItem(widgetLang);
        }

        CityListRenderer cityListRenderer = new CityListRenderer();
        cityComboBox.setRenderer(cityListRenderer);
        cityComboBox.setElementToStringConverter(cityListRenderer);

        WidgetActionListRenderer widgetActionListRenderer = new WidgetActionListRenderer();
        widgetActionListRenderer.setShowOrganizer(true);
        actionComboBox.setRenderer(widgetActionListRenderer);
        actionComboBox.setElementToStringConverter(widgetActionListRenderer);
        // Both linked combo boxes are tied to cityComboBox through a pass method reference of
        // their element type.
        actionComboBox.linkTo(cityComboBox, SubsActionObj::pass);
        Utils.setMinimumWidth(actionComboBox, 0);

        WidgetVenueListRenderer widgetVenueListRenderer = new WidgetVenueListRenderer();
        venueComboBox.setRenderer(widgetVenueListRenderer);
        venueComboBox.setElementToStringConverter(widgetVenueListRenderer);
        venueComboBox.linkTo(cityComboBox, MVenue::pass);
        Utils.setMinimumWidth(venueComboBox, 0);

        // One shared listener covers all four text fields, so inserting, removing or changing text
        // in any of them rebuilds both links. A programmatic setText can raise both a removal and
        // an insertion, so a single change may regenerate twice.
        DocumentListener fieldListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                generateWidgetLinks();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                generateWidgetLinks();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                generateWidgetLinks();
            }
        };
        urlTextField1.getDocument().addDocumentListener(fieldListener);
        urlTextField2.getDocument().addDocumentListener(fieldListener);
        urlTextField3.getDocument().addDocumentListener(fieldListener);
        codeTextField.getDocument().addDocumentListener(fieldListener);

        reset();
    }

    /**
     * Only SELECTED is handled. The button losing its selection raises DESELECTED, which is
     * ignored, so a switch regenerates once. BorderLayout.CENTER holds a single component, so the
     * venue box is removed before the action box is added. Revalidate and repaint are needed
     * because the children change after the panel is shown.
     */
    private void actionRadioButtonItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            actionVenuePanel.remove(venueComboBox);
            actionVenuePanel.add(actionComboBox, BorderLayout.CENTER);
            actionVenuePanel.revalidate();
            actionVenuePanel.repaint();

            generateWidgetLinks();
        }
    }

    /**
     * This mirrors the action case: the venue combo box replaces the action combo box in the
     * CENTER slot, and the links are rebuilt for city mode.
     */
    private void cityRadioButtonItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            actionVenuePanel.remove(actionComboBox);
            actionVenuePanel.add(venueComboBox, BorderLayout.CENTER);
            actionVenuePanel.revalidate();
            actionVenuePanel.repaint();

            generateWidgetLinks();
        }
    }

    private void langComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            generateWidgetLinks();
        }
    }

    private void cityComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            generateWidgetLinks();
        }
    }

    private void venueComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            generateWidgetLinks();
        }
    }

    private void actionComboBoxItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            SubsActionObj action = actionRadioButton.isSelected() ? actionComboBox.getSelectedElement() : null;
            if (action != null && frontend != null) {
                String agreement = frontend.getAllowedOrganizerMap().get(action.getOrganizerId());
                if (agreement == null) agreement = "";
                boolean agreementChanged = !urlTextField3.getText().equals(agreement);
                urlTextField3.setText(agreement);
                // a changed text already regenerated the links through the document listener
                if (agreementChanged) return;
            }
            generateWidgetLinks();
        }
    }

    /**
     * Three stacked rows are built: the radio buttons with the language choice, the city row with
     * the swappable action/venue panel, and a four-row form of labeled text fields. venueComboBox
     * is created and configured but not added to any panel; the city radio handler swaps it in.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel radioPanel = new JPanel();
        actionRadioButton = new JRadioButton();
        cityRadioButton = new JRadioButton();
        lngLabel = new JLabel();
        langComboBox = new SuggestionComboBox<>();
        JPanel cityPanel = new JPanel();
        cityComboBox = new OperationComboBox<>();
        actionVenuePanel = new JPanel();
        actionComboBox = new OperationComboBox<>();
        JPanel formPanel = new JPanel();
        successUrlLabel = new JLabel();
        urlTextField1 = new JTextField();
        failUrlLabel = new JLabel();
        urlTextField2 = new JTextField();
        agreementUrlLabel = new JLabel();
        urlTextField3 = new JTextField();
        buyCodeLabel = new JLabel();
        codeTextField = new JTextField();
        venueComboBox = new OperationComboBox<>();
        ButtonGroup buttonGroup = new ButtonGroup();

        // Only column 0 carries a real weight, so the three sub-panels stretch horizontally while
        // every row keeps its preferred height.
        setLayout(new GridBagLayout());
        ((GridBagLayout) getLayout()).columnWidths = new int[] {0, 0};
        ((GridBagLayout) getLayout()).rowHeights = new int[] {0, 0, 0, 0};
        ((GridBagLayout) getLayout()).columnWeights = new double[] {1.0, 1.0E-4};
        ((GridBagLayout) getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

        // Column 2, which holds the language label, has weight 1.0 and absorbs the spare width.
        // With the label anchored EAST, the label and the language combo are pushed to the right
        // edge.
        radioPanel.setLayout(new GridBagLayout());
        ((GridBagLayout) radioPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
        ((GridBagLayout) radioPanel.getLayout()).rowHeights = new int[] {0, 0};
        ((GridBagLayout) radioPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 0.0, 1.0E-4};
        ((GridBagLayout) radioPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

        // The ButtonGroup keeps the two modes exclusive. Action mode is preselected, which matches
        // actionComboBox being the component first placed in actionVenuePanel.
        buttonGroup.add(actionRadioButton);
        actionRadioButton.setText(bundle.getString("WidgetParamsPanel.actionRadioButton.text")); // NOI18N
        actionRadioButton.setSelected(true);
        actionRadioButton.addItemListener(e -> actionRadioButtonItemStateChanged(e));
        radioPanel.add(actionRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        buttonGroup.add(cityRadioButton);
        cityRadioButton.setText(bundle.getString("WidgetParamsPanel.cityRadioButton.text")); // NOI18N
        cityRadioButton.addItemListener(e -> cityRadioButtonItemStateChanged(e));
        radioPanel.add(cityRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        lngLabel.setText(bundle.getString("WidgetParamsPanel.lngLabel.text")); // NOI18N
        radioPanel.add(lngLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));

        langComboBox.addItemListener(e -> langComboBoxItemStateChanged(e));
        radioPanel.add(langComboBox, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(radioPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        // Column 0 has a fixed minimum width of 105 for the city combo. Column 1, which holds the
        // action/venue panel, takes the remaining width.
        cityPanel.setLayout(new GridBagLayout());
        ((GridBagLayout) cityPanel.getLayout()).columnWidths = new int[] {105, 0, 0};
        ((GridBagLayout) cityPanel.getLayout()).rowHeights = new int[] {0, 0};
        ((GridBagLayout) cityPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout) cityPanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

        cityComboBox.setMaximumRowCount(15);
        cityComboBox.addItemListener(e -> cityComboBoxItemStateChanged(e));
        cityPanel.add(cityComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

        actionVenuePanel.setLayout(new BorderLayout());

        actionComboBox.setMaximumRowCount(15);
        actionComboBox.addItemListener(e -> actionComboBoxItemStateChanged(e));
        actionVenuePanel.add(actionComboBox, BorderLayout.CENTER);

        cityPanel.add(actionVenuePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(cityPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        formPanel.setLayout(new GridBagLayout());
        ((GridBagLayout) formPanel.getLayout()).columnWidths = new int[] {0, 0, 0};
        ((GridBagLayout) formPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
        ((GridBagLayout) formPanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
        ((GridBagLayout) formPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};

        successUrlLabel.setText(bundle.getString("WidgetParamsPanel.successUrlLabel.text")); // NOI18N
        formPanel.add(successUrlLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        formPanel.add(urlTextField1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        failUrlLabel.setText(bundle.getString("WidgetParamsPanel.failUrlLabel.text")); // NOI18N
        formPanel.add(failUrlLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        formPanel.add(urlTextField2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        agreementUrlLabel.setText(bundle.getString("WidgetParamsPanel.agreementUrlLabel.text")); // NOI18N
        formPanel.add(agreementUrlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        formPanel.add(urlTextField3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        buyCodeLabel.setText(bundle.getString("WidgetParamsPanel.buyCodeLabel.text")); // NOI18N
        formPanel.add(buyCodeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        formPanel.add(codeTextField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(formPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        venueComboBox.setMaximumRowCount(15);
        venueComboBox.setExcludeFirstItem(true);
        venueComboBox.addItemListener(e -> venueComboBoxItemStateChanged(e));
    }

    /**
     * A missing frontend disables the controls. The text fields are made non-editable rather than
     * disabled. The method then reads every input and either emits two empty strings or builds
     * both links from the same parameters.
     */
    private void generateWidgetLinks() {
        if (listener == null) return;

        boolean enabled = frontend != null;
        actionRadioButton.setEnabled(enabled);
        cityRadioButton.setEnabled(enabled);
        lngLabel.setEnabled(enabled);
        langComboBox.setEnabled(enabled);
        cityComboBox.setEnabled(enabled);
        venueComboBox.setEnabled(enabled);
        actionComboBox.setEnabled(enabled);
        successUrlLabel.setEnabled(enabled);
        failUrlLabel.setEnabled(enabled);
        agreementUrlLabel.setEnabled(enabled);
        buyCodeLabel.setEnabled(enabled);
        urlTextField1.setEditable(enabled);
        urlTextField2.setEditable(enabled);
        urlTextField3.setEditable(enabled);
        codeTextField.setEditable(enabled);

        WidgetLang lang = langComboBox.getSelectedItem();
        CityObj city = cityComboBox.getSelectedElement();
        SubsActionObj action = actionRadioButton.isSelected() ? actionComboBox.getSelectedElement() : null;
        String url1 = urlTextField1.getText();
        String url2 = urlTextField2.getText();
        String url3 = urlTextField3.getText();
        String code = codeTextField.getText();

        // The URL fields are optional, but a frontend, a language, a city, non-empty link text
        // and, in action mode, an action are required. Empty strings are still sent, so the
        // listener can clear links built earlier.
        if (frontend == null || lang == null || city == null ||
            (actionRadioButton.isSelected() && action == null) || code.isEmpty())
        {
            listener.linkGenerated(new WidgetEvent(this, frontend, "", ""));
            return;
        }

        String link1 = "";
        String link2 = "";
        try {
            String utf = StandardCharsets.UTF_8.name();
            // The URL parameters are percent-encoded in both links; the link text is escaped for
            // the HTML snippet.
            String url3Enc = url3.isEmpty() ? "" : "&agr=" + URLEncoder.encode(url3, utf);
            String codeHtml = StringUtil.sanitizeXmlString(code);
            // Env.testZone selects the zone value that is appended to every link.
            String zone = Env.testZone ? "test" : "real";

            if (actionRadioButton.isSelected()) {
                // The guard above already returns when action is null in action mode, so this
                // throw is not reached.
                if (action == null) throw new IllegalStateException();

                link1 = "https://" + Env.widgetDomain + "/widget/#/?id=" + action.getId() + "&cityId=" + city.getId() +
                    "&frontendId=" + frontend.getId() + "&token=" + frontend.getToken() +
                    (url1.isEmpty() ? "" : "&success=" + URLEncoder.encode(url1, utf)) +
                    (url2.isEmpty() ? "" : "&fail=" + URLEncoder.encode(url2, utf)) +
                    url3Enc + "&zone=" + zone + "&lng=" + lang.name();
                // The snippet uses a site-relative href.
                link2 = "<a class=\"widget-trigger\" data-fancybox-type=\"iframe\" href=\"/widget/#/?id=" +
                    action.getId() + "&cityId=" + city.getId() +
                    "&frontendId=" + frontend.getId() + "&token=" + frontend.getToken() +
                    (url1.isEmpty() ? "" : "&success=" + URLEncoder.encode(url1, utf)) +
                    (url2.isEmpty() ? "" : "&fail=" + URLEncoder.encode(url2, utf)) + url3Enc + "&zone=" + zone +
                    "&lng=" + lang.name() + "\">" + codeHtml + "</a>";

            } else if (cityRadioButton.isSelected()) {
                // A null venue or the placeholder gives no venueId. For venue 42 with city 3, the
                // query starts "cityId=3&venueId=42".
                MVenue venue = venueComboBox.getSelectedElement();
                String venueParam = venue == null || venue == defVenue ? "" : "&venueId=" + venue.getId();

                // City mode uses the /widget/city/ path without an id parameter. Otherwise the
                // parameters and their order match action mode.
                link1 = "https://" + Env.widgetDomain + "/widget/city/#/?cityId=" + city.getId() + venueParam +
                    "&frontendId=" + frontend.getId() + "&token=" + frontend.getToken() +
                    (url1.isEmpty() ? "" : "&success=" + URLEncoder.encode(url1, utf)) +
                    (url2.isEmpty() ? "" : "&fail=" + URLEncoder.encode(url2, utf)) +
                    url3Enc + "&zone=" + zone + "&lng=" + lang.name();
                // This is the snippet counterpart of the city link above, with the same query and
                // a site-relative href.
                link2 = "<a class=\"widget-trigger\" data-fancybox-type=\"iframe\" href=\"/widget/city/#/?cityId=" +
                    city.getId() + venueParam + "&frontendId=" + frontend.getId() + "&token=" +
                    frontend.getToken() + (url1.isEmpty() ? "" : "&success=" + URLEncoder.encode(url1, utf)) +
                    (url2.isEmpty() ? "" : "&fail=" + URLEncoder.encode(url2, utf)) + url3Enc + "&zone=" + zone +
                    "&lng=" + lang.name() + "\">" + codeHtml + "</a>";
            }

        } catch (UnsupportedEncodingException ignore) {}

        // The frontend travels with the links so the listener knows which frontend they belong to.
        listener.linkGenerated(new WidgetEvent(this, frontend, link1, link2));
    }

    /**
     * Selections are left untouched. Each setText passes through the document listener, so with a
     * listener set, the links are rebuilt using the default link text from the bundle.
     */
    public void reset() {
        urlTextField1.setText("");
        urlTextField2.setText("");
        urlTextField3.setText("");
        codeTextField.setText(Env.bundle.getString("WidgetParamsPanel.text.buyCodeValue"));
    }

    /**
     * Setting the listener does not build links by itself. They appear on the next selection
     * change, field edit or explicit regeneration.
     */
    public void setListener(@Nullable WidgetListener listener) {
        this.listener = listener;
    }

    /**
     * Only a null frontend triggers an immediate regeneration, which disables the controls and
     * clears the links. A non-null frontend produces links at the next regeneration, such as from
     * setCityVenueActionList with an empty list or from any user change.
     */
    public void setFrontend(@Nullable FrontendObj frontend) {
        this.frontend = frontend;

        if (frontend == null) generateWidgetLinks();
    }

    /**
     * Null lists are treated as empty. The city combo's minimum size is cleared before the new
     * elements are set, so its width is recomputed from the new contents. The links are rebuilt
     * here only when the city or action list is empty.
     */
    public void setCityVenueActionList(@Nullable List<CityObj> cityList,
                                       @Nullable List<MVenue> venueList,
                                       @Nullable List<SubsActionObj> actionList) {
        if (cityList == null) cityList = Collections.emptyList();
        if (venueList == null) venueList = Collections.emptyList();
        if (actionList == null) actionList = Collections.emptyList();

        cityComboBox.setMinimumSize(null);
        cityComboBox.setElementList(cityList);
        // The width is capped so long city names cannot widen the row. A computed width of 260
        // becomes 200, while 150 is kept.
        if (cityComboBox.getMinimumSize().width > 200) Utils.setMinimumWidth(cityComboBox, 200);

        // A copy is made so the caller's list, which may be the unmodifiable empty list, is never
        // changed when the placeholder is inserted at index 0.
        venueList = new ArrayList<>(venueList);
        venueList.add(0, defVenue);
        venueComboBox.setElementList(venueList);

        actionComboBox.setElementList(actionList);

        if (cityList.isEmpty() || actionList.isEmpty()) {
            generateWidgetLinks();
        }
    }

    /**
     * The constant name is sent as the lng parameter. The stored name is the text shown in the
     * language combo box through toString.
     */
    private enum WidgetLang {
        ru("русский"),
        en("english");

        private final String name;

        WidgetLang(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
