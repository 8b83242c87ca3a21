/*
 * Shows a modal dialog in which the user picks the country for one contract from the region keys
 * held by ReferenceDataProvider, and marks the stored original entry with a default suffix. The
 * constructor builds the layout, fills the sorted list and then registers listeners, in that
 * order. openEditor loads the contract's CountryEntry from the RDBMS session, preselects its
 * custom code and schedules the window to be shown. updateResetButton copies the selected key into
 * the entry's edited value, and save writes the entry back through the session. Every close path
 * clears the session's dirty flag before hiding.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.CountryCodeManager;
import com.solvirix.riskNav.db.rdbms.CountryEntry;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.ComboListModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog for editing the country assigned to a contract.
 */
public class CountryEditorDialog extends JDialog {

    /**
     * getItemLabel appends this to the entry whose key equals the stored original, so a label X is
     * rendered as X followed by " (", the localized Default text and ")".
     */
    private static final String defaultSuffix = " (" + Messages.text("Default") + ")";

    // buttons
    private final JButton okButton = new JButton(Messages.text("OK")); //$NON-NLS-1$
    private final JButton cancelButton = new JButton(Messages.text("Cancel")); //$NON-NLS-1$
    private final JButton resetButton = new JButton(Messages.text("ResetToDefault")); //$NON-NLS-1$
    /**
     * Centred row with 10 px horizontal and 5 px vertical gaps; buildLayout adds OK, reset and
     * cancel in that order.
     */
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

    // labels
    private final JLabel infoLabel = new JLabel();
    /**
     * Placed in the header panel above the editor grid.
     */
    private final JLabel countryInfoLabel = new JLabel(Messages.text("CountryEditorInfo"));
    private final JLabel contractLabel = new JLabel(Messages.text("Contract") + ":");
    private final JLabel countryLabel = new JLabel(Messages.text("Country") + ":");

    // selectable value list
    private DynamicListComponent<ListEntry> countryList;
    /**
     * Sorted entries backing the list model; indexOfCountry scans them in this order, so with
     * duplicate keys the first sorted entry is the one found.
     */
    private List<ListEntry> countryItems;

    // data for the country / conid being edited
    private CountryEntry selectedCountry;
    /**
     * Holds clientHandle.getTimeoutMillis(), which openEditor passes to Messages.schedule together
     * with the show task.
     */
    private final long contractId; // time out

    /**
     * Create the dialog.
     * 
     * @param clientHandle
     *            - context for this session
     */
    public CountryEditorDialog(RiskNavContext clientHandle) {
        // Uses the session window as owner, so the dialog belongs to that window.
        super(clientHandle.getWindow(), Messages.text("CountryEditor"));

        // As a modal dialog, setVisible(true) blocks input to the owner window until the dialog is
        // hidden again.
        setModal(true);

        this.contractId = clientHandle.getTimeoutMillis();
        this.countryList = new DynamicListComponent<>(true, clientHandle.getTimeoutMillis());

        // Listeners are registered last, so the list already has its model and renderer before any
        // listener is attached.
        buildLayout();
        loadItems();
        addListeners();
    }

    /** Apply the base font to the listed components and repack this window */
    public void updateFonts() {
        // Applies the base font to the seven buttons and labels, lets the list apply its own
        // fonts, then packs so the window fits the new text sizes.
        final Component[] comp = new Component[] { okButton, cancelButton, resetButton, infoLabel, countryInfoLabel, contractLabel,
                countryLabel };
        FontApplier.apply(FontType.BASE, comp);

        countryList.applyFonts();

        pack();
    }

    /**
     * Load the country of the contract and show the dialog
     * 
     * @param conId
     *            contract to edit
     * @param symbol
     *            symbol of the contract
     */

    public void openEditor(ContractID conId, String symbol) {
        // Without a conid nothing is loaded or shown; only a warning naming the symbol is logged.
        if (conId != null) {
            // Loading comes first so the info label and the preselected country are in place
            // before the scheduled task shows the window.
            loadCountry(conId, symbol);

            final ShowWindowTask task = new ShowWindowTask(this);
            Messages.schedule(task, contractId);
        } else {
            LogWriter.Warn(this, new Object[] { "Skipped country editing due to missing conid", symbol });
        }
    }

    /**
     * Seek an item by its key
     * 
     * @param keyValue
     *            key to look for
     * @return index of the first match, 0 if none matches
     */
    private int indexOfCountry(String keyValue) {
        // Linear scan that falls back to index 0, so an unknown or null key selects the first
        // sorted entry. With keys [A, B, C], "B" gives 1 and "Z" gives 0.
        int returnValue = 0;
        int i = 0;
        while (i < this.countryItems.size()) {
            boolean match = this.countryItems.get(i).getKey().equals(keyValue);
            if (match) {
                returnValue = i;
                break;
            }

            ++i;
        }

        return returnValue;
    }

