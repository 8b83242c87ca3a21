/*
 * Report tree with a hidden root built from a ReportRootNode over the risk measure mapper, with
 * press-to-select mouse handling and an expand-icon renderer. Reports are located by a path of
 * their tab category and report id.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasureMapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.io.Serializable;
import java.util.Arrays;

public class ReportTreeDesigner extends ReportTree {

	final static String regularProdCaption = Messages.getString("ReportDesigner.RegularProd");
	final static String riskByCaption = Messages.getString("ReportDesigner.RiskBy");

	public ReportTreeDesigner(final RiskMeasureMapper riskmap) {
		super(new ReportRootNode(riskmap) );
		this.setRootVisible(false);
		addMouseListener(new TreePressSelectAdapter(this));
		setCellRenderer(new ExpandIconRenderer(this));
	}

	public void selectReport(Report report) {
		if (report != null) {
			// The report id goes into the path as a string, and a path that resolves to no node
			// selects nothing.
			selectNode(findNodeByPath(Arrays.asList(new Serializable[] { report.getTabCategory(), report.getReportId().toString() })));
		}
	}
	
	public boolean containsReport(TabCategory tabCategory, ReportId reportId) {
		ValueTreeNode<?> node = findNodeByPath(Arrays.asList(new Enum[] { tabCategory, reportId }));

		// A report counts as contained only when its node is a ReportNode that already has a
		// panel.
		return node instanceof ReportNode ? ReportNode.getPanel((ReportNode) node) != null : false;

	}
}
