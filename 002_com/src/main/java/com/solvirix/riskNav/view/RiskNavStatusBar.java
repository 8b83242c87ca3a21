package com.solvirix.riskNav.view;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.MarginModes;
import com.ib.risknav.odm.briefmargin.MarginModes.MarginMode;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ResolvingProgressBar;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import riskenv.Directory;
import riskenv.ia.CustomerAccountIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * Status bar of the RiskNav window bottom.
 */
public class RiskNavStatusBar extends JPanel
    implements PortfolioListenerIf, BooleanListener, ConfigurableFontsIf
{

  private static final String liveUpdateText = Messages.getText("LiveUpdate");

  private static final String snapshotPrefix = Messages.getText("Snapshot") + ": ";

  private static final String includedPositionText =
      Messages.getText("StatusBar.IncludedPosition");

  private static final String includedPositionsText =
      Messages.getText("StatusBar.IncludedPositions");

  private static final String includedTypePositionText =
      Messages.getText("StatusBar.IncludedTypePosition");

  private static final String includedTypePositionsText =
      Messages.getText("StatusBar.IncludedTypePositions");

  private static final String separatorText = " " + RiskNavConstants.pivotEllipsis + " ";

  private static final int singleCount = 1;

  // gap between status bar components
  private static final int gap = 3;

  /** Date format. */
  private DateFormat dateFormat =
      Messages.getFormats().getDateFormat("yyyy-MM-dd HH:mm:ss");

  private JLabel liveUpdateLabel = new JLabel(liveUpdateText);

  private JLabel snapshotLabel = new JLabel(separatorText);

  // remark: label may displays an account code or all accounts in case of
  // consolidate portfolio
  private JLabel portfolioLabel = new JLabel();

  private JLabel loadedLabel = new JLabel("");

  private JLabel positionCountLabel = new JLabel(includedPositionText);

  private JLabel currencyLabel;

  private JLabel referenceCurrencyLabel =
      new JLabel(" | " + Messages.getText("StatusBar.ReferenceCurrency"));

  private JLabel separatorLabel = new JLabel(" | ");

  private JPanel statusPanel = null;

  /** Data store context. Null, if portfolio has been disconnected. */
  private RiskNavContext portfolioContext = null;

  /** Flag indicating, that multiple IB accounts exist and are dealed with. */
  private boolean multipleAccounts = false;

  private MarginModes marginModes = null;

  /** Controls the progress bar. */
  private ResolvingProgressBar progressController = null;

  private JProgressBar progressBar;

  private final BetaReferencePanel refContractPanel;

  private transient TabCategory tabCategory = TabCategory.Equity;

  private Color statusColor = RiskNavConstants.colorDarkGreen;

  private Runnable refreshTask = this::runRefresh;

  /**
   * Constructor.
   *
   * @param ctx
   *          Portfolio context, which this status bar is part of.
   */
  public RiskNavStatusBar(RiskNavContext ctx)
  {
    super(new BorderLayout(0, 0));

    setBackground(UIManager.getColor("ToolBar.background"));

    // create content panel
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, 1));

    panel.setBackground(getBackground());

    Portfolio ds = ctx.getRealDataStore();

    // determine if multiple IB accounts are available
    multipleAccounts = ds.hasMultipleAccounts() && !ds.isConsolidated();

    JPanel top = null;

    // get account / accounts panel
    if (multipleAccounts)
    {
      top = Directory.getInstance().getIaAdapter().createMultipleAcctSelectionPanel();

      // A null selection panel falls back to the single-account layout with portfolioLabel.
      if (top == null)
      {
        multipleAccounts = false;
      }
      else
      {
        // when multiple accounts set...
        multipleAccounts = true;

        // compact top panel's insets
        for (Component comp : top.getComponents())
        {
          if (comp instanceof JPanel)
          {
            // found inner panel
            JPanel inner = (JPanel) comp;

            // force minimal space utilization...
            LayoutManager layout = inner.getLayout();

            if (layout instanceof FlowLayout)
            {
              // alter "VGap" properties
              FlowLayout fl = (FlowLayout) layout;
              fl.setVgap(0);
            }
            else if (layout instanceof BorderLayout)
            {
              // alter "VGap" properties
              BorderLayout bl = (BorderLayout) layout;
              bl.setVgap(0);
            }

            // maintain colors
            inner.setBackground(getBackground());
            inner.setForeground(getForeground());
          }
        }

        // maintain background
        top.setBackground(getBackground());
        top.setForeground(getForeground());
      }
    }

    if (ctx instanceof RiskNavFrame)
    {
      // expect link label being added ...
      currencyLabel = new LinkLabel("", ctx.getFilterPanel());
    }
    else
    {
      currencyLabel = new JLabel();
    }

    refContractPanel = FeatureFlags.isBetaReferenceEnabled()
                                   ? new BetaReferencePanel(new WeakReference<>(ds),
                                       ctx.getDelay())
                         : null;

    // build panel
    if (multipleAccounts)
    {
      panel.add(top);
    }
    else
    {
      panel.add(portfolioLabel);
    }

    panel.add(referenceCurrencyLabel);
    panel.add(currencyLabel);
    if (refContractPanel != null)
    {
      // rendered with prefix and reference separately
      panel.add(refContractPanel.getPrefixLabel());
      panel.add(refContractPanel.getReferenceLabel());

      refContractPanel.getPrefixLabel().setName("RiskNav-Statusbar-Refcontract-Text");
      refContractPanel.getReferenceLabel().setName("RiskNav-Statusbar-Refcontract-Value");
    }
    else
    {
      // beta portfolio feature disabled
    }

    panel.add(separatorLabel);
    panel.add(positionCountLabel);

    // The loaded ratio label is added only for single-account stores. In the other cases it is
    // updated but never placed in the layout.
    if (!ds.hasMultipleAccounts())
    {
      panel.add(loadedLabel);
    }

    // add panel
    this.add(panel, BorderLayout.WEST);

    // create progress controller
    progressController = new ResolvingProgressBar(ds, null, this);

    // initialize progress bar
    progressBar = progressController.getProgressBar();

    // fit panel style
    progressBar.setBackground(getBackground());

    // add progress and live update
    statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, gap, 1));

    statusPanel.setBackground(statusColor);

    statusPanel.add(progressBar);
    statusPanel.add(liveUpdateLabel);
    statusPanel.add(snapshotLabel);

    // add for generation time
    snapshotLabel.setVisible(false);

    Box prActionBox = Box.createHorizontalBox();
    // Adding progressBar here moves it out of statusPanel, because a Swing component has only one
    // parent. It therefore ends up in the box, left of statusPanel.
    prActionBox.add(progressBar);
    prActionBox.add(statusPanel);
    prActionBox.setBackground(getBackground());

    // add panel
    this.add(prActionBox, BorderLayout.EAST);

    // initial labels configuring
    liveUpdateLabel.setForeground(Color.WHITE);
    snapshotLabel.setForeground(Color.BLACK);

    // listen for changes within realtime data store
    portfolioContext = ctx;

    // store delay value
    long delay = ctx.getDelay();

    ds.addPortfolioListener(this);

    // receive changes from host
    Messages.getHost().addListener(this);

    // Margin modes are requested only for a single, non-consolidated account. In every other case
    // marginModes stays null and labels carry no margin type.
    if (!ds.hasMultipleAccounts() && !ds.isConsolidated())
    {
      // we have single backed availability (means single IB account), which
      // could have margin modes enabled
      Directory.getInstance().getIaAdapter()
               .getOrRequestMarginModes(s -> scheduleMarginModes(delay, s));
    }
    else
    {
      // skipped IB margin mode config
    }
  }

  /** {@inheritDoc} */
  @Override
  public void updateFonts()
  {

    LayoutConstants.fontSupport.applyFont(new Component[] {liveUpdateLabel, snapshotLabel,
        portfolioLabel, loadedLabel, positionCountLabel, currencyLabel,
        referenceCurrencyLabel, separatorLabel, progressBar});

    if (refContractPanel != null)
    {
      refContractPanel.applyFont();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onPortfolioEvents(Portfolio ds, Set<PoEvent> events)
  {
    boolean update = false;

    // When the real portfolio closes, this bar unregisters from both the host and the portfolio
    // and drops its context. Any later events and refreshes then do nothing.
    if (PoEvent.isRealPfClosed(ds, events))
    {
      // detach
      RiskNavHost host = Messages.getHost();

      if (host != null)
      {
        // remove from host
        host.removeListener(this);
      }
      else
      {
        // host not available...
      }

      ds.removePortfolioListener(this);

      // release context
      portfolioContext = null;

      // done
      return;
    }
    else if (MoreCollections.containsAny(events, new Object[] {PoEvent.MARGIN_TYPE,
        PoEvent.MARGIN_MODE, PoEvent.IB_ENTITY, PoEvent.LOADING_IN_RISKFEEDER}))
    {
      // update account label
      scheduleRefresh();
    }
    else
    {
      // ignored event(s)
    }

    // live mode?
    if (events.contains(PoEvent.PF_RESUMED))
    {
      // back to live mode...
      if (portfolioContext != null)
      {
        liveUpdateLabel.setText(liveUpdateText);

        // change status color
        statusColor = RiskNavConstants.colorDarkGreen;
        // statusColor is stored so that refreshStatus can restore it after a report tab has shown
        // the orange generation-time colour.
        statusPanel.setBackground(statusColor);

        // switch to live mode
        portfolioContext.setFrozen(false);

        update = true;
      }
      else
      {
        // current real portfolio state released
      }
    }
    else
    {
      // ignored
    }

    // snapshot mode?
    if (events.contains(PoEvent.PF_SUSPENDED))
    {
      // freeze mode
      if (portfolioContext != null)
      {
        // The snapshot time is the local time when the suspend event was handled, not a time taken
        // from the data.
        String snapshotText = snapshotPrefix + dateFormat.format(new Date());

        liveUpdateLabel.setText(snapshotText);

        // change status color
        statusColor = RiskNavConstants.colorDarkRed;
        statusPanel.setBackground(statusColor);

        // switch to freeze mode
        portfolioContext.setFrozen(true);

        update = true;
      }
      else
      {
        // current real portfolio state released
      }
    }
    else
    {
      // ignored
    }

    if (refContractPanel != null)
    {
      if (events.contains(PoEvent.REFERENCE_CONID))
      {
        refContractPanel.updateText(ds.getReferenceConid());
      }

      if (PoEvent.containsAtLeastOneElement(events, PoEvent.BETA_WEIGHTED_PORTFOLIO,
          PoEvent.REFERENCE_CONID))
      {
        // The prefix stays visible while either a reference contract is set or beta weighting is
        // on.
        refContractPanel.setPrefixVisible(ds.getReferenceConid() != null || ds.isBetaWeighted());
        update = true;
      }
    }
    else
    {
      // no refContractPanel
    }

    // check for refresh
    if (update)
    {
      // we revalidate layout
      revalidate();

      // and refresh content showing up
      repaint();
    }
    else
    {
      // no need to update the layout and repaint
    }
  }

  public void dispose()
  {

    RiskNavHost host = Messages.getHost();

    if (host != null)
    {
      // detach from host
      host.removeListener(this);
    }
    else
    {
      // not available
    }

    if (portfolioContext != null)
    {
      // remove listener
      Portfolio ds = portfolioContext.getRealDataStore();

      if (ds != null)
      {
        ds.removePortfolioListener(this);
      }
      else
      {
        // portfolio not available
      }
    }
    else
    {
      // portfolio context not available
    }

    if (progressController != null)
    {
      // dispose
      progressController.removeListeners();
      progressController = null;
    }

    // release context
    portfolioContext = null;

    Container parent = getParent();

    if (parent != null)
    {
      // Removing the bar from its parent and clearing refreshTask ensures that pending or future
      // scheduleRefresh calls from background threads are not queued.
      parent.remove(this);
    }
    else
    {
      // not yet attached
    }

    // release refresh task
    this.refreshTask = null;

    // remove components
    removeAll();
  }

  /**
   * Gets updated if real or delayed data store gets refreshed.
   */
  @Override
  public void onChange(boolean isDelayedUpdate)
  {
    // check by feature
    if (refContractPanel != null)
    {
      refContractPanel.scheduleRefresh();
    }
    else
    {
      // nothing to do here
    }

    // Reading the field once guards against the context being released on another thread between
    // the null check and getDelay().
    RiskNavContext ctx = portfolioContext;

    if (ctx != null)
    {
      // schedule refresh: can come from background thread!
      Messages.scheduleOnEdt(new ModelRefreshTask(this), ctx.getDelay());
    }
    else
    {
      // context has been released
    }
  }

  /**
   * Switches the tab category type.
   *
   * @param category
   *          New tab category.
   */
  public void setTabCategory(TabCategory category)
  {

    // store previous category
    TabCategory oldCategory = this.tabCategory;

    this.tabCategory = category;

    // Entering MarginNotes hides the reference label, and leaving it shows the label again.
    // Switches between other categories change nothing here.
    if (TabCategory.MarginNotes == category)
    {
      // do not display, only loaded positions
      if (refContractPanel != null)
      {
        refContractPanel.setReferenceVisible(false);
      }

      // trigger refresh
      scheduleRefresh();
    }
    else if (TabCategory.MarginNotes == oldCategory)
    {
      // show again
      if (refContractPanel != null)
      {
        refContractPanel.setReferenceVisible(true);
      }

      // trigger refresh
      scheduleRefresh();
    }
    else
    {
      // no relevant category transition occurred
    }
  }

  /**
   * Refreshes the status directly on the event dispatch thread, otherwise
   * schedules the refresh task.
   *
   * @see #refreshStatus()
   */

  // called from background tasks, too!
  public void scheduleRefresh()
  {

    // On the EDT the refresh runs immediately. From other threads it is queued with the session
    // delay, and it is dropped once dispose() or a close has nulled the task or the context.
    if (SwingUtilities.isEventDispatchThread())
    {
      // synchronous execution
      refreshStatus();
    }
    else
    {
      // The fields are copied to locals so that a concurrent dispose() cannot null them between
      // the check and the scheduling call.
      Runnable task = refreshTask;
      RiskNavContext ctx = portfolioContext;

      if (task != null && ctx != null)
      {
        Messages.scheduleOnEdt(task, ctx.getDelay());
      }
      else
      {
        // task and context not anymore present...
      }
    }
  }

  /**
   * Refreshes status bar. Called if data/stats has been updated.
   */
  private void refreshStatus()
  {

    RiskNavContext context = portfolioContext;

    // After a close or dispose the context is null, so queued refreshes that arrive late become
    // no-ops here.
    if (context == null)
    {
      // skip refresh
      return;
    }

    Portfolio ds = portfolioContext.getRealDataStore();
    Portfolio qp = portfolioContext.getQuickDataStore();

    if (ds != null)
    {
      // set label showing selected account(s); with multiple accounts the
      // selection panel shows them
      if (!multipleAccounts)
      {
        if (!ds.isConsolidated())
        {
          // show account code
          PortfolioIf portfolio = portfolioContext.getPortfolioAnalysis().getPortfolio();

          String accountCode = Objects.toString(ds.getAccountInfo().displayName(), "");

          if (!(portfolio instanceof VirtualPortfolioIf))
          {
            portfolioLabel.setText(accountCode);
          }
          else
          {
            VirtualPortfolioIf virtualPf = (VirtualPortfolioIf) portfolio;

            CustomerAccountIf account = virtualPf.getCustomerAccount();

            if (account != null)
            {
              // resolve label text by further feature flags
              updateAccountLabel(account, accountCode);
            }
          }
        }
        else
        {
          // show "all"...
          portfolioLabel.setText(Messages.getText("All"));
        }
      }

      // build position count text
      NavContext navCtx = ds.getNavContext();

      // positions of opened nav tab
      int navTabCount = ds.getRiskTable().getPositionCount();

      String countText;
      if (navCtx != null)
      {
        // what-if records
        NavContext qNavCtx =
            qp == null ? null : qp.getRiskTable().findNavContext(navCtx.getTabCategory());

        // The sort mode value serves as the real row count here and drives the singular or plural
        // choice below.
        int realCount = navCtx.getResolvedCount();
        // A value of -1 marks "no what-if count", either because there is no quick data store or
        // because it has no nav context for this tab category. Only counts above -1 are treated as
        // present.
        int quickCount = qNavCtx == null ? -1 : qNavCtx.getResolvedCount();

        String realCountText = Integer.toString(realCount);

        // build final count text
        countText =
            buildPositionCountText(realCount, quickCount, navCtx.getTabCategory(),
                realCountText);

        // Both what-if texts are built into locals that are never read, so only countText reaches
        // the label.
        if (quickCount > -1)
        {
          // what-if count texts are composed, but not displayed
          if (RiskSubscriptionController.isRealPfCloned())
          {
            // real position count / what-if position count
            String realAndWhatIfText = realCountText + " " + Messages.getText("real") + " / "
                                       + Integer.toString(quickCount)
                                       + " " + Messages.getText("WhatIf");
          }
          else
          {
            String whatIfText = Integer.toString(quickCount) + " " + Messages.getText("WhatIf");
          }
        }
      }
      else
      {
        // nav context not available
        String count = Integer.toString(navTabCount);

        // Counts of 0 and 1 both take the singular text, because only a count above singleCount
        // selects the plural. For example, 1 gives the singular form and 2 gives the plural.
        String text = navTabCount > singleCount ? includedPositionsText
                                                : includedPositionText;

        countText = String.format(text, count);
      }

      positionCountLabel.setText(countText);

      boolean compWarmedUp = ResolvingProgressBar.isStale(ds);

      // show loaded stats
      int navTabLoaded = ds.getLoadedCount();
      String tc = Integer.toString(navTabLoaded);

      loadedLabel.setText(" (" + Messages.getText("Loaded") + ": "
                          + Integer.toString(navTabCount) + " / " + tc + ")");
      // The loaded ratio is shown only once the controller is warmed up and both the real and the
      // quick stores are fully loaded. A missing quick store counts as loaded.
      loadedLabel.setVisible(navTabLoaded > -1 && compWarmedUp && ds.isFullyLoaded()
                             && (qp == null || qp.isFullyLoaded()));

      // show currency
      Currency currency = ds.getCurrency();

      String currencyText =
          currency == null ? Messages.getText("NaN") : currency.toString();

      currencyLabel.setText(currencyText);

      if (context instanceof RiskNavFrame)
      {
        // cast reference
        RiskNavFrame session = (RiskNavFrame) context;

        if (session.isInitialized())
        {
          MainView flags = session.getMainView();

          if (flags != null)
          {
            // show generation time for report categories
            switch (flags.getTabCategory())
            {
            case MarginNotes:
              // Report categories show their generation time on an orange background in place of
              // the live or snapshot text. Every other category restores the live label and the
              // saved status colour.
              showStatusText(flags.getMarginNotesView().getGeneratedTime());
              break;

            case Volatility:
              showStatusText(flags.getVolatilityView().getGeneratedTime());
              break;

            case MarginTiers:
              showStatusText(flags.getMarginTiersView().getGenerationTime());
              break;

            default:
              liveUpdateLabel.setVisible(true);
              snapshotLabel.setVisible(false);

              statusPanel.setBackground(statusColor);
              break;
            }
          }
          else
          {
            // flags not yet ready... (just skip that)
          }
        }
        else
        {
          // we've not yet be attached
        }
      }

      // refresh now
      revalidate();
      repaint();
    }
  }

  private void showStatusText(String text)
  {
    // display
    snapshotLabel.setVisible(true);
    liveUpdateLabel.setVisible(false);
    statusPanel.setBackground(RiskNavConstants.colorOrangeLightAlias);

    // show stats generation time
    snapshotLabel.setText(text == null ? separatorText
                                       : Messages.getText("Generated") + ": " + text);
  }

  /**
   * Updates account label, which is currently visible. Also includes an IBEntity
   * code, which has been optionally configured with {@link FeatureFlags#showIbEntity}.
   *
   * @param account
   *          Advisor IA account.
   * @param accountCode
   *          Account code.
   */
  private void updateAccountLabel(CustomerAccountIf account, String accountCode)
  {

    // get trading type
    String tradingType = account.getTradingType() == null ? null
                                                          : account.getTradingType()
                                                                   .toString();

    String accountId = account.getAccountId();

    // get IB entity
    String ibEntity = FeatureFlags.showIbEntity ? ibEntityOf(account) : null;
    String marginType = null;

    // Until handleMarginModes has stored a valid result, the label is built with no margin type.
    if (marginModes == null)
    {
      // external margin modes not yet loaded
      portfolioLabel.setText(
          buildLabelText(accountCode, accountId, tradingType, ibEntity, marginType));
      return;
    }

    if (marginModes.getModes()
                   .size() <= 0)
    {
      // no margin modes available
      portfolioLabel.setText(
          buildLabelText(accountCode, accountId, tradingType, ibEntity, marginType));
      return;
    }

    // resolve label
    MarginMode mode = marginModes.valueOf(account.getMarginMode());

    // check default
    marginType = mode.isDefault() ? null : mode.getName();

    String label = buildLabelText(accountCode, accountId, tradingType, ibEntity, marginType);

    portfolioLabel.setText(label);
  }

  private static String buildLabelText(String accountCode, String accountId,
      String tradingType, String ibEntity, String marginType)
  {
    // merge strings
    String all = Strings.join("/", new String[] {tradingType, ibEntity, marginType});

    String label = accountCode;

    // When an account id exists, the account code is dropped entirely. The result is "(id)" or
    // "(id-codes)", for example "(U1-X/Y)".
    if (accountId != null)
    {
      // surround account id and merged codes
      return "(" + accountId
             + (all.length() == 0 ? "" : "-" + all)
             + ")";
    }

    // Without an account id, any merged codes replace the account code as "[codes]". Only when no
    // codes exist is the account code itself returned.
    if (all.length() > 0)
    {
      // enclose merged codes
      label = "[" + all + "]";
    }

    return label;
  }

  /**
   * Gets IB entity from given IB account.
   *
   * @param account
   *          Advisor account.
   *
   * @return IB entity code.
   */
  private static String ibEntityOf(CustomerAccountIf account)
  {
    return account.getIbEntity();

  }

  /**
   * Builds position text including number of what-if position to display, if
   * applicable.
   *
   * @param nVisibleRisks
   *          Number of real positions.
   * @param nNavRows
   *          Number of what-if positions, or -1 if not available.
   * @param category
   *          Current tab category.
   * @param positionCount
   *          Real positions count as string already.
   *
   * @return Text to display.
   */
  private static String buildPositionCountText(final int nVisibleRisks,
      final int nNavRows,
      final TabCategory category, String positionCount)
  {

    // A null category is handled like a portfolio report and uses the texts without a type
    // caption. The plural form is chosen if either the real count or the what-if count exceeds
    // one. For example, a real count of 1 with a what-if count of 3 gives the plural text for "1".
    if (category == null || category.isPortfolioReport())
    {
      if (nVisibleRisks > singleCount)
      {
        return String.format(includedPositionsText, positionCount);
      }
      else if (nNavRows > singleCount)
      {
        return String.format(includedPositionsText, positionCount);
      }
      else
      {
        return String.format(includedPositionText, positionCount);
      }
    }
    else if (nVisibleRisks > singleCount)
    {
      return String.format(includedTypePositionsText, RiskNavConstants.getCaption(category),
          positionCount);
    }
    else if (nNavRows > singleCount)
    {
      return String.format(includedTypePositionsText, RiskNavConstants.getCaption(category),
          positionCount);
    }
    else
    {
      return String.format(includedTypePositionText, RiskNavConstants.getCaption(category),
          positionCount);
    }
  }

  private void scheduleMarginModes(long delay, MarginModes modes)
  {
    // check result mode now
    Runnable task = () -> handleMarginModes(modes);

    Messages.runLater(task, delay);
  }

  /**
   * This runs through runLater with the session delay. Only a non-error result replaces
   * marginModes, and a null or rejected result only logs, leaving the previous value in place.
   */
  private void handleMarginModes(MarginModes result)
  {
    if (result == null)
    {
      // no result at all
      LogWriter.Error(this, new Object[] {"Margin mode could not be queried.", null});
    }
    else if (!result.isError())
    {
      // accept valid modes
      marginModes = result;

      LogWriter.Info(this, new Object[] {"Supported margin modes", marginModes});
    }
    else
    {
      LogWriter.Error(this, new Object[] {"Margin mode could not be queried.",
          result.getRejectReason()});
    }
  }

  private void runRefresh()
  {
    refreshStatus();
  }

  /**
   * Gets the context of the given status bar.
   *
   * @param statusBar
   *          Status bar.
   *
   * @return Context, or null if released.
   */
  static RiskNavContext contextOf(RiskNavStatusBar statusBar)
  {
    return statusBar.portfolioContext;
  }
}
