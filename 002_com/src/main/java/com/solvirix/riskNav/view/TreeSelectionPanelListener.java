/*
 * On a tree selection change, shows the selected report node's configuration panel on the right of
 * the factory's split pane and records it as the current panel. With a non-null sentinel,
 * selections that are not ReportNode objects, including a cleared selection, are ignored.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionPanelListener implements TreeSelectionListener {

    final ReportWindowFactory owner;

    TreeSelectionPanelListener(ReportWindowFactory owner) {
       this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       Object selected = ReportWindowFactory.getTree(this.owner).getLastSelectedPathComponent();
       if(constants != null && !(selected instanceof ReportNode)) {
          return;
       }

       JComponent panel = ((ReportNode)selected).getConfigPanel(ReportWindowFactory.getReportWindow(this.owner)).getComponent();
       ReportWindowFactory.setCurrentPanel(this.owner, panel);
       // Revalidate and repaint make the split pane lay out and draw its new right component.
       ReportWindowFactory.getSplitPane(this.owner).setRightComponent(panel);
       ReportWindowFactory.getSplitPane(this.owner).revalidate();
       ReportWindowFactory.getSplitPane(this.owner).repaint();
    }
 }
