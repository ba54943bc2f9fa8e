/*
 * Shows and edits one promo pack. load fills the fields from a pack and its organizer's name and
 * keeps that pack. check validates the name and discount, and save writes the fields into whatever
 * pack the caller passes. Promo codes follow a separate path: the add button opens a dialog for
 * the kept pack's id and appends what it returns both to that pack's code list and to the
 * displayed list. clear drops the kept pack and disables the form until the next load, and
 * setChangeListener lets a change-tracking combo box watch the editable fields.
 */
package client.manager.component;

import client.component.changes.ChComboBox;
import client.formatter.PositiveNumberFormatter;
import client.manager.AddPromoCodeDialog;
import client.manager.Env;

import com.github.lgooddatepicker.components.DateTimePicker;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import server.protocol2.manager.OrganizerObj;
import server.protocol2.manager.PromoCodeObj;
import server.protocol2.manager.PromoPackObj;

/**
 * Form for a promo pack of the organizer: name, discount percent, validity period, and the list of
 * its promo codes with a button that adds more (stored at once by AddPromoCodeDialog).
 */
public class PromoPackPanel extends JPanel {
    /**
     * One display line per promo code, built by addCodes; emptied by clear and at the start of
     * every load so codes of two packs never mix.
     */
    private final DefaultListModel<String> codeListModel = new DefaultListModel<>();
    /**
     * The pack given to the last load, or null before any load and after clear; the add-code
     * action does nothing while it is null.
     */
    @Nullable
    private PromoPackObj promoPack;

    /**
     * The add button stays disabled until a load sees a pack with a nonzero id.
     */
    public PromoPackPanel() {
        initComponents();
        codeList.setModel(codeListModel);
        addCodeButton.setEnabled(false);
    }

    /**
     * The date-time pickers are watched through their inner date and time text fields, so each of
     * the four sub-fields reports edits; the organizer field is read-only and is not registered.
     */
    public void setChangeListener(@NotNull ChComboBox<?> chComboBox) {
        chComboBox.listenChanges(nameTextField);
        chComboBox.listenChanges(discountTextField);
        chComboBox.listenChanges(startPicker.getDatePicker().getComponentDateTextField());
        chComboBox.listenChanges(startPicker.getTimePicker().getComponentTimeTextField());
        chComboBox.listenChanges(endPicker.getDatePicker().getComponentDateTextField());
        chComboBox.listenChanges(endPicker.getTimePicker().getComponentTimeTextField());
    }

    /**
     * Disables every direct child of the panel, the add button included, so nothing can be edited
     * or added without a loaded pack.
     */
    public void clear() {
        promoPack = null;
        organizerTextField.setText("");
        nameTextField.setText("");
        discountTextField.setValue(null);
        startPicker.clear();
        endPicker.clear();
        codeListModel.clear();
        setFieldsEnabled(false);
    }

    /**
     * Returns false after focusing the first bad field and showing its message. The discount must
     * lie in (0, 100]: 12.5 and 100 pass, while 0, -5, 150 or a null value fail.
     */
    public boolean check(@Nullable Component parentComponent) {
        if (nameTextField.getText().trim().isEmpty()) {
            return error(parentComponent, nameTextField, "PromoPackPanel.message.checkName");
        }
        // getDiscount commits the typed text first, so the value being checked is the one on
        // screen and not an older committed one.
        BigDecimal discount = getDiscount();
        if (discount == null || discount.signum() <= 0 || discount.compareTo(BigDecimal.valueOf(100)) > 0) {
            return error(parentComponent, discountTextField, "PromoPackPanel.message.checkDiscount");
        }
        return true;
    }

    /**
     * The organizer is used only for its name in the read-only field.
     */
    public void load(@NotNull PromoPackObj promoPack, @NotNull OrganizerObj organizer) {
        this.promoPack = promoPack;
        organizerTextField.setText(organizer.getName());
        nameTextField.setText(promoPack.getName());
        discountTextField.setValue(promoPack.getDiscount());
        startPicker.setDateTimePermissive(promoPack.getStartTime());
        endPicker.setDateTimePermissive(promoPack.getEndTime());
        codeListModel.clear();
        addCodes(promoPack.getPromoCodeList());
        setFieldsEnabled(true);
        // Must follow setFieldsEnabled(true), which would otherwise leave the button enabled. It
        // is enabled only for a nonzero id, since that id is what the add dialog receives.
        addCodeButton.setEnabled(promoPack.getId() != 0L);
    }

    /**
     * Call check() first. The codes are not saved here: AddPromoCodeDialog stores them.
     */
    public void save(@NotNull PromoPackObj promoPack) {
        // The name is stored trimmed, the same form check tested for emptiness.
        promoPack.setName(nameTextField.getText().trim());
        // Commits and parses the text again. After a passing check this is a non-null value in (0,
        // 100]; without check it may be null.
        promoPack.setDiscount(getDiscount());
        promoPack.setStartTime(startPicker.getDateTimePermissive());
        promoPack.setEndTime(endPicker.getDateTimePermissive());
    }

