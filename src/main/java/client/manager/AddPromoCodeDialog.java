/*
 * Adds promo codes to the pack given by promoPackId, in one of two modes chosen by radio buttons:
 * one typed code with a reuse count, or a batch of codes given either as a plain count or as lines
 * imported from a text file. Each path validates its input locally, creates a modal WaitingDialog
 * and sends an "ADD_PROMO_CODE" request whose arguments are pack id, code count, code text and
 * reusability. The dialog is its own NetListener: onState shows and hides the waiting dialog,
 * onResult stores the returned codes and closes, and onError reports the failure while leaving the
 * dialog open. Callers read getResult after the dialog closes; it is null unless a successful
 * response arrived.
 */
package client.manager;

import client.component.FileChooser;
import client.component.ScrollOptionPane;
import client.component.WaitingDialog;
import client.formatter.PositiveIntegerFormatter;
import client.manager.component.filter.PromoCodeDocumentFilter;
import client.net2.listener.NetErrorEvent;
import client.net2.listener.NetEvent;
import client.net2.listener.NetListener;
import client.net2.listener.NetResultEvent;
import client.net2.listener.NetState;
import client.utils.Plurals;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AbstractDocument;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.Request;
import server.protocol2.Response;
import server.protocol2.manager.PromoCodeObj;

public class AddPromoCodeDialog extends JDialog implements NetListener<Request, Response> {
    /**
     * Shared title for every error message box this dialog shows, read once when the class loads.
     */
    private static final String errorTitle = Env.bundle.getString("Common.dialog.errorTitle");
    /**
     * Static, so the chooser is built on the first import and then reused by every later instance
     * of this dialog.
     */
    @Nullable
    private static FileChooser importDialog;

    /**
     * Sent as the first request argument on all three submit paths.
     */
    private final long promoPackId;
    /**
     * Replaced before every send; onState uses whichever instance was created last, so it must be
     * assigned before send is called.
     */
    private WaitingDialog waitingDialog;
    /**
     * Stays null after cancel, after a failed response or after a network error; only onResult
     * sets it.
     */
    @Nullable
    private List<PromoCodeObj> result;

    /**
     * initComponents must run first because it creates codeTextField, which the document filter
     * below is then attached to.
     */
    public AddPromoCodeDialog(@Nullable Window owner, long promoPackId) {
        super(owner);
        this.promoPackId = promoPackId;
        initComponents();

        // set document filter for promo code text field
        ((AbstractDocument) codeTextField.getDocument()).setDocumentFilter(
                new PromoCodeDocumentFilter(codeTextField));
    }

