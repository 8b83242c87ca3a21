/*
 * Shows a dialog with an explanation and an editable combo in which the user picks a reference
 * contract for a portfolio. The constructor builds the UI, creates the presenter and the item
 * model with this dialog, and registers a window listener. When a visible dialog is hidden,
 * refreshReference applies the model's selected option, but only if the portfolio lacks a valid
 * contract ID. applyReference passes that ID to the portfolio's subscription controller and
 * records the option at most once in selectedContracts. Package-level static accessors expose the
 * private state to other classes of the package.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;

import riskenv.FontChangeListenerIf;

/**
 * Dialog for choosing an optional reference contract for a portfolio.
 */
public class ReferenceContractDialog extends JDialog implements Destroyable, FontChangeListenerIf {

    public static final String TITLE = Messages.text("ReferenceContractDialogTitle"); //$NON-NLS-1$
    public static final String EXPLANATION = Messages.text("ReferenceContractComboExplanation"); //$NON-NLS-1$
    /**
     * The width of 100 is a placeholder that onFontChanged rewrites with the measured width.
     */
    public static final String EXPLANATION_HTML = "<html><p width=\"100\" align=\"left\">" + //$NON-NLS-1$
            EXPLANATION + "</p></html>"; //$NON-NLS-1$

    private ReferenceContractCombo contractCombo;
    private Portfolio contract;
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final JButton okButton = new JButton(Messages.text("OK")); //$NON-NLS-1$
    private final JButton cancelButton = new JButton(Messages.text("Cancel")); //$NON-NLS-1$
    private final JPanel listPanel = new JPanel();
    private final JLabel explanationLabel = new JLabel();
    private ContractReceiver presenter;

    /**
     * Reachable only through getReferenceList; this class never adds to it.
     */
    private final List<ReferenceContractOption> referenceList = new ArrayList<>();
    /** options that were applied as reference contract */
    private final List<ReferenceContractOption> selectedContracts = new ArrayList<>();

    /**
     * OK and cancel share this one listener.
     */
    private ActionListener buttonListener = new ReferenceContractOkListener(this);
    private ActionListener comboListener = new ReferenceContractSearchListener(this);

    private final ReferenceContractItems model;

    /**
     * Read and written through the static accessors, and reset to false in dispose.
     */
    private boolean ignoringEvents = false;

    /**
     * Takes the first third of the explanation plus 10 characters; a 30-character text gives
     * 30/3+10 = 20 characters. A text shorter than 15 characters would make substring throw.
     */
    private static final String shortExplanation = EXPLANATION.substring(0, EXPLANATION.length() / 3 + 10);

    /** @return formatted text for this object */
    private static String stringOf(Object obj) {
        // Maps null to an empty string.
        return obj == null ? "" : obj.toString(); //$NON-NLS-1$
    }

    ReferenceContractDialog(Portfolio contract) {
        super(contract.getContext().getWindow());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        this.contract = contract;
        // buildUi runs first, so the combo already exists when the presenter and the model are
        // created with this dialog.
        buildUi();
        this.presenter = new ContractReceiver(this);
        this.model = new DefaultReferenceContractItems(this);
        addWindowListener(new SelectionWindowListener(this));
    }

    @Override
    public void onFontChanged(Font font) {
        // The helper label is never shown; it only measures the short explanation in the new font.
        final JLabel sizeHelper = new JLabel();
        final Component[] array = new Component[] { sizeHelper, okButton, cancelButton, explanationLabel, contractCombo };
        FontApplier.apply(FontType.BASE, array);

        // Size that Messages.sizeOf reports for the combo's model; its height is kept as is.
        final Dimension dimension = Messages.sizeOf(contractCombo.getModel());

        final int explWidth = dimension.width;

        // check the component width
        sizeHelper.setText(shortExplanation);
        int width = sizeHelper.getPreferredSize().width;

        // Takes the larger width. With a text width of 180 and a model width of 150, the combo
        // gets 180 and the HTML paragraph width becomes 180.
        width = width > explWidth ? width : explWidth;
        final Dimension localD = new Dimension(width, dimension.height);

        // use the wider of the two widths for the combo and the explanation
        contractCombo.setPreferredSize(localD);

        // Rewrites only the first width="digits" attribute, e.g. width="100" becomes width="180".
        explanationLabel.setText(EXPLANATION_HTML.replaceFirst("width=\"\\d+", "width=\"" + width));

        pack();
    }

