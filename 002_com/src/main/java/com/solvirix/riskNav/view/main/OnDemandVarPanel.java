/*
 * A Swing panel where the user picks a VaR scenario, a confidence level and a horizon, submits
 * on-demand VaR requests for the current session, and sees the resulting VaR and expected
 * shortfall. buildRequestParams turns the combo selections into VarRequestParams. startRequest
 * records those params as pendingParams and hands them to the session's on-demand manager.
 * requestParams holds the committed params, whose report refreshResults reads from the application
 * database and shows here and on the dashboard. Helper objects built with this panel (a combo
 * listener, a reset task, a view updater and a button callback) reach its private state through
 * the package-level static accessors at the end. closeSession drops the committed request and
 * schedules a reset.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf;
import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf.AdjustingMode;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.ExpectedShortfall;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.ib.risknav.var.VarRequestParams.CalcMode;
import com.ib.risknav.var.VarScenarioReport;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.pivot.icons.IconLoader;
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
import com.solvirix.riskNav.util.RiskNavTooltips;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.RefreshButtonController;
import com.solvirix.riskNav.view.ComponentFactory;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.main.dashboard.BaseDashboardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import ji18n.RiskNavLanguage;

import riskenv.IaAdapterIf.VarScenarioType;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.gui.ImageIconButtonBuilder;

/**
 * Panel for on-demand VAR requests and their results.
 */
public class OnDemandVarPanel extends JPanel implements Refreshable, PivotListener, ConfigurableFontsIf {
    /**
     * Handed out only through getWarningColor.
     */
    private static final Color        errorColor     = Color.RED;
    /**
     * Localized once at class load; each prefix ends in ": " so a value label can follow directly.
     */
    public static final String        varLabelText   = Messages.i18n("OdmVar.VarLabel") + ": ";
    public static final String        esLabelText    = Messages.i18n("OdmVar.EsLabel") + ": ";

    private final MainView           host;
    /**
     * These three panels are built lazily by their getters and then cached; the constructor
     * triggers their creation in a fixed order.
     */
    private JPanel                    headerPanel    = null;
    private JPanel                    chartPanel     = null;
    private JPanel                    controlsPanel  = null;
    /**
     * A single border instance, so updateFonts and holders of titledBorderOf change the same
     * border that the chart panel shows.
     */
    private TitledBorder              titledBorder   = BorderFactory.createTitledBorder("");

    /**
     * Created in getControlsPanel and null until then, so updateFonts, updateView, refreshProgress
     * and getCancelButtonHeight need the controls panel to exist first.
     */
    private RefreshButtonController   sessionTask    = null;
    private ImageIconButton           cancelButton   = null;
    private JProgressBar              progressBar    = null;

    private final JLabel              scenarioLabel  = new JLabel(Messages.i18n("OdmVar.VarScenario") + ": ");
    private final JLabel              confidenceLabel= new JLabel(Messages.i18n("OdmVar.ConfidenceLabel") + ": ");
    private final JLabel              horizonLabel   = new JLabel(Messages.i18n("OdmVar.HorizonLabel") + ": ");
    /**
     * Starts with the translated unknown-value text; refreshResults or clearResults overwrite it.
     */
    private final JLabel              varValueLabel  = new JLabel(RiskNavLanguage.getInstance().translate("Pivot.UnknownValue"));
    private final JLabel              esValueLabel   = new JLabel(RiskNavLanguage.getInstance().translate("Pivot.UnknownValue"));

    private final JLabel              varNameLabel   = new JLabel(varLabelText);
    private final JLabel              esNameLabel    = new JLabel(esLabelText);

    /**
     * getControlsPanel preselects Historical, 0.995 and a horizon of 1 from these choices.
     */
    private final FontAwareComboBox<VarScenarioType> scenarioCombo = DialogFactory
            .createComboBox(new VarScenarioType[] { VarScenarioType.Historical, VarScenarioType.MonteCarlo });
    /**
     * Kept with three decimals on purpose. paramsChanged compares with BigDecimal.equals, which
     * also compares scale, so 0.99 and 0.990 count as different.
     */
    private final FontAwareComboBox<BigDecimal> confidenceCombo= DialogFactory
            .createComboBox(new BigDecimal[] { new BigDecimal("0.990"), new BigDecimal("0.995"), new BigDecimal("0.999") });
    private final FontAwareComboBox<Integer> horizonCombo      = DialogFactory
            .createComboBox(new Integer[] { 1, 2, 3, 4 });