    /**
     * Requires countryItems to be non-empty, because a miss still reads index 0 and get(0) on an
     * empty list throws.
     */
    private ListEntry findItem(String code) {
        return this.countryItems.get(indexOfCountry(code));
    }

    /**
     * @return reference to RDBMS data session
     */
    private static CountryCodeManager getSession() {
        return ReferenceDataProvider.getInstance().getRdbmsStore();
    }

    private void loadCountry(ContractID conId, String symbol) {
        // set label text in html form
        ContractPosition position = Messages.positionSource().loadPosition(conId, symbol);
        // Each "color=#" followed by decimal digits, such as "color=#123456", becomes
        // "color=#888888", which greys the display key. The leading <html> makes JLabel render the
        // markup.
        String html = "<html>" + position.getDisplayKey().replaceAll("color=#\\d+", "color=#888888");
        this.infoLabel.setText(html);

        // Fetches or creates the stored entry for this contract, passing the position's issuer
        // country to the session.
        this.selectedCountry = getSession().getOrCreate(conId, position.getIssuerCountry());
        // Preselects the entry's custom code; a code with no matching key selects the first item.
        this.countryList.setSelectedItem(findItem(selectedCountry.getCustom()));

    }

    /**
     * Builds one ListEntry per region key, using the key's toString and the country name that the
     * RDBMS store looks up for it, sorts them and installs them as the list model.
     */
    private void loadItems() {
        ReferenceDataProvider provider = ReferenceDataProvider.getInstance();

        Set items = provider.getRegionPropertyKeys();
        this.countryItems = new ArrayList<>(items.size());

        for (Object keyObject : items) {
            String keyValue = keyObject.toString();
            this.countryItems.add(new ListEntry(this, keyValue, provider.getRdbmsStore().lookupCountryName(keyValue)));
        }

        Collections.sort(this.countryItems);
        this.countryList.setModel(new ComboListModel(this.countryItems));
        // The renderer computes each label when it paints, so the default suffix follows whichever
        // entry selectedCountry currently holds.
        this.countryList.setRenderer(
                JLabelListCellRenderer.createDefaultListCellRenderer(value -> getItemLabel(value)));
    }

    /**
     * Writes the single edited entry back in a one-element array, then closes, which also clears
     * the dirty flag.
     */
    private void save() {
        getSession().update(new CountryEntry[] { this.selectedCountry });
        closeDialog();
    }

    /**
     * Needs a selected item and a loaded selectedCountry. With original "A" and selection "B",
     * reset is enabled and "B" is stored as the edited value; selecting "A" disables reset again.
     */
    private void updateResetButton() {
        final ListEntry selected = countryList.getSelectedItem();

        boolean enable = !selected.getKey().equals(this.selectedCountry.getOriginal());
        resetButton.setEnabled(enable);
        selectedCountry.setEdited(selected.getKey());
    }

    private void selectCurrent() {
        // Restores the selection to the stored original key; an unknown key falls back to the
        // first item.
        countryList.setSelectedItem(findItem(this.selectedCountry.getOriginal()));
    }

