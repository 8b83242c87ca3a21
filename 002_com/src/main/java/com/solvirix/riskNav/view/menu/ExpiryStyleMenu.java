/*
 * Radio submenu that filters a profile by option expiry style: all, American or European. The
 * choice is stored as text in the profile's filter settings. update reads that text back to check
 * the matching item, and actionPerformed writes it before calling notifyChanged.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

public class ExpiryStyleMenu extends AbstractReportMenu implements ActionListener {

    private JRadioButtonMenuItem m_allItem = null;
    private JRadioButtonMenuItem m_americanItem = null;
    private JRadioButtonMenuItem m_europeanItem = null;

    public ExpiryStyleMenu(RiskNavView riskNav) {
        super(riskNav);
        setText(Messages.get("ExStyle"));

        m_allItem = MenuItemFactory.radioItem();
        m_allItem.setText(Messages.get("All"));
        m_allItem.addActionListener(this);

        m_americanItem = MenuItemFactory.radioItem();
        m_americanItem.setText(Messages.get("ExpiryStyle.American"));
        m_americanItem.addActionListener(this);

        m_europeanItem = MenuItemFactory.radioItem();
        m_europeanItem.setText(Messages.get("ExpiryStyle.European"));
        m_europeanItem.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(m_allItem);
        group.add(m_americanItem);
        group.add(m_europeanItem);

        this.add(m_allItem);
        this.add(m_americanItem);
        this.add(m_europeanItem);

        // select correct item
        update(getCurrentReport());
    }

    @Override
    public void update(Report report) {
        // Without a report, visibility and selection stay as they were.
        if (report == null) {
            return;
        }

        // only visible for derivatives or structured
        if (!isDerivative() && !isStructuredProducts()) {
            this.setVisible(false);
            return;
        }
        // Filter settings exist only on a Profile, so any other report type also hides the menu.
        if (!(report instanceof Profile)) {
            this.setVisible(false);
            return;
        }
        this.setVisible(true);

        Profile profile = (Profile) report;
        String style = profile.getFilterSettings().getExpiryText();
        // Matching is by substring, so the text "[AMERICAN]" written by actionPerformed selects
        // the American item. A text containing neither keyword leaves the current selection
        // unchanged.
        if (style == null) {
            m_allItem.setSelected(true);
        } else if (style.indexOf("AMERICAN") > -1) {
            m_americanItem.setSelected(true);
        } else if (style.indexOf("EUROPEAN") > -1) {
            m_europeanItem.setSelected(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(m_allItem)) {
            // A null expiry text means no expiry filter, which update shows as the All item.
            getProfile().getFilterSettings().setExpiryText(null);
            this.notifyChanged();
        } else if (event.getSource().equals(m_americanItem)) {
            // The keyword is wrapped in square brackets; update looks only for the bare keyword,
            // so it still finds it inside them.
            getProfile().getFilterSettings().setExpiryText("[" + "AMERICAN" + "]");
            this.notifyChanged();
        } else if (event.getSource().equals(m_europeanItem)) {
            getProfile().getFilterSettings().setExpiryText("[" + "EUROPEAN" + "]");
            this.notifyChanged();
        }
    }

}