    /**
     * Params of the report being shown; null when nothing is committed. closeSession clears it,
     * and outside code sets it only through setRequestParams.
     */
    private VarRequestParams          requestParams            = null;
    /**
     * closeSession resets this to Unknown; otherwise it changes only through setCalcMode.
     */
    private VarRequestParams.CalcMode calcMode                 = VarRequestParams.CalcMode.Unknown;
    /**params of the last submitted request*/
    private VarRequestParams          pendingParams            = null;

    /**
     * onDemandManager is null when the panel is built without a session, and reportLoader receives
     * it as is.
     */
    private final OnDemandVarPanelController        reportLoader;
    private final OnDemandVarRequestManager onDemandManager;
    private final RiskViewUpdater  listener;

    /**
     * Scenario combo foreground, captured in getControlsPanel before its renderer is replaced;
     * read through savedForegroundOf.
     */
    private Color                     previousColor            = null;

    /**
     * Shows either the no-positions text or the refreshing text; updateView and refresh switch
     * between them.
     */
    private final JLabel              messageLabel             = new JLabel(RiskNavConstants.NO_POSITIONS_TEXT);
    /**Panel with multiline warning (used in precalc case)*/
    private final JPanel              warnPanel                = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JLabel              warnText                 = new JLabel();

    /**
     * Starts hidden; updateFonts still resizes its icon.
     */
    private final ImageIconLabel      statusIcon               = ComponentFactory.createIconLabel(false, RiskNavConstants.STATUS_ICON);
    private JPanel                    statusPanel              = null;
    /**visible only when the report has failed conids*/
    private ImageIconButton           infoButton               = null;

    /**
     * Both formatters are read only through timeFormatOf and dateTimeFormatOf.
     */
    private final DateFormat          timeFormat               = Messages.getFormatter().getDateFormat("HH:mm:ss");
    private final DateFormat          dateTimeFormat           = Messages.getFormatter().getDateFormat("MM/dd/yy HH:mm:ss");

    /**comment on the last report*/
    private String                    lastComment              = null;
    /**
     * Passed to the refresh button controller in getControlsPanel.
     */
    private final Long                accountId;

    /**calcMode to be used in first request*/
    private final CalcMode            initialCalcMode;

    /**
     * Field initializers run before the constructor body, so both helpers receive the panel before
     * host, accountId and the other final fields are assigned.
     */
    private Runnable                  refreshTask              = new VarTabResetTask(this);
    private ActionListener            actionHandler            = new ComboChangeListener(this);


    public OnDemandVarPanel(MainView host, Long accountId) {
        super(new BorderLayout());
        this.host = host;
        this.accountId = accountId;
        // A missing session is tolerated: the manager becomes null and the initial mode falls back
        // to Unknown.
        Portfolio session = getSession();

        listener = new RiskViewUpdater(this);
        onDemandManager = session == null ? null : session.getServices().getOnDemandVarManager();
        reportLoader = new OnDemandVarPanelController(onDemandManager, listener);

        // The first request uses PreCalc only if a session exists, has precalc enabled and is not
        // on-demand-only. For example, precalc enabled on an on-demand-only session gives Unknown.
        initialCalcMode = session != null && session.isPreCalcEnabled() && !session.isOnDemandOnly() ? CalcMode.PreCalc : CalcMode.Unknown;

        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        messageLabel.setForeground(RiskNavConstants.MESSAGE_COLOR);

        statusIcon.setVisible(false);

        // getHeaderPanel creates infoButton and statusPanel. getControlsPanel later adds
        // infoButton to the controls row, so the header has to be built first.
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(getHeaderPanel(), BorderLayout.CENTER);
        infoPanel.add(messageLabel, BorderLayout.NORTH);
        add(infoPanel, BorderLayout.CENTER);

        // Creates cancelButton and sessionTask, which updateFonts dereferences below.
        add(getControlsPanel(), BorderLayout.NORTH);

        // Mouse events on this panel go to the pivot table's own handler.
        addMouseListener(host.getContext().getOlapModel().getPivotTable().getMouseHandler());
        horizonCombo.setMinimumWidth(60);

        // Must run after both lazy getters, because it touches infoButton, sessionTask and
        // cancelButton directly.
        updateFonts();

        infoPanel.setOpaque(false);
        warnPanel.setOpaque(false);
        warnText.setForeground(RiskNavConstants.MESSAGE_COLOR);
        setBackground(getPivotTable().getBackground());
    }

