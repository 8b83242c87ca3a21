/*
 * A JFreeChart panel for one price-scan plot with a vertical XY plot, a domain axis that does not
 * force zero, a crosshair, and a price marker that follows the current price set. Each dataset id
 * has its own plot slot, the id's ordinal, filled only while the id is active, while datasets
 * added for inactive ids wait in a map. The main chart's price sets per scan set sit in an extra
 * slot past the last id. Every data change calls refresh, which relabels and redraws under a
 * re-entry guard and feeds the alert tracker with each series' status. Range helpers save the axis
 * range before the first auto bound so it can be restored.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.util.ChartSummary;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet.PlotType;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * The chart of one price-scan plot: one dataset per {@link PriceScanPlot.DatasetId} (price sets and
 * scans of the series fed by its {@link PlotOwner}), a price axis, a marker at the underlying's
 * price, the dataset labels and the TPS alert text.
 */
public class PriceScanChart extends ChartPanel {

    /**
     * These flag methods return fixed answers that no state of the chart changes.
     */
    public static boolean isFlagOn() {
        return true;
    }

    public static boolean isAltFlagOn() {
        return false;
    }

    public static boolean isLegacy() {
        return true;
    }

    public static boolean isModern() {
        return false;
    }

    public static boolean primaryFlag() {
        return true;
    }

    public static boolean secondaryFlag() {
        return false;
    }

    public static boolean isPrimaryFlow() {
        return true;
    }

    public static boolean isSecondaryFlow() {
        return false;
    }

    public static boolean isNormalFlow() {
        return true;
    }

    public static boolean isAlternateFlow() {
        return false;
    }

    /** Datasets of the second vol. coordinated scenario; they follow the owner's vol. scale. */
    public static final Set<PriceScanPlot.DatasetId> volScenarioDatasets =
            Collections.unmodifiableSet(EnumSet.of(PriceScanPlot.DatasetId.PrimaryClsVolCoord2, PriceScanPlot.DatasetId.SecondaryClsVolCoord2));

    private final PlotOwner owner;
    private final XYPlot plot;
    private final LabelledNumberAxis domainAxis = new LabelledNumberAxis();
    /**
     * Holds every dataset added per id, drawn or not; activeDatasets decides what reaches the
     * plot.
     */
    private final Map<PriceScanPlot.DatasetId, TheoreticalPriceDataset2> datasets = new EnumMap<>(PriceScanPlot.DatasetId.class);
    /**
     * Ids whose datasets go into their plot slots; the enum set iterates in ordinal order.
     */
    private final Set<PriceScanPlot.DatasetId> activeDatasets = EnumSet.noneOf(PriceScanPlot.DatasetId.class);
    /** Price sets of the main chart, one series per scan set. */
    private final TheoreticalPriceDataset mainDataset;
    /**
     * Starts at NaN until a price set is applied.
     */
    private final ValueMarker priceMarker;
    private final PriceScanAnnotations annotations;
    private final TpsAlertTracker alertTracker;
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final ChartMenu menuBuilder = new ChartMenu();
    private final JMenuItem footerItem;
    private final JLabel infoLabel = new JLabel();
    private final StatusLabel statusLabel = new StatusLabel();
    private TheoreticalPriceSet priceSet;
    /**
     * Axis range saved before the first auto bound, restored and cleared by
     * restoreAutoRangeBounds.
     */
    private Range ownRange;
    private Range autoRange;
    /**
     * Set only while refresh runs, so that nested refreshes return at once.
     */
    private boolean updating;
    private ChartSummary summary;
    /**
     * When set, fixes the preferred size of the tool tips this panel creates.
     */
    private Dimension tooltipSize;
    private String hoverText;
    private String hoverCurrency;
    /**
     * Last point of a mouse move or press; null before either.
     */
    private Point mousePoint;

