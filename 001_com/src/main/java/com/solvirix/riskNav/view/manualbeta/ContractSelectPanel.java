/*
 * Shows a contract picker: an editable combo box whose entries come from a menu provider built
 * over this panel, optionally headed by an explanation label. reloadItems clears the item list,
 * asks the provider for fresh options, installs them as a new combo model and then lets the
 * provider select a default. selectMatchingItem and ensureSelection pick the row whose contract id
 * equals a given option, fall back to the first row, or install a single EMPTY entry.
 * fireSelection pushes the chosen contract id to the shared selection service and then notifies
 * the one registered ActionListener.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.FontAware;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.ReferenceContractDialog;
import com.solvirix.riskNav.view.menu.ReferenceContractItems;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel holding an editable contract combo box, optionally with an explanation
 * label above it. Broadcasts selection changes to a listener.
 */
class ContractSelectPanel extends JPanel implements FontAware {

    /**
     * Options currently installed in the combo; cleared and refilled in place by reloadItems, so
     * references handed out by getItems stay valid across reloads.
     */
    private final List<ReferenceContractOption> items = new ArrayList<>();

    /**
     * Not read or written by this class itself; handed out by reference through getCandidates.
     */
    private final List<ReferenceContractOption> candidates = new ArrayList<>();

    private ContractLabelCache model;
    private ReferenceContractDialog.ReferenceContractCombo combo;
    private JLabel label;

    /**
     * Built with this panel and exposed only through getMenuAdapter.
     */
    private ContractSelectedHandler menuAdapter = new ContractSelectedHandler(this);

    private ReferenceContractItems menuProvider;

    private EditorActionListener enterListener = new EditorActionListener(this);
    /**
     * Volatile and read once into a local in fireSelection, so a concurrent setSelectionListener
     * cannot swap it between the null check and the call.
     */
    private volatile ActionListener selectionListener;