    @Override
    public void updateFonts() {
        // Names, values, the message and the warning each get their own configured font. The
        // combos and the border title are refreshed too, and icon sizes follow the new fonts.
        LayoutConstants.LABEL_FONT.applyFont(scenarioLabel, confidenceLabel, horizonLabel);
        LayoutConstants.VALUE_FONT.applyFont(varNameLabel, esNameLabel, varValueLabel, esValueLabel);
        LayoutConstants.MESSAGE_FONT.applyFont(messageLabel);
        LayoutConstants.WARNING_FONT.applyFont(warnText);

        ConfigurableFontsIf.update(scenarioCombo, confidenceCombo, horizonCombo);
        titledBorder.setTitleFont(LayoutConstants.LABEL_FONT.getFont());

        statusIcon.updateIconSize();
        infoButton.updateIconSize();
        sessionTask.updateIcon();
        FontTypeAwareIconIf.updateIconSizes(cancelButton);
    }

    /**
     * Refreshes the loader only when the new clearing name differs from the committed one. With no
     * committed params, any non-null name triggers it: committed "A" and new "A" does nothing,
     * while new "B" refreshes.
     */
    public void onClearingChanged(Clearing c) {
        VarRequestParams p = requestParams;
        String r = p == null ? null : p.getClearingName();
        if (!Objects.equals(r, c.getClearingName())) {
            OnDemandVarPanelController rl = reportLoader;
            if (rl != null)
                rl.refresh();
        }
    }

    protected MainView getHost() {
        return host;
    }

    /**
     * Committed params come first; the last submitted params are the fallback, so paramsChanged
     * has something to compare after a submit even before setRequestParams commits it.
     */
    private VarRequestParams currentParams() {
        return requestParams == null ? pendingParams : requestParams;
    }

    /**
     * @return current request params (null if none)
     */
    @SuppressWarnings("javadoc")
    public VarRequestParams getParams() {
        return requestParams;
    }

    public boolean hasPendingResult() {
        // Pending is whatever the loader's current state reports.
        return reportLoader.getState().isPending();
    }

    public boolean isReady() {
        // Ready simply means the loader is not busy.
        return !reportLoader.isBusy();
    }

    @Override
    public void onPivotUpdated(PivotTable pivotTable) {
        // Adding the table moves it into the chart panel's center, since a Swing component has
        // only one parent.
        getChartPanel().add(pivotTable, BorderLayout.CENTER);
    }

    private PivotTable getPivotTable() {
        RiskNavContext context = getHost().getContext();
        // Null when the host has no context.
        return context == null ? null : context.getOlapModel().getPivotTable();
    }

    @Override
    public void onDataUpdated(PositionInsertPanel scanPanel) {
        // nothing to do here
    }

    /**
     * Builds request params from the current combo selections.
     */
    public VarRequestParams buildRequestParams() {
        VarRequestParams p = pendingParams;
        // First means neither a submitted nor a committed request exists. closeSession leaves
        // pendingParams set, so after a close the next request is not treated as first.
        boolean isFirstRequest = (p == null ? requestParams : p) == null;

        // Casts are sound because each combo only holds items of that type.
        VarScenarioType scenario = (VarScenarioType) scenarioCombo.getSelectedItem();
        Integer horizon = (Integer) horizonCombo.getSelectedItem();
        BigDecimal varPct = (BigDecimal) confidenceCombo.getSelectedItem();

        // Only the first request carries initialCalcMode. For example, a fresh panel on a precalc
        // session sends PreCalc, and every later request sends Unknown.
        VarRequestParams.CalcMode mode = isFirstRequest ? initialCalcMode : VarRequestParams.CalcMode.Unknown;

        // The request carries exactly one confidence level; refreshResults and paramsChanged read
        // it back at index 0.
        return new VarRequestParams(scenario, horizon,
                host.getContext().getRealDataStore().getBaseCurrency(),
                getClearingName(), mode, new BigDecimal[] { varPct });
    }

    private String getClearingName() {
        // Walks session, context, account model, scan filter, clearing, and yields null as soon as
        // any link is missing.
        Portfolio session = getSession();
        RiskNavContext context = session == null ? null : session.getContext();
        TabModel accountModel = context == null ? null : context.getAccountModel();
        ScanFilter scanFilter = accountModel == null ? null : accountModel.getScanFilter();
        Clearing clearing = scanFilter == null ? null : scanFilter.getClearing();
        return clearing == null ? null : clearing.getClearingName();
    }

