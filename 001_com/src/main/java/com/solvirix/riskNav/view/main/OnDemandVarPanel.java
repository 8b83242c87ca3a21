/*
 * Shows a Swing panel where the user picks a VaR scenario type, confidence level and horizon,
 * submits on-demand VaR requests for the current portfolio session, and shows the VaR and expected
 * shortfall that come back. A combo change or a cancel click goes through the shared action
 * listener. A combo change reaches updateStatus, which stops the refresh timer and, when positions
 * are open, builds parameters into pendingParams and submits them to the on-demand service. When a
 * report arrives, ReportHandler.onReport promotes pendingParams to requestParams, stamps the time,
 * retitles the chart panel and calls showReport, which fills the summary row and the status bar
 * from the report store. closeSession and hideResults clear that state again, and the two
 * highlight renderers colour combo entries red whenever the selections differ from the current
 * parameters.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.ExpectedShortfall;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarScenarioReport;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontChangeListener;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.ondemand.OnDemandVarRequestManager;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavTooltips;
import com.solvirix.riskNav.view.ComponentFactory;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.RefreshButtonController;
import com.solvirix.riskNav.view.RefreshCallback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ji18n.RiskNavLanguage;

import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;

/**
 * Refreshable lets a timer tick drive refresh, DataChangeListener supplies the load, clear and
 * item callbacks, and FontChangeListener lets font changes reach updateFonts.
 */
public class OnDemandVarPanel extends JPanel implements Refreshable, DataChangeListener, FontChangeListener
{
  /** highlight color for selections that differ from the shown report */
  private final static Color warningColor = Color.RED;
  /**
   * Translated once when the class loads, with ": " appended; varTitleLabel is built from it, and
   * the esLabelText constant below is built the same way for esTitleLabel.
   */
  public final static String varLabelText = RiskNavLanguage.getInstance().translate( "RiskNav.OdmVar.VarLabel" ) + ": ";
  public final static String esLabelText = RiskNavLanguage.getInstance().translate( "RiskNav.OdmVar.EsLabel" ) + ": ";

  /**
   * Every context lookup in this class goes through the owner, and several callers check that
   * getContext() may return null.
   */
  private final MainView owner;
  // components
  private JPanel infoPanel = null;
  private JPanel chartPanel = null;
  private JPanel controlPanel = null;
  /**
   * One border shared by the chart panel: getChartPanel and onReport set its title, and
   * updateFonts sets its font.
   */
  private TitledBorder titledBorder = BorderFactory.createTitledBorder( "" );
  /**
   * Null until getControlPanel runs, as are cancelButton, progressBar and the three combos;
   * updateFonts dereferences them, so the constructor builds the control panel before calling it.
   */
  private RefreshButtonController refresher = null;
  private JButton cancelButton = null;
  private JProgressBar progressBar = null;
  private final JLabel scenarioLabel = new JLabel( RiskNavLanguage.getInstance().translate( "RiskNav.OdmVar.VarScenario" ) + ": " );
  private final JLabel confidenceLabel = new JLabel( RiskNavLanguage.getInstance().translate( "RiskNav.OdmVar.ConfidenceLabel" ) + ": " );
  private final JLabel horizonLabel = new JLabel( RiskNavLanguage.getInstance().translate( "RiskNav.OdmVar.HorizonLabel" ) + ": " );
  private final JLabel varValueLabel = new JLabel( RiskNavLanguage.getInstance().translate( "Pivot.UnknownValue" ) );
  private final JLabel esValueLabel = new JLabel( RiskNavLanguage.getInstance().translate( "Pivot.UnknownValue" ) );
  private final JLabel varTitleLabel = new JLabel( varLabelText );
  private final JLabel esTitleLabel = new JLabel( esLabelText );

  private JComboBox<IaAdapterIf.VarScenarioType> scenarioCombo = null;
  private JComboBox<BigDecimal> confidenceCombo = null;
  private JComboBox<Integer> horizonCombo = null;
  // values
  private final IaAdapterIf.VarScenarioType[] scenarioTypes = { IaAdapterIf.VarScenarioType.Historical, IaAdapterIf.VarScenarioType.MonteCarlo };
  /**
   * Confidence levels offered in the confidence combo; getControlPanel selects index 2, so a new
   * panel starts at 0.999.
   */
  private final BigDecimal[] confidenceLevels = { new BigDecimal( "0.990" ), new BigDecimal( "0.995" ), new BigDecimal( "0.999" ) };
  /**
   * A single string measured by sizeComboBox to set the confidence combo's width for all its
   * entries; it is never shown as an item.
   */
  private final String confidencePrototypes[] = { "0.999 %" };
  /**
   * Horizon choices, passed to VarRequestParams as the horizon; the "4 " prototype only sets the
   * combo's width.
   */
  private final Integer[] horizonValues = { 1, 2, 3, 4 };
  private final String[] horizonPrototypes = { "4 " };
  /** component for text measurements */
  private final JLabel measureLabel = new JLabel();

  /**
   * Parameters of the report currently shown; null until the first report arrives and again after
   * closeSession, which showReport treats as "nothing to show".
   */
  private VarRequestParams requestParams = null;
  /**
   * Parameters of the last submitted request, set in startRequest and promoted to requestParams by
   * onReport; getCurrentParams falls back to it only while requestParams is null.
   */
  private VarRequestParams pendingParams = null;

