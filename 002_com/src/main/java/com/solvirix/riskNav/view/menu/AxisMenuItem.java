package com.solvirix.riskNav.view.menu;

import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.view.PivotTableView;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Generic class for inserting the axis menu item
 */
class AxisMenuItem extends JMenuItem implements ActionListener
{
    final ReportPopupMenu owner;
    final AxisModelIf.OS axis;

    /**
     * Constructor
     *
     * @param owner   the instance of {@link ReportPopupMenu}
     * @param axis    the axis
     * @param menuKey the key for menu item caption
     */
    AxisMenuItem(ReportPopupMenu owner, AxisModelIf.OS axis, String menuKey)
    {
        super(Messages.getString(menuKey));
        this.owner = owner;
        this.axis = axis;
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A negative column means no header column was hit, so nothing is moved.
        int columnIndex = ReportPopupMenu.getHeaderColumn(owner);
        if (columnIndex >= 0)
        {
            PivotTableView view = ReportPopupMenu.getTableView(owner);
            if (view != null)
            {
                // The column is moved to position 0 of the target axis.
                view.moveToAxis(axis, 0, columnIndex);
            }
        }
    }

    void refreshEnabled(AxisModelIf.OS selectedAxis)
    {
        // The item for the axis that is already selected is disabled, so a column cannot be moved
        // onto its own axis.
        setEnabled(axis != selectedAxis);
    }
}