    private OnDemandVarReport loadReport() {
        VarRequestParams p = requestParams;

        // Looks up the committed request's report by its id; returns null without committed
        // params.
        return p == null ? null : Messages.getApplication().getDatabase().getVarReport(p.getId());
    }

    private static String formatPercent(BigDecimal p) {
        // Converts a fraction through double arithmetic: 0.995 gives "99.5 %". Used as the
        // confidence combo's display text.
        return p.doubleValue() * 100 + " %";
    }


    /**
     * Shows the values of the current report and forwards them to the dashboard.
     */
    public void refreshResults() {
        // Each early exit leaves the labels and the dashboard unchanged.
        if (requestParams == null)
            return;
        RiskNavContext context = host.getContext();
        if (context == null)
            return;

        OnDemandVarReport report = loadReport();
        if (report == null)
            return;

        MeasureFormatSettings fs = context.getOlapModel().getReportModel().getScaleRegistry();
        // Precalc display follows the mode the server reports on the report, not the mode that was
        // requested.
        CalcMode calcMode = report.getServerCalcMode();
        boolean isPrecalc = calcMode == CalcMode.PreCalc;
        // Only the first confidence level's scenario is shown.
        VarScenarioReport vsr = report.getVarScenario(requestParams.getVarPcts()[0]);
        String varValue = RiskNavLanguage.getInstance().translate("Pivot.UnknownValue");
        String esValue = RiskNavLanguage.getInstance().translate("Pivot.UnknownValue");
        // Set to false only when ES could be formatted, so the dashboard gets a null currency
        // whenever ES is missing, even if VaR was formatted.
        boolean isNaN = true;
        if (vsr != null) {
            // Shown as a magnitude: a change of -1500 is formatted as 1500.
            double dollarVar = vsr.getAggregatedPortfolioValue().getChangeAbs();

            if (!Double.isNaN(dollarVar))
                varValue = fs.formatScaledValue(RiskMeasure.Var, Math.abs(dollarVar));

            ExpectedShortfall es = vsr.getExpectedShortfall();
            // A missing ES is turned into NaN so one check covers both cases.
            double dollarEs = es == null ? Double.NaN : es.getAvgPnl().doubleValue();
            if (!Double.isNaN(dollarEs)) {
                dollarEs = Math.abs(dollarEs);
                esValue = fs.formatScaledValue(RiskMeasure.Var, dollarEs);
                isNaN = false;
            }
        }
        // Precalc values are wrapped in PRECALC_FORMAT, both here and in the dashboard call below.
        varValueLabel.setText(isPrecalc ? String.format(StatusBarView.PRECALC_FORMAT, varValue) : varValue);
        esValueLabel.setText(isPrecalc ? String.format(StatusBarView.PRECALC_FORMAT, esValue) : esValue);

        statusPanel.setVisible(true);
        if (isPrecalc) {
            // In precalc mode the warning replaces the chart, with lastComment substituted for
            // "$1"; otherwise the warning is hidden and the chart shown.
            warnText.setText("<html>" + RiskNavConstants.PRECALC_MESSAGE.replace("$1", lastComment) + "</html>");
            warnPanel.setVisible(true);
            getChartPanel().setVisible(false);
        }
        else {
            warnPanel.setVisible(false);
            getChartPanel().setVisible(true);
        }

        // The list is null without failed conids. The info button becomes visible, with the list
        // as its tooltip, only when the list is non-empty.
        List<String> conidsWithErrors = !report.hasFailedConids() ? null : RiskNavTooltips.labelsFromIds(report.getFailedConids());
        if (conidsWithErrors == null)
            infoButton.setVisible(false);
        else if (!conidsWithErrors.isEmpty()) {
            infoButton.setVisible(true);
            RiskNavTooltips.setMissingConidList(infoButton, conidsWithErrors);
        }
        else
            infoButton.setVisible(false);

        // The dashboard gets the same strings plus the currency, params, failed labels, comment
        // and server mode; this step is skipped without a dashboard.
        StatusBarView dbPanel = host.getContext().getDashboard();
        if (dbPanel != null)
            dbPanel.showVarResults(
                    isPrecalc ? String.format(StatusBarView.PRECALC_FORMAT, varValue) : varValue,
                    isPrecalc ? String.format(StatusBarView.PRECALC_FORMAT, esValue) : esValue,
                    getBaseCurrencyFor(isNaN, isPrecalc), requestParams,
                    conidsWithErrors, getLastComment(), calcMode);
    }

