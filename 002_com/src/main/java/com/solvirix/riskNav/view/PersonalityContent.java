/*
 * Shows a modal choice of trader personality, with one radio button for each TraderPersonality
 * value, in two modes chosen by initialSelect. In the initial mode only the OK action is
 * configured, and it starts enabled. In the change mode the dialog offers Change, Change and Reset
 * Reports, and Cancel, and both confirm buttons start disabled. Each confirm path logs an event,
 * passes selectedPersonality and a flag to the owning RiskNavView, and disposes the dialog.
 * Package-level static helpers let other classes here, such as the listener on each radio button,
 * set selectedPersonality and reach the owner and the buttons.
 */
package com.solvirix.riskNav.view;

import static com.ib.jolt.gui.components.MappedButtonPanel.ButtonType.CANCEL;
import static com.ib.jolt.gui.components.MappedButtonPanel.ButtonType.OK;
import static com.ib.jolt.gui.components.MappedButtonPanel.ButtonType.OTHER;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.Directory;
import riskenv.ia.gui.DialogBuilder;

/**
 * Modal dialog for setting trader personality.
 */
public class PersonalityContent extends BasicDialogContent<PersonalityContent> {

    private final RiskNavView owner;

    /**
     * Starts as the owner's current personality; the confirm methods pass whatever it holds at
     * that moment to the owner.
     */
    private TraderPersonality selectedPersonality;

    /**
     * Package-private and not final; updateFonts reads it to decide whether the OK button takes
     * the base component font.
     */
    boolean initialSelect = false;

    public static BasicDialog<PersonalityContent> createDialog(Window owner, RiskNavView riskNavView, boolean initialSelect) {
        PersonalityContent content = new PersonalityContent(riskNavView, initialSelect);
        final DialogBuilder builder = DialogFactory.createOptionDialogBuilder(initialSelect, content,
                Messages.message("Personality.Title"),
                null,

                initialSelect ? e -> onInitialClicked(content, e) : e -> onChangeClicked(content, e),
                null).setModal();

        if (initialSelect) {
            builder.baseFont(MenuItemFactory.baseComponent);
        } else {
            // Only the change mode gets the second action and a Cancel that disposes the dialog
            // without changing anything.
            builder.okText(Messages.message("Personality.Change"))
                    .other(e -> onChangeAndResetClicked(content, e))
                    .otherText(Messages.message("Personality.Change_and_Reset_Reports"))
                    .cancelButtonWithDispose()
                    .harmonizeOkAndCancelButtons();
        }

        // order of the buttons in dialog
        builder.buttonOrder(OTHER, OK, CANCEL);

        BasicDialog<PersonalityContent> dialog = builder.build(owner);

        JButton okButton = content.findOkButton();

        // The OK button starts enabled only in the initial mode. In the change mode the OK and
        // other buttons both start disabled, so nothing can be confirmed until something enables
        // them.
        boolean flag = false;

        if (initialSelect) {
            flag = true;
        }

        okButton.setEnabled(flag);

        if (!initialSelect) {
            JButton otherButton = content.findOtherButton();
            flag = false;

            otherButton.setEnabled(flag);
        }

        // The dialog stays on top only when a topmost window exists and is itself always on top; a
        // null window gives false.
        Window topmostWindow = Directory.getInstance().getIaAdapter().getTopmostWindow();
        dialog.setAlwaysOnTop(topmostWindow == null ? false
                : topmostWindow.isAlwaysOnTop() ? true
                        : false);

        return dialog;
    }

    @Override
    public void updateFonts() {
        super.updateFonts();

        // In the initial mode the OK font is taken from the same base component given to
        // builder.baseFont, so both agree after each font update.
        if (initialSelect) {
            findOkButton().setFont(MenuItemFactory.baseComponent.getFont());
        }
    }

    private PersonalityContent(RiskNavView riskNavView, boolean initialSelect) {
        super(MenuItemFactory.DEFAULT_FONT_TYPE, new BorderLayout());

        this.initialSelect = initialSelect;
        this.owner = riskNavView;
        this.selectedPersonality = owner.getPersonality();

        buildContent(initialSelect);
    }

