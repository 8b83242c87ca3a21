/*
 * Lays out the scan plot container beside the OLAP filter panel in a horizontal split, and can
 * wrap that split in a second one whose right side holds the OSA panel. OSA enabled toggles arrive
 * in onToggle, which records the state in dualPlots and rebuilds the layout. Portfolio events
 * arrive in onPortfolioEvents, which adds or removes the secondary chart when the feature flag
 * allows it. detach unhooks the OSA listener and tears the components down.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.view.osa.OsaEnabledListener;
import com.solvirix.riskNav.view.legend.PlotOwner;
import com.solvirix.riskNav.view.legend.PortfolioViewListener;
import com.solvirix.riskNav.view.legend.ScanPlotContainer;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class PlotSplitPanel extends JPanel
        implements OsaEnabledListener, PortfolioListenerIf, ConfigurableFontsIf {

    /**
     * Share of extra width given to the left side when the split pane grows; for example, 100
     * extra pixels go about 62 to the left and 38 to the right.
     */
    private static final float RESIZE_WEIGHT = 0.61800003f;

    private final ScanPlotContainer plotContainer;
    private final JSplitPane mainSplit;
    private final JSplitPane chartSplit;
    private final JPanel emptyPanel;
    private final OlapModel olapModel;

    /**
     * Last state passed to onToggle; rebuildLayout uses it to choose between mainSplit alone and
     * mainSplit nested in chartSplit.
     */
    private boolean dualPlots;
    private OlapFilterPanel filterPanel;

    public PlotSplitPanel(RiskNavContext context, JPanel filterPanel, OlapModel model) {
        super(new BorderLayout());
        // The panel passed in must be an OlapFilterPanel, or this cast throws ClassCastException.
        this.filterPanel = (OlapFilterPanel) filterPanel;
        this.olapModel = model;
        // detach removes this listener again, but only if the OSA panel has been created.
        olapModel.getOsaHolder().getOsaPanel().addEnabledListener(this);

        Portfolio pf = model.getPortfolio();
        Long delay = context.getDelay();
        InstrumentFlags metricModel = new InstrumentFlags(false);
        TabModel tabModel = olapModel.getTabManager().getTabModel();

        // The primary chart is always added here; only the secondary chart is added or removed
        // later.
        plotContainer = new ScanPlotContainer(context, tabModel, pf, null, metricModel);
        PlotOwner primaryChart = new PlotOwner(pf, null, delay, ChartId.PRIMARY,
                plotContainer, tabModel);
        plotContainer.addChart(primaryChart);

        // Zero minimum sizes let the divider move all the way to either edge, including through
        // the one-touch expand arrows.
        Dimension minSize = new Dimension(0, 0);
        plotContainer.getComponent().setMinimumSize(minSize);
        this.filterPanel.setMinimumSize(minSize);

        mainSplit = DialogFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        mainSplit.setLeftComponent(plotContainer.getComponent());
        mainSplit.setRightComponent(this.filterPanel);
        mainSplit.setDividerLocation(190);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        mainSplit.setResizeWeight(RESIZE_WEIGHT);
        add(mainSplit, BorderLayout.CENTER);

        chartSplit = DialogFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        chartSplit.setOneTouchExpandable(true);

        // Placeholder for the right side of chartSplit while the OSA panel is collapsed; a null
        // layout with zero preferred size lets it take no space of its own.
        emptyPanel = new JPanel(null);
        emptyPanel.setPreferredSize(new Dimension(0, 0));
        emptyPanel.setBackground(DialogFactory.PANEL_BACKGROUND);

        // The initial layout holds mainSplit only, so the OSA panel starts hidden until onToggle
        // rebuilds the layout.
        olapModel.getOsaHolder().getOsaPanel().setVisible(false);
        pf.addPortfolioListener(this);

        // Called last, because it touches filterPanel, plotContainer and the OSA panel, all of
        // which must already be set.
        updateFonts();
    }

    @Override
    public void updateFonts() {
        filterPanel.updateFonts();
        plotContainer.refreshFonts();
        olapModel.getOsaHolder().getOsaPanel().updateFonts();
    }

    /**
     * On close portfolio: discard listener, otherwise updates the secondary
     * chart when dual plots change
     */
    @Override
    public void onPortfolioEvents(Portfolio pf, final Set<PoEvent> evt) {
        // A real close is checked first, so a closing portfolio only unregisters this listener and
        // no other event is handled.
        boolean close = PoEvent.isRealPfClosed(pf, evt);
        if (close) {
            pf.removePortfolioListener(this);
            return;
        }
        boolean dual = evt.contains(PoEvent.DUAL_PLOTS);
        if (dual) {
            updateSecondaryChart(pf.isDualPlots());
        }
    }

    /**
     * Update secondary chart based on "dual" mode.
     *
     * @param dual dual plots (secondary chart) true/false
     */
    private void updateSecondaryChart(boolean dual) {
        // Only when feature flag is set:
        if (!FeatureFlags.isDualPlotsEnabled())
            return;
        // add or remove the secondary plot depending on dual mode
        if (dual) {
            // The presence check stops a repeated DUAL_PLOTS event from adding a second secondary
            // chart.
            boolean present = plotContainer.hasChart(ChartId.SECONDARY);
            if (!present) {
                PlotOwner secChart = new PlotOwner(olapModel.getPortfolio(), null,
                        olapModel.getDelay(), ChartId.SECONDARY, plotContainer,
                        olapModel.getTabManager().getTabModel());
                plotContainer.addChart(secChart);
            }
        } else {
            if (plotContainer.hasChart(ChartId.SECONDARY))
                plotContainer.removeChart(ChartId.SECONDARY);
        }
    }

    private void rebuildLayout() {
        // The center slot holds either mainSplit or chartSplit, so it is cleared before the chosen
        // one is added.
        removeAll();
        if (dualPlots) {
            chartSplit.setLeftComponent(mainSplit);
            if (olapModel.getOsaHolder().getOsaPanel().isCollapsed()) {
                // A weight of 1.0 gives all extra width to the left side, so the empty placeholder
                // never grows.
                chartSplit.setResizeWeight(1.0);
                chartSplit.setRightComponent(emptyPanel);
            } else {
                chartSplit.setResizeWeight(RESIZE_WEIGHT);
                chartSplit.setRightComponent(olapModel.getOsaHolder().getOsaPanel());
            }
            add(chartSplit, BorderLayout.CENTER);
        } else {
            add(mainSplit, BorderLayout.CENTER);
        }
        // Needed after swapping children so that the layout and the painting reflect the new tree.
        revalidate();
        repaint();
    }

    public JSplitPane getMainSplit() {
        return mainSplit;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + "confidence="
                + olapModel.getPortfolio().getRiskSettings().getConfidence() + "]";
    }

    @Override
    public void onToggle(boolean currState) {
        dualPlots = currState;
        rebuildLayout();
    }

    public PortfolioViewListener getViewListener() {
        return plotContainer;
    }

    /**
     * Remove resources
     */
    public void detach() {
        // The panel is detached from its parent first, then the OSA listener is removed only when
        // a holder exists and its panel was created.
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }

        ComponentFactory osa = olapModel.findOsaHolder();
        if (osa != null && osa.isPanelCreated()) {
            osa.getOsaPanel().removeEnabledListener(this);
        }

        mainSplit.removeAll();
        // Setting a null UI uninstalls each look-and-feel delegate after its children are removed.
        mainSplit.setUI(null);
        chartSplit.removeAll();
        chartSplit.setUI(null);
        emptyPanel.removeAll();
        emptyPanel.setUI(null);
        removeAll();
        setUI(null);
    }

}
