/*
 * Wraps a VaR report panel with a scenario header above it, the report itself in a central content
 * panel and, when the report model is not compact, the report's status panel below it. The same
 * popup mouse adapter from the main view is attached to the wrapper, the content panel and that
 * status panel. setTopComponent places a position insert panel above the report inside the content
 * panel. Once destroy has run, setTopComponent returns without doing anything.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.Destroyable;
import com.solvirix.riskNav.util.PositionInsertPanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MarginSensWrapperPanel extends JPanel implements ConfigurableFontsIf, Destroyable{
	
	private JPanel content = null;
	private com.solvirix.riskNav.view.ScenarioPanel header = null;

    public MarginSensWrapperPanel(VarReportPanel varReportPanel) {
        super(new BorderLayout());
 
        header = new com.solvirix.riskNav.view.ScenarioPanel(varReportPanel.getModel().getParentView().getContext());
        add(header, BorderLayout.NORTH);
        
        content = new JPanel(new BorderLayout());
        content.add(varReportPanel, BorderLayout.CENTER);

        content.addMouseListener( varReportPanel.getModel().getParentView().getContext().getMainView().getPopupSupport().getMouseAdapter());
        add(content, BorderLayout.CENTER);
        
		com.solvirix.riskNav.view.analysis.PopupMouseAdapter mouseAdapter = varReportPanel.getModel().getParentView().getContext().getMainView().getPopupSupport().getMouseAdapter();
        //mouse listener listens both on dialog and postion inserts
		addMouseListener(mouseAdapter);
        content.addMouseListener(mouseAdapter);		
		
        // maxsize is 1 for a compact model and 2 otherwise, so the status panel and its popup
        // listener are added only when the model is not compact.
        int maxsize = varReportPanel.getModel().isCompact() ? 1 : 2;
        if(maxsize > 1){
        	add(varReportPanel.getStatusPanel(), BorderLayout.SOUTH);
        	varReportPanel.getStatusPanel().addMouseListener(mouseAdapter);
        }
        JoltGuiTools.setTransparent(new JComponent[]{this, content});
    }
    
    public com.solvirix.riskNav.view.ScenarioPanel  getHeader() { return header; }
    
    
    public void setTopComponent(PositionInsertPanel pip) {
		if (content == null)
			return;
		Container cp = pip.getParent();
		// If the insert panel already sits in the content panel, it is not added a second time.
		if (cp == content) //component does not change
			return;
		content.add(pip, BorderLayout.NORTH);
    	
    }
    
    
	@Override
	public void updateFonts() {
		header.updateFonts();
	}


	@Override
	public void destroy() {
		// Content is nulled after it is cleared, and setTopComponent checks for that null.
		content.removeAll();
		content = null;
		header = null;
		removeAll();
	}

}