    private void confirmInitial() {

        Messages.logEvent("RN.PersonalityInitialSelect");

        // The initial choice always passes true, the same flag that the Change and Reset Reports
        // action passes.
        owner.setPersonality(selectedPersonality, true);

        // Dispose the dialog
        getDialog().dispose();
    }

    private void confirmChange(boolean b) {

        Messages.logEvent("RN.PersonalityChange");

        // b comes from the clicked action: true for Change and Reset Reports, false for plain
        // Change.
        owner.setPersonality(selectedPersonality, b);

        // Dispose the dialog
        getDialog().dispose();
    }

    private JPanel createPersonalityButtons(boolean initialSelect) {
        ButtonGroup personalityButtonGroup = new ButtonGroup();

        JPanel contentPanel = new JPanel(null);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 5));

        for (TraderPersonality personality : TraderPersonality.values()) {
            // The current personality's button starts selected in both modes, but only the change
            // mode adds the current marker to its label.
            boolean isCurrentPersonality = selectedPersonality == personality;
            String personalityLabel = personality.toString();
            if (initialSelect) {
                // keep quiet about it
            } else if (isCurrentPersonality) {
                personalityLabel += " " + Messages.message("Personality.Current");
            }
            JRadioButton button = MenuItemFactory.createRadioButton(personalityLabel);
            button.setFont(getFont());
            contentPanel.add(button);
            // The group makes the buttons mutually exclusive, and each button gets its own
            // listener bound to its personality and to the mode.
            personalityButtonGroup.add(button);
            button.setSelected(isCurrentPersonality);
            button.addActionListener(new PersonalityActionListener(this, personality, initialSelect));
        }

        return contentPanel;
    }

    private void buildContent(boolean initialSelect) {
        JPanel contentPanel = new JPanel(null);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));

        JLabel explanationLabel = new JLabel(DialogFactory.localize("Personality.Introduction"));
        explanationLabel.setFont(getFont());
        contentPanel.add(wrapInRow(explanationLabel));

        contentPanel.add(Box.createVerticalStrut(10));

        // The second text explains either the first choice or the report reset, depending on the
        // mode.
        explanationLabel = new JLabel(DialogFactory.localize(initialSelect ? "Personality.InitialSelectExplanation"
                : "Personality.ResetExplanation"));
        explanationLabel.setFont(getFont());
        contentPanel.add(wrapInRow(explanationLabel));

        contentPanel.add(Box.createVerticalStrut(5));

        contentPanel.add(wrapInRow(createPersonalityButtons(initialSelect)));

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Puts a component in a horizontal box with trailing glue so it sits at the left edge rather
     * than being stretched.
     */
    private static JPanel wrapInRow(JComponent c) {
        JPanel p = new JPanel(null);
        p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
        p.add(c);
        p.add(Box.createHorizontalGlue());
        return p;
    }

    private JButton findOtherButton() {
        return getButtonPanel().getOtherButton();
    }

    private JButton findOkButton() {
        return getButtonPanel().getOKButton();
    }

    private static void onChangeAndResetClicked(PersonalityContent content, ActionEvent e) {

        final boolean resetReports = true;

        content.confirmChange(resetReports);
    }

    private static void onChangeClicked(PersonalityContent content, ActionEvent e) {

        final boolean resetReports = false;

        content.confirmChange(resetReports);
    }

    private static void onInitialClicked(PersonalityContent content, ActionEvent e) {
        content.confirmInitial();
    }

    /**
     * These static helpers give other classes in the package access to private state.
     * getOtherButton2 returns the button that was configured with other().
     */
    static void setSelectedPersonality(PersonalityContent content, TraderPersonality personality) {
        content.selectedPersonality = personality;
    }

    static RiskNavView getOwner(PersonalityContent content) {
        return content.owner;
    }

    static JButton getOkButton(PersonalityContent content) {
        return content.findOkButton();
    }

    static JButton getOtherButton2(PersonalityContent content) {
        return content.findOtherButton();
    }

}