    /**
     * Base currency for the shown values: null if no value is available, the
     * session currency for precalculated results, else the request's currency.
     */
    private Currency getBaseCurrencyFor(boolean isNaN, boolean isPrecalc) {
        // For example: ES present and not precalc gives the request's currency, while precalc
        // without a session gives USD.
        if (isNaN)
            return null;
        if (isPrecalc) {
            Portfolio session = getSession();
            return session == null ? Currency.USD : session.getBaseCurrency();
        }
        return requestParams.getBaseCurrency();
    }

    /** means that no result is available for display */
    private void clearResults() {
        // Also hides the chart; the dashboard then receives empty strings with Unknown mode and
        // hides its VaR part for this panel.
        statusPanel.setVisible(false);
        varValueLabel.setText(RiskNavConstants.EMPTY_VALUE_TEXT);
        esValueLabel.setText(RiskNavConstants.EMPTY_VALUE_TEXT);

        getChartPanel().setVisible(false);

        StatusBarView dbPanel = host.getContext().getDashboard();
        if (dbPanel == null)
            return;

        dbPanel.showVarResults("", "", null, null, null, getLastComment(), CalcMode.Unknown);
        dbPanel.setVarVisible(false, this);
    }

    private JPanel getHeaderPanel() {
        if (headerPanel == null) {
            // Built once. Beneath the chart sits a north strip holding the VaR/ES status row above
            // the precalc warning; both start hidden until refreshResults shows them.
            headerPanel = new JPanel(new BorderLayout());
            headerPanel.setOpaque(false);
            headerPanel.add(getChartPanel(), BorderLayout.CENTER);

            // Created with a null layout first because the BoxLayout constructor needs the
            // container itself.
            statusPanel = new JPanel(null);
            statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
            statusPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
            statusPanel.setBackground(DialogFactory.panelBackground);
            // infoButton is created here but added to the controls row in getControlsPanel.
            infoButton = ComponentFactory.createIconButton(false, RiskNavTooltips.MISSING_CONIDS_ICON);
            infoButton.updateIconSize(MenuItemFactory.ICON_SIZE);

            varNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
            varNameLabel.setVerticalAlignment(SwingConstants.TOP);
            varNameLabel.setForeground(BaseDashboardPanel.accentColor);

            esNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
            esNameLabel.setVerticalAlignment(SwingConstants.TOP);
            esNameLabel.setForeground(BaseDashboardPanel.accentColor);

            varValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
            varValueLabel.setVerticalAlignment(SwingConstants.TOP);
            varValueLabel.setForeground(BaseDashboardPanel.foregroundColor);

            esValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
            esValueLabel.setVerticalAlignment(SwingConstants.TOP);
            esValueLabel.setForeground(BaseDashboardPanel.foregroundColor);

            // Filler panels around and between the VaR pair and the ES pair spread the two pairs
            // across the row.
            statusPanel.add(JoltGuiTools.createDummyPanel());
            statusPanel.add(varNameLabel);
            statusPanel.add(varValueLabel);
            statusPanel.add(JoltGuiTools.createDummyPanel());
            statusPanel.add(esNameLabel);
            statusPanel.add(esValueLabel);
            statusPanel.add(JoltGuiTools.createDummyPanel());

            statusPanel.setVisible(false);

            JPanel northPanel = new JPanel(new BorderLayout());
            northPanel.setOpaque(false);
            northPanel.add(statusPanel, BorderLayout.NORTH);

            warnPanel.add(warnText);
            northPanel.add(warnPanel, BorderLayout.CENTER);
            warnPanel.setVisible(false);

            headerPanel.add(northPanel, BorderLayout.NORTH);
        }
        return headerPanel;
    }

    @SuppressWarnings("javadoc")
    private JPanel getChartPanel() {
        // The title uses the committed clearing only at creation; later calls return the cached
        // panel without retitling it.
        if (this.chartPanel == null) {
            chartPanel = new JPanel(new BorderLayout());
            chartPanel.setOpaque(false);

            VarRequestParams p = requestParams;
            String title = buildTitle(p == null ? null : p.getClearingName());
            titledBorder.setTitle(title);
            chartPanel.setBorder(titledBorder);
            chartPanel.setOpaque(false);
        }
        return chartPanel;
    }

