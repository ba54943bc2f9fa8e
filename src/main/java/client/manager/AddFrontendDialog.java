package client.manager;

import client.component.OperationComboBox;
import client.component.WaitingDialog;
import client.manager.component.FrontendPanel;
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
import server.protocol2.manager.FrontendObj;

public class AddFrontendDialog extends JDialog implements NetListener<Request, Response> {
    /**
     * @param agentId the frontend's agent, null = Env.authority
     */
    public AddFrontendDialog(@Nullable Window owner, @NotNull OperationComboBox<FrontendObj> frontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> fiscalFrontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> subsFrontendComboBox,
                             @NotNull OperationComboBox<FrontendObj> widgetFrontendComboBox, @Nullable Long agentId) {
        super(owner);
        this.frontendComboBox = frontendComboBox;
        this.fiscalFrontendComboBox = fiscalFrontendComboBox;
        this.subsFrontendComboBox = subsFrontendComboBox;
        this.widgetFrontendComboBox = widgetFrontendComboBox;
        this.agentId = agentId != null ? agentId : Env.authority.getId();
        initComponents();
    }

    private void okButtonActionPerformed() {
        if (!frontendPanel.check(this)) return;
        // the server makes the token
        FrontendObj frontend = new FrontendObj(0L, agentId, null, "", "", false, false, Collections.emptyList(),
                null, null, Collections.emptyMap());
        frontendPanel.save(frontend);
        Env.net.create("ADD_FRONTEND", Request.data(frontend)).send(this);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        frontendPanel = new FrontendPanel();
        JPanel buttonBar = new JPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        //======== this ========
        setIconImages(Env.frameIcons);
        setTitle(bundle.getString("AddFrontendDialog.this.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setMinimumSize(new Dimension(400, 0));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());
            dialogPane.add(frontendPanel, BorderLayout.CENTER);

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
        FrontendObj frontend = result.getResponse().getData();
        frontendComboBox.addElement(frontend, true);
        fiscalFrontendComboBox.addElement(frontend, false);
        subsFrontendComboBox.addElement(frontend, false);
        widgetFrontendComboBox.addElement(frontend, false);
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        JOptionPane.showMessageDialog(this, Env.bundle.getString(error.isDataSent() ? "Common.net.noResponse" : "Common.net.addError"),
                Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private FrontendPanel frontendPanel;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
    @NotNull
    private final OperationComboBox<FrontendObj> frontendComboBox;
    @NotNull
    private final OperationComboBox<FrontendObj> fiscalFrontendComboBox;
    @NotNull
    private final OperationComboBox<FrontendObj> subsFrontendComboBox;
    @NotNull
    private final OperationComboBox<FrontendObj> widgetFrontendComboBox;
    private final long agentId;
    private final WaitingDialog waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
}
