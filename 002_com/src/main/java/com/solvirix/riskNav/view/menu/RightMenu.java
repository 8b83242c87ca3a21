/*
 * Radio submenu that filters a profile by option right: all, call or put. The choice is kept as
 * text in the profile's filter settings. update checks the item whose keyword appears in that
 * text, and actionPerformed stores a bracketed keyword, or null for all, and then calls
 * notifyChanged. The whole menu is greyed out while the profile has position filters.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import riskfeed.api.ContractParameterDescriptors;

/**
 * Menu selecting the option right (Call/Put).
 */
public class RightMenu extends AbstractReportMenu implements ActionListener {

    private JRadioButtonMenuItem m_allItem = null;
    private JRadioButtonMenuItem m_callItem = null;
    private JRadioButtonMenuItem m_putItem = null;

    public RightMenu(ReportView riskNav) {
        super(riskNav);
        setText(Messages.get("Right"));

        m_allItem = MenuItemFactory.radioItem();
        m_allItem.setText(Messages.get("All"));
        m_allItem.addActionListener(this);

        m_callItem = MenuItemFactory.radioItem();
        m_callItem.setText(Messages.get("Right.Call"));
        m_callItem.addActionListener(this);

        m_putItem = MenuItemFactory.radioItem();
        m_putItem.setText(Messages.get("Right.Put"));
        m_putItem.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(m_allItem);
        group.add(m_callItem);
        group.add(m_putItem);

        this.add(m_allItem);
        this.add(m_callItem);
        this.add(m_putItem);

        update(getCurrentReport());
    }

    @Override
    public void update(Report report) {
        // With no report the menu keeps its visibility, selection and enabled state.
        if (report == null) {
            return;
        }

        // only visible for derivatives or structured
        if (!isDerivative() && !isStructuredProducts()) {
            setVisible(false);
            return;
        }
        // Only a Profile carries filter settings and position filters, so other reports hide the
        // menu.
        if (!(report instanceof Profile)) {
            setVisible(false);
            return;
        }
        setVisible(true);

        final Profile profile = (Profile) report;
        final String right = profile.getFilterSettings().getRightText();
        // The keywords come from the toString of the CALL and PUT descriptors, the same values
        // actionPerformed writes, so "[" + CALL + "]" is found here by indexOf. Text with neither
        // keyword leaves the selection unchanged.
        if (right == null) {
            m_allItem.setSelected(true);
        } else if (right.indexOf(ContractParameterDescriptors.CALL.toString()) > -1) {
            m_callItem.setSelected(true);
        } else if (right.indexOf(ContractParameterDescriptors.PUT.toString()) > -1) {
            m_putItem.setSelected(true);
        }

        // The selection above is still synced when position filters exist; disabling blocks only
        // user changes.
        setEnabled(!profile.getPositionFilters().hasFilters());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(m_allItem)) {
            getProfile().getFilterSettings().setRightText((String) null);
            notifyChanged();
        } else if (event.getSource().equals(m_callItem)) {
            getProfile().getFilterSettings().setRightText("[" + ContractParameterDescriptors.CALL.toString() + "]");
            notifyChanged();
        } else if (event.getSource().equals(m_putItem)) {
            getProfile().getFilterSettings().setRightText("[" + ContractParameterDescriptors.PUT.toString() + "]");
            notifyChanged();
        }
    }

}
