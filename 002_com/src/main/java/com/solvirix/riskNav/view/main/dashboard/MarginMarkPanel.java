package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.MarginPriceScans;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.ib.risknav.odm.briefmargin.Segment;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Set;

import riskenv.Directory;
import riskenv.ia.FormatToolsIf;

/** The panel for displaying margin mark data on the Dashboard. */
public class MarginMarkPanel extends BaseDashboardPanel {

  /** The label for close price */
  private static final String closeLabel   = Messages.getMessage("Close") + ": ";

  /** The label for mark price */
  private static final String markPriceLabel = Messages.getMessage("MarginNotes.CreditManMarkPrice") + ": ";

  /** The number format */
  private final NumberFormat priceFormat;

  /** The rate format */
  private final NumberFormat rateFormat;

  /** Default text color for value labels */
  private final Color defaultColor;

  /**
   * @return the {@link DashBoardCurrencyCell} - the row for close value.
   */
  private DashBoardCurrencyCell closeRow() {

    // The close row is the second cell because the constructor passes the mark row first; keep
    // these indexes in step with that order.
    return items.get(1);
  }

  /**
   * @return the {@link DashBoardCurrencyCell} - the row for mark value.
   */
  private DashBoardCurrencyCell markRow() {

    return items.get(0);
  }

  /**
   * @see BaseDashboardPanel#BaseDashboardPanel(Color, Supplier, int, DashBoardCurrencyCell...)
   * @param borderColor the border color
   * @param stripeIndex the zero-based index of the table row using this panel
   * @see BaseDashboardPanel#getStripeIndex()
   */
  public MarginMarkPanel(final Color borderColor, final int stripeIndex) {
    // Row order matters: index 0 is the mark row and index 1 the close row, as read by markRow()
    // and closeRow().
    super(borderColor, null, stripeIndex, createMarkRow(), createCloseRow());

    // The panel starts hidden.
    setVisible(false);

    FormatToolsIf formatTools = Directory.getInstance().getIaAdapter().getFormatTools();
    priceFormat = formatTools.getNumberFormat("#,##0.00####");
    rateFormat = formatTools.getNumberFormat("0.0000######");
    // The close label's initial foreground is captured here so non-snapshot refreshes can restore
    // it after a highlight.
    defaultColor = closeRow().getLabel().getForeground();
  }

  /** @return the row for the mark price. */
  private static DashBoardCurrencyCell createMarkRow() {
    return new DashBoardCurrencyCell(markPriceLabel, "CMMark", null, null);
  }

  /** @return the row for the close price. */
  private static DashBoardCurrencyCell createCloseRow() {
    return new DashBoardCurrencyCell(closeLabel, "Close", null, null);
  }

  /**
   * Populates the values in this panel from the provided margin notes.
   *
   * @param marginNotes the margin notes
   * @param classGroup the margin class group
   */
  public void refreshMarginNotes(final BriefMarginReport marginNotes, final ClassGroup classGroup) {
    // Without a class group there is nothing to look up, so both rows are cleared.
    if(classGroup == null) {
      applyEmptyValues();

      return;
    }

    //try to extract mark price
    double markPrice = Double.NaN;
    double settPrice = Double.NaN;

    ContractID contractId = classGroup.getBaseContractId();

    // A missing report or an unknown segment leaves the close price as NaN, which clears the close
    // row.
    Segment segment = marginNotes == null? null: marginNotes.getSegmentByName(classGroup.getSegmentName());

    if(segment != null) {
      MarginPriceScans priceScans = segment.getPriceScan(contractId);

      if(priceScans != null) {
        settPrice = priceScans.getSettlementPrice();
      }
    }

    // use the mark price of the first group that is not marked to settlement and has a price
    for(ScenarioGroup g: classGroup.getGroups()) {
      boolean isMarkToSettlement = g.isMarkToSettlement();
      // The assignment inside the condition leaves markPrice holding the last value read; if every
      // group is skipped, it ends as NaN or as the last group's NaN price, and the mark row is
      // cleared.
      if(isMarkToSettlement || Double.isNaN(markPrice = g.getMarkPrice())) {
        continue;
      }

      break;
    }

    Currency currency = classGroup.getCurrency();
    // Only the mark row gets the timestamp tooltip; the close row is always passed a null
    // timestamp.
    String timestamp = marginNotes == null? null: marginNotes.getTimeStamp();

    setValues(settPrice, markPrice, currency, timestamp);

    // Snapshot reports are shown in the highlight color on every label of both rows; otherwise the
    // captured default color is restored.
    Color textColor = marginNotes != null && marginNotes.isSnapshot() ?  DialogFactory.HIGHLIGHT_COLOR: defaultColor;

    // update text color
    for(DashBoardCurrencyCell row : items) {
      row.getLabel().setForeground(textColor);
      row.getValueLabel().setForeground(textColor);
      row.getCurrencyLabel().setForeground(textColor);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void refresh(final Portfolio portfolio) {
    // not used by this panel
  }

  /** {@inheritDoc} */
  @Override
  public void refreshOnEvents(final Portfolio portfolio, final Set<PoEvent> events) {
    // not used by this panel
  }

  /** Removes values from the labels. */
  private void applyEmptyValues() {
    setValues(Double.NaN, Double.NaN, null, null);
  }

  /**
   * Populates the values in this table, if not NaN.
   *
   * @param closePrice the close price
   * @param markPrice the mark price
   * @param currency the base currency
   * @param timestamp the value timestamp text
   */
  private void setValues(final double closePrice, final double markPrice, final Currency currency, final String timestamp) {
    setRow(closeRow(), closePrice, currency, null);
    setRow(markRow(), markPrice, currency, timestamp);
  }

  /**
   * Populates the values in a row, if not NaN.
   *
   * @param row the row to set
   * @param value the value to set
   * @param currency the base currency
   * @param timestamp the value timestamp text
   */
  private void setRow(final DashBoardCurrencyCell row, final double value, final Currency currency, final String timestamp) {
    if(Double.isNaN(value)) {
      clearRow(row);

      return;
    }

    // The value is compared with 1 and then with -1: values of magnitude 1 or more use the price
    // format, values strictly between -1 and 1 use the rate format. For example, 2.5 shows as
    // "2.50", and 0.25 shows as "0.2500".
    int c = value < 1? -1: value == 1? 0: 1;

    if(c >= 0) {
      row.getValueLabel().setText(priceFormat.format(value));
    }
    else {
      c = value > -1? 1: value == -1? 0: -1;

      if(c > 0) {
        row.getValueLabel().setText(rateFormat.format(value));
      }
      else {
        row.getValueLabel().setText(priceFormat.format(value));
      }
    }
    row.setCurrency(currency);

    // A null timestamp gives a null tooltip rather than an empty wrapped one.
    String tooltip = timestamp == null? null: HtmlTools.wrapWithHtmlFontSize(timestamp, MenuItemFactory.getFontSettings().getHtmlFontSize());
    setItemTooltip(row, tooltip, false);
  }

  /** Removes labels from the row.
   * @param row the row to clear
   */
  private static void clearRow(final DashBoardCurrencyCell row) {
    // Clearing sets empty text rather than hiding the row, so the layout keeps its size.
    row.getValueLabel().setText("");
    row.setCurrency((Currency)null);
    clearItemTooltip(row, false);
  }
}