    /**
     * ItemListener also fires on deselection, so only the SELECTED event acts; the ButtonGroup
     * deselects the other button, whose own handler then ignores that event.
     */
    private void radioButton1ItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            disposablePanel.setVisible(false);
            reusablePanel.setVisible(true);
        }
    }

    private void radioButton2ItemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            reusablePanel.setVisible(false);
            disposablePanel.setVisible(true);
        }
    }

    /**
     * The chooser accepts only the txt filter. Each file line is one code; any failed check shows
     * an error and returns without sending anything.
     */
    private void importLabelActionPerformed() {
        if (importDialog == null) {
            importDialog = new FileChooser();
            importDialog.setDialogTitle(Env.bundle.getString("Common.dialog.openPromocodes"));
            importDialog.setAcceptAllFileFilterUsed(false);
            importDialog.addChoosableFileFilter(new FileNameExtensionFilter(
                    Env.bundle.getString("Common.fileFilter.promocodes"), "txt"));
        }

        if (importDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = importDialog.getSelectedFile();
            // The chooser can return a name typed by the user that does not exist on disk, so
            // existence is checked before reading.
            if (!file.exists()) {
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.promocodesFileNotFound"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            List<String> codeList;
            try {
                // The whole file is read as UTF-8 in one call, one list entry per line.
                codeList = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();

                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.readingPromocodesFileError") + '\n' + e.getMessage(),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The 100 limit is applied to the raw line count, before blank lines are dropped, so
            // 90 codes plus 20 empty lines (110 lines) is rejected.
            if (codeList.size() > 100) {
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format(Env.bundle.getString("AddPromoCodeDialog.message.checkNumberLimit"), 100),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            StringBuilder codes = new StringBuilder();
            // An explicit iterator is used so blank lines can be removed from codeList during the
            // loop; afterwards codeList.size() equals the number of codes appended to codes.
            for (Iterator<String> iterator = codeList.iterator(); iterator.hasNext(); ) {
                String code = iterator.next();
                code = code.trim();
                if (code.isEmpty()) {
                    iterator.remove();
                    continue;
                }
                // Same 3 to MAX_LENGTH bounds as manual entry, checked on the trimmed text; the
                // first out-of-range code aborts the whole import.
                if (code.length() < 3 || code.length() > PromoCodeDocumentFilter.MAX_LENGTH) {
                    JOptionPane.showMessageDialog(this,
                            MessageFormat.format(Env.bundle.getString("AddPromoCodeDialog.message.checkLengthLimit"), code, 3, PromoCodeDocumentFilter.MAX_LENGTH),
                            errorTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The code must fully match the filter's pattern, not just contain a match.
                if (!PromoCodeDocumentFilter.pattern.matcher(code).matches()) {
                    JOptionPane.showMessageDialog(this,
                            MessageFormat.format(Env.bundle.getString("AddPromoCodeDialog.message.promocodeFormatError"), code),
                            errorTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Codes are joined with a trailing newline each; lines "AB12", "" and " XY99 "
                // give "AB12\nXY99\n" with a count of 2.
                codes.append(code).append('\n');
            }
            // Reached with an empty list when the file was empty or held only blank or whitespace
            // lines, since all of those were removed above.
            if (codeList.isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.promocodesNotFound"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // ScrollOptionPane is used because the message lists every code, up to 100 lines.
            if (ScrollOptionPane.showConfirmDialog(this,
                    Plurals.messageFormat(Env.bundle.getString("AddPromoCodeDialog.message.addConfirm"),
                            codeList.size(), codeList.size()) + '\n' + codes.toString(),
                    Env.bundle.getString("Common.dialog.confirmTitle"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Created before send so onState finds it when the STARTED state arrives.
                waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
                // Count is the number of imported codes, text is the newline-joined list, and
                // reusability is fixed at 1.
                Env.net.create("ADD_PROMO_CODE", Request.array(promoPackId, codeList.size(), codes.toString(), 1)).send(this);
            }
        }
    }

    /**
     * Validates the fields of whichever mode is selected and sends one request; nothing is sent if
     * a check fails.
     */
    private void okButtonActionPerformed() {
        if (radioButton1.isSelected()) {
            String code = codeTextField.getText();
            // Empty input is tested before the length bounds so it gets its own message instead of
            // the length-limit one.
            if (code.isEmpty()) {
                codeTextField.requestFocus();
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.checkPromocode"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (code.length() < 3 || code.length() > PromoCodeDocumentFilter.MAX_LENGTH) {
                codeTextField.requestFocus();
                codeTextField.selectAll();
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format(Env.bundle.getString("AddPromoCodeDialog.message.checkLengthLimit"), code, 3, PromoCodeDocumentFilter.MAX_LENGTH),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // commitEdit parses the text through the field's formatter; a ParseException leaves
            // reusability null, so unparseable text gets the same message as a missing value.
            Integer reusability = null;
            try {
                reusabilityTextField.commitEdit();
                reusability = (Integer) reusabilityTextField.getValue();
            } catch (ParseException ignored) {
            }
            if (reusability == null) {
                reusabilityTextField.requestFocus();
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.checkReusability"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A value of 1 or less is refused, so this mode only creates a code usable at least
            // twice; 2 passes, 1 does not.
            if (reusability <= 1) {
                reusabilityTextField.requestFocus();
                reusabilityTextField.selectAll();
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.reusabilityFormatError"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
            // Count is always 1 here and the typed code is sent as the code text.
            Env.net.create("ADD_PROMO_CODE", Request.array(promoPackId, 1, code, reusability)).send(this);
        } else if (radioButton2.isSelected()) {
            // Same commit-then-read pattern as the reusability field; a parse failure, a null
            // value or a value of zero or less all give the checkNum message.
            Integer num = null;
            try {
                numTextField.commitEdit();
                num = (Integer) numTextField.getValue();
            } catch (ParseException ignored) {
            }
            if (num == null || num <= 0) {
                numTextField.requestFocus();
                JOptionPane.showMessageDialog(this,
                        Env.bundle.getString("AddPromoCodeDialog.message.checkNum"),
                        errorTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            waitingDialog = new WaitingDialog(this, ModalityType.APPLICATION_MODAL);
            // No code text is sent, only the count num with reusability 1.
            Env.net.create("ADD_PROMO_CODE", Request.array(promoPackId, num, null, 1)).send(this);
        } else {
            // radioButton1 starts selected and both buttons share a ButtonGroup, so one of them is
            // selected whenever this method runs; this branch only guards against neither being
            // selected.
            throw new IllegalStateException();
        }
    }

    /**
     * Closing without a response leaves result null, which is how callers detect cancel.
     */
    private void cancelButtonActionPerformed() {
        dispose();
    }

    /**
     * Builds a three-row grid: the radio buttons, then reusablePanel and disposablePanel each
     * spanning both columns, with only one of the two panels visible at a time, and an OK/Cancel
     * bar below.
     */
    @SuppressWarnings("Convert2Lambda")
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JPanel dialogPane = new JPanel();
        JPanel contentPanel = new JPanel();
        radioButton1 = new JRadioButton();
        radioButton2 = new JRadioButton();
        reusablePanel = new JPanel();
        JLabel codeLabel = new JLabel();
        codeTextField = new JTextField();
        JLabel reusabilityLabel = new JLabel();
        // Reusability is bounded by Env.MAX_REUSABILITY; the count field below uses 100, the same
        // limit applied to imported files.
        reusabilityTextField = new JFormattedTextField(new PositiveIntegerFormatter(Env.MAX_REUSABILITY));
        disposablePanel = new JPanel();
        JLabel numLabel1 = new JLabel();
        numTextField = new JFormattedTextField(new PositiveIntegerFormatter(100));
        JLabel numLabel2 = new JLabel();
        JXHyperlink importLabel = new JXHyperlink();
        // Setting the clicked color to the unclicked one keeps the import link from changing color
        // after it has been used.
        importLabel.setClickedColor(importLabel.getUnclickedColor());
        JPanel buttonBar = new JPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        ButtonGroup buttonGroup1;

        //======== this ========
        setIconImages(Env.frameIcons);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("AddPromoCodeDialog.this.title"));
        // The dialog blocks only its own document, while each WaitingDialog is APPLICATION_MODAL
        // and blocks the whole application during a request.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) contentPanel.getLayout()).columnWidths = new int[]{0, 0, 0};
                ((GridBagLayout) contentPanel.getLayout()).rowHeights = new int[]{0, 0, 0, 0};
                ((GridBagLayout) contentPanel.getLayout()).columnWeights = new double[]{0.0, 1.0, 1.0E-4};
                ((GridBagLayout) contentPanel.getLayout()).rowWeights = new double[]{0.0, 0.0, 0.0, 1.0E-4};

                //---- radioButton1 ----
                radioButton1.setText(bundle.getString("AddPromoCodeDialog.radioButton1.text"));
                radioButton1.setSelected(true);
                radioButton1.addItemListener(e -> radioButton1ItemStateChanged(e));
                contentPanel.add(radioButton1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 5, 5), 0, 0));

                //---- radioButton2 ----
                radioButton2.setText(bundle.getString("AddPromoCodeDialog.radioButton2.text"));
                radioButton2.addItemListener(e -> radioButton2ItemStateChanged(e));
                contentPanel.add(radioButton2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 5, 0), 0, 0));

                //======== reusablePanel ========
                {
                    reusablePanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) reusablePanel.getLayout()).columnWidths = new int[]{0, 0, 0};
                    ((GridBagLayout) reusablePanel.getLayout()).rowHeights = new int[]{0, 0, 0};
                    ((GridBagLayout) reusablePanel.getLayout()).columnWeights = new double[]{0.0, 1.0, 1.0E-4};
                    ((GridBagLayout) reusablePanel.getLayout()).rowWeights = new double[]{0.0, 0.0, 1.0E-4};

                    //---- codeLabel ----
                    codeLabel.setText(bundle.getString("AddPromoCodeDialog.codeLabel.text"));
                    reusablePanel.add(codeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                            new Insets(0, 0, 5, 5), 0, 0));

                    //---- codeTextField ----
                    codeTextField.setToolTipText(bundle.getString("AddPromoCodeDialog.codeTextField.toolTipText"));
                    reusablePanel.add(codeTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 5, 0), 0, 0));

                    //---- reusabilityLabel ----
                    reusabilityLabel.setText(bundle.getString("AddPromoCodeDialog.reusabilityLabel.text"));
                    reusablePanel.add(reusabilityLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                            new Insets(0, 0, 0, 5), 0, 0));

                    //---- reusabilityTextField ----
                    reusabilityTextField.setColumns(4);
                    // Pinning the minimum to the preferred size keeps GridBagLayout from shrinking
                    // the four-column field when space is short; the count field below does the
                    // same.
                    reusabilityTextField.setMinimumSize(reusabilityTextField.getPreferredSize());
                    reusablePanel.add(reusabilityTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                }
                contentPanel.add(reusablePanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 5, 0), 0, 0));

                //======== disposablePanel ========
                {
                    // Hidden at start to match radioButton1 being selected; the item listeners
                    // swap visibility afterwards.
                    disposablePanel.setVisible(false);
                    disposablePanel.setLayout(new GridBagLayout());
                    ((GridBagLayout) disposablePanel.getLayout()).columnWidths = new int[]{0, 0, 0, 0, 0};
                    ((GridBagLayout) disposablePanel.getLayout()).rowHeights = new int[]{0, 0};
                    ((GridBagLayout) disposablePanel.getLayout()).columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 1.0E-4};
                    ((GridBagLayout) disposablePanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                    //---- numLabel1 ----
                    numLabel1.setText(bundle.getString("AddPromoCodeDialog.numLabel1.text"));
                    disposablePanel.add(numLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 5), 0, 0));

                    //---- numTextField ----
                    numTextField.setColumns(4);
                    numTextField.setMinimumSize(numTextField.getPreferredSize());
                    disposablePanel.add(numTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 5), 0, 0));

                    //---- numLabel2 ----
                    numLabel2.setText(bundle.getString("AddPromoCodeDialog.numLabel2.text"));
                    disposablePanel.add(numLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 5), 0, 0));

                    //---- importLabel ----
                    importLabel.setText(bundle.getString("AddPromoCodeDialog.importLabel.text"));
                    importLabel.addActionListener(e -> importLabelActionPerformed());
                    disposablePanel.add(importLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
                            new Insets(0, 0, 0, 0), 0, 0));
                }
                contentPanel.add(disposablePanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[]{0, 85, 80};
                ((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[]{1.0, 0.0, 0.0};

                //---- okButton ----
                okButton.setText(bundle.getString("Common.button.ok"));
                okButton.addActionListener(e -> okButtonActionPerformed());
                buttonBar.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("Common.button.cancel"));
                cancelButton.addActionListener(e -> cancelButtonActionPerformed());
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack runs after every component is added, with reusablePanel visible, so the size fits
        // that mode; centering on the owner follows so it uses the packed size.
        pack();
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        buttonGroup1 = new ButtonGroup();
        // Grouping makes the radio buttons mutually exclusive, which the item listeners rely on to
        // switch panels.
        buttonGroup1.add(radioButton1);
        buttonGroup1.add(radioButton2);
    }

    /**
     * Null until a successful response; meant to be read after the dialog has closed.
     */
    @Nullable
    public List<PromoCodeObj> getResult() {
        return result;
    }

    //---- NetListener ---------------------------------------------------------------------------

    @Override
    public void onState(@NotNull NetEvent<Request, Response> event, @NotNull NetState state) {
        // Only STARTED and FINISHED are handled; any other state leaves the waiting dialog as it
        // is.
        if (state == NetState.STARTED)
            waitingDialog.setVisible(true);
        if (state == NetState.FINISHED)
            waitingDialog.setVisible(false);
    }

    @Override
    public void onResult(@NotNull NetResultEvent<Request, Response> result) {
        // On a failed response the server's user-facing error is shown and the dialog stays open,
        // so the user can correct the input and retry.
        if (!result.getResponse().isSuccess()) {
            JOptionPane.showMessageDialog(this, result.getResponse().getErrorForUser(),
                    errorTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The returned data is stored before dispose so it is available to the caller as soon as
        // the dialog closes.
        this.result = result.getResponse().getData();
        dispose();
    }

    @Override
    public void onError(@NotNull NetErrorEvent<Request, Response> error) {
        // isDataSent separates a request that was sent but got no answer from one that failed
        // before sending; either way the dialog stays open and result stays null.
        if (error.isDataSent()) {
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.noResponse"), errorTitle,
                    JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, Env.bundle.getString("Common.net.addError"), errorTitle,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JRadioButton radioButton1;
    /**
     * Selects the batch mode that reads numTextField or imports a file; radioButton1 above selects
     * the single reusable code mode.
     */
    private JRadioButton radioButton2;
    /**
     * Holds codeTextField and reusabilityTextField and is visible only while radioButton1 is
     * selected.
     */
    private JPanel reusablePanel;
    private JTextField codeTextField;
    private JFormattedTextField reusabilityTextField;
    /**
     * Holds numTextField and the import link and is visible only while radioButton2 is selected.
     */
    private JPanel disposablePanel;
    private JFormattedTextField numTextField;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