    @Override
    public void dispose() {
        // Stops font notifications for this dialog before the window resources are released.
        ignoringEvents = false;
        MenuItemFactory.getInstance().removeFontListener(this);
        super.dispose();
    }

    private void buildUi() {
        setTitle(TITLE);
        setContentPane(this.mainPanel);
        final JPanel buttonPanel = new JPanel();
        // A fixed component name that lets the OK button be looked up by name.
        this.okButton.setName("RiskNav-RefContractDialog-OK");
        buttonPanel.add(this.okButton);
        buttonPanel.add(this.cancelButton);
        this.okButton.addActionListener(this.buttonListener);
        this.cancelButton.addActionListener(this.buttonListener);

        this.listPanel.setLayout(new BoxLayout(this.listPanel, BoxLayout.Y_AXIS));
        // Empty margins of 6, 6, 3 and 6 px inside the border from Messages.border().
        final CompoundBorder innerBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 6, 3, 6),
            Messages.border());
        this.listPanel.setBorder(innerBorder);
        this.mainPanel.add(this.listPanel, BorderLayout.CENTER);
        this.mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        this.contractCombo = new ReferenceContractCombo();
        this.contractCombo.setEditable(true);
        // The listener is attached to the editor, not the combo, so it fires on actions in the
        // typed text field.
        this.contractCombo.getEditor().addActionListener(this.comboListener);

        final JPanel comboPanel = new JPanel();
        comboPanel.add(this.contractCombo);

        final JPanel explanationPanel = new JPanel();
        this.explanationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        explanationPanel.add(this.explanationLabel);
        this.listPanel.add(explanationPanel);
        this.listPanel.add(comboPanel);
    }

    /** Close window and free contract reference */
    void releaseContract() {
        // Hiding first runs refreshReference while the portfolio is still set; clearing it earlier
        // would make the refresh skip.
        setVisible(false);
        dispose();
        this.contract = null;
        // presenter is nulled before clear runs, so getPresenter already returns null during the
        // clear.
        final ContractReceiver copy = this.presenter;
        this.presenter = null;
        if (copy != null) {
            copy.clear();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // The finally block makes sure the visibility change happens even if refreshReference
        // throws.
        try {
            // refresh if the visible dialog is being hidden
            if (this.isVisible() && !visible) {
                refreshReference();
            }
        } finally {
            super.setVisible(visible);
        }
    }

    /**
     * If the portfolio does not have a valid reference contract, apply the selected option
     */
    private void refreshReference() {
        // Does nothing without a portfolio or when the portfolio already has a valid ID; otherwise
        // it applies the selected option only if that option's ID is valid.
        if (!(this.contract == null)) {
            final ContractID contractId = this.contract.getContractId();
            // a valid reference ID exists: do nothing
            if (!isValidId(contractId)) { // then
                final ReferenceContractOption selected = this.model.getSelected();
                if (!(selected == null) && isValidId(selected.getContractId())) {
                    applyReference(selected);
                }
            }
        }
    }

    /* apply the option as reference contract of the portfolio */
    void applyReference(ReferenceContractOption selected) {
        Messages.logEvent("RN.ReferenceContractChange");
        // Without a portfolio or a subscription controller, only the event log and the
        // selectedContracts list are updated.
        RiskSubscriptionController subscriptionController = this.contract == null ? null
                : this.contract.getSubscriptions();
        if (!(subscriptionController == null)) {
            subscriptionController.applyReferenceContract(selected.getContractId());
        }

        // Records the option unless ReferenceContractOption.containsContract already reports its
        // contract ID in the list.
        if (!ReferenceContractOption.containsContract(this.selectedContracts, selected.getContractId())) {
            this.selectedContracts.add(selected);
        }
    }

    /**
     * Determine if a contract id object is defined
     *
     * @param contractId
     *            id object
     * @return false for null or the invalid id, true otherwise
     */
    private static boolean isValidId(ContractID contractId) {
        // null and ContractID.INVALID_CONID both give false; every other ID gives true.
        if (contractId == null) {
            return false;
        }
        final ContractID invalidId = ContractID.INVALID_CONID;
        boolean isEqual = invalidId.equals(contractId);
        return (!isEqual);
    }

    @Override
    public void destroy() {
        // A hidden dialog is left as it is; only a visible one is disposed.
        if (!isVisible()) { // then
            return;
        } else {
            dispose();
        }
    }

    /**
     * Static accessors that give classes in this package the dialog's private components and
     * state.
     */
    static JButton getOkButton(ReferenceContractDialog dialog) {
        return dialog.okButton;
    }

    static ReferenceContractCombo getContractCombo(ReferenceContractDialog dialog) {
        return dialog.contractCombo;
    }

    static void refreshReferenceFor(ReferenceContractDialog dialog) {
        dialog.refreshReference();
    }

    static boolean isValidId_(ContractID contractId) {
        return isValidId(contractId);
    }

    static String textOf_(Object obj) {
        return stringOf(obj);
    }

    static ContractReceiver getPresenter(ReferenceContractDialog dialog) {
        return dialog.presenter;
    }

    static boolean isIgnoringEvents(ReferenceContractDialog dialog) {
        return dialog.ignoringEvents;
    }

    static boolean setIgnoringEvents(ReferenceContractDialog dialog, boolean ignoringEvents) {
        return dialog.ignoringEvents = ignoringEvents;
    }

    static List<ReferenceContractOption> getReferenceList(ReferenceContractDialog dialog) {
        return dialog.referenceList;
    }

    static ReferenceContractItems getModel(ReferenceContractDialog dialog) {
        return dialog.model;
    }

    static List<ReferenceContractOption> getSelectedContracts(ReferenceContractDialog dialog) {
        return dialog.selectedContracts;
    }

    static Portfolio getContract(ReferenceContractDialog dialog) {
        return dialog.contract;
    }

    /**
     * The editable combo of the reference contract options. The arrow keys move over the options
     * that hold no contract (separators, the empty option) in the direction they go.
     */
    public static class ReferenceContractCombo extends JComboBox<Object> {

        /**
         * NONE means an index is selected as given, with no search for a selectable option.
         */
        public enum ResolveDirection {
            UP, DOWN, NONE
        }

        private ResolveDirection resolveDirection = ResolveDirection.NONE;

        public ReferenceContractCombo() {
            ActionMap actions = getActionMap();
            // Replaces the combo's selectPrevious and selectNext key actions with wrappers that
            // receive the original actions.
            actions.put("selectPrevious", new UpResolveAction(this, actions.get("selectPrevious")));
            actions.put("selectNext", new DownResolveAction(this, actions.get("selectNext")));
        }

        public static ReferenceContractCombo create() {
            return new ReferenceContractCombo();
        }

        public void updateFonts() {
            FontApplier.apply(FontType.BASE, new Component[] { this });
        }

        @Override
        public void setSelectedIndex(int index) {
            // Searches only while the direction is UP or DOWN. One mapped case walks the index
            // down toward 0 and the other walks it up toward the last item, stopping at the first
            // option that holds a contract. With [A, separator, B] and index 1, walking down
            // selects A.
            int i = index;
            switch (ResolveDirectionMap.ordinalMap[resolveDirection.ordinal()]) {
            case 1:
                while (i > 0 && !isSelectable(getItemAt(i)))
                    i--;
                break;
            case 2:
                while (i < getItemCount() - 1 && !isSelectable(getItemAt(i)))
                    i++;
                break;
            default:
                break;
            }
            // no selectable option in that direction: the selection stays
            if (resolveDirection != ResolveDirection.NONE && !isSelectable(getItemAt(i)))
                return;
            super.setSelectedIndex(i);
        }

        private static boolean isSelectable(Object item) {
            // Only options that hold a contract can be selected; separators and other objects are
            // skipped.
            return item instanceof ReferenceContractOption && ((ReferenceContractOption) item).hasContract();
        }

        /**
         * Sets the direction that the next setSelectedIndex call uses for its search.
         */
        static void setResolveDirection(ReferenceContractCombo combo, ResolveDirection direction) {
            combo.resolveDirection = direction;
        }

        // the editors take their regular path
        public static boolean branchAn() {
            return true;
        }

        public static boolean branchAm() {
            return false;
        }
    }
}