    /**
     * The dialog's result is read as soon as setVisible returns. A null result leaves both the
     * pack's list and the display unchanged.
     */
    private void addCodeButtonActionPerformed() {
        if (promoPack == null) return;
        AddPromoCodeDialog dialog = new AddPromoCodeDialog(SwingUtilities.getWindowAncestor(this), promoPack.getId());
        dialog.setVisible(true);
        List<PromoCodeObj> result = dialog.getResult();
        if (result != null) {
            // The pack's own list is extended in place and the display gets the same codes in the
            // same order, so the two stay aligned.
            promoPack.getPromoCodeList().addAll(result);
            addCodes(result);
        }
    }

    /**
     * Used count and reusability are passed as strings so that MessageFormat inserts them as given
     * and does not apply locale number formatting, which would turn 1234 into 1,234.
     */
    private void addCodes(@NotNull List<PromoCodeObj> codes) {
        for (PromoCodeObj code : codes) {
            codeListModel.addElement(MessageFormat.format(Env.bundle.getString("PromoPackPanel.text.code"),
                    code.getCode(), String.valueOf(code.getUsed()), String.valueOf(code.getReusability())));
        }
    }

    /**
     * commitEdit parses the text through the field's formatter. On ParseException the old
     * committed value would stay in the field, so null is returned instead, and invalid text fails
     * check rather than passing with a stale number. The cast expects the formatter to produce a
     * BigDecimal.
     */
    private @Nullable BigDecimal getDiscount() {
        try {
            discountTextField.commitEdit();
        } catch (ParseException e) {
            return null;
        }
        return (BigDecimal) discountTextField.getValue();
    }

    /**
     * Acts on the direct children only (labels, text fields, pickers, scroll pane and add button).
     */
    private void setFieldsEnabled(boolean enabled) {
        for (Component component : getComponents()) component.setEnabled(enabled);
    }

    /**
     * Focuses the offending field before the modal message and always returns false, so check can
     * return its result directly.
     */
    private static boolean error(@Nullable Component parentComponent, @NotNull Component component, @NotNull String key) {
        component.requestFocus();
        JOptionPane.showMessageDialog(parentComponent, Env.bundle.getString(key), Env.bundle.getString("Common.dialog.errorTitle"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * The grid has labels in column 0 and fields in columns 1 and 2. Column 2 takes spare width
     * and row 5, the code list, takes spare height.
     */
    private void initComponents() {
        // GEN-BEGIN:initComponents
        ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", Env.control);
        JLabel organizerLabel = new JLabel();
        organizerTextField = new JTextField();
        JLabel nameLabel = new JLabel();
        nameTextField = new JTextField();
        JLabel discountLabel = new JLabel();
        discountTextField = new JFormattedTextField(new PositiveNumberFormatter());
        JLabel startLabel = new JLabel();
        startPicker = new DateTimePicker(Env.getDatePickerSettings(), Env.getTimePickerSettings());
        JLabel endLabel = new JLabel();
        endPicker = new DateTimePicker(Env.getDatePickerSettings(), Env.getTimePickerSettings());
        JLabel codesLabel = new JLabel();
        JScrollPane codeScrollPane = new JScrollPane();
        codeList = new JList<>();
        addCodeButton = new JButton();

        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.0E-4};

        //---- organizerLabel ----
        organizerLabel.setText(bundle.getString("PromoPackPanel.organizerLabel.text"));
        add(organizerLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- organizerTextField ----
        organizerTextField.setEditable(false);
        add(organizerTextField, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- nameLabel ----
        nameLabel.setText(bundle.getString("PromoPackPanel.nameLabel.text"));
        add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(nameTextField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- discountLabel ----
        discountLabel.setText(bundle.getString("PromoPackPanel.discountLabel.text"));
        add(discountLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- discountTextField ----
        discountTextField.setColumns(6);
        // Spans only column 1 with no horizontal fill, so the discount field keeps its six-column
        // width while the other fields stretch across columns 1 and 2.
        add(discountTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));

        //---- startLabel ----
        startLabel.setText(bundle.getString("PromoPackPanel.startLabel.text"));
        add(startLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(startPicker, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- endLabel ----
        endLabel.setText(bundle.getString("PromoPackPanel.endLabel.text"));
        add(endLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 5), 0, 0));
        add(endPicker, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- codesLabel ----
        codesLabel.setText(bundle.getString("PromoPackPanel.codesLabel.text"));
        add(codesLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            new Insets(0, 0, 5, 5), 0, 0));

        //======== codeScrollPane ========
        codeList.setVisibleRowCount(10);
        codeScrollPane.setViewportView(codeList);
        // The only component in a weighted row, filled both ways, so the code list grows with the
        // panel.
        add(codeScrollPane, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //---- addCodeButton ----
        addCodeButton.setText(bundle.getString("PromoPackPanel.addCodeButton.text"));
        addCodeButton.addActionListener(e -> addCodeButtonActionPerformed());
        // Sits under the list in column 1; load and clear set whether it is enabled.
        add(addCodeButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 5), 0, 0));
        // GEN-END:initComponents
    }

    // GEN-BEGIN:variables
    private JTextField organizerTextField;
    private JTextField nameTextField;
    private JFormattedTextField discountTextField;
    private DateTimePicker startPicker;
    private DateTimePicker endPicker;
    /**
     * Its model is replaced by codeListModel in the constructor, after initComponents creates the
     * list.
     */
    private JList<String> codeList;
    private JButton addCodeButton;
    // GEN-END:variables
}
