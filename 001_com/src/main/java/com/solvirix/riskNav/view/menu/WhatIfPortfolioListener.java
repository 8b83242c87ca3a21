/*
 * Handles the what-if menu action in two modes. Outside what-if mode it asks, in a localized
 * Yes/No dialog, whether to create a new what-if portfolio, and on Yes it requests one through the
 * directory's adapter. In what-if mode it opens the margin mode dialog, which is built once and
 * kept on the report menu.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MarginModeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import riskenv.Directory;

class WhatIfPortfolioListener implements ActionListener
{

    WhatIfPortfolioListener(ReportMenu2 reportMenu2)
    {
        menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        if(!ReportMenu2.getContext(menu).isWhatIf())
        {            
            String yes = TextResolver.resolve(Messages.get("Yes"));
            String no = TextResolver.resolve(Messages.get("No"));
            String message = TextResolver.resolve(Messages.get("MarginModeWhatIfMessage"));
            // Option type 0 is JOptionPane's YES_NO_OPTION and message type 3 is QUESTION_MESSAGE.
            // With custom options the result is the chosen index, so Yes is 0, No is 1, and
            // closing the dialog gives -1, which does nothing.
            int i = JOptionPane.showOptionDialog(ReportMenu2.getContext(menu).getWindow(), message, Messages.get("MarginModeWhatIfTitle"), 0, 3, null, new Object[] {yes, no}, yes);
            
            if(i == 0)
                Directory.getInstance().getIaAdapter().createNewWhatIfPortfolio(ReportMenu2.getContext(menu).getWindow());
        } else
        {
            MarginModeDialog marginmodedialog = ReportMenu2.getMarginModeDialog(menu);
            if(marginmodedialog == null)
            {
                ReportMenu2.setMarginModeDialog(menu , new MarginModeDialog(ReportMenu2.getContext(menu)));
                (ReportMenu2.getMarginModeDialog(menu)).addWindowListener(new ColumnsWindowListener(this));
            }
            marginmodedialog = ReportMenu2.getMarginModeDialog(menu);
            marginmodedialog.setVisible(true);
        }
    }

    final ReportMenu2 menu;
}
