/*
 * A check-box menu item bound to one risk measure and captioned with it; its clicks go to a
 * MeasureSelectionListener built from this item and the parent menu. refresh fits the item to a
 * report. A null report hides it. Otherwise it is shown, enabled only if the report offers the
 * measure, and checked only if the measure is visible.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import javax.swing.JCheckBoxMenuItem;

class RiskMeasureMenuItem extends JCheckBoxMenuItem {
    private final RiskMeasure measure;    
    final RiskMeasureMenu2 parent;
    
    public RiskMeasureMenuItem( RiskMeasureMenu2 base, RiskMeasure riskMeasure) {
        super( riskMeasure.getCaption());
        parent = base;
        measure = riskMeasure;
        addActionListener( new MeasureSelectionListener( this, base));
    }
    
    public void refresh( Report r) {        

        if( AbstractReportMenu.getFlags() == null) {
            if( r==null) {
            	setVisible(false);
                return;
            }
            setVisible(true);

            // Disable measures not available for this report
            if( r.isMeasureAvailable( measure )) {
    			setEnabled( true );
    		} 
    		else {
    			setEnabled( false );
    		} 

			setSelected( r.isMeasureVisible(measure) );
        }
        
        if( AbstractReportMenu.getFlags() != null) {
            setVisible( false);
        }   
    }
    
    /**
     * This static accessor returns the item's measure to other classes in the package.
     */
    static RiskMeasure getMeasure( RiskMeasureMenuItem s) {
    	return s.measure;
    }
}
