/*
 * A one-row status bar. The owner sets the user type and authority texts and attaches whatever the
 * reload button should do. As a listener of the network pool, the panel rewrites one state label
 * for each started request, result or failure, so the label always shows the latest event. The
 * console button brings the shared console frame forward if one exists.
 */
package client.manager.component;

import client.manager.Env;
import client.net2.NetCommand;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.net2.listener.TypedNetPoolListener;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

import server.protocol2.Request;
import server.protocol2.Response;

/**
 * Bottom line of a main window: user type, authority name, the state of the last request of the
 * pool, a reload button and a button that shows the console window.
 */
public class StatusBarPanel extends JPanel implements TypedNetPoolListener<Request, Response> {
    public StatusBarPanel() {
        initComponents();
    }

    public void setUserType(@NotNull String userType) {
        userTypeLabel.setText(userType);
    }

    public void setAuthorityName(@NotNull String authorityName) {
        authorityLabel.setText(authorityName);
    }

    /**
     * The panel itself does nothing on reload; every given listener runs on each click.
     */
    public void addReloadButtonActionListener(@NotNull ActionListener listener) {
        reloadButton.addActionListener(listener);
    }

    /**
     * Does nothing when no console frame exists. A minimized frame is restored first, because
     * showing and raising it alone would leave it iconified.
     */
    private void consoleButtonActionPerformed() {
        if (Env.consoleFrame == null) return;
        if (Env.consoleFrame.getExtendedState() == Frame.ICONIFIED) Env.consoleFrame.setExtendedState(Frame.NORMAL);
        Env.consoleFrame.setVisible(true);
        Env.consoleFrame.toFront();
    }

    /**
     * Only STARTED changes the label; other states are ignored, so the text set by onResult or
     * onError stays until the next request starts. The bundle pattern receives the command as its
     * argument.
     */
    @Override
    public void onState(@NotNull NetCommand<Request, Response> netCommand, @NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        if (state == NetState.STARTED) {
            stateLabel.setText(MessageFormat.format(Env.bundle.getString("StatusBarPanel.text.started"), event.getCommand()));
        }
    }

    /**
     * The label reads "command: text", where the text is the localized OK message on success and
     * the server's error for the user otherwise.
     */
    @Override
    public void onResult(@NotNull NetCommand<Request, Response> netCommand, @NotNull NetResultEvent<Request, Response> result) {
        Response response = result.getResponse();
        String text = response.isSuccess() ? Env.bundle.getString("StatusBarPanel.text.ok") : response.<String>getErrorForUser();
        stateLabel.setText(result.getCommand() + ": " + text);
    }

    /**
     * The message key depends on error.isDataSent(): the no-response text when it is true, the
     * network-error text otherwise. Either way the command fills the pattern.
     */
    @Override
    public void onError(@NotNull NetCommand<Request, Response> netCommand, @NotNull NetErrorEvent<Request, Response> error) {
        stateLabel.setText(MessageFormat.format(Env.bundle.getString(error.isDataSent() ?
                "StatusBarPanel.text.noResponse" : "StatusBarPanel.text.netError"), error.getCommand()));
    }

    /**
     * Column 2, the state label, is the only weighted column, so it takes all spare width and
     * pushes the two buttons to the right edge.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        userTypeLabel = new JLabel();
        authorityLabel = new JLabel();
        stateLabel = new JLabel();
        reloadButton = new JButton();
        JButton consoleButton = new JButton();

        //======== this ========
        setBorder(new EmptyBorder(2, 5, 2, 5));
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 0.0, 0.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

        //---- userTypeLabel ----
        add(userTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 10), 0, 0));

        //---- authorityLabel ----
        add(authorityLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 10), 0, 0));
        // The state label starts empty and is filled only by the listener methods.
        add(stateLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 10), 0, 0));

        //---- reloadButton ----
        reloadButton.setText(bundle.getString("StatusBarPanel.reloadButton.text"));
        reloadButton.setToolTipText(bundle.getString("StatusBarPanel.reloadButton.toolTipText"));
        add(reloadButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 5), 0, 0));

        //---- consoleButton ----
        consoleButton.setText(bundle.getString("StatusBarPanel.consoleButton.text"));
        consoleButton.addActionListener(e -> consoleButtonActionPerformed());
        add(consoleButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Text comes only from setUserType.
     */
    private JLabel userTypeLabel;
    private JLabel authorityLabel;
    private JLabel stateLabel;
    /**
     * Kept as a field so that addReloadButtonActionListener can attach listeners after
     * construction.
     */
    private JButton reloadButton;
}