  // extra
  private Color savedForeground = null;
  /**
   * Shows either the no-open-positions text, the refresh text or a deferred message from
   * SetTextTask; updateStatus hides it when a request starts.
   */
  private JLabel statusLabel = null;
  private JLabel warningLabel = null;
  private JPanel summaryPanel = null;
  private JButton failedButton = null;

  /**
   * Formats the time at which a report arrived into lastUpdated, which showReport and hideResults
   * pass on to the status bar.
   */
  private final DateFormat timeFormat;
  // last update time
  private String lastUpdated = null;
  /**
   * Handed unchanged to the RefreshButtonController built in getControlPanel.
   */
  private final Long refreshInterval;
  /**
   * Deferred reset scheduled by closeSession so hideResults runs later on the UI thread rather
   * than inside the close sequence.
   */
  private Runnable updateTask = new Runnable() { public void run() { hideResults(); } };
  /**
   * Shared by the cancel button, which stops the refresh timer and cancels the running request, and
   * all three combos, so changing any selection restarts the request when positions are open.
   */
  private ActionListener actionListener = new ActionListener() { public void actionPerformed( final ActionEvent aIE ) { if( aIE.getSource() == cancelButton ) { refresher.stopRefresh(); onDemandService.checkAndNotify(); } else updateStatus(); } };
  /**
   * Always the ReportHandler created in the constructor; onReport compares itself against this
   * field before acting.
   */
  private final OnDemandVarListener viewListener;
  /**
   * Null when no portfolio session exists at construction; startRequest, closeSession and the
   * cancel path call it directly.
   */
  private final OnDemandVarRequestManager onDemandService;
  private final OnDemandVarPanelController controller;

