/*
 * Applies a toggled report option menu item to the OLAP model's current report and refreshes. The
 * event source is matched against the menu's items. The expiry, strike and other filter items
 * apply only to Profile reports, while the visible-by-default, hierarchy, sort and strategy items
 * apply to any report.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportOptionsListener implements ActionListener
{

    ReportOptionsListener(ReportMenu2 reportMenu2)
    {
        this.menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        Report report = (ReportMenu2.getContext(menu).getOlapModel()).getCurrentReport();
        // With no current report nothing changes, even for the item just toggled.
        if(report == null)
        {
            return;
        }
        Object obj = actionevent.getSource();
        // This block and the chain below are independent, so after a filter item matches, the
        // second chain is still tested against the same source.
        if(report instanceof Profile)
        {
            if(obj.equals(ReportMenu2.getExpiryItem(menu)))
            {
                ((Profile)report).getExpiryStrikeFilter().setExpiryFilter(ReportMenu2.getExpiryItem(menu).isSelected());
                ReportMenu2.refreshReport(menu);
            } else
            if(obj.equals(ReportMenu2.getStrikeItem(menu)))
            {
                ((Profile)report).getExpiryStrikeFilter().setStrikeFilter(ReportMenu2.getStrikeItem(menu).isSelected());
                ReportMenu2.refreshReport(menu);
            } else
            if(obj.equals(ReportMenu2.getOtherItem(menu)))
            {
                ((Profile)report).getExpiryStrikeFilter().setOtherFilter(ReportMenu2.getOtherItem(menu).isSelected());
                ReportMenu2.refreshReport(menu);
            }
        }
        // These items may be absent from the menu, hence the null checks before comparing.
        // Visible-by-default only changes menu state, so it calls refreshMenuState rather than
        // refreshing the report.
        if((ReportMenu2.getVisibleByDefaultItem(menu) != null) && obj.equals(ReportMenu2.getVisibleByDefaultItem(menu)))
        {
            report.setVisibleByDefault(ReportMenu2.getVisibleByDefaultItem(menu).isSelected());
            menu.refreshMenuState();
        } else
        if((ReportMenu2.getHierarchyItem(menu) != null) && obj.equals(ReportMenu2.getHierarchyItem(menu)))
        {
            report.setHierarchyEnabled(ReportMenu2.getHierarchyItem(menu).isSelected());
            ReportMenu2.refreshReport(menu);
        } else
        if((ReportMenu2.getSortItem(menu) != null) && obj.equals(ReportMenu2.getSortItem(menu)))
        {
            report.setSortEnabled(ReportMenu2.getSortItem(menu).isSelected());
            ReportMenu2.refreshReport(menu);
        }
        else if(obj == ReportMenu2.getStrategyItem(menu))
        {
            report.setStrategyEnabled(ReportMenu2.getStrategyItem(menu).isSelected());
            ReportMenu2.refreshReport(menu);
        }
    }

    final ReportMenu2 menu;
}
