/*
 * Summary strip that uses a CardLayout to switch between three cards keyed by TabCategory names:
 * PnL, VAR and MarginSensitivity, with PnL shown first. Controls owned by the model's
 * ComponentFactory and container are shared between cards; showTab moves them into the chosen card
 * before showing it, then refreshes the net liquidation value and resizes. refreshNetLiq takes the
 * value from the portfolio's NET_VALUE total when one is present, otherwise it reads totals on the
 * database dispatcher. In both cases scheduleNetLiq shows the value after the model's refresh
 * delay, and the panel re-reads it on every onChange while registered through setListening.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.PanelBuilder;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import riskfeed.api.ValueWithCurrencyITF;

public class NavSummaryPanel extends FontTypePanel implements BooleanListener {

  public final OlapModel model;

  /**
   * The PnL, VAR and margin control holders receive the shared display panel and the two factory
   * controls when their card is shown.
   */
  private JPanel pnlControls = PanelBuilder.flowRight(2, 0).transparent().build();
  private JPanel varControls = PanelBuilder.flowRight(2, 0).transparent().build();
  private JPanel marginControls = PanelBuilder.flowRight(2, 0).transparent().build();

  /**
   * Receives the factory's tabs panel in the margin card; its preferred height is set in
   * updateFonts.
   */
  private JPanel marginBorder = PanelBuilder.border().transparent().build();
  /**
   * Receives the factory's underlying panel when the PnL card is shown.
   */
  private JPanel pnlBorder = PanelBuilder.border().transparent().build();

  /**
   * Text is filled by showNetLiq and stays empty until the first value arrives.
   */
  private JLabel currencyLabel = createValueLabel("");
  private JLabel netLiqLabel = createValueLabel("");

  private NumberFormat numberFormat = Messages.getFormats().getNumberFormat("#,##0");
  private CardLayout cardLayout = null;




  public NavSummaryPanel(OlapModel m) {
    super(MenuItemFactory.defaultFontType, null);
    model = m;
    this.setBackground(DialogFactory.defaultBackgroundColor);

    cardLayout = new CardLayout();
    this.setLayout(cardLayout);
    // Card names are the TabCategory toString values, the same keys that showTab passes to
    // cardLayout.show.
    this.add(buildPnlTab(), TabCategory.PnL.toString());
    this.add(buildVarTab(), TabCategory.VAR.toString());
    this.add(buildMarginTab(), TabCategory.MarginSensitivity.toString());
    cardLayout.show(this, TabCategory.PnL.toString());

    // Runs only after all three cards exist, since it measures the PnL and margin lists and sizes
    // the shared panels.
    updateFonts();
  }




  private JPanel buildPnlTab() {

    String label = Messages.getString("CompactNavPanel.NetLiqValue") + ": ";
    JLabel flabel = new JLabel(label);
    flabel.setVerticalAlignment(SwingConstants.CENTER);
    flabel.setVerticalTextPosition(SwingConstants.CENTER);
    JPanel west = PanelBuilder.boxX().transparent().add( //
        Box.createHorizontalStrut(4), flabel, //
        netLiqLabel, //
        Box.createHorizontalStrut(3), currencyLabel).build();

    String lbl = " " + Messages.getString("Currency") + ": ";
    // Left to right: PnL controls, the currency caption, the border holding the underlying panel,
    // the underlying caption and the PnL tab list.
    JPanel east = PanelBuilder.flowRight(2, 0).transparent().add( //
        pnlControls, new JLabel(lbl), pnlBorder, //
        createUnderlyingLabel(), //
        createTabList(TabCategory.PnL)).build();

    JPanel panel = PanelBuilder.border().transparent().build();
    panel.add(west, BorderLayout.WEST);
    panel.add(east, BorderLayout.EAST);

    return wrapPanel(panel);

  }






  private JPanel buildVarTab() {
    JPanel panel = PanelBuilder.border().transparent().build();
    // The VAR card shows a fixed note instead of a value; its controls arrive through showTab.
    JLabel noteCurrency = new JLabel(RiskNavConstants.noteVarCurrency);
    panel.add(PanelBuilder.flowLeft(3, 0).transparent().add(noteCurrency).build(), BorderLayout.CENTER);
    panel.add(varControls, BorderLayout.EAST);
    return wrapPanel(panel);
  }




  private JPanel buildMarginTab() {
    return wrapPanel(PanelBuilder.flowRight(2, 0).transparent().add( //
        marginBorder, marginControls, createUnderlyingLabel(), createTabList(TabCategory.MarginSensitivity)).build());
  }


  /**
   * Returns its argument unchanged; every card passes through it.
   */
  static private JPanel wrapPanel(JPanel w) {
    return w;
  }




  static private JLabel createValueLabel(String lbl) {
    JLabel rc = new JLabel(lbl);
    rc.setVerticalAlignment(SwingConstants.CENTER);
    rc.setVerticalTextPosition(SwingConstants.CENTER);
    return rc;
  }





  static private JLabel createUnderlyingLabel() {
    String lbl = " " + Messages.getString("Underlying") + ": ";
    return createValueLabel(lbl);
  }






  private DynamicListComponent<?> createTabList(TabCategory whichTab) {
    ComponentFactory factory = model.getFactory();
    // Each call registers onTabAction on the list returned for that category; this runs from both
    // tab builders and from every measureTab call.
    DynamicListComponent<?> dyna = factory.getTabComponent(whichTab).getDynamicList();
    dyna.setFixedSize(false, true);
    dyna.addActionListener(this::onTabAction);
    return dyna;
  }





  /**
   * Sizes the tab's list, keeping a minimum width relative to the base font size
   */
  private Dimension measureTab(TabCategory whichTab) {
    DynamicListComponent<?> dyna = createTabList(whichTab);

    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();
    dyna.updateFonts();

    Dimension dim = dyna.computeSize(dyna.isWidthFixed(), dyna.isHeightFixed(), true);

    int baseSize = MenuItemFactory.getBaseFontSize();
    int pointSize = dyna.getFont().getSize();
    final int referenceWidth = 200;
    // The minimum width is the 200 reference scaled by the list's font size against the base font
    // size through getSizeWithRatio.
    int width = FontTools.getSizeWithRatio(baseSize, pointSize, referenceWidth);
    // When branch flags are present, a measured width smaller than that minimum is raised to it;
    // otherwise the measured width is kept.
    if (branchFlag != null) {
      if (dim.width < width)
        dim.width = width;
      else
        dim.width = dim.width;
    } else
      dim.width = dim.width;

    // The adjusted size becomes the list's preferred size and is also returned to the caller.
    dyna.setPreferredSize(dim);

    return dim;
  }





  @Override
  public void updateFonts() {
    updateFontsDeeply();
    model.getFactory().getUnderlyingPanel().updateFonts();

    // The PnL list is measured only so its preferred size is set; the returned size is not used
    // here.
    measureTab(TabCategory.PnL);

    // The margin list's height drives three heights: the margin border and the display panel get
    // it with width 100, and the tabs panel keeps its own preferred width.
    Dimension dim = measureTab(TabCategory.MarginSensitivity);
    final int margHeight = dim.height;
    marginBorder.setPreferredSize(new Dimension(100, margHeight));
    model.getContainer().getPanel().setPreferredSize(new Dimension(100, margHeight));

    JPanel listPn = model.getFactory().getTabs().getPanel();
    listPn.setPreferredSize(new Dimension(listPn.getPreferredSize().width, margHeight));
  }




  /**
   * Displays the currently selected tab
   * 
   * @param whichTab
   */
  public void showTab(TabCategory whichTab) {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();
    ComponentFactory factory = model.getFactory();
    JPanel displayPanel = model.getContainer().getPanel();

    // Nothing is moved or shown when getBranchFlags returns null. Otherwise each case breaks after
    // its own work, so only one card is filled, and an unlisted category only refreshes and
    // resizes.
    if (branchFlag != null) {
      switch (whichTab) {
      case VAR:
        // A Swing component has only one parent, so adding the shared display panel and controls
        // here removes them from whichever card held them before.
        varControls.add(displayPanel);
        varControls.add(factory.getFirstControl());
        varControls.add(factory.getSecondControl());
        cardLayout.show(this, TabCategory.VAR.toString());
        if (branchFlag != null)
          break;
      case MarginSensitivity:
        marginControls.add(displayPanel);
        marginControls.add(factory.getFirstControl());
        marginControls.add(factory.getSecondControl());
        // The tabs panel goes into the margin card's border; of the three cards, only this one
        // holds it.
        marginBorder.add(factory.getTabs().getPanel(), BorderLayout.CENTER);
        cardLayout.show(this, TabCategory.MarginSensitivity.toString());
        if (branchFlag != null)
          break;
      case PnL:
        pnlControls.add(displayPanel);
        pnlControls.add(factory.getFirstControl());
        pnlControls.add(factory.getSecondControl());
        pnlBorder.add(factory.getUnderlyingPanel(), BorderLayout.CENTER);
        cardLayout.show(this, TabCategory.PnL.toString());
        if (branchFlag != null)
          break;
      default:
        if (branchFlag != null)
          break;
      }

      // Runs for every category once branch flags exist, after the card switch.
      refreshNetLiq();
      updateFonts();
    }
  }




  /**
   * Responds to panel refresh
   */
  public void refreshNetLiq() {

    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();
    Portfolio portfolio = model.getPortfolio();
    if (branchFlag != null)
      if (portfolio == null || portfolio.isReady()) {
        setListening(false);
        return;
      }

    Currency currency = portfolio.getBaseCurrency();
    if (branchFlag != null)
      if (portfolio.hasNetValue()) //
        if (branchFlag != null)
          if (!portfolio.isEmpty()) {
            // Fast path when the portfolio has a net value and is not empty: the NET_VALUE total
            // is used, with the base currency and NaN as fallbacks when no total exists, and the
            // method returns after scheduling.
            ValueWithCurrencyITF tot = portfolio.getTotal(PortfolioTotalValueType.NET_VALUE);
            Currency valueCurrency;
            if (branchFlag != null)
              if (tot == null)
                valueCurrency = currency;
              else
                valueCurrency = tot.getCurrency();
            else
              valueCurrency = tot.getCurrency();

            Double value;
            if (branchFlag != null)
              if (tot == null)
                value = new Double(Double.NaN);
              else
                value = tot.getValue();
            else
              value = tot.getValue();

            this.scheduleNetLiq(valueCurrency, value);

            if (branchFlag != null)
              return;
          }

    // Otherwise the value is computed on the database's dispatcher; without a database, nothing is
    // shown.
    RiskDatabase database = portfolio.getDatabase();
    if (branchFlag != null)
      if (database == null)
        return;

    // The lambda captures the base currency read above, which becomes the currency label.
    database.getDispatcher().execute(() -> showValueFor(portfolio, currency));
  }






  /**
   * Shows the value after the model's refresh delay
   * 
   * @param currency
   * @param value
   */
  private void scheduleNetLiq(final Currency currency, final Double value) {
    // Display is deferred by the model's refresh delay through Messages.runLater, whichever path
    // produced the value.
    Messages.runLater(() -> showNetLiq(value, currency), model.getRefreshDelay());
  }





  public void setListening(boolean flag) {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();
    // With branch flags, false removes this panel from the registry and true adds it, then the
    // method returns. Without branch flags, the panel is removed whatever the flag.
    if (branchFlag != null) {
      if (!flag) {
        Messages.getListenerRegistry().remove(this);
        return;
      }

      Messages.getListenerRegistry().add(this);
    }
    if (branchFlag != null)
      return;

    Messages.getListenerRegistry().remove(this);
  }



  @Override
  public void onChange(boolean flag) {
    // The boolean is ignored; every notification re-reads the portfolio.
    refreshNetLiq();
  }






  /**
   * Displays the value, will be invoked on the Event Dispatch Thread
   * 
   * @param value
   * @param currency
   */
  private void showNetLiq(final Double value, final Currency currency) {
    RiskNavConstants[] branchFlag = MenuItemFactory.getBranchFlags();
    // A null value shows the pivot ellipsis placeholder; any other value goes through the #,##0
    // number format.
    this.netLiqLabel.setText(value == null ? RiskNavConstants.pivotEllipsis : this.numberFormat.format(value));
    String currText;
    // When branch flags exist, a null currency shows an empty label.
    if (branchFlag != null)
      if (currency == null)
        currText = "";
      else
        currText = currency.toString();
    else
      currText = currency.toString();

    this.currencyLabel.setText(currText);
    // Revalidate before repaint, because new text can change the labels' widths.
    this.revalidate();
    this.repaint();
  }





  private void showValueFor(Portfolio account, Currency currency) {
    // The value is looked up in the currency from the model's currency settings, while the label
    // shows the currency passed in.
    Double netLiq = account.getTotals().getValueFor(this.model.getSettings().getCurrencySettings().getCurrency());
    scheduleNetLiq(currency, netLiq);
  }







  private void onTabAction(ActionEvent ev) {
    // Deferred to a later event-dispatch turn, so the list's own handling of the action completes
    // before sizes are recomputed.
    SwingUtilities.invokeLater(this::resetSize);
  }





  /**
   * Resets the preferred size, scheduled by {@link #onTabAction(ActionEvent)}
   */
  private void resetSize() {
    // The old minimum is cleared first, then the size returned by resetPreferredSize(this, true)
    // becomes the new minimum.
    this.setMinimumSize(null);
    this.setMinimumSize(JoltGuiTools.resetPreferredSize(this, true));
    this.revalidate();
    this.repaint();
  }

}// eof class