  /**
   * Order matters: the controller needs the listener and service, getControlPanel calls
   * viewListener.updateControls, which needs the controller, and updateFonts needs the controls
   * built by getControlPanel.
   */
  public OnDemandVarPanel( MainView mainView, Long refreshInterval )
  {
    super( new BorderLayout() );
    this.owner = mainView;
    this.refreshInterval = refreshInterval;
    timeFormat = Messages.getFormats().getDateFormat( "HH:mm:ss" );
    Portfolio portfolio = getSession();
    this.viewListener = new ReportHandler();
    // The VaR service is taken once from the session open at construction, so a later session
    // change does not replace it.
    this.onDemandService = portfolio == null ? null : portfolio.getOnDemandServices().getVarService();
    this.controller = new OnDemandVarPanelController( onDemandService, viewListener );
    statusLabel = new JLabel( RiskNavConstants.NO_OPEN_POSITIONS_TEXT );
    statusLabel.setHorizontalAlignment( SwingConstants.LEFT );
    statusLabel.setVerticalAlignment( SwingConstants.TOP );
    statusLabel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 0 ) );
    statusLabel.setForeground( RiskNavConstants.STATUS_COLOR );

    // The warning label is created hidden, and nothing in this class makes it visible.
    warningLabel = ComponentFactory.createIconLabel( RiskNavConstants.WARNING_MESSAGE );
    warningLabel.setVisible( false );

    // The status label sits above the info panel inside the centre area, while the control row
    // takes the top of the whole panel.
    final JPanel center = new JPanel( new BorderLayout() );
    center.add( getInfoPanel(), BorderLayout.CENTER );
    center.add( statusLabel, BorderLayout.NORTH );
    add( center, BorderLayout.CENTER );
    add( getControlPanel(), BorderLayout.NORTH );
    // Mouse events on this panel are forwarded to the pivot grid's listener, so the panel reacts
    // to clicks the same way the grid does.
    addMouseListener( mainView.getContext().getPivotView().getTableView().getGrid().getMouseListener() );
    updateFonts();
  }

  /**
   * Applies the base font to controls and the larger font to the status label, then resizes each
   * combo from its prototypes; it runs from the constructor and again on each font change.
   */
  @Override
  public void updateFonts()
  {
    FontApplier.applyFont( FontType.BASE, scenarioLabel, confidenceLabel, horizonLabel, refresher.getButton(), cancelButton, varTitleLabel, esTitleLabel, varValueLabel, esValueLabel );
    FontApplier.applyFont( FontType.BASE_PLUS_4, statusLabel );
    TextResolver.resolve( warningLabel );

    sizeComboBox( scenarioCombo, scenarioTypes );
    sizeComboBox( confidenceCombo, confidencePrototypes );
    sizeComboBox( horizonCombo, horizonPrototypes );

    titledBorder.setTitleFont( FontType.BASE.getFont() );

  }

  /**
   * Applies the base font to the combo and the measuring label, measures each prototype's
   * toString(), and keeps the widest; for example, widths of 40 and 52 pixels give a preferred
   * width of 52 + 16 = 68. The height comes from the last text measured.
   */
  private <E> void sizeComboBox( JComboBox<E> jComboBox, Object[] prototypes )
  {
    FontApplier.applyFont( FontType.BASE, jComboBox, measureLabel );
    int width = 0;
    for( Object o : prototypes )
    {
      measureLabel.setText( o.toString() );
      int w = measureLabel.getPreferredSize().width;
      width = w > width ? w : width;
    }
    int height = measureLabel.getPreferredSize().height;
    // set control size
    jComboBox.setPreferredSize( new Dimension( width + 16, height ) );
  }

  /**
   * Reloads only when the clearing name differs from the shown report's; with no report shown the
   * old name is null, so any non-null name reloads and a null name does not. The clearing argument
   * itself must be non-null.
   */
  public void updateClearing( Clearing clearing )
  {
    String oldClearingName = requestParams == null ? null : requestParams.getClearingName();
    if( !Objects.equals( oldClearingName, clearing.getClearingName() ) )
    {
      if( controller != null )
        controller.reload();
    }
  }

  protected MainView getOwner()
  {
    return owner;
  }

  /**
   * The shown report's parameters take precedence; pending ones are used only before a first
   * report or after closeSession.
   */
  private VarRequestParams getCurrentParams()
  {
    return requestParams == null ? pendingParams : requestParams;
  }

  /** @return the Request Params of current report */
  public VarRequestParams getRequestParams()
  {
    return requestParams;
  }

  /**
   * True while the controller's state reports itself active, which may differ from isBusy below.
   */
  public boolean isRunning()
  {
    return controller.getState().isActive();
  }

  public boolean isBusy()
  {
    return controller.isBusy();
  }

  /**
   * Places the context's pivot table in the centre of the chart panel each time data is loaded.
   */
  @Override
  public void onLoaded()
  {
    getChartPanel().add( getPivotTable(), BorderLayout.CENTER );
  }

  /**
   * The cleared, item-added and item-removed callbacks do nothing in this panel.
   */
  @Override
  public void onCleared()
  {}

  private PivotTable getPivotTable()
  {
    RiskNavContext context = getOwner().getContext();
    if( context == null )
      return null;
    return context.getPivotView().getPivotTable();
  }

  @Override
  public void onItemAdded( PositionInsertPanel portfolioItemPanel )
  {
  }

  @Override
  public void onItemRemoved( PositionInsertPanel portfolioItemPanel )
  {}

  /**
   * Build a new set of request parameters based on the current UI selections.
   * <p>
   * This method reads the values from:
   * <ul>
   * <li>Scenario type combo box</li>
   * <li>Horizon combo box</li>
   * <li>Confidence level combo box</li>
   * </ul>
   * and combines them with the base currency of the current portfolio and the current clearing.
   *
   * @return A new {@link VarRequestParams} instance with the current selections
   */
  public VarRequestParams buildRequestParams()
  {
    // Reads the three combos as they stand; each combo always has a selection, because
    // getControlPanel sets an index on each.
    final IaAdapterIf.VarScenarioType scenarioType = (IaAdapterIf.VarScenarioType)scenarioCombo.getSelectedItem();
    final Integer horizonDays = (Integer)horizonCombo.getSelectedItem();
    // The confidence goes in a one-element array because VarRequestParams takes an array;
    // showReport and isParamsChanged read only index 0.
    final BigDecimal[] confidence = new BigDecimal[1];
    confidence[0] = (BigDecimal)confidenceCombo.getSelectedItem();
    // Needs both a context and a portfolio session, since neither is null-checked on this path.
    final String baseCurrency = owner.getContext().getPortfolioSession().getBaseCurrency();
    return new VarRequestParams( scenarioType, horizonDays, baseCurrency, getClearingName(), confidence );
  }

  /**
   * Retrieves the clearing name from the current filter chain.
   * <p>
   * This method:
   * <ol>
   * <li>Gets the {@link Portfolio} from the session</li>
   * <li>Navigates to {@link TabModel} via RiskNavContext</li>
   * <li>Finally accesses the {@link ScanFilter} which holds the clearing selection
   * </ol>
   *
   * @return clearing name if selected, or {@code null} if any part of the chain is missing
   */
  private String getClearingName()
  {
    Portfolio portfolio = getSession();
    RiskNavContext context = portfolio == null ? null : portfolio.getRiskNavContext();
    TabModel plotController = context == null ? null : context.getPlotFilterController();
    ScanFilter pf = plotController == null ? null : plotController.getFilter();
    Clearing c = pf == null ? null : pf.getClearing();
    return c == null ? null : c.getClearingName();
  }

  /**
   * Multiplies the double value by 100 and appends " %" with no rounding, so the digits are
   * whatever Double.toString produces for that product.
   */
  private static String formatPercent( BigDecimal bigDecimal )
  {
    return bigDecimal.doubleValue() * 100 + " %";
  }

  /**
   * Looks the report up in the application-wide store by the shown request's id, then picks the
   * scenario for its first confidence level; it returns early without parameters or context.
   */
  public void showReport()
  {
    if( requestParams == null )
      return;
    RiskNavContext context = owner.getContext();
    if( context == null )
      return;
    MeasureFormatSettings settings = context.getPivotView().getFormatProvider().getMeasureFormatSettings();
    OnDemandVarReport report = Messages.getApp().getRiskEnvironment().getOnDemandVar().getReportStore().getReport( requestParams.getId() );
    VarScenarioReport scenario = report == null ? null : report.getVarScenario( requestParams.getVarPcts()[0] );

    // Both values start as the unknown placeholder, and the flags record whether each was
    // formatted, so only real numbers get a currency suffix later.
    String abbreviatedVar = RiskNavLanguage.getInstance().translate( "Pivot.UnknownValue" );
    String abbreviatedEs = RiskNavLanguage.getInstance().translate( "Pivot.UnknownValue" );
    boolean varBad = true;
    boolean esBad = true;

    if( scenario != null )
    {
      // NaN marks an unavailable aggregate change; otherwise the absolute value is shown, so a
      // change of -12500.0 is formatted as 12500.0 with the VaR format settings.
      double avs = scenario.getAggregatedPortfolioValue().getChangeAbs();
      if( !Double.isNaN( avs ) )
      {
        avs = Math.abs( avs );
        abbreviatedVar = settings.format( RiskMeasure.Var, avs );
        varBad = false;
      }
      ExpectedShortfall expectedShortfall = scenario.getExpectedShortfall();
      // A missing expected shortfall becomes NaN and takes the same placeholder path; the value is
      // formatted with the VaR measure's settings, not a separate one.
      double av = expectedShortfall == null ? Double.NaN : expectedShortfall.getAvgPnl().doubleValue();

      if( !Double.isNaN( av ) )
      {
        av = Math.abs( av );
        abbreviatedEs = settings.format( RiskMeasure.Var, av );
        esBad = false;
      }
      // Both branches set the labels and reveal the summary row; without a scenario the labels
      // keep the unknown placeholder.
      varValueLabel.setText( abbreviatedVar );
      esValueLabel.setText( abbreviatedEs );
      summaryPanel.setVisible( true );
    }
    else
    {
      varValueLabel.setText( abbreviatedVar );
      esValueLabel.setText( abbreviatedEs );
      summaryPanel.setVisible( true );
    }
    // Null when there is no report or no failed contract ids; otherwise the ids are turned into
    // display labels for the button's tooltip.
    List<String> failedSymbols = report == null ? null : !report.hasFailedConids() ? null : RiskNavTooltips.labelsFromIds( report.getFailedConids() );
    if( failedSymbols == null || failedSymbols.isEmpty() )
    {
      failedButton.setVisible( false );
    }
    else
    {
      failedButton.setVisible( true );
      RiskNavTooltips.setMissingConidList( failedButton, failedSymbols );
    }
    // Without a status bar the panel is updated but the status bar part is skipped.
    StatusBarView statusBarView = owner.getContext().getStatusBarView();
    if( statusBarView == null )
      return;
    // Only formatted values get the base currency, so "12.5" with base currency EUR gives "12.5
    // EUR", while the placeholder stays bare.
    String abbrVarDisplayValue = varBad ? abbreviatedVar : abbreviatedVar + " " + requestParams.getBaseCurrency();
    String abbrEsDisplayValue = esBad ? abbreviatedEs : abbreviatedEs + " " + requestParams.getBaseCurrency();
    statusBarView.showVarResult( abbrVarDisplayValue, abbrEsDisplayValue, requestParams, failedSymbols, getLastUpdated() );
  }

  /** restore view to its base message */
  private void hideResults()
  {
    // Hides the summary and chart, blanks both values and hides the status bar's VaR section, but
    // leaves requestParams and lastUpdated as they were.
    summaryPanel.setVisible( false );
    varValueLabel.setText( RiskNavConstants.EMPTY_VALUE );
    esValueLabel.setText( RiskNavConstants.EMPTY_VALUE );
    getChartPanel().setVisible( false );
    RiskNavContext context = owner.getContext();
    StatusBarView statusBarView = context == null ? null : context.getStatusBarView();
    if( statusBarView == null )
      return;
    statusBarView.showVarResult( "", "", null, null, getLastUpdated() );
    statusBarView.setVarVisible( false );
  }

  /**
   * Built once on first call: it creates the chart panel, the summary row and failedButton, which
   * showReport and hideResults use, so it must run before them; the constructor calls it.
   */
  private JPanel getInfoPanel()
  {
    if( infoPanel == null )
    {
      infoPanel = new JPanel( new BorderLayout() );
      infoPanel.add( getChartPanel(), BorderLayout.CENTER );
      // set results layout
      summaryPanel = new JPanel( null );
      // The panel is created first with a null layout because BoxLayout needs the panel it lays
      // out as its argument.
      summaryPanel.setLayout( new BoxLayout( summaryPanel, BoxLayout.X_AXIS ) );
      summaryPanel.setBorder( new EmptyBorder( 5, 0, 5, 0 ) );
      summaryPanel.setBackground( RiskNavConstants.SUMMARY_BACKGROUND );
      // set warning button
      failedButton = ComponentFactory.createIconButton( RiskNavTooltips.MISSING_CONIDS_ICON );
      // set result components
      esTitleLabel.setHorizontalAlignment( SwingConstants.LEFT );
      esTitleLabel.setVerticalAlignment( SwingConstants.TOP );
      esTitleLabel.setForeground( RiskNavConstants.SUMMARY_TITLE_COLOR );
      esValueLabel.setHorizontalAlignment( SwingConstants.LEFT );
      esValueLabel.setVerticalAlignment( SwingConstants.TOP );
      esValueLabel.setForeground( RiskNavConstants.SUMMARY_VALUE_COLOR );
      varValueLabel.setHorizontalAlignment( SwingConstants.LEFT );
      varValueLabel.setVerticalAlignment( SwingConstants.TOP );
      varValueLabel.setForeground( RiskNavConstants.SUMMARY_VALUE_COLOR );
      varTitleLabel.setHorizontalAlignment( SwingConstants.LEFT );
      varTitleLabel.setVerticalAlignment( SwingConstants.TOP );
      varTitleLabel.setForeground( RiskNavConstants.SUMMARY_TITLE_COLOR );
      // add components to results layout
      summaryPanel.add( Box.createHorizontalStrut( 10 ) );
      // Row order: strut, failed-symbols button, separator, VaR title and value, separator, ES
      // title and value, separator.
      summaryPanel.add( failedButton );
      summaryPanel.add( Messages.createSeparator() );
      summaryPanel.add( varTitleLabel );
      summaryPanel.add( varValueLabel );
      summaryPanel.add( Messages.createSeparator() );
      summaryPanel.add( esTitleLabel );
      summaryPanel.add( esValueLabel );
      summaryPanel.add( Messages.createSeparator() );
      // Hidden until showReport makes it visible.
      summaryPanel.setVisible( false );
      // add results layout to info panel
      infoPanel.add( summaryPanel, BorderLayout.NORTH );
    }
    return infoPanel;
  }

  /** @return the panel holding the pivot table, titled with the scenario title */
  private JPanel getChartPanel()
  {
    // Built once; the first call happens during construction while requestParams is null, so the
    // initial title uses a null clearing and onReport sets the real title later.
    if( chartPanel == null )
    {
      chartPanel = new JPanel( new BorderLayout() );
      String title = buildScenarioTitle( requestParams == null ? null : requestParams.getClearingName() );
      titledBorder.setTitle( title );
      chartPanel.setBorder( titledBorder );
    }
    return chartPanel;
  }

  /**
   * Built once: creates every control, wires the shared action listener and sets initial
   * selections.
   */
  private JPanel getControlPanel()
  {
    if( controlPanel == null )
    {
      // The cancel button is wired to the shared action listener, which on this source stops the
      // refresh timer and asks the service to check and notify.
      cancelButton = new JButton( RiskNavLanguage.getInstance().translate( "RiskNav.Cancel" ), new IconSet( "com/solvirix/pivot/icons/red_x_10x10", 16 ).getIcon() );
      cancelButton.addActionListener( actionListener );
      refresher = new RefreshButtonController( new ViewCallback(), refreshInterval );
      // The refresh button starts disabled.
      refresher.getButton().setEnabled( false );
      scenarioCombo = new JComboBox<IaAdapterIf.VarScenarioType>( scenarioTypes );
      // save default color as foreground for non selected
      this.savedForeground = this.scenarioCombo.getForeground();
      // Each combo's selection is set before its listener is added, so the initial choices
      // (Historical, 0.999, 1) do not trigger updateStatus; the scenario combo's default
      // foreground is captured just above, before its renderer is installed.
      scenarioCombo.setSelectedIndex( 0 );
      scenarioCombo.addActionListener( actionListener );
      scenarioCombo.setRenderer( new ScenarioTypeRenderer( new DefaultListCellRenderer() ) );
      confidenceCombo = new JComboBox<BigDecimal>( confidenceLevels );
      confidenceCombo.setSelectedIndex( 2 );
      confidenceCombo.addActionListener( actionListener );
      // The confidence combo has no highlight renderer; it only formats values through
      // formatPercent.
      confidenceCombo.setRenderer( JLabelListCellRenderer.createDefaultListCellRenderer( OnDemandVarPanel::formatPercent ) );
      horizonCombo = new JComboBox<Integer>( horizonValues );
      horizonCombo.setSelectedIndex( 0 );
      horizonCombo.addActionListener( actionListener );
      horizonCombo.setRenderer( new HorizonHighlightRenderer( new DefaultListCellRenderer() ) );
      progressBar = Messages.createProgressBar();
      // The bar spins without progress values; updateControls shows it only while the controller
      // is busy.
      progressBar.setIndeterminate( true );
      progressBar.setPreferredSize( new Dimension( 80, 20 ) );
      // create control panel
      controlPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 3 ) );
      // Controls are laid out left to right: scenario, confidence and horizon pairs, then refresh,
      // cancel, progress bar and warning label.
      controlPanel.add( scenarioLabel );
      controlPanel.add( scenarioCombo );
      controlPanel.add( Box.createHorizontalStrut( 5 ) );
      controlPanel.add( confidenceLabel );
      controlPanel.add( confidenceCombo );
      controlPanel.add( Box.createHorizontalStrut( 5 ) );
      controlPanel.add( horizonLabel );
      controlPanel.add( horizonCombo );
      controlPanel.add( Box.createHorizontalStrut( 10 ) );
      controlPanel.add( refresher.getButton() );
      controlPanel.add( cancelButton );
      controlPanel.add( progressBar );
      controlPanel.add( Box.createHorizontalStrut( 5 ) );
      controlPanel.add( warningLabel );

      // Syncs the cancel button and progress bar to the controller's busy state, which needs both
      // components created above.
      viewListener.updateControls();
    }
    return controlPanel;
  }

  /**
   * Builds the scenario title string based on the current portfolio and clearing name.
   * <p>
   * For clearing portfolios, appends the clearing's translated name in parentheses.
   * Otherwise returns just the base title.
   *
   * @param clearingId The clearing name to convert to display name, or {@code null}
   * @return Formatted title string
   */
  private String buildScenarioTitle( String clearingId )
  {
    // For a clearing portfolio the lookup's translated name is added in parentheses, and when the
    // lookup finds no clearing nothing is appended, leaving only the base title.
    Portfolio portfolio = getSession();
    if( portfolio != null && portfolio.isClearingPortfolio() )
    {
      Clearing realClearing = Clearing.getClearingFromClearingName( clearingId );
      String clearingDisplay = realClearing == null ? "" : " (" + realClearing.getTranslation() + ")";
      return Messages.getText( "OdmVar.VarScenario" ) + clearingDisplay + ": ";
    }
    return Messages.getText( "OdmVar.VarScenario" ) + ": ";
  }

  /**
   * Reached from any combo change and from startIfNeeded; with open positions it hides the status
   * label and submits a request, otherwise it shows the no-open-positions text.
   */
  private void updateStatus()
  {
    // Any selection change stops the refresh timer first so it cannot fire while a new request is
    // being started.
    refresher.stopRefresh();
    // The refresh timer is stopped even when no request follows, so it stays off until
    // restartRefresh.
    if( hasOpenPosition() )
    {
      statusLabel.setVisible( false );
      startRequest();
      return;
    }
    else
    {
      statusLabel.setText( RiskNavConstants.NO_OPEN_POSITIONS_TEXT );
      statusLabel.setVisible( true );
    }
  }

  /**
   * shuts down the on-demand VaR manager of the current context
   */
  private void stopSession()
  {
    // Shuts down the context's on-demand VaR manager, not the onDemandService field.
    RiskNavContext context = owner.getContext();
    if( context == null )
      return;
    context.getOnDemandVarManager().shutdown();
  }

  /**
   * Submits only while the context is connected; otherwise nothing is sent and no status is shown.
   */
  private void startRequest()
  {
    RiskNavContext context = owner.getContext();
    if( context == null )
      return;
    // The parameters are stored in pendingParams before submission, so onReport can promote
    // exactly what was sent.
    if( context.isConnected() )
    {
      // Get request parameters once
      VarRequestParams params = pendingParams = buildRequestParams();
      onDemandService.submitRequest( params );
    }
  }

  /**
   * Cancels the running request, resets the controller and releases the portfolio session.
   */
  public void closeSession()
  {
    // Order: notify the service, drop the shown parameters, reset the controller, schedule
    // hideResults, then clear the status bar and shut down the manager for an open session.
    onDemandService.checkAndNotify();
    requestParams = null;
    controller.reset();
    RiskNavContext context = getOwner().getContext();
    if( context == null )
    {
      // The context is null on this branch, so the view is reset without the context's update delay.
      SwingUtilities.invokeLater( updateTask );
    }
    else
    {
      Portfolio portfolio = context.getPortfolioSession();
      if( portfolio == null )
      {
        // Without a session or an RDBMS session, the reset is still delayed by the context's
        // update delay.
        Messages.runLater( updateTask, owner.getContext().getUpdateDelay().longValue() );
      }
      else if( portfolio.getRdbmsSession() == null )
      {
        Messages.runLater( updateTask, owner.getContext().getUpdateDelay().longValue() );
      }
      else
      {
        // With a dispatcher, the updater is run for this session id before the reset is scheduled;
        // without one, only the reset is scheduled.
        RiskUpdater u = portfolio.getRdbmsSession().getDispatcher();
        if( u != null )
          u.runOnUpdater( portfolio.getSessionId() );
        Messages.runLater( updateTask, owner.getContext().getUpdateDelay().longValue() );
      }
    }
    // The scheduling above already handled a null context, which leaves nothing to shut down.
    if( context == null )
      return;
    Portfolio session = context.getPortfolioSession();
    if( session != null && !session.isClosed() )
    {
      PortfolioStatusBar statusBar = context.getPortfolioStatusBar();
      if( statusBar != null )
        statusBar.clear();
      stopSession();
    }
    else
    {
      // A missing or already closed session is logged and skips the status bar clear and manager
      // shutdown.
      LogWriter.Warn( this, "Already closed RiskNav session!" );
      return;
    }
  }

  /**
   * Runs on each timer tick: with no positions and a report shown it closes and shows the
   * no-positions message; with positions it sets the refresh text and reloads only if a report is
   * shown.
   */
  @Override
  public void refresh()
  {
    boolean hasPosition = hasOpenPosition();
    if( !hasPosition )
    {
      if( requestParams != null )
        reopenWithMessage( RiskNavConstants.NO_OPEN_POSITIONS_TEXT );
    }
    else
    {
      statusLabel.setText( RiskNavConstants.REFRESH_TEXT );
      if( requestParams != null )
        controller.reload();
    }
  }

  /**
   * closeSession schedules hideResults after the update delay, and the message is scheduled with
   * that same delay; this path needs a non-null context.
   */
  private void reopenWithMessage( String aMessage )
  {
    closeSession();
    Messages.runLater( new SetTextTask( aMessage ), owner.getContext().getUpdateDelay().longValue() );
  }

  /**
   * True when the analysis portfolio has an open position in any account, or the session's account
   * summary has positions; false with no session, whatever the analysis says.
   */
  public boolean hasOpenPosition()
  {
    RiskNavContext context = owner == null ? null : owner.getContext();
    PortfolioAnalysisIf analysis = context == null ? null : context.getPortfolioAnalysis();
    PortfolioIf portfolio = analysis == null ? null : analysis.getPortfolio();
    boolean canLoad = portfolio != null && RiskFeedCompatibility.hasOpenPositionInAnyAccount( portfolio );
    Portfolio session = this.getSession();
    if( session == null )
      return false;
    return canLoad || session.getAccountSummary().hasPositions();
  }

  /**
   * True when there are no parameters, or when any combo differs from getCurrentParams; for
   * example, shown Historical/0.999/1 with horizon 2 picked returns true.
   */
  private boolean isParamsChanged()
  {
    VarRequestParams params = getCurrentParams();
    if( params == null )
      return true;
    if( params.getScenarioType() != scenarioCombo.getSelectedItem() )
      return true;
    // BigDecimal.equals also compares scale, so 0.990 and 0.99 differ; combo values come from the
    // same array as the parameters, so their scales match.
    if( !params.getVarPcts()[0].equals( confidenceCombo.getSelectedItem() ) )
      return true;
    if( !Objects.equals( params.getHorizon(), horizonCombo.getSelectedItem() ) )
      return true;
    return false;
  }

  /**
   * restarts the refresh button when there are open positions
   */
  public void restartRefresh()
  {
    // The timer restarts only with open positions, so it stays stopped after updateStatus when
    // none exist.
    if( hasOpenPosition() )
    {
      refresher.start();
    }
  }

  /**
   * Logs usage under "OnDemandVAR" on each click, then requests only when startIfNeeded allows.
   */
  public void onOdmVarClick()
  {
    Messages.logUsage( "OnDemandVAR" );
    startIfNeeded();
  }

  /**
   * Starts only when no report is shown, the controller has an update pending and no request is
   * already pending.
   */
  private void startIfNeeded()
  {
    if( requestParams != null )
      return;
    if( !hasPendingUpdate() )
      return;
    if( controller.isRequestPending() )
      return;
    updateStatus();
  }

  /**
   * Debug string: "closed" without a session, otherwise "sessionId; state; pending", with "-" when
   * nothing is pending.
   */
  @Override
  protected String paramString()
  {
    Portfolio portfolio = getSession();
    if( portfolio == null )
    {
      return "closed";
    }
    return portfolio.getSessionId()
           + "; "
           + controller.getState().toString()
           + "; "
           + (pendingParams == null ? "-" : pendingParams.toString());
  }

  public String getLastUpdated()
  {
    return lastUpdated;
  }

  /**
   * Null-safe chain from owner to context to portfolio session; any missing link gives null.
   */
  private Portfolio getSession()
  {
    RiskNavContext context = owner == null ? null : owner.getContext();
    return context == null ? null : context.getPortfolioSession();
  }

  /**
   * @return whether the controller has an update pending
   */
  private boolean hasPendingUpdate()
  {
    return controller.hasPendingUpdate();
  }


  /**
   * Decorates the delegate renderer, then colours every scenario entry red while isParamsChanged
   * is true, or back to the saved default colour.
   */
  private class ScenarioTypeRenderer implements ListCellRenderer<IaAdapterIf.VarScenarioType>
  {
    /** next renderer */
    private final ListCellRenderer<? super IaAdapterIf.VarScenarioType> renderer;

    ScenarioTypeRenderer( ListCellRenderer<? super IaAdapterIf.VarScenarioType> listCellRenderer )
    {
      renderer = listCellRenderer;
    }

    @Override
    public Component getListCellRendererComponent( JList<? extends IaAdapterIf.VarScenarioType> aJL, IaAdapterIf.VarScenarioType aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus )
    {
      // call renderer
      Component component = renderer.getListCellRendererComponent( aJL, aValue, aIndex, aIsSelected, aCellHasFocus );
      // change foreground
      (component).setForeground( isParamsChanged() ? OnDemandVarPanel.warningColor : OnDemandVarPanel.this.savedForeground );
      return component;
    }
  }

  /**
   * Same highlighting as the scenario renderer, applied to the horizon combo; both use the
   * combined comparison, so a changed confidence also reddens horizon entries.
   */
  private class HorizonHighlightRenderer implements ListCellRenderer<Integer>
  {
    /** next renderer */
    private final ListCellRenderer<? super Integer> renderer;

    HorizonHighlightRenderer( ListCellRenderer<? super Integer> listCellRenderer )
    {
      renderer = listCellRenderer;
    }

    @Override
    public Component getListCellRendererComponent( JList<? extends Integer> aJL, Integer aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus )
    {
      // call renderer
      Component component = renderer.getListCellRendererComponent( aJL, aValue, aIndex, aIsSelected, aCellHasFocus );
      // change foreground
      (component).setForeground( isParamsChanged() ? OnDemandVarPanel.warningColor : OnDemandVarPanel.this.savedForeground );
      return component;
    }
  }

  /**
   * Sets the status label text when run; callers schedule it after the update delay so the message
   * lands after the reset.
   */
  private class SetTextTask implements Runnable
  {
    String message;

    SetTextTask( String aText )
    {
      message = aText;
    }

    @Override
    public void run()
    {
      statusLabel.setText( message );
    }
  }

  /**
   * Each timer tick calls refresh, and the timer keeps running only while hasOpenPosition is true.
   */
  private class ViewCallback implements RefreshCallback
  {
    ViewCallback()
    {}

    @Override
    public void onRefreshTick()
    {
      OnDemandVarPanel.this.refresh();
    }

    /** the timer keeps refreshing while there are open positions */
    @Override
    public boolean hasPendingRefresh()
    {
      return hasOpenPosition();
    }
  }

  /**
   * Receives controller events and turns them into view updates.
   */
  private class ReportHandler implements OnDemandVarListener
  {

    @Override
    public void updateControls()
    {
      // The cancel button is enabled and the progress bar shown only while the controller is busy.
      boolean busy = controller.isBusy();
      cancelButton.setEnabled( busy );
      progressBar.setVisible( busy );
    }

    /**
     * Hides results at once and shows the message after the update delay; requestParams is left
     * unchanged.
     */
    @Override
    public void onFailure( String msg )
    {
      hideResults();
      Messages.runLater( new SetTextTask( msg ), owner.getContext().getUpdateDelay().longValue() );
    }

    @Override
    public void onReport( OnDemandVarReport r )
    {
      // Acts only when this handler is the panel's installed listener, which is the instance
      // created in the constructor.
      if( viewListener == this )
      {
        // The parameters must be promoted before retitling and showReport, since both read
        // requestParams; with nothing pending, the previous parameters stay.
        requestParams = pendingParams == null ? requestParams : pendingParams;
        // The arrival time is stamped in local time as HH:mm:ss and reaches the status bar through
        // showReport.
        lastUpdated = timeFormat.format( new Date() );
        titledBorder.setTitle( buildScenarioTitle( requestParams == null ? null : requestParams.getClearingName() ) );
        getChartPanel().setVisible( true );
        showReport();
        updateControls();
      }
    }
  }

  /**
   * Returns the refresh button's preferred height, read from the refresher built in
   * getControlPanel.
   */
  public int getCancelButtonHeight() {
    return refresher.getButton().getPreferredSize().height;
  }

  // ---- accessors of the panel's parts for its listeners and tasks ----

  static MainView ownerOf( OnDemandVarPanel p ) { return p.owner; }
  /**
   * Package-level static accessors for the panel's parts; ownerOf and contextProviderOf both
   * return the owner, and chartPanelOf may create the chart panel.
   */
  static MainView contextProviderOf( OnDemandVarPanel p ) { return p.owner; }
  static JComboBox<IaAdapterIf.VarScenarioType> scenarioComboOf( OnDemandVarPanel p ) { return p.scenarioCombo; }
  static JComboBox<BigDecimal> confidenceComboOf( OnDemandVarPanel p ) { return p.confidenceCombo; }
  static JComboBox<Integer> horizonComboOf( OnDemandVarPanel p ) { return p.horizonCombo; }
  static JButton cancelButtonOf( OnDemandVarPanel p ) { return p.cancelButton; }
  static RefreshButtonController refresherOf( OnDemandVarPanel p ) { return p.refresher; }
  static JProgressBar progressBarOf( OnDemandVarPanel p ) { return p.progressBar; }
  static Color savedForegroundOf( OnDemandVarPanel p ) { return p.savedForeground; }
  static Color getWarningColor() { return warningColor; }
  static JLabel statusLabelOf( OnDemandVarPanel p ) { return p.statusLabel; }
  static JLabel warningLabelOf( OnDemandVarPanel p ) { return p.warningLabel; }
  static JPanel summaryPanelOf( OnDemandVarPanel p ) { return p.summaryPanel; }
  static JPanel chartPanelOf( OnDemandVarPanel p ) { return p.getChartPanel(); }
  static TitledBorder titledBorderOf( OnDemandVarPanel p ) { return p.titledBorder; }
  static DateFormat timeFormatOf( OnDemandVarPanel p ) { return p.timeFormat; }
  static Long refreshIntervalOf( OnDemandVarPanel p ) { return p.refreshInterval; }
  static OnDemandVarListener viewListenerOf( OnDemandVarPanel p ) { return p.viewListener; }
  static OnDemandVarRequestManager onDemandServiceOf( OnDemandVarPanel p ) { return p.onDemandService; }
  static OnDemandVarPanelController controllerOf( OnDemandVarPanel p ) { return p.controller; }
  static VarRequestParams requestParamsOf( OnDemandVarPanel p ) { return p.requestParams; }
  /**
   * Setting parameters here skips onReport, yet changes what showReport displays and what the
   * highlight renderers compare against.
   */
  static void setRequestParams( OnDemandVarPanel p, VarRequestParams params ) { p.requestParams = params; }
  static VarRequestParams currentParamsOf( OnDemandVarPanel p ) { return p.getCurrentParams(); }
  static void setLastUpdated( OnDemandVarPanel p, String lastUpdated ) { p.lastUpdated = lastUpdated; }
  static Portfolio sessionOf( OnDemandVarPanel p ) { return p.getSession(); }
  static void closeSessionOf( OnDemandVarPanel p ) { p.closeSession(); }
  static void hideResultsOf( OnDemandVarPanel p ) { p.hideResults(); }
  static void updateStatusOf( OnDemandVarPanel p ) { p.updateStatus(); }
  static void reopenWithMessageOf( OnDemandVarPanel p, String message ) { p.reopenWithMessage( message ); }
  static boolean isParamsChangedOf( OnDemandVarPanel p ) { return p.isParamsChanged(); }
  static boolean hasPendingUpdateOf( OnDemandVarPanel p ) { return p.hasPendingUpdate(); }
  static String buildScenarioTitle( OnDemandVarPanel p, String clearingId ) { return p.buildScenarioTitle( clearingId ); }
}
