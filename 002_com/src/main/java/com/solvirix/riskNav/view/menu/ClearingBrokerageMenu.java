/*
 * Presents a radio-button submenu for choosing which clearing category the account model shows,
 * and keeps its check mark in step with that model. The constructor puts five items in one
 * ButtonGroup and then calls update to mirror the current state. update reads the clearing from
 * the account model's selection, reached through the view's OlapModel and RiskNavContext.
 * actionPerformed writes the clicked item's Clearing to the account model of the active context
 * and then locks the menu.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import ji18n.RiskNavLanguage;

public class ClearingBrokerageMenu extends AbstractReportMenu implements ActionListener {

    /**
     * There is one item per Clearing constant. selectClearing and actionPerformed map between
     * these fields and the constants, so a new constant needs a field, a group entry, a switch
     * case and an event branch.
     */
    private JRadioButtonMenuItem m_allItem = null;
    private JRadioButtonMenuItem m_totalItem = null;
    private JRadioButtonMenuItem m_ibItem = null;
    private JRadioButtonMenuItem m_awayItem = null;
    private JRadioButtonMenuItem m_inTransitItem = null;

    /**
     * Construct a ClearingBrokerage menu.
     * <p>
     * @param parent The RiskNav view.
     */
    public ClearingBrokerageMenu(ReportView parent) {
        super(parent);

        setText(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));

        m_allItem = MenuItemFactory.radioItem();
        m_allItem.setText(Clearing.All.getTranslation());
        m_allItem.addActionListener(this);

        m_totalItem = MenuItemFactory.radioItem();
        m_totalItem.setText(Clearing.Total.getTranslation());
        m_totalItem.addActionListener(this);

        m_ibItem = MenuItemFactory.radioItem();
        m_ibItem.setText(Clearing.IB.getTranslation());
        m_ibItem.addActionListener(this);

        m_awayItem = MenuItemFactory.radioItem();
        m_awayItem.setText(Clearing.Away.getTranslation());
        m_awayItem.addActionListener(this);

        m_inTransitItem = MenuItemFactory.radioItem();
        m_inTransitItem.setText(Clearing.InTransit.getTranslation());
        m_inTransitItem.addActionListener(this);

        // Grouping makes the items mutually exclusive: checking one through setSelected clears the
        // one checked before.
        ButtonGroup group = new ButtonGroup();
        group.add(m_allItem);
        group.add(m_totalItem);
        group.add(m_ibItem);
        group.add(m_awayItem);
        group.add(m_inTransitItem);

        this.add(m_allItem);
        this.add(m_totalItem);
        this.add(m_ibItem);
        this.add(m_awayItem);
        this.add(m_inTransitItem);

        // select correct item
        update(getProfile());
    }

    /**
     * Update this menu when report changes.
     * @param report the current report
     */
    @Override
    public void update(Report report) {
        // With no report the menu is greyed out, and its current selection is left as it was.
        if (report == null) {
            setEnabled(false);
            return;
        }
        setEnabled(true);

        // What-if reports hide the menu, and the next check then returns, so a hidden menu keeps
        // its last checked item.
        setVisible(!report.isWhatIf());

        if (!isVisible() || !isEnabled()) {
            return;
        }

        ReportView view = getContext();
        // The clearing can only be read when the view is also an OlapModel. When it is not, or
        // when the context or account model is missing, the method returns and the checked item is
        // unchanged.
        OlapModel olapModel = (view instanceof OlapModel ? (OlapModel) getContext() : null);
        if (olapModel == null) {
            return;
        }
        RiskNavContext ctx = olapModel.getRiskNavContext();
        if (ctx == null) {
            return;
        }
        TabModel m = ctx.getAccountModel();
        if (m == null) {
            return;
        }

        // Only the displayed state changes here; a Clearing is written to the model only in
        // actionPerformed.
        selectClearing(m.getSelection().getClearing());
    }

    /**
     * Select the correct Clearing.
     * @param source Selected Clearing.
     */
    private void selectClearing(Clearing source) {
        switch (source) {
            case All:
                // The isSelected guards skip redundant calls. setSelected does not fire action
                // events, so this sync never calls back into actionPerformed.
                if (!m_allItem.isSelected()) {
                    m_allItem.setSelected(true);
                }
                break;
            case Away:
                if (!m_awayItem.isSelected()) {
                    m_awayItem.setSelected(true);
                }
                break;
            case IB:
                if (!m_ibItem.isSelected()) {
                    m_ibItem.setSelected(true);
                }
                break;
            case InTransit:
                if (!m_inTransitItem.isSelected()) {
                    m_inTransitItem.setSelected(true);
                }
                break;
            case Total:
                if (!m_totalItem.isSelected()) {
                    m_totalItem.setSelected(true);
                }
                break;
            default:
                // This branch is reached only for a Clearing constant with no case above; the
                // items keep their previous selection.
                LogWriter.Warn(this, new Object[]{"Unknown clearing type!", source});
        }
    }

    /**
     * Set the account model according to user selection.
     * @param event Event to handle.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The model comes from the active context at click time. If there is none, nothing is
        // written, but lock() still runs.
        RiskNavContext ctx = getContext().getOlapModel().getActiveContext();
        TabModel m = (ctx != null ? ctx.getAccountModel() : null);
        if (m != null) {
            if (event.getSource().equals(m_allItem)) {
                m.setClearing(Clearing.All);
            } else if (event.getSource().equals(m_ibItem)) {
                m.setClearing(Clearing.IB);
            } else if (event.getSource().equals(m_awayItem)) {
                m.setClearing(Clearing.Away);
            } else if (event.getSource().equals(m_inTransitItem)) {
                m.setClearing(Clearing.InTransit);
            } else if (event.getSource().equals(m_totalItem)) {
                m.setClearing(Clearing.Total);
            }
        }
        lock();
    }

}
