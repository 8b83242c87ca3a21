package com.solvirix.riskNav.view.main.dashboard;

import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.ContractInfo;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.ComponentFactory;

import java.awt.Color;
import java.util.Set;
import java.util.function.Supplier;

import riskfeed.api.ValueWithCurrencyITF;

/** A {@link BaseDashboardPanel} to display the Net Liquidation and Portfolio PnL values. */
public class NetLiqPnlPanel extends BaseDashboardPanel {

  /** The net liquidation value display label */
  private static final String netLiqTitle = Messages.getMessage("DashBoard.NetLiqTitle") + ": ";

  /** The tooltip template of net liquidation value */
  private static final String netLiqText = Messages.getMessage("DashBoard.NetLiqText");

  /** The pnl value display label */
  private static final String pnlTitle = Messages.getMessage("PnL") + ": ";

  /** The tooltip template of pnl value */
  private static final String pnlText = Messages.getMessage("DashBoard.PnLText");

  /** The summary note added to the pnl tooltip */
  private static final String summaryText = Messages.getMessage("DashBoard.SummaryText");

  /**
   * This value is passed to Messages.schedule when the asynchronous pnl result is posted back.
   */
  private final long refreshToken;

  /**
   * Creates a new {@code NetLiqPnlPanel}
   *
   * @param borderColor the panel border color
   * @param stripeIndex the zero-based index of the table row using this panel
   * @see BaseDashboardPanel#getStripeIndex()
   * @param refreshToken the value passed along when scheduling the pnl update.
   * @param currencySupplier a supplier of the current portfolio currency (if available)
   * @param portfolio    the portfolio providing the data
   */
  public NetLiqPnlPanel(final Color borderColor,
                        final int stripeIndex,
                        final long refreshToken,
                        final Supplier<Currency> currencySupplier,
                        final Portfolio portfolio) {

    super(borderColor,
          currencySupplier,
          stripeIndex,
          new DashBoardCurrencyCell(netLiqTitle, "NetLiq"),
          createPnlRow());
    this.refreshToken = refreshToken;

    // The net liquidation row is filled at construction; the pnl row waits for the first refresh.
    refreshNetLiq(portfolio);
  }

  /**
   * Creates the pnl row with its summary icon
   *
   * @return pnl row with its summary icon
   */
  private static DashBoardCurrencyCell createPnlRow() {
    // The summary icon sits in component 0 of the pnl row; updatePnl shows it only for summary
    // contract info.
    ImageIconLabel logoLabel = new ImageIconLabel(MenuItemFactory.SUMMARY_ICON, ComponentFactory.SUMMARY_ICON_STYLE);
    return new DashBoardCurrencyCell(pnlTitle,
                                     "PnlDay",
                                     logoLabel.wrapWithPanel(1, false));
  }

  /** {@inheritDoc} */
  @Override
  public void refresh(final Portfolio portfolio) {
    // The pnl path is taken when the portfolio is ready and its info is enabled.
    boolean hasPnl = Portfolio.isReady(portfolio) && portfolio.getConfig().isEnabled();
    if(hasPnl) {
      final RiskDatabase db = portfolio.getRiskDatabase();
      final MeasureFormatSettings measureFormatter = MeasureFormatSettings.fromRiskSession(portfolio);
      final String baseCurrency = portfolio.getBaseCurrencyCode();

      if(portfolio.getPortfolioId() != null) {
        // For portfolios with an id, both rows use the highlight color and the pnl comes from the
        // daily pnl totals.
        for(DashBoardCurrencyCell row: items) {
          row.getLabel().setForeground(DialogFactory.HIGHLIGHT_COLOR);
          row.getValueLabel().setForeground(DialogFactory.HIGHLIGHT_COLOR);
          row.getCurrencyLabel().setForeground(DialogFactory.HIGHLIGHT_COLOR);
        }


        refreshNetLiq(portfolio);
        updateValueRow(portfolio,
                       PortfolioTotalValueType.DAILY_PNL,
                       PortfolioTotalValueType.DAILY_PNL_USD,
                       items.get(1),
                       RiskMeasure.PnL,
                       null);
      }
      else if(db != null) {
        // Without an id, the pnl contract lookup runs on the database dispatcher and the result is
        // posted back through refreshAsync.
        db.getDispatcher().post(() -> refreshAsync(db, baseCurrency, measureFormatter, portfolio));
      }

      return;
    }
    else {
      // Here hasPnl becomes true only when the pnl text is already empty, so an existing pnl value
      // is cleared just once.
      hasPnl = "".equals(items.get(1).getValueLabel().getText());
    }
    if(!hasPnl) {
      updatePnl(null, null);
    }

    refreshNetLiq(portfolio);
  }

  /**
   * Updates the data for the PNL.
   *
   * @param ci the contract info of the PNL
   * @param measureFormatter the formatter for the measure data
   */
  private void updatePnl(final ContractInfo ci, final MeasureFormatSettings measureFormatter) {
    final Currency baseCurrency = currencySupplier.get();
    DashBoardCurrencyCell row = items.get(1);
    if(ci == null) {
      row.getValueLabel().setText("");
      row.setCurrency((Currency)null);
      // Component 0 is assumed present; createPnlRow always supplies it.
      row.components[0].setVisible(false);
      clearItemTooltip(row, false);

      return;
    }

    if(baseCurrency == null) {
      // A missing base currency is only logged; the value is still shown, with no currency.
      LogWriter.Warn(this, "Missing base currency for PnL display!", ci);
    }

    String text = measureFormatter == null ? emptyValue
                                           : measureFormatter.formatScaledValue(RiskMeasure.PnL, ci.getPnl());

    row.getValueLabel().setText(text);
    row.setCurrency(baseCurrency);
    row.components[0].setVisible(ci.isSummary());

    // The template placeholders are $1 for the value text, $2 for the timestamp and $3 for the
    // summary note.
    String s1 = pnlText.replace("$1", text);
    String s2 = s1.replace("$2", ci.getTimeStamp());
    String s3 = s2.replace("$3", ci.isSummary() ? summaryText: "");

    String tooltip = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(s3);
    setItemTooltip(row, tooltip, true);
  }

