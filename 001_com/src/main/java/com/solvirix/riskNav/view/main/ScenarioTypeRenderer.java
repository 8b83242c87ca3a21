/*
 * Renders scenario types in a list and paints them red when the combo's selection differs from the
 * scenario in the stored request parameters. Nothing is marked while a message is pending or when
 * no parameters are stored.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.risknav.var.VarRequestParams;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import riskenv.IaAdapterIf.VarScenarioType;

class ScenarioTypeRenderer extends JLabelListCellRenderer<VarScenarioType, DefaultListCellRenderer> {
	final OnDemandVarPanel owner;
	ScenarioTypeRenderer(OnDemandVarPanel panel, DefaultListCellRenderer delegate) {
		super(delegate);
		owner = panel;
	}

	@Override public Component getListCellRendererComponent(JList<? extends VarScenarioType> list, VarScenarioType type, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, type, index, isSelected, cellHasFocus);
		final VarRequestParams params;
		if (MainView.pendingMessage() == null) {
			if ((params = OnDemandVarPanel.requestParamsOf(owner)) != null) {
				// mark entries that differ from the scenario of the last request
				if (params.getScenarioType() != OnDemandVarPanel.scenarioComboOf(owner).getSelectedItem()) {
					getDelegateComponent().setForeground(Color.RED);
				}
			}
		}
		return getDelegateComponent();
	}
}