    private JPanel getControlsPanel() {
        if (controlsPanel == null) {
            // The cancel button shares actionHandler with the three combos, so one listener
            // receives all their events.
            ImageIconButtonBuilder builder = DialogFactory.createIconButtonBuilder(LayoutConstants.LABEL_FONT, IconLoader.CANCEL, "Cancel")

                .action(actionHandler).adjustingMode(AdjustingMode.PREFERRED_SIZE);

            // When useDisabledIcons is off, the cancel icon itself is given as the disabled icon.
            if (!DialogFactory.useDisabledIcons)
                builder.disabledRefIcon(IconLoader.CANCEL);

            cancelButton = builder.build();
            sessionTask = new RefreshButtonController(new ControlPanelCallback(this), accountId);
            // The refresh button starts disabled.
            sessionTask.getButton().setEnabled(false);

            previousColor = scenarioCombo.getForeground();
            // Defaults are selected before listeners are attached, because JComboBox fires action
            // events on selection changes and the handler would otherwise run during setup.
            scenarioCombo.setSelectedIndex(0);
            scenarioCombo.addActionListener(actionHandler);
            scenarioCombo.setRenderer(new ScenarioTypeRenderer(this, new DefaultListCellRenderer()));

            confidenceCombo.setSelectedIndex(1);
            confidenceCombo.addActionListener(actionHandler);
            confidenceCombo.setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(OnDemandVarPanel::formatPercent));

            horizonCombo.setSelectedIndex(0);
            horizonCombo.addActionListener(actionHandler);
            horizonCombo.setRenderer(new HorizonHighlightRenderer(this, new DefaultListCellRenderer()));

            progressBar = Messages.createProgressBar();
            progressBar.setIndeterminate(true);
            // Indeterminate, with a fixed preferred size of 80 by 20.
            progressBar.setPreferredSize(new Dimension(80, 20));

            controlsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
            controlsPanel.setOpaque(false);
            controlsPanel.add(scenarioLabel);
            controlsPanel.add(scenarioCombo);
            controlsPanel.add(Box.createHorizontalStrut(5));
            controlsPanel.add(confidenceLabel);
            controlsPanel.add(confidenceCombo);
            controlsPanel.add(Box.createHorizontalStrut(5));
            controlsPanel.add(horizonLabel);
            controlsPanel.add(horizonCombo);
            controlsPanel.add(Box.createHorizontalStrut(10));
            controlsPanel.add(sessionTask.getButton());

            controlsPanel.add(cancelButton);
            controlsPanel.add(progressBar);
            controlsPanel.add(Box.createHorizontalStrut(5));
            controlsPanel.add(statusIcon);
            controlsPanel.add(Box.createHorizontalStrut(5));
            controlsPanel.add(infoButton);

            // Called once, after every control in the row exists.
            listener.onReset();
        }
        return controlsPanel;
    }

    private String buildTitle(String clearingName) {
        Portfolio session = getSession();

        // With clearing support and a name that maps to a Clearing, the title is the scenario
        // prefix plus the translated clearing in parentheses; otherwise it is the prefix alone.
        if (session != null && session.isClearingSupported()) {
            Clearing clearing = Clearing.getClearingFromClearingName(clearingName);
            return Messages.i18n("OdmVar.VarScenario")
                    + (clearing == null ? "" : " (" + clearing.getTranslation() + ")")
                    + ": ";
        }
        else
            return Messages.i18n("OdmVar.VarScenario") + ": ";
    }

    private void updateView() {
        // Stops the button's refresh first; a request starts only when positions exist, otherwise
        // the no-positions message is shown.
        sessionTask.stopRefresh();
        if (hasOpenPosition()) {
            messageLabel.setVisible(false);
            startRequest();
        }
        else {
            messageLabel.setText(RiskNavConstants.NO_POSITIONS_TEXT);
            messageLabel.setVisible(true);
        }
    }

    private void stopRefresh() {
        // Does nothing without a context.
        RiskNavContext context = host.getContext();
        if (context == null)
            return;
        context.getRefreshHandler().stopRefresh();
    }

    private void startRequest() {
        RiskNavContext context = host.getContext();
        // the session must be connected to the host (its feed live); a what-if window asks too
        if (context == null || getSession().isOffline())
            return;

        VarRequestParams p = buildRequestParams();

        // pendingParams is assigned before the manager sees the params, so currentParams and
        // buildRequestParams already account for this request.
        onDemandManager.submitRequest(pendingParams = p);
    }

    public void closeSession() {
        // Order: notify the manager, drop the committed state, reset the loader, schedule the
        // reset task, then refresh the toolbar.
        onDemandManager.checkAndNotify();

        calcMode = CalcMode.Unknown;
        requestParams = null;
        reportLoader.reset();

        RiskNavContext context = getHost().getContext();
        // Without a context the reset task runs on the next event cycle; otherwise it runs after
        // the refresh delay, and when the session has a database dispatcher a clear key for the
        // session id is posted first.
        if (context==null)
            Messages.runLater(refreshTask);
        else {
            Portfolio s = context.getRealDataStore();
            if (s == null) {
                Messages.runLater(refreshTask, host.getContext().getRefreshDelay());
            } else {
                if (s.getDatabase() != null) {
                    RiskUpdater ru = s.getDatabase().getDispatcher();
                    if (ru != null)
                        ru.postClearKey(s, s.getSessionId());
                }
                Messages.runLater(refreshTask, host.getContext().getRefreshDelay());
            }
        }

        // The remaining steps need a context.
        if (context == null)
            return;

        Portfolio session = context.getRealDataStore();
        // A missing or closed session only logs a warning; otherwise the toolbar is refreshed and
        // the context's refresh is stopped.
        if (session == null || session.isClosed())
            LogWriter.Warn(this, "Already closed RiskNav session!");
        else {
            PortfolioStatusBar statusBar = context.getToolbar();
            if (statusBar != null)
                statusBar.refresh();
            stopRefresh();
        }
    }

    @Override
    public void refresh() {
        // No positions with a committed request reloads with the no-positions text, and no
        // positions without one does nothing. With positions the message reads refreshing, but the
        // loader refreshes only if a request is committed.
        boolean hasOpenPosition = hasOpenPosition();
        if (!hasOpenPosition) {
            if (requestParams!=null)
                reloadWithMessage(RiskNavConstants.NO_POSITIONS_TEXT);
        }
        else
            messageLabel.setText(RiskNavConstants.REFRESHING_TEXT);

        if (hasOpenPosition && requestParams!=null)
            reportLoader.refresh();
    }

    private void reloadWithMessage(String message) {
        // closeSession runs first; the message is set by a task delayed by the refresh delay.
        closeSession();
        Messages.runLater(new SetTextTask(this, message), host.getContext().getRefreshDelay());
    }

    @SuppressWarnings("javadoc")
    public boolean hasOpenPosition() {
        // True only when a session exists and either the feed portfolio has an open position in
        // any account or the session's tabs hold at least one position; without a session it is
        // false regardless.
        RiskNavContext context = host == null ? null : host.getContext();
        PortfolioAnalysisIf pa = context == null ? null : context.getPortfolioAnalysis();
        PortfolioIf p = pa == null ? null : pa.getPortfolio();
        boolean ret = p == null ? false : RiskFeedCompatibility.hasOpenPositionInAnyAccount(p);
        Portfolio s = getSession();
        return s == null ? false : ret || s.getTabs().getPositionCount() > 0;
    }

    /**
     * @return true if the combo selections differ from the current request params
     */
    private boolean paramsChanged() {
        VarRequestParams p = currentParams();
        // Changed when nothing was requested or any selection differs. Scenario is compared by
        // identity, confidence by BigDecimal.equals, horizon by Objects.equals. For example,
        // committed Historical/0.995/1 with horizon 2 picked gives true.
        return p == null
                || p.getScenarioType() != scenarioCombo.getSelectedItem()
                || !p.getVarPcts()[0].equals(confidenceCombo.getSelectedItem())
                || !Objects.equals(p.getHorizon(), horizonCombo.getSelectedItem());
    }

    public void refreshProgress() {
        // Starts the refresh button only while positions exist.
        if (hasOpenPosition())
            sessionTask.start();
    }

    public int getCancelButtonHeight() {
        // Measures the refresh controller's button, not cancelButton.
        return sessionTask.getButton().getPreferredSize().height;
    }

    public void onActivate() {
        // Usage is logged on every activation, even when no request follows.
        Messages.logUsage("OnDemandVAR");
        loadIfNeeded();
    }

    /**
     * Starts a request if none exists yet and the session is ready.
     */
    private void loadIfNeeded() {
        // Three guards: no committed request, a ready session, and a loader that is not already
        // loading.
        if (requestParams!=null) return;
        if (!isSessionReady())      return;

        if (!reportLoader.isLoading())
            updateView();
    }

    /**Comment on the last report*/
    public String getLastComment() {
        return lastComment;
    }

    public CalcMode getCalcMode() {
        return calcMode;
    }

    /**
     * @return current session, null if none
     */
    private Portfolio getSession() {
        // Null when the host or its context is missing.
        RiskNavContext context = host == null ? null : host.getContext();
        return context == null ? null : context.getRealDataStore();
    }

    private boolean isSessionReady() {
        return reportLoader.isSessionReady();
    }

    @Override
    protected String paramString() {
        Portfolio s = getSession();
        // Debug text such as "closed", or the session id, loader state and "-" when nothing was
        // submitted yet.
        return s == null
                ? "closed"
                : s.getSessionId() + "; " + reportLoader.getState().toString() + "; "
                        + (pendingParams == null ? "-" : pendingParams.toString());
    }


    public void restartRefresh() {
        // Same check and action as refreshProgress.
        if (hasOpenPosition())
            sessionTask.start();
    }

    /**
     * Package-level accessors for the helper classes built with this panel. The setters are the
     * only way from outside to commit params, the last comment and the calc mode.
     */
    static Color getWarningColor() { return errorColor; }
    static Color savedForegroundOf(OnDemandVarPanel p) { return p.previousColor; }
    static JLabel statusLabelOf(OnDemandVarPanel p) { return p.messageLabel; }
    static ImageIconButton cancelButtonOf(OnDemandVarPanel p) { return p.cancelButton; }
    static FontAwareComboBox<VarScenarioType> scenarioComboOf(OnDemandVarPanel p) { return p.scenarioCombo; }
    static FontAwareComboBox<BigDecimal> confidenceComboOf(OnDemandVarPanel p) { return p.confidenceCombo; }
    static FontAwareComboBox<Integer> horizonComboOf(OnDemandVarPanel p) { return p.horizonCombo; }
    static VarRequestParams requestParamsOf(OnDemandVarPanel p) { return p.requestParams; }
    static VarRequestParams currentParamsOf(OnDemandVarPanel p) { return p.currentParams(); }
    static boolean isParamsChangedOf(OnDemandVarPanel p) { return p.paramsChanged(); }
    static OnDemandVarRequestManager onDemandServiceOf(OnDemandVarPanel p) { return p.onDemandManager; }
    static RefreshButtonController refresherOf(OnDemandVarPanel p) { return p.sessionTask; }
    static RiskViewUpdater viewListenerOf(OnDemandVarPanel p) { return p.listener; }
    static OnDemandVarPanelController reportLoaderOf(OnDemandVarPanel p) { return p.reportLoader; }
    static MainView hostOf(OnDemandVarPanel p) { return p.host; }
    static Long accountIdOf(OnDemandVarPanel p) { return p.accountId; }
    static Portfolio sessionOf(OnDemandVarPanel p) { return p.getSession(); }
    static boolean hasSessionOf(OnDemandVarPanel p) { return p.isSessionReady(); }
    static void stopRefreshOf(OnDemandVarPanel p) { p.stopRefresh(); }
    static void clearResultsOf(OnDemandVarPanel p) { p.clearResults(); }
    static void updateViewOf(OnDemandVarPanel p) { p.updateView(); }
    static void reloadWithMessageOf(OnDemandVarPanel p, String message) { p.reloadWithMessage(message); }
    static String buildTitleOf(OnDemandVarPanel p, String clearingName) { return p.buildTitle(clearingName); }
    static void setRequestParams(OnDemandVarPanel p, VarRequestParams params) { p.requestParams = params; }
    static void setLastComment(OnDemandVarPanel p, String comment) { p.lastComment = comment; }
    static CalcMode calcModeOf(OnDemandVarPanel p) { return p.calcMode; }
    static void setCalcMode(OnDemandVarPanel p, CalcMode mode) { p.calcMode = mode; }
    static ImageIconLabel statusIconOf(OnDemandVarPanel p) { return p.statusIcon; }
    static JPanel statusPanelOf(OnDemandVarPanel p) { return p.statusPanel; }
    static JPanel chartPanelOf(OnDemandVarPanel p) { return p.chartPanel; }
    static JProgressBar progressBarOf(OnDemandVarPanel p) { return p.progressBar; }
    static TitledBorder titledBorderOf(OnDemandVarPanel p) { return p.titledBorder; }
    static DateFormat timeFormatOf(OnDemandVarPanel p) { return p.timeFormat; }
    static DateFormat dateTimeFormatOf(OnDemandVarPanel p) { return p.dateTimeFormat; }
}
