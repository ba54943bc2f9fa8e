package client.component;

import client.utils.UTF8Control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.Nullable;

/**
 * "Please wait" dialog shown while a request runs. When modal, setVisible(true) blocks (events
 * are still dispatched) until setVisible(false) is called, e.g. from a net listener.
 */
public class WaitingDialog extends JDialog {
    /**
     * The modality type decides whether setVisible(true) blocks.
     */
    public WaitingDialog(@Nullable Window owner, ModalityType modalityType) {
        super(owner, modalityType);
        initComponents();
        // Packing here fixes the size that setVisible centres on the owner.
        pack();
    }

    @Override
    public void setVisible(boolean b) {
        // The owner may have been laid out only after this dialog was created.
        if (b) setLocationRelativeTo(getOwner());
        // When modal, this call returns only after setVisible(false).
        super.setVisible(b);
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());
        JPanel panel = new JPanel();
        JLabel label = new JLabel();
        JProgressBar progressBar = new JProgressBar();

        //======== this ========
        setUndecorated(true);
        // The dialog is undecorated and fixed in size: it has no title bar, close button or resize
        // handles.
        setResizable(false);
        // The user cannot close it; only setVisible(false) ends it, once the request is over.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== panel ========
        {
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(10, 20, 10, 20)));
            panel.setLayout(new BorderLayout(0, 8));

            //---- label ----
            label.setText(bundle.getString("WaitingDialog.label.text"));
            label.setHorizontalAlignment(JLabel.CENTER);
            panel.add(label, BorderLayout.NORTH);

            //---- progressBar ----
            progressBar.setIndeterminate(true);
            panel.add(progressBar, BorderLayout.CENTER);
        }
        contentPane.add(panel, BorderLayout.CENTER);
    }
}
