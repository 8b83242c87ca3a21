/*
 * Base panel for an order's risk window. It lays its content out in a BorderLayout, owns the Order
 * Details button, and offers static helpers that tasks call with the window to reach its
 * portfolio, refresh risk, switch tabs and queue updates. checkOrder and update are the two entry
 * points that start work. Subclasses supply the portfolio, plots and tab model through the context
 * methods.
 */
package com.solvirix.riskNav;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import riskenv.FontChangeListenerIf;

/**
 * The check-risk window as the program's tasks name it (DeferredRefreshTask, OrderCheckListener, OrderCheckTask,
 * OrderDetailsActionListener): the written TpsContentPane, the pane the host shows beside an order, is one.
 */
public abstract class RiskNavWindow extends JPanel implements RiskNavContext, FontChangeListenerIf {

    /** Order Details: the host takes the order and the real portfolio into a what-if one. */
    final JButton orderDetailsButton = new JButton(Messages.localize("OrderDetails"));

    RiskNavWindow() {
        super(new BorderLayout());
    }

    static JButton getOrderDetailsButton(RiskNavWindow window) {
        return window.orderDetailsButton;
    }

    /** The order's check: the window, which closes its plots. */
    static RiskNavContext getOrderDialog(RiskNavWindow window) {
        return window;
    }

    /** The order's portfolio. */
    static Portfolio getPortfolio(RiskNavWindow window) {
        // Goes through getQuickDatabase, so for a TpsContentPane this is always the order's
        // portfolio, never the base one.
        return window.getQuickDatabase();
    }

    /** The order's risk is checked again: its portfolio refreshes and the plots ask their scans anew. */
    static void refreshRisk(RiskNavWindow window) {
        getPortfolio(window).refresh(true);
        window.getScanPlotsView().reloadCharts();
    }

    /** The order's contract arrived: the window shows its tab. */
    static void switchToContract(RiskNavWindow window, TpsContract contract) {
        // The tab comes from the contract's category. When that tab is already active,
        // TabModel.setTab only tracks it and changes nothing else.
        window.getTabModel().setTab(contract.getTabCategory());
    }

    /** The window checks the order now, or once its positions arrive from the host. */
    void checkOrder() {
        // The listener is registered on the event bus before the immediate check runs, so later
        // host events reach the same listener.
        final OrderCheckListener check = new OrderCheckListener(this);
        Messages.getEventBus().addListener(check);
        check.onChange(true);
    }

    /** Update of the window's plots: the risk refresh is queued, not run inside the click. */
    public static void update(RiskNavWindow window) {
        Messages.runLater(new DeferredRefreshTask(window));
    }
}
