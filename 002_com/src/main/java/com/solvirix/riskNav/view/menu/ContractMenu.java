/*
 * A menu of check-box items that mirrors which contract columns the current profile shows. update
 * copies the profile's position-filter show flags into the items' checked states and enables or
 * disables each item. One shared listener, built with this menu, handles clicks on every item. The
 * static accessors take a menu and return one of its private items to other classes in the
 * package. The constructor calls update once after adding the items, and the base class calls it
 * on each report change.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.StructuredProductProfile;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import ji18n.RiskNavLanguage;

public class ContractMenu extends AbstractReportMenu {

    private JCheckBoxMenuItem descriptionItem = null;
    private JCheckBoxMenuItem expiryItem = null;
    private JCheckBoxMenuItem strikeItem = null;   
    private JCheckBoxMenuItem rightItem = null;
    private JCheckBoxMenuItem assetTypeItem = null;
    private JCheckBoxMenuItem marketingNameItem = null;
    private JCheckBoxMenuItem rebateItem = null;
    private JCheckBoxMenuItem knockOutItem = null;
    private JCheckBoxMenuItem issuerItem = null;
    
    /**
     * One listener instance serves all nine items. It is created during instance-field
     * initialisation, which runs after the base constructor has already registered this menu with
     * the view.
     */
    private ActionListener itemListener = new ViewCheckboxListener( this);

    /**
     * Constructor.
     */
    public ContractMenu( ReportView context) {
        super( context);
        setText( RiskNavLanguage.getInstance().translate( "RiskNav.ContractLabel"));
        
        // Some items are created with an empty caption and given their text afterwards, while the
        // rest pass the translated caption straight to the factory. In both cases each item gets
        // the shared listener.
        descriptionItem =  MenuItemFactory.createCheckBoxItem("");
        descriptionItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.Description"));
        descriptionItem.addActionListener( itemListener);
        
        expiryItem =  MenuItemFactory.createCheckBoxItem("");
        expiryItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.Expiry"));
        expiryItem.addActionListener( itemListener);
        
        strikeItem =  MenuItemFactory.createCheckBoxItem("");
        strikeItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.Strike"));
        strikeItem.addActionListener( itemListener);
              
        marketingNameItem =  MenuItemFactory.createCheckBoxItem(RiskNavLanguage.getInstance().translate( "RiskNav.MarketingName"));
        rebateItem = MenuItemFactory.createCheckBoxItem(RiskNavLanguage.getInstance().translate( "RiskNav.Rebate"));
        knockOutItem =  MenuItemFactory.createCheckBoxItem(RiskNavLanguage.getInstance().translate( "RiskNav.KnockOutPrice"));
        issuerItem =  MenuItemFactory.createCheckBoxItem(RiskNavLanguage.getInstance().translate( "RiskNav.Issuer"));
       
        marketingNameItem.addActionListener( itemListener );
        rebateItem.addActionListener( itemListener );
        knockOutItem.addActionListener( itemListener );
        issuerItem.addActionListener( itemListener );

        rightItem =  MenuItemFactory.createCheckBoxItem("");
        rightItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.Right"));
        rightItem.addActionListener( itemListener);
        
        assetTypeItem = MenuItemFactory.createCheckBoxItem("");
        assetTypeItem.setText(RiskNavLanguage.getInstance().translate( "RiskNav.AssetType"));
        assetTypeItem.addActionListener( itemListener);
        
        // Separators split the menu into three groups: the description, the standard contract
        // fields, and the structured-product fields.
        add( descriptionItem);
        addSeparator();
        add( expiryItem);        
        add( strikeItem);
        add( rightItem);        
        add( assetTypeItem );
        addSeparator();
        add( issuerItem ); 
        add( marketingNameItem ); 
        add( knockOutItem );
        add( rebateItem );
        // Sets the initial item states from the active tab's report.
        update( getCurrentReport());
    }
    
    /**
     * Updates the items from the position filters of the given profile.
     * @param r Profile shown in the current tab.
     */
    @Override
    public void update( Report r) {
    	
        // A null report leaves the menu and every item exactly as they were.
        if( r==null) return;
        if( getFlags() == null) {
			if( getFlags() == null) {
                // Outside derivative and structured-product tabs, and for reports that are not
                // profiles, the whole menu is disabled rather than hidden. The early returns keep
                // the cast to Profile below from failing.
                if( ! (this.isDerivative()) && !this.isStructuredProducts()){
                	setEnabled( false);
                	return;
                }
            }
            if( getFlags() == null) {
                if ( !(r instanceof Profile)) {
                    setEnabled( false);
                    return;
                }
            }
            Profile p = (Profile) r;
            if( getFlags() == null) {
                // A collapsed position view or an active slicer also disables the whole menu, and
                // returns before any item state is touched.
                if( p.getPositionFilters().isCollapsed() || p.hasSlicer()) {
                	setEnabled( false);
                    return;
                }
            }
            setEnabled( true);
            descriptionItem.setSelected( p.getPositionFilters().isShowDescription());
            expiryItem.setSelected( p.getPositionFilters().isShowExpiry());            
            strikeItem.setSelected( p.getPositionFilters().isShowStrike());
            rightItem.setSelected( p.getPositionFilters().isShowRight());
            
            assetTypeItem.setSelected( p.getPositionFilters().isShowAssetType() );
            
            // An item cannot be toggled while the report is already filtered on that field. A
            // right slice, an asset-type slice or an expiry filter disables the matching item, but
            // its checked state is still taken from the show flag above.
            rightItem.setEnabled( p.getSliceFilters().getRight() == null );
            assetTypeItem.setEnabled( p.getSliceFilters().getAssetType() == null );
	        expiryItem.setEnabled( p.getExpiryFilter() == null);
	        
	        if( getFlags() == null) {
	            // The four structured-product items work only for a StructuredProductProfile on a
	            // structured-products tab. Elsewhere they are disabled and unchecked, so switching
	            // from a structured tab to an equity tab leaves no stale check behind.
	            if( this.isStructuredProducts() && r instanceof StructuredProductProfile) {
	        		StructuredProductProfile sp = (StructuredProductProfile)r;;                
                    marketingNameItem.setSelected( sp.getPositionFilters().isShowMarketingName() );
                    knockOutItem.setSelected( sp.getPositionFilters().isShowKnockOutPrice() );
                    rebateItem.setSelected( sp.getPositionFilters().isShowRebate() );
                    issuerItem.setSelected( sp.getPositionFilters().isShowIssuer() );  
                    
                    marketingNameItem.setEnabled( true );
                    knockOutItem.setEnabled( true );
                    rebateItem.setEnabled( true );
                    issuerItem.setEnabled( true ); 
                    
			    } else {
                    marketingNameItem.setEnabled( false );
                    knockOutItem.setEnabled( false );
                    rebateItem.setEnabled( false );
                    issuerItem.setEnabled( false ); 
                    
			        marketingNameItem.setSelected( false );
                    knockOutItem.setSelected( false );
                    rebateItem.setSelected( false );
                    issuerItem.setSelected( false );
	        	}
	        }
        }
        // Whenever the shared flags are set, the menu ends up disabled whatever the report is.
        if( getFlags() != null) {
            setEnabled( false);
        }        
    }

	/**
	 * These package-level static accessors hand out one item of a given menu without widening the
	 * fields' private access.
	 */
	static JCheckBoxMenuItem getDescriptionItem(ContractMenu v){
		return v.descriptionItem;
	}
	
	static JCheckBoxMenuItem getExpiryItem(ContractMenu v){
		return v.expiryItem;
	}
	
	static JCheckBoxMenuItem getStrikeItem(ContractMenu v){
		return v.strikeItem;
	}

	static JCheckBoxMenuItem getRightItem(ContractMenu v){
		return v.rightItem;
	}
	
	static JCheckBoxMenuItem getAssetTypeItem(ContractMenu v){
		return v.assetTypeItem;
	}
	
	static JCheckBoxMenuItem getRebateItem(ContractMenu v){
		return v.rebateItem;
	}
	
	static JCheckBoxMenuItem getMarketingNameItem(ContractMenu v){
		return v.marketingNameItem;
	}
	
	static JCheckBoxMenuItem getKnockOutItem(ContractMenu v){
		return v.knockOutItem;
	}
	
	static JCheckBoxMenuItem getIssuerItem(ContractMenu v){
		return v.issuerItem;
	}
}
