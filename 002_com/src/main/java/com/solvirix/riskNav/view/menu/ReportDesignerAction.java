/*
 * A menu action that first logs one usage event. It then opens a report-designer dialog over the
 * window of the owning menu's view, passing it a RiskMeasureMapper built from that view and its
 * current show-hedges setting. A fresh dialog is created each time.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ReportWindowFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReportDesignerAction extends AbstractAction {
    final ReportMenu owner;

    ReportDesignerAction( ReportMenu base, String name) {
        super( name);
        owner = base;
    }

    @Override
    public void actionPerformed( ActionEvent e) {        
    	Messages.logUsage( "RN.ReportDesigner");    	
		ReportView v = owner.getContext();
		Window w = v.getContext().getWindow();
		boolean showHedges = v.isShowHedges();
		ReportWindowFactory.createDialog( w, new RiskMeasureMapper(v, showHedges) ).setVisible(true);    		
    }
}
