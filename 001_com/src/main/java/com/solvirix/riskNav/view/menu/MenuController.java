package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.view.main.ToolbarPanel;

/**
 * Keeps the window's tool panel in step with the window: its status line shows the window's title
 * (RiskNavFrame.setTitle, the portfolio's name) or message, and it takes no input while the window is stopped.
 */
public class MenuController {

	private RiskNavContext context;
	private ToolbarPanel toolbar;
	private Report report;

	public MenuController(RiskNavContext context, ToolbarPanel toolbar) {
		this.context = context;
		this.toolbar = toolbar;
	}

	/** starts on the report the window shows */
	public void init() {
		setReport(context.getOlapModel() == null ? null : context.getOlapModel().getCurrentReport());
	}

	public void refresh() {
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public void showMessage(String message) {
		toolbar.setStatus(message);
	}

	public void stop() {
		toolbar.setEnabled(false);
	}

	public void resume() {
		toolbar.setEnabled(true);
	}

	public void dispose() {
		context = null;
		toolbar = null;
		report = null;
	}
}
