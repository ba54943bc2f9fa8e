/*
 * Base for modal add dialogs: a subclass supplies the panel, the network command name and a title
 * key. OK sends nothing when createObject gives null, and the dialog stays open. Otherwise the
 * object is sent with this dialog as listener: onState shows the waiting dialog while the request
 * runs. A successful response's data goes to added before the dialog closes, and a refusal or
 * network error shows a message and leaves the dialog open for another try.
 */
package client.manager;

import client.component.WaitingDialog;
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
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;

/**
 * The Add… dialogs: a panel for the new object with OK and Cancel. OK sends the object that
 * {@link #createObject()} fills from the panel with the command; the stored object that the server
 * returns, with its id, goes to {@link #added}.
 */
public abstract class AddDialog<T, P extends JPanel> extends JDialog implements NetListener<Request, Response> {

    /**
     * Protected so that subclasses read and save through the panel in createObject.
     */
    @NotNull protected final P panel;
    @NotNull private final String command;
    private final WaitingDialog waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);

    protected AddDialog(@Nullable Window owner, @NotNull String command, @NotNull String titleKey, @NotNull P panel) {
        super(owner);
        this.panel = panel;
        this.command = command;
        initComponents(titleKey, panel);
        // a panel that adds a field per name of the chosen system grows the dialog with it
        panel.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent e) {
                pack();
            }
        });
    }

    /**
     * @return the new object filled from the panel, or null when its input is refused
     */
    @Nullable
    protected abstract T createObject();

    /**
     * Called with the server's stored object before the dialog is disposed.
     */
    protected abstract void added(@NotNull T object);

    private void okButtonActionPerformed() {
        T object = createObject();
        if (object != null) {
            Env.net.create(command, Request.data(object)).send(this);
        }
    }

    private void initComponents(@NotNull String titleKey, @NotNull JPanel panel) {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        JPanel buttonBar = new JPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        //======== this ========
        setIconImages(Env.frameIcons);
        setTitle(bundle.getString(titleKey));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModalityType(ModalityType.DOCUMENT_MODAL);
        // At least 400 pixels wide with no minimum height, so a small panel still gives a usable
        // dialog.
        setMinimumSize(new Dimension(400, 0));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());
            dialogPane.add(panel, BorderLayout.CENTER);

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
        if (!result.getResponse().isSuccess()) {
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The response data is taken as T by an unchecked generic call, so each command must
        // answer with the type of object it was sent.
        added(result.getResponse().<T>getData());
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // isDataSent chooses the message: no response once the request went out, an add error
        // otherwise; the dialog stays open either way.
        JOptionPane.showMessageDialog(this, Env.bundle.getString(error.isDataSent() ? "Common.net.noResponse" : "Common.net.addError"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }
}
