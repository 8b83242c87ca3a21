package com.solvirix.riskNav.model;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BondRiskModel;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.FilterPanel;
import com.solvirix.riskNav.util.FilterableComboModel;
import com.solvirix.riskNav.util.IssuerComparator;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ji18n.RiskNavLanguage;

//==========================================================================
/**
 * 
 * IssuerSelector is creating the gui component for the issuer selection,
 * observing the {@link IssuerItem} and {@link FilterField} selections and updating the list content.
 *
 */
public class IssuerSelector implements ActionListener, ConfigurableFontsIf
{
    private DynamicListComponent<IssuerItem> issuerList = null;  // Reference to the GUI ComboBox component to be controlled
    
    // keep reference to reset the filter after combobox is populated
    private FilterPanel filterPanel;
    
    
    private ValueCallback<IssuerItem> issuerModel;

    private final Long delay;

    // ----------------------------------------------------------------------------
    /**
     * Constructor for this component
     */
    public IssuerSelector(FilterPanel filterPanel, ValueCallback<IssuerItem> issuerModel, Long delay)
    {
        this.filterPanel = filterPanel;
        this.issuerModel = issuerModel;
        this.delay = delay;
        // The header text is prefixed with a space; the same delay is later used when the
        // selection reset is deferred.
        issuerList = new DynamicListComponent<IssuerItem>(" " + RiskNavLanguage.getInstance().translate("RiskNav.IssuerComboHeader"), true, delay);
        // Renderer needed for adding trim() on setText-Methode
        issuerList.setCellRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(IssuerSelector::issuerLabel));
        issuerList.setName("IssuerSelector");
        addListeners();
    }


    @Override
    public void updateFonts()
    {
        issuerList.updateFonts();
    }
    
    // ----------------------------------------------------------------------------
    /**
     * Sets the key selection manager and handles actions on the combobox.
     */
    private void addListeners()
    {
        // The key selection manager is set before the action listener is added, so typing can jump
        // to an issuer.
        issuerList.setKeySelectionManager( new IssuerComparator());
        issuerList.addActionListener(this);
    }
    
    /**
     * Helper method to provide access to the GUI component
     * @return A reference to the combobox containing the IssuerItem records.
     */
    public DynamicListComponent<IssuerItem> getIssuerList()
    {
        return issuerList;
    }
    
    // ----------------------------------------------------------------------------
    /**
     * Setting the issuer to be displayed in the issuer combobox.
     * Expected "null" selection is replaced with the IssuerItem.ALL  
     * 
     * @param issItem The selected IssuerItem passed to the issuer model
     */
    protected void setSelectedIssuer(IssuerItem issItem)
    {
        // A null selection is sent to the model as IssuerItem.ALL, so the model never receives
        // null; with no model nothing happens.
        if ( issuerModel!=null) issuerModel.accept(issItem==null?IssuerItem.ALL:issItem);
    }


    // ----------------------------------------------------------------------------
    /**
     * Returns the combobox currently selected IssuerItem.
     * @return Returns the currently selected IssuerItem.
     */
    public IssuerItem getSelectedIssuer()
    {
        IssuerItem is = issuerList.getSelectedItem();
        String issuerId = is==null?null:is.getIssuerId();
        // if issuer  is not selected or ALL is selected then return IssuerItem.ALL
        return (issuerId == null || issuerId.length()==0) ? IssuerItem.ALL : is;
    }
    
    // ----------------------------------------------------------------------------
    /**
     * Returns the current selected index
     * @return Returns currently selected index
     */
    public int getSelectedIndex()
    {
        // Looks up the position of the selected item in the list; -1 if nothing is selected.
        IssuerItem selected = issuerList.getSelectedItem();
        if ( selected == null) return -1;
        IssuerItem[] items = issuerList.toArray(new IssuerItem[0]);
        for (int i=0; i<items.length; ++i)
        {
            if ( selected.equals(items[i])) return i;
        }
        return -1;
    }
    

    // ----------------------------------------------------------------------------
    /**
     * Refresh the content of the combobox and selects the defined Issuer if contained in the list.
     * @param selectedPortfolio The new selected Portfolio 
     * @param previousPortfolio The previous selected Portfolio 
     * @param fieldFilter The new field filter
     * @param issuerToSelect The issuer to be preselected in the refreshed list.
     */
    public void refreshIssuers(Portfolio selectedPortfolio, Portfolio previousPortfolio, FilterField fieldFilter, IssuerItem issuerToSelect)
    {
        // Without a portfolio the current list and selection stay untouched.
        if ( selectedPortfolio == null)     return;
        

        // get issuers for new portfolio
        BondRiskModel brm  = selectedPortfolio.getRiskModel().getBondRiskModel();
        // A missing bond risk model yields an empty array, so the combo gets an empty model and
        // reselect can find nothing.
        IssuerItem[] issuers = brm==null?new IssuerItem[0]:
             selectedPortfolio.getRiskModel().getBondRiskModel().getIssuersFor(fieldFilter);

        // If there was a previous model combine issuers of the previous model with the issuers
        // for the new model.
        if ( previousPortfolio != null)
        {
            // now get issuers for previous portfolio
            brm = previousPortfolio.getRiskModel().getBondRiskModel();
            final IssuerItem[] previousIssuers = brm==null?new IssuerItem[0]:brm.getIssuersFor(fieldFilter);

            // Build new issuer list from the union of the above two, skipping the first entry of each
            TreeSet<IssuerItem> combinedIssuers = new TreeSet<IssuerItem>();
            // The loops start at 1, so the first entry of each array is skipped; a one-element
            // array contributes nothing.
            for (int i=1, n=issuers.length; i<n; ++i)
            {
                // Items with an empty issuer id are skipped; the TreeSet sorts the rest and drops
                // duplicates by their ordering, so an issuer found in both portfolios appears
                // once.
                if ( !issuers[i].getIssuerId().isEmpty())   combinedIssuers.add( issuers[i]);
            }
            for (int i=1, n=previousIssuers.length; i<n; ++i)
            {
                if ( !previousIssuers[i].getIssuerId().isEmpty()) combinedIssuers.add( previousIssuers[i]);
            }

            // IssuerItem.ALL is kept out of the TreeSet and put first in the list
            List<IssuerItem> list = new ArrayList<IssuerItem>(combinedIssuers.size()+1);
            // ALL is added here by hand, so the merged list always starts with it whatever the
            // source arrays held.
            list.add( IssuerItem.ALL);
            list.addAll(combinedIssuers);

            // Finally convert the whole thing back to an array
            issuers = new IssuerItem[list.size()];
            list.toArray(issuers);
        }

        // With no previous portfolio the array from the new portfolio is used as is, first entry
        // included.
        issuerList.setModel( new FilterableComboModel<IssuerItem>(IssuerItem::getIssuerName, issuers));
        reselect(issuerToSelect);
    }    

    
    // ----------------------------------------------------------------------------
    /**
     * Reselects the previously selected issuer in the combobox list.
     * @param issuerToSelect
     */
    private void reselect(IssuerItem issuerToSelect)
    {
        // A null target is treated as ALL, so refreshing always ends on some selection.
        issuerToSelect = issuerToSelect!=null?issuerToSelect:IssuerItem.ALL;
        final String issuerId = issuerToSelect.getIssuerId();
        
        IssuerItem currSelection = issuerList.getSelectedItem();      
        // If the wanted issuer is already selected, nothing changes and the filter is not cleared
        // and reapplied.
        if ( currSelection != null && currSelection.getIssuerId().equals(issuerId)) return;
        
        // Clearing the filter makes canUpdate return false, so setSelectedItem below does not fire
        // actionPerformed and send a second update.
        setUpdating(false);     // we are changing the selection so we need to stop the real listener.


        try
        {
            boolean needReselect = true;
            // Items are matched by issuer id, not identity, because the refreshed model holds new
            // item instances.
            for (IssuerItem item : issuerList.toArray(new IssuerItem[0]))
            {
                if ( item.getIssuerId().equals( issuerId))
                {
                    issuerList.setSelectedItem(item);       // No action-listener so need to set value keep data consistent
                    // The model is told directly because the action listener is muted during this
                    // change.
                    setSelectedIssuer(item);
                    needReselect=false;
                    break;
                }
            }
            // we didn't find the previously selected IssuerId in the list, so the selection is reset
            if ( needReselect)
            {
                LogWriter.Warn(this, new Object[]{"The selected issuer filter is not available in the combo box! Reseting selection"});
                // The reset is deferred by the delay, so it runs after the filter is applied again
                // and after this refresh ends.
                Messages.invokeLater( this::clearSelection, delay);
            }
        }
        finally
        {
            // Runs in finally so the filter is reapplied even if the selection throws; otherwise
            // user selections would stay ignored.
            setUpdating(true);      // Activate listener again
        }
    }

    
    // ----------------------------------------------------------------------------
    /** 
     * Called if issuer selection has been changed  
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Events fired while the filter is cleared during a reselect are dropped here.
        if (!canUpdate()) return;
        setSelectedIssuer(issuerList.getSelectedItem());
    }

    // ----------------------------------------------------------------------------
    /** 
     * check if process to update UI should be continued or not.
     */
    private boolean canUpdate()
    {
        // avoid loop while populating data into components
        return filterPanel.isFiltering();
        
    }
    
    // ----------------------------------------------------------------------------
    /** 
     * called with point=true if the updating UI is completed to release the filtering process.
     */
    private void setUpdating(boolean point)
    {
        if ( !point)
        {
            // remove all filters while loading data
            filterPanel.clearFilter();
        } else
        {
            // re-apply re-populated filters to the UI
            filterPanel.applyFilter();
        }
    }
    
    // ----------------------------------------------------------------------------
    private void clearSelection()
    {
        setSelectedIssuer(IssuerItem.ALL);
    }


    // ----------------------------------------------------------------------------
    /**
     * Returns the trimmed issuer name of the given IssuerItem, or null for null
     * @param issuerItem The IssuerItem to be converted into a string
     * @return The issuer name without leading and trailing white space.
     */
    private static String issuerLabel( IssuerItem issuerItem)
    {
        // Trimmed here because the renderer shows this label for each row.
        return issuerItem==null?null:issuerItem.getIssuerName().trim();
    }
}
