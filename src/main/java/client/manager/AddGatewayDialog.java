package client.manager;

import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.manager.component.GatewayPanel;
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
import java.util.Collections;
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
import server.protocol2.manager.MGateway;

public class AddGatewayDialog extends JDialog implements NetListener<Request, Response> {
    /**
     * @param organizerId the gateway's organizer, null = Env.authority
     */
    public AddGatewayDialog(@Nullable Window owner, @NotNull OperationComboBox<MGateway> gatewayComboBox,
                            @Nullable Long organizerId) {
        super(owner);
        this.gatewayComboBox = gatewayComboBox;
        this.organizerId = organizerId != null ? organizerId : Env.authority.getId();
        initComponents();
        // the panel adds a field per name of the chosen system: grow with it
        gatewayPanel.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent e) {
                pack();
            }
        });
    }

    private void okButtonActionPerformed() {
        if (!gatewayPanel.check(this)) return;
        MGateway gateway = new MGateway(0L, 0, organizerId, "", Collections.emptyList(), null, false);
        gatewayPanel.save(gateway);
        Env.net.create("ADD_GATEWAY", Request.data(gateway)).send(this);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        gatewayPanel = new GatewayPanel();
        JPanel buttonBar = new JPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        //======== this ========
        setIconImages(Env.frameIcons);
        setTitle(bundle.getString("AddGatewayDialog.this.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setMinimumSize(new Dimension(400, 0));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());
            dialogPane.add(gatewayPanel, BorderLayout.CENTER);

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
        gatewayComboBox.addElement(result.getResponse().getData(), true);
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        JOptionPane.showMessageDialog(this, Env.bundle.getString(error.isDataSent() ? "Common.net.noResponse" : "Common.net.addError"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private GatewayPanel gatewayPanel;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
    @NotNull
    private final OperationComboBox<MGateway> gatewayComboBox;
    private final long organizerId;
    private final WaitingDialog waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
}
