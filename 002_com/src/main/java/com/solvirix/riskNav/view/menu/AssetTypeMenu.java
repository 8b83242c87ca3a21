/*
 * A menu of radio items that narrows the current profile to one asset type. The constructor builds
 * the items and calls update once to set the selection from the active report; after that the base
 * class calls update on every report change. A click writes a bracketed asset-type string into the
 * profile's slice filters and calls notifyChanged. update later reads that string back by
 * substring search to pick which item is selected.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.Contract;
import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

public class AssetTypeMenu extends AbstractReportMenu
    implements ActionListener
{

	private JRadioButtonMenuItem allItem = null;
    private JRadioButtonMenuItem stkItem = null;
    private JRadioButtonMenuItem fundItem = null;
    private JRadioButtonMenuItem futItem = null;
    private JRadioButtonMenuItem optItem = null;
    private JRadioButtonMenuItem warItem = null;
    
    public AssetTypeMenu( RiskNavView rn)
    {
        super( rn);
		setText( Messages.getString( "AssetType"));
		
        allItem = MenuItemFactory.createRadioButtonItem();
        allItem.setText(Messages.getString( "All"));
        allItem.addActionListener( this);
		
        stkItem = MenuItemFactory.createRadioButtonItem();
        stkItem.setText(Messages.getString( "AssetType.STK"));
        stkItem.addActionListener( this);
        
        fundItem = MenuItemFactory.createRadioButtonItem();
        fundItem.setText(Messages.getString( "AssetType.FUND"));
        fundItem.addActionListener( this);
        
        futItem = MenuItemFactory.createRadioButtonItem();
        futItem.setText(Messages.getString( "AssetType.FUT"));
        futItem.addActionListener( this);
        
        optItem = MenuItemFactory.createRadioButtonItem();
        optItem.setText(Messages.getString( "AssetType.OPT"));
        optItem.addActionListener( this);
        
        warItem = MenuItemFactory.createRadioButtonItem();
        warItem.setText(Messages.getString( "WAR"));
        warItem.addActionListener( this);
        
        // The six items share one ButtonGroup, so selecting one clears the others; "All" stands
        // for having no asset-type slice.
        ButtonGroup bg = new ButtonGroup();
		bg.add( this.allItem);
		bg.add( this.stkItem);
		bg.add( this.fundItem);
        bg.add( this.futItem);
        bg.add( this.optItem);		
        bg.add( this.warItem);
		
		this.add( this.allItem);
        this.add( this.stkItem);
        this.add( this.fundItem);
		this.add( this.futItem);
		this.add( this.optItem);		
        this.add( this.warItem);        
		
        // Sets the initial selection from the active tab's report.
        update( this.getCurrentReport() );
    }
    
	@Override
    public void update( Report r) {
		
		// With no report, the menu keeps its current visibility, enabled state and selection.
		if( r==null) return;
		if( getFlags() == null) {
			if( getFlags() == null) {
				// The menu is shown only on derivative or structured-product tabs, and only for
				// Profile reports. Every other case hides it and returns before the cast to
				// Profile below.
				if( ! (this.isDerivative()) && !this.isStructuredProducts()){
					setVisible( false);
					return;
				}
			}
			if( getFlags() == null){
				if ( !(r instanceof Profile)) {
					setVisible( false);
					return;
				}
				setVisible( true);
			}
			Profile p = (Profile) r;
			// A null asset type means no slice, so "All" is selected. Otherwise the first name
			// found wins, tested in the order STK, FUND, FUT, OPT, WAR; for example "[FUT]"
			// selects the futures item. A string that matches none of them leaves the previous
			// selection in place.
			String s = p.getSliceFilters().getAssetType();
			if( s==null) {	
				allItem.setSelected(true);				
			}
			else if( s.indexOf( Contract.AssetType.STK.name()) > -1) {			
				stkItem.setSelected( true);						
			}
			else if( s.indexOf( Contract.AssetType.FUND.name()) > -1) {
				fundItem.setSelected( true);								
			}
			else if( s.indexOf( Contract.AssetType.FUT.name()) > -1) {
				futItem.setSelected( true);								
			}
			else if( s.indexOf( Contract.AssetType.OPT.name()) > -1) {
				optItem.setSelected( true);								
			}
			else if( s.indexOf("WAR") > -1) {
				warItem.setSelected( true);
			}
			// While the shared flags are null the value is inverted, so the menu is enabled only
			// when the profile is not showing the asset-type column. The contract menu's
			// asset-type item mirrors this: it is disabled while an asset-type slice is set.
			boolean available = p.getPositionFilters().isShowAssetType();
			if( getFlags() == null) {
				available = !available;
			}
			setEnabled( available);
		}        
    }

    @Override
    public void actionPerformed( ActionEvent e) {
    	// Each block tests the current item, then moves matched on to the next item. While the
    	// flags are set, only the all-item test reaches the final block, which therefore checks the
    	// source itself, so a click on "All" changes nothing.
    	boolean matched = e.getSource().equals(allItem);
    	if( getFlags() == null) {
    		if( matched ) {
    			// Setting null removes the slice, and update reads that back as "All".
    			getProfile().getSliceFilters().setAssetType(null);
    			notifyChanged();    	    			
    		}
    		matched = e.getSource().equals(stkItem);
    	}
    	if( getFlags() == null) {	
    		if( matched ) {
    			// The constant's name is wrapped in brackets, e.g. "[STK]", which is the form
    			// update finds again with indexOf.
    			getProfile().getSliceFilters().setAssetType( "[" + Contract.AssetType.STK.name() + "]");
    			notifyChanged();    
    		}
    		matched = e.getSource().equals(fundItem);
    	}
		if( getFlags() == null) {
			if( matched ) {
				getProfile().getSliceFilters().setAssetType( "[" + Contract.AssetType.FUND.name() + "]");
				notifyChanged();    	
			}
			matched = e.getSource().equals(futItem);
		}
		if( getFlags() == null) {	
			if( matched ) {
				getProfile().getSliceFilters().setAssetType( "[" + Contract.AssetType.FUT.name() + "]");
				notifyChanged();    	    
			}
			matched = e.getSource().equals(optItem);
		}
		if( getFlags() == null) {
			if( matched ) {
				getProfile().getSliceFilters().setAssetType( "[" + Contract.AssetType.OPT.name() + "]");
				notifyChanged();    	    		
			}
			matched = e.getSource().equals(warItem);
		}
		if( matched && e.getSource().equals(warItem)) {          	
			getProfile().getSliceFilters().setAssetType( "[WAR]" );                		    		    	    	
			notifyChanged();           	        	
		}    			
    }

}