    /**
     * Set up panel layout
     */
    private void buildLayout() {
        // The close box does not hide the dialog by itself; hiding goes through closeDialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        JPanel dialogPanel = new JPanel(new BorderLayout());

        // Pads the content pane by 5 px on every side.
        setContentPane(createPaddedPanel(5, 5));
        getContentPane().add(dialogPanel, BorderLayout.CENTER);

        // build sub panels
        JPanel headerPanel = new JPanel();
        dialogPanel.add(headerPanel, BorderLayout.NORTH);

        // Vertical padding only: 0 px left and right, 5 px top and bottom.
        JPanel contentPanel = createPaddedPanel(0, 5);
        JPanel editorPanel = new JPanel(new BorderLayout());
        contentPanel.add(editorPanel, BorderLayout.CENTER);
        dialogPanel.add(contentPanel, BorderLayout.CENTER);

        dialogPanel.add(this.buttonPanel, BorderLayout.SOUTH);

        // header panel
        headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        headerPanel.add(this.countryInfoLabel);

        // editor panel
        GridBagLayout layoutManager = new GridBagLayout();
        // Two real columns: the label column keeps its preferred width (weight 0.0), and column 1
        // (weight 1.0) takes all extra width; both rows are at least 24 px high.
        layoutManager.columnWidths = new int[] { 0, 0, 0 };
        layoutManager.rowHeights = new int[] { 24, 24, 0 };
        layoutManager.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        layoutManager.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        editorPanel.setLayout(layoutManager);
        // An empty title makes TitledBorder draw only the frame.
        editorPanel.setBorder(new TitledBorder(""));

        GridBagConstraints layoutConstraint = null;

        // line 1
        layoutConstraint = new GridBagConstraints();
        layoutConstraint.anchor = GridBagConstraints.WEST;
        layoutConstraint.insets = new Insets(0, 0, 5, 5);
        layoutConstraint.gridx = 0;
        layoutConstraint.gridy = 0;
        editorPanel.add(this.contractLabel, layoutConstraint);

        layoutConstraint = new GridBagConstraints();
        layoutConstraint.anchor = GridBagConstraints.WEST;
        layoutConstraint.insets = new Insets(0, 0, 5, 0);
        layoutConstraint.gridx = 1;
        layoutConstraint.gridy = 0;
        editorPanel.add(infoLabel, layoutConstraint);

        // line 2
        layoutConstraint = new GridBagConstraints();
        layoutConstraint.anchor = GridBagConstraints.WEST;
        layoutConstraint.insets = new Insets(0, 0, 0, 5);
        layoutConstraint.gridx = 0;
        layoutConstraint.gridy = 1;
        editorPanel.add(countryLabel, layoutConstraint);

        layoutConstraint = new GridBagConstraints();
        // Stretches the country list across the whole width of column 1.
        layoutConstraint.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraint.gridx = 1;
        layoutConstraint.gridy = 1;
        this.countryList.setPreferredSize(new Dimension(250, 20));
        editorPanel.add(this.countryList, layoutConstraint);

        // button panel

        this.buttonPanel.add(this.okButton);
        this.buttonPanel.add(this.resetButton);
        this.buttonPanel.add(this.cancelButton);

        // A null argument centres the window on the screen.
        this.setLocationRelativeTo(null);
    }

    /**
     * Pad using horizontal and vertical spacing
     * 
     * @param horizontal
     *            width of the left and right struts
     * @param vertical
     *            height of the top and bottom struts
     * @return filled panel
     */
    private JPanel createPaddedPanel(int horizontal, int vertical) {
        // Pads with struts on all four sides: (5, 5) gives 5 px all round, and (0, 5) pads only
        // the top and bottom.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(Box.createHorizontalStrut(horizontal), BorderLayout.WEST);
        panel.add(Box.createHorizontalStrut(horizontal), BorderLayout.EAST);
        panel.add(Box.createVerticalStrut(vertical), BorderLayout.NORTH);
        panel.add(Box.createVerticalStrut(vertical), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Register window, button and list listeners
     */
    private void addListeners() {
        // Attaches two window listeners, this one first, plus one listener for each button and one
        // for the country list.
        addWindowListener(new ConfigWindowListener(this));
        okButton.addActionListener(new SaveActionListener(this));
        resetButton.addActionListener(new SelectActionListener(this));
        cancelButton.addActionListener(new CloseActionListener(this));
        countryList.addActionListener(new ResetActionListener(this));

        addWindowListener(new ActivatedWindowListener(this));
    }

    /**
     * Clear the session's dirty flag and hide the dialog
     */
    private void closeDialog() {
        // Clears the dirty flag on both the save and the cancel path, then hides the dialog.
        getSession().setDirty(false);
        this.setVisible(false);
    }

    /**
     * @param obj
     *            value type to format
     * @return formatted text
     */
    private String getItemLabel(ListEntry obj) {
        // Guards against selectedCountry being null, since the renderer can paint before
        // openEditor has loaded an entry.
        if (this.selectedCountry != null && obj.getKey().equals(this.selectedCountry.getOriginal())) {
            return obj.toString() + defaultSuffix;
        }

        return obj.toString();
    }

    /**
     * Package-level static hooks that let other classes in this package reach the dialog's private
     * session, close, save, select and reset behaviour, with the dialog passed in explicitly.
     */
    static CountryCodeManager currentSession() {
        return getSession();
    }

    static void closeFor(CountryEditorDialog dialog) {
        dialog.closeDialog();
    }

    static void saveFor(CountryEditorDialog dialog) {
        dialog.save();
    }

    static void selectFor(CountryEditorDialog dialog) {
        dialog.selectCurrent();
    }

    static void resetFor(CountryEditorDialog dialog) {
        dialog.updateResetButton();
    }
}