    public PriceScanChart(PlotOwner owner) {
        // ChartPanel with no chart yet, no properties, save, print or zoom menu items, and tool
        // tips on; the chart is set further down.
        super(null, false, false, false, false, true);
        this.owner = owner;
        this.domainAxis.setAutoRangeIncludesZero(false);
        NumberAxis rangeAxis = new NumberAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        // The renderer given here is replaced below by the marker renderer wrapping one with a
        // tool tip generator.
        this.plot = new XYPlot(null, this.domainAxis, rangeAxis, new EntityXYItemRenderer());
        this.plot.setOrientation(PlotOrientation.VERTICAL);
        this.plot.setDomainCrosshairVisible(true);
        this.plot.setDomainCrosshairLockedOnData(false);
        EntityXYItemRenderer renderer = new EntityXYItemRenderer();
        renderer.setBaseToolTipGenerator(new BranchFlags(this));
        this.plot.setRenderer(new ValueMarkerRenderer(renderer));
        this.mainDataset = new TheoreticalPriceDataset(this);
        // Placed one slot past the highest id ordinal, so it never shares a slot with a per-id
        // dataset.
        this.plot.setDataset(PriceScanPlot.DatasetId.values().length, this.mainDataset);
        this.priceMarker = new GuardedValueMarker(this, Double.NaN);
        this.plot.addDomainMarker(this.priceMarker);
        this.domainAxis.addChangeListener(new AxisChangeHandler(this));
        // No title and no legend; labels come from the annotations added below.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, this.plot, false);
        setChart(chart);
        // The annotations are added only once the chart is set, after the plot and its marker
        // exist.
        this.annotations = new PriceScanAnnotations(this);
        this.annotations.addAnnotationsToPlot();
        this.alertTracker = new TpsAlertTracker(this, false);
        // Listens to both mouse motion and chart changes, so tips follow the pointer and the data.
        CrosshairTooltipListener tooltips = new CrosshairTooltipListener(this);
        addMouseMotionListener(tooltips);
        chart.addChangeListener(tooltips);
        // The Reset item undoes both the saved bounds and any zoom; it is not added to the popup
        // here, and getFooterItem hands it out.
        this.footerItem = new JMenuItem(Messages.getMessage("Reset"));
        this.footerItem.addActionListener(event -> restoreAutoRange());
        this.popupMenu.addPopupMenuListener(new ContextMenuListener(this));
        setPopupMenu(this.popupMenu);
        // The mouse wheel zooms the chart.
        setMouseWheelEnabled(true);
    }

    // Accessors of the chart's helpers

    static ResourceBundle getChartBundle() {
        return ResourceBundle.getBundle("org.jfree.chart.LocalizationBundle");
    }

    static PortfolioViewListener getContainer(PriceScanChart chart) {
        return chart.owner.getContainer();
    }

    static JPopupMenu getPopupMenu(PriceScanChart chart) {
        return chart.popupMenu;
    }

    static ChartMenu getMenuBuilder(PriceScanChart chart) {
        return chart.menuBuilder;
    }

    /**
     * Null until the mouse has moved over or been pressed on the chart.
     */
    static Point getMenuTarget(PriceScanChart chart) {
        return chart.mousePoint;
    }

    static JMenuItem getFooterItem(PriceScanChart chart) {
        return chart.footerItem;
    }

    public XYPlot getPlot() {
        return this.plot;
    }

    public LabelledNumberAxis getDomainAxis() {
        return this.domainAxis;
    }

    public Paint getBackgroundPaint() {
        return this.plot.getBackgroundPaint();
    }

    public JLabel getInfoLabel() {
        return this.infoLabel;
    }

    public StatusLabel getStatusLabel() {
        return this.statusLabel;
    }

    public TpsLabelProvider getLabelProvider() {
        return this.owner.getLabelProvider();
    }

    public TpsLabelProvider getScanNames() {
        return this.owner.getLabelProvider();
    }

    public InstrumentFlags getSelectedRow() {
        return this.owner.getSelectedRow();
    }

    public Underlying getActiveProduct() {
        return this.owner.getModel().getUnderlying();
    }

    public boolean isDetailed() {
        return this.owner.isDetailed();
    }

    /**
     * The hint hides once any per-id dataset is stored, even an inactive one, or the main dataset
     * has a series.
     */
    public boolean isHintHidden() {
        return !this.datasets.isEmpty() || this.mainDataset.getSeriesCount() > 0;
    }

    public boolean isMarkerLabelHidden() {
        return this.priceSet == null;
    }

    public boolean isClippedToCurrentTime() {
        return false;
    }

    /**
     * Milliseconds since the epoch, as a double.
     */
    public double getCurrentTime() {
        return System.currentTimeMillis();
    }

    public TheoreticalPriceDataset2 getDataset(PriceScanPlot.DatasetId id) {
        return this.datasets.get(id);
    }

    /** The datasets drawn now, in dataset order. */
    public List<XYDataset> getSeries() {
        List<XYDataset> list = new ArrayList<>();
        for (PriceScanPlot.DatasetId id : this.activeDatasets) {
            if (this.datasets.get(id) != null) {
                list.add(this.datasets.get(id));
            }
        }
        list.add(this.mainDataset);
        return list;
    }

    // Data