    public ContractSelectPanel( ContractLabelCache model, boolean showExplanation) {
        setLayout( new BorderLayout() );

        this.model = model;
        ViewChangeListener viewListener = new ViewChangeListener(this);
        // The same listener object receives both label and change notifications from the cache.
        this.model.addLabelListener( viewListener );
        this.model.addChangeListener( viewListener );

        if ( showExplanation) {
            label = new JLabel( ReferenceContractDialog.EXPLANATION_HTML);
            label.setHorizontalTextPosition( SwingConstants.LEFT);
            label.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0) );
            add( label, BorderLayout.NORTH);
        }
        combo = new ReferenceContractDialog.ReferenceContractCombo();
        // Editable, so the selected item may be typed text rather than an option; getSelectedItem
        // maps that case to EMPTY.
        combo.setEditable( true);
        combo.getEditor().addActionListener( enterListener);
        add( combo, BorderLayout.SOUTH);

        // Created after the combo exists, so the combo is already set up when the provider is
        // first asked to build or select items.
        menuProvider = new ContractMenuModel(this);
        combo.addPopupMenuListener( new ComboSelectionListener(this));
    }

    @Override
    public void updateFont() {
        FontApplier.applyFont( FontMgr.FontType.BASE, new Component[] { combo, label } );
        // Sizes the combo to its widest entry; with a label the panel adds the label's height,
        // e.g. a 200x24 combo under a 40-pixel label gives a 200x64 panel.
        Dimension size = Messages.widestItemSize( combo.getModel() );
        combo.setPreferredSize( size );
        if ( label != null) {
            size = new Dimension( size.width, size.height + label.getPreferredSize().height);
        }
        setPreferredSize( size);
        setMinimumSize( size);
    }

    public void setSelectionListener( ActionListener listener) {
        this.selectionListener = listener;
    }

    private void fireSelection( ReferenceContractOption option) {
        // A null option is ignored completely: neither the selection service nor the listener
        // hears of it.
        if ( option == null) {
            return;
        }

        ContractID contractId = option.getContractId();
        // The global selection service is updated before the local listener, so the listener can
        // read the new selection there.
        Messages.getSelectionService().select( contractId);

        ActionListener listener = selectionListener;
        if ( listener == null)
            return;

        listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "selection") );
    }

    /** @return currently selected contract id. It could differ from selected cell in the correlation matrix */
    public ContractID getSelectedContractId() {
        // When nothing valid is selected this yields EMPTY's contract id rather than null.
        ReferenceContractOption item = getSelectedItem();
        return item.getContractId();
    }

    /** Refresh the combo to sync with the model */
    public void refresh() {
    	reloadItems();
    }

    /** Refresh the combo to sync with the model */
    public void refreshAll() {
    	reloadItems();
    }

    /** Rebuilds the combo items from the menu provider. */
    private void reloadItems() {
        items.clear();

        // Rebuild the list of items based on the model data.
        List<ReferenceContractOption> itemList = menuProvider.buildItems();
        items.addAll( itemList);

        // Installs a new model built from a snapshot array, so later changes to items do not reach
        // the combo until the next reload.
        combo.setModel( new DefaultComboBoxModel<>( items.toArray() ) );
        menuProvider.selectDefault();
    }

    private ReferenceContractOption getSelectedItem() {
        // With an editable combo, typed text arrives here as a String, which falls through to
        // EMPTY.
        Object item = combo.getSelectedItem();
        if ( item instanceof ReferenceContractOption)
            return (ReferenceContractOption) item;
        else
            return ReferenceContractOption.EMPTY;
    }

    /** Ensure that something is selected, if there are options available */
    private void ensureSelection( ReferenceContractOption option) {
        // Order matters: an exact match wins, then the first row, and only an empty combo gets the
        // placeholder.
        boolean found = selectMatchingItem( option);
        if ( found)
            return;

        if ( combo.getModel().getSize() > 0) {
            combo.setSelectedIndex( 0);
            return;
        }

        // Keeps the combo from being empty, so the casts in selectMatchingItem and getSelectedItem
        // always meet an option.
        combo.setModel( new DefaultComboBoxModel<>( new ReferenceContractOption[] { ReferenceContractOption.EMPTY } ) );
    }

    /** @return whether a combo item with the option's contract was found and selected */
    private boolean selectMatchingItem( ReferenceContractOption option) {
        if ( option == null)
            return false;

        // If it matches any item, select it.
        int ncontracts = combo.getModel().getSize();
        for ( int i = 0; i < ncontracts; i++) {
            ReferenceContractOption item = (ReferenceContractOption) combo.getItemAt( i);
            // The option's contract id is dereferenced, so callers must pass an option with a
            // non-null id.
            if ( option.getContractId().equals( item.getContractId() ) ) {
                combo.setSelectedIndex( i);
                return true;
            }
        }

        // No match: report the option itself as the selection.
        fireSelection( option);
        return false;
    }

    /**
     * Package-level static accessors below expose the panel's private fields and methods to other
     * classes in this package.
     */
    static ReferenceContractDialog.ReferenceContractCombo getCombo(ContractSelectPanel panel) {
        return panel.combo;
    }

    static ContractLabelCache getMenuProvider(ContractSelectPanel panel) {
        // Returns the ContractLabelCache passed to the constructor.
        return panel.model;
    }

    static List<ReferenceContractOption> getItems(ContractSelectPanel panel) {
        return panel.items;
    }

    static List<ReferenceContractOption> getCandidates(ContractSelectPanel panel) {
        return panel.candidates;
    }

    static ContractSelectedHandler getMenuAdapter(ContractSelectPanel panel) {
        return panel.menuAdapter;
    }

    static void callReloadItems(ContractSelectPanel panel) {
        panel.reloadItems();
    }

    static ReferenceContractOption callGetSelectedItem(ContractSelectPanel panel) {
        return panel.getSelectedItem();
    }

    static void callEnsureSelection(ContractSelectPanel panel, ReferenceContractOption option) {
        panel.ensureSelection(option);
    }

    static void callFireSelection(ContractSelectPanel panel, ReferenceContractOption option) {
        panel.fireSelection(option);
    }

    static boolean callSelectMatchingItem(ContractSelectPanel panel, ReferenceContractOption option) {
        return panel.selectMatchingItem(option);
    }
}
