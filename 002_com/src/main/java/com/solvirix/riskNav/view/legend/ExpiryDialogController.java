/*
 * Shows a calendar dialog for picking a custom expiry. When the user applies it, the date is
 * subscribed on the primary portfolio's expiry model and, if present, on the secondary's, for the
 * model's tab category. The calendar's date callback writes the expiry field, and its apply
 * callback disposes the dialog and subscribes. The ready flag is false for the whole of show,
 * including setVisible; while it is false, setExpiry ignores calls in normal flow.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.CalendarFactory;
import com.solvirix.riskNav.util.ComboDialogContent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

import riskenv.Directory;

public class ExpiryDialogController {

  private final TabModel model;
  private final Portfolio primaryPortfolio;
  private final Portfolio secondaryPortfolio;
  private BasicDialog<ComboDialogContent> dialog;
  private boolean ready = true;
  /**
   * Starts at the directory's base date and is only replaced through setExpiry.
   */
  private Expiry expiry = Directory.getInstance().getBaseDate();

  public ExpiryDialogController(TabModel model, Portfolio primaryPortfolio,
      Portfolio secondaryPortfolio) {
    this.model = model;
    this.primaryPortfolio = primaryPortfolio;
    this.secondaryPortfolio = secondaryPortfolio;
  }

  public void show(JComponent invoker) {
    try {
      ready = false;
      // In normal flow the dialog is built on first use and then reused; otherwise the field is
      // returned as it stands.
      BasicDialog<ComboDialogContent> dialog = getDialog(invoker);
      Date date = expiry.cal().getTime();
      dialog.getContentPanel().getSelector().setDate(date);
      dialog.setVisible(true);
    } finally {
      ready = true;
    }
  }

  private BasicDialog<ComboDialogContent> getDialog(JComponent invoker) {
    if (PriceScanChart.isNormalFlow()) {
      if (dialog == null) {
        dialog = CalendarFactory.createCalendarDialog(invoker,
            CalendarFactory.createCalendar(this::setExpiry, this::applyAndClose));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      }
    }
    return dialog;
  }

  private void applyAndClose() {
    // The field keeps the disposed dialog, so the next show reopens the same instance.
    dialog.dispose();
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    RiskNavConstants.TabCategory category = model.getCategory();
    primaryPortfolio.getExpiryModel().subscribeCustomDate(category, expiry);
    // In normal flow a missing secondary portfolio ends here, after the primary has subscribed.
    if (!alternateFlow) {
      if (secondaryPortfolio == null) {
        return;
      }
    }
    secondaryPortfolio.getExpiryModel().subscribeCustomDate(category, expiry);
  }

  private void setExpiry(GregorianCalendar calendar) {
    if (PriceScanChart.isNormalFlow()) {
      if (!ready) {
        return;
      }
    }
    expiry = new Expiry(calendar);
  }
}
