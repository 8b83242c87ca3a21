/*
 * Horizontal toolbar that holds a status label and is driven by a MenuController built in the
 * constructor. The panel registers with the context's ReportView, so each report change is
 * forwarded to the controller. setMessage, resume and stop also delegate to the controller, while
 * setStatus only touches the label.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.view.menu.MenuController;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
 * The tool panel
 */

public class ToolbarPanel extends JPanel implements ReportListener {
	private final JLabel statusLabel = new JLabel();
	private MenuController menuController;
	private final ReportView view;
	
	
	public ToolbarPanel(RiskNavContext rn) {
		// The controller is created before the layout is built, but init runs last, after the
		// status label has been added.
		menuController = new MenuController(rn, this);
		view = rn.getView();
		view.addListener(this);

		setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
		// The background comes from the look-and-feel's MenuBar.background key, giving the toolbar
		// the menu bar's color.
		setBackground(UIManager.getColor("MenuBar.background"));
		
		add(Box.createHorizontalStrut(10));
		add(statusLabel);
		
		menuController.init();
	}

	
	public void setStatus(String str) {
		statusLabel.setText(str);
	}
	
	
	public void activate() {
		FontApplier.apply(FontType.BASE_BOLD, statusLabel);
		menuController.refresh();
	}
	
	
	/**
	 * After this, setMessage, resume and stop throw NullPointerException, since the controller
	 * is nulled; report changes no longer reach the panel.
	 */
	public void dispose() {
	    view.removeListener(this);
	    menuController.dispose();
	    menuController = null;
	}
	
	
	public void setMessage(String str) {
		menuController.showMessage(str);
	}
	
	@Override
	public void onReportChanged(ReportView view, Report report) {
		menuController.setReport(report);
	}


    public void resume() {
        menuController.resume();
    }

    
    public void stop() {
        menuController.stop();
    }
}