    public void setDatasetActive(PriceScanPlot.DatasetId id, boolean active) {
        // The dataset stays in the map when it is turned off, so turning it back on draws it again
        // without being re-added.
        if (active) {
            this.activeDatasets.add(id);
        } else {
            this.activeDatasets.remove(id);
        }
        this.plot.setDataset(id.ordinal(), active ? this.datasets.get(id) : null);
        refresh();
    }

    /**
     * A null set removes the id's dataset and resets its alert status to OK. Otherwise the dataset
     * takes the current domain type as percent or absolute, and the alert falls back to the id's
     * name without a legend name.
     */
    public void addPriceSet(PriceScanPlot.DatasetId id, String legendName, PlotType plotType, TheoreticalPriceSet set, boolean liveData) {
        if (set == null) {
            setDataset(id, null);
            this.alertTracker.setSeriesStatus(com.solvirix.riskNav.view.theoreticalPrice.TpsStatus.OK, id);
            return;
        }
        setDataset(id, new TheoreticalPriceDataset2(set, plotType, this.owner.getCapabilities(), isPercent(), this, legendName, liveData));
        this.alertTracker.setSeriesStatus(TpsAlertTracker.statusOf(set), id, legendName != null ? legendName : id.name());
    }

    /**
     * The scan counterpart of addPriceSet, with the same null and legend-name handling plus the
     * reference contract.
     */
    public void addScan(PriceScanPlot.DatasetId id, String legendName, PlotType plotType, PriceScan scan, ContractID refID) {
        if (scan == null) {
            setDataset(id, null);
            this.alertTracker.setSeriesStatus(com.solvirix.riskNav.view.theoreticalPrice.TpsStatus.OK, id);
            return;
        }
        setDataset(id, new TheoreticalPriceDataset2(scan, refID, plotType, this.owner.getCapabilities(), this, legendName, isPercent()));
        this.alertTracker.setSeriesStatus(TpsAlertTracker.statusOf(scan), id, legendName != null ? legendName : id.name());
    }

    /**
     * The map always takes the change, while the plot slot gets the dataset only when the id is
     * active; a dataset for an inactive id waits until setDatasetActive turns it on.
     */
    private void setDataset(PriceScanPlot.DatasetId id, TheoreticalPriceDataset2 dataset) {
        if (dataset == null) {
            this.datasets.remove(id);
        } else {
            this.datasets.put(id, dataset);
        }
        this.plot.setDataset(id.ordinal(), this.activeDatasets.contains(id) ? dataset : null);
        refresh();
    }

    /** The price set whose underlying price the marker shows. */
    public void applyPriceSet(TheoreticalPriceSet set) {
        // Datasets added after this use the new set's domain type. A null set puts the marker at
        // NaN.
        this.priceSet = set;
        this.priceMarker.setValue(set != null ? getPriceValue() : Double.NaN);
    }

    public void putPriceSet(ExpirySelector key, TheoreticalPriceSet set) {
        // One series of the main dataset per scan set, with its own alert status under that key.
        this.mainDataset.setSeries(key, set);
        this.alertTracker.setScanStatus(TpsAlertTracker.statusOf(set), key);
    }

    public void clear() {
        // Only the main dataset and the alerts are cleared; per-id datasets remain.
        this.mainDataset.clear();
        this.alertTracker.reset();
    }

    private boolean isPercent() {
        return getDomainType() == UnderDomainType.PercentageChange;
    }

    public UnderDomainType getDomainType() {
        // Without a price set the domain counts as absolute prices.
        return this.priceSet != null ? this.priceSet.undDomainType() : UnderDomainType.AbsolutePrice;
    }

    /** Underlying price of the current price set. */
    public double getPriceValue() {
        return this.priceSet != null ? this.priceSet.getUnderlyingMidPrice() : Double.NaN;
    }

    /** Reference value of the current price set at the underlying's price. */
    public double getPercentValue() {
        // NaN without a price set.
        return this.priceSet != null ? this.priceSet.getReferenceValue(getPriceValue()) : Double.NaN;
    }

    // Ranges

    /** Range of the drawn datasets on the domain axis, null when nothing is drawn. */
    public Range getAutoRange() {
        // Combines the domain bounds of every dataset getSeries returns; empty datasets give null
        // bounds, which combine leaves out. Bounds 90 to 100 and 95 to 120 give 90 to 120.
        Range range = null;
        for (XYDataset dataset : getSeries()) {
            range = Range.combine(range, DatasetUtilities.findDomainBounds(dataset));
        }
        return range;
    }