  /** {@inheritDoc} */
  @Override
  public void refreshOnEvents(final Portfolio portfolio, final Set<PoEvent> events) {

    final boolean shouldRefresh = PoEvent.containsAtLeastOneElement(events,
                                                                    PoEvent.DECIMAL_SETTINGS,
                                                                    PoEvent.BASE_CURRENCY,
                                                                    PoEvent.PF_RESUMED,
                                                                    PoEvent.POSITION_REMOVED,
                                                                    PoEvent.POSITION_SIZE_CHANGED,
                                                                    PoEvent.RESOLVED,
                                                                    PoEvent.RESETED,
                                                                    PoEvent.CONTRACT_RISK_CHANGED,
                                                                    PoEvent.SHOULD_REFRESH);

    if(shouldRefresh) {
      refresh(portfolio);
    }

    // A reset or a net liquidation value change refreshes the net liquidation row, even after a
    // full refresh has already run.
    if(events.contains(PoEvent.RESETED)) {
      refreshNetLiq(portfolio);
    }
    else if(events.contains(PoEvent.NET_LIQUIDATION_VALUE)) {
      refreshNetLiq(portfolio);
    }
  }

  /**
   * Updates the net liquidation value row.
   *
   * @param portfolio the portfolio providing the data
   */
  private void refreshNetLiq(final Portfolio portfolio) {
    updateValueRow(portfolio,
                   PortfolioTotalValueType.NET_VALUE,
                   PortfolioTotalValueType.NET_VALUE_IN_USD,
                   items.get(0),
                   RiskMeasure.Value,
                   netLiqText);
  }

  /**
   * Updates the data for the indicated value row.
   *
   * @param portfolio the portfolio providing the data
   * @param primary   the primary aggregation type
   * @param secondary the secondary aggregation type
   * @param row       the row to update
   * @param measure   the measure to use for formatting values for display
   * @param tooltip   the tooltip template
   */
  private void updateValueRow(final Portfolio portfolio,
                              final PortfolioTotalValueType primary,
                              final PortfolioTotalValueType secondary,
                              final DashBoardCurrencyCell row,
                              final RiskMeasure measure,
                              final String tooltip) {
    ValueWithCurrencyITF tv = portfolio.getTotal(primary);

    if(tv == null) {
      // When no primary total exists, the secondary total is shown instead.
      tv = portfolio.getTotal(secondary);
    }
    if(tv == null) {
      row.getValueLabel().setText("");
      row.setCurrency((Currency)null);
      clearItemTooltip(row, false);

      return;
    }

    MeasureFormatSettings measureFormatter = MeasureFormatSettings.fromRiskSession(portfolio);
    String valueText = measureFormatter == null ? emptyValue
                                                : measureFormatter.formatScaledValue(measure, tv.getValue());

    row.getValueLabel().setText(valueText);

    // For non-USD totals, the secondary total is shown in brackets after the currency, such as
    // "EUR (1,234 USD)"; USD totals skip the lookup.
    ValueWithCurrencyITF tv2 = Currency.USD.equals(tv.getCurrency())
        ? null
        : portfolio.getTotal(secondary);
    if(tv2 != null) {
      String text = measureFormatter == null ? emptyValue
                                             : measureFormatter.formatScaledValue(measure, tv2.getValue());
      String text1 = tv.getCurrency() + " (" + text + " " + tv2.getCurrency().toString() + ")";
      row.getCurrencyLabel().setText(" " + text1);
      row.getCurrencyLabel().setVisible(true);
    }
    else {
      row.setCurrency(tv.getCurrency());
    }

    // A null template, as for the pnl row, leaves the existing tooltip unchanged.
    if(tooltip == null) {
      return;
    }

    String htmlStr = tooltip.replace("$1", valueText);
    String htmToolTip = htmlStr.replace("$2", tv.getTimeStamp());

    htmToolTip = MenuItemFactory.getHtmlFormatter().wrapWithHtmlFontSize(htmToolTip);

    setItemTooltip(row, htmToolTip, false);
  }

  /**
   * Obtains the PNL data for the portfolio from the risk database.
   *
   * @param db               the database instance
   * @param baseCurrency     the base currency of the portfolio
   * @param measureFormatter the formatter for the measure data
   * @param portfolio        The portfolio providing the data
   */
  private void refreshAsync(final RiskDatabase db,
                            final String baseCurrency,
                            final MeasureFormatSettings measureFormatter,
                            final Portfolio portfolio) {

    // This runs on the dispatcher thread, so the UI update is scheduled rather than applied here.
    ContractInfo ci = db.getContractInfo(portfolio.getName());
    Messages.schedule(() -> updatePnlAndNetLiq(ci, measureFormatter, portfolio), refreshToken);
  }

  /**
   * Updates the ui with the results of the pnl and net liquidity calculations.
   *
   * @param ci        the PNL contract value
   * @param formatter the measure formatter
   * @param portfolio the portfolio to use
   */
  private void updatePnlAndNetLiq(final ContractInfo ci, final MeasureFormatSettings formatter, final Portfolio portfolio) {
    // The pnl is updated before the net liquidation row so both reflect the same refresh.
    updatePnl(ci, formatter);
    refreshNetLiq(portfolio);
  }
}