    public void setAutoRangeBounds(double lower, double upper) {
        // An inverted pair such as 10 and 5 is ignored; equal bounds are accepted.
        if (lower > upper) {
            return;
        }
        // Only the first call saves the axis range. After bounds 80 to 120 and then 90 to 110,
        // restoring goes back to the range from before 80 to 120.
        if (this.ownRange == null) {
            this.ownRange = this.domainAxis.getRange();
        }
        this.autoRange = new Range(lower, upper);
        this.domainAxis.setRange(this.autoRange);
    }

    public void restoreAutoRangeBounds() {
        this.autoRange = null;
        // Without a saved range, the axis keeps its current range.
        if (this.ownRange != null) {
            this.domainAxis.setRange(this.ownRange);
            this.ownRange = null;
        }
    }

    private void restoreAutoRange() {
        restoreAutoRangeBounds();
        // restoreAutoBounds is ChartPanel's reset of both axes' zoom.
        restoreAutoBounds();
    }

    // Refresh and tool tips

    public boolean isUpdating() {
        return this.updating;
    }

    /** Redraws the labels of the datasets after a change. */
    public void refresh() {
        // Nested calls during relabelling or the dataset change return at once, and the finally
        // block lowers the flag even when a step throws.
        if (this.updating) {
            return;
        }
        this.updating = true;
        try {
            this.annotations.updateLabels();
            this.plot.datasetChanged(null);
        } finally {
            this.updating = false;
        }
    }

    public boolean isTooltipShowing() {
        // Counts as showing when a fixed tip size is set or the pointer is over the panel.
        return this.tooltipSize != null || getMousePosition() != null;
    }

    public void setSummary(ChartSummary summary) {
        this.summary = summary;
        // A null summary clears the tool tip text.
        setToolTipText(summary != null ? summary.describe() : null);
    }

    public void setTooltipSize(Dimension size) {
        this.tooltipSize = size;
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip tip = super.createToolTip();
        if (this.tooltipSize != null) {
            tip.setPreferredSize(this.tooltipSize);
        }
        return tip;
    }

    public void setHoverText(String text) {
        this.hoverText = text;
        // The hover text becomes the domain axis label, and the currency becomes the range axis
        // label.
        this.domainAxis.setLabel(text);
    }

    public void setHoverCurrency(String currency) {
        this.hoverCurrency = currency;
        this.plot.getRangeAxis().setLabel(currency);
    }

    // Mouse

    @Override
    public void mouseMoved(MouseEvent e) {
        // The point is recorded before ChartPanel handles the event, so the entity and menu
        // lookups see it.
        this.mousePoint = e.getPoint();
        super.mouseMoved(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        this.mousePoint = e.getPoint();
        super.mousePressed(e);
    }

    public ChartEntity getHoveredEntity() {
        // Null before any mouse move or press.
        return this.mousePoint != null ? getEntityForPoint(this.mousePoint.x, this.mousePoint.y) : null;
    }

    /** Domain value under the mouse, NaN when the mouse is outside the chart. */
    public double getMouseDomainValue() {
        // NaN before any mouse event or while no data area is known. Otherwise the screen point is
        // turned into chart space and then into an axis value on the plot's domain edge.
        if (this.mousePoint == null || getScreenDataArea() == null) {
            return Double.NaN;
        }
        java.awt.geom.Point2D p = translateScreenToJava2D(this.mousePoint);
        return this.domainAxis.java2DToValue(p.getX(), getScreenDataArea(), this.plot.getDomainAxisEdge());
    }

    public void dispose() {
        // Resets the alerts and empties both the per-id map and the main dataset.
        this.alertTracker.reset();
        this.datasets.clear();
        this.mainDataset.clear();
    }

    /**
     * The chart's popup: the scale items of the owner's tab model, rebuilt each time the popup opens.
     */
    class ChartMenu {
        private final List<JComponent> items = new ArrayList<>();

        /**
         * Drops the old items and takes the scale items of the owner's current tab model.
         */
        void rebuild(Point target) {
            this.items.clear();
            TabModel model = PriceScanChart.this.owner.getModel();
            this.items.addAll(ScaleMenuBuilder.createScaleItems(model));
        }

        List<JComponent> getItems() {
            return this.items;
        }
    }

    /** The alert text of the chart's TPS problems, shown as the tool tip of its info label. */
    class StatusLabel {
        void setAlertText(String text) {
            // A null or empty text hides the info label and clears its tool tip; any other text
            // shows the label with that text as its tip.
            PriceScanChart.this.infoLabel.setToolTipText(text == null || text.isEmpty() ? null : text);
            PriceScanChart.this.infoLabel.setVisible(text != null && !text.isEmpty());
        }
    }
}
