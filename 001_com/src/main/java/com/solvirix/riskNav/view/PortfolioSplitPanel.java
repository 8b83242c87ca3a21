/*
 * Puts the scan plot charts and the detail filter panel side by side in a horizontal split pane.
 * The OSA view's state changes decide whether that split fills the panel alone or becomes the left
 * side of a second split whose right side holds the OSA view or an empty placeholder. Portfolio
 * events add or remove the secondary chart and unregister this panel when the portfolio closes,
 * and dispose detaches and clears everything.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.view.osa.OsaStateListener;
import com.solvirix.riskNav.view.theoreticalPrice.GuardFlags;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsPanel;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * the panel holding the plot panel, the detail panel and the OSA view in split panes
 *
 */
public class PortfolioSplitPanel extends JPanel implements OsaStateListener, PortfolioListenerIf {

    /** 
     * the resize weight of the split panes
     **/
    private static final float RESIZE_WEIGHT = 0.61800003F;

    /**
     * Always holds the PRIMARY chart; the SECONDARY chart exists only while dual plots are on and
     * the feature is enabled.
     */
    private final ScanPlotsPanel chartPanel;

    private final JSplitPane mainSplit;

    private final JSplitPane bottomSplit;

    private final JPanel emptyPanel;

    private final OlapModel model;

    /**
     * Starts false and is changed only by stateChanged2. The constructor adds no child, so the
     * splits appear only after the first stateChanged2 call.
     */
    private boolean singleColumn;
    private FilterPanel detailPanel = null;

    public PortfolioSplitPanel(RiskNavContext context, JPanel detailPanel, OlapModel model) {
    	super(new BorderLayout());
    	
    	// The detail panel must be a FilterPanel, or this cast throws ClassCastException.
    	this.detailPanel = (FilterPanel)detailPanel;
        this.model = model;
        this.model.getComponentFactory().getOsaView().addOsaStateListener(this);

        Portfolio portfolio = model.getPortfolio();
        // The primary chart uses the context's timeout, while a secondary chart added later uses
        // model.getTimeout().
        Long subscriptionTimeout = context.getTimeoutMillis();

		RiskFlags pRiskFlags = new RiskFlags(false);
		TabModel guiHandler = model.getPlotModel().getFilterController();
		
        chartPanel = new ScanPlotsPanel(context, guiHandler , portfolio, null , pRiskFlags );
        chartPanel.addChart(
        		new GuardFlags( portfolio, null , subscriptionTimeout, ChartId.PRIMARY, chartPanel
        						, guiHandler ) );
        // All expiries: the tab model hands its filter to the tab's aggregation model.
        guiHandler.resetExpiry();
        
        Dimension zeroDim = new Dimension( 0, 0 );
        chartPanel.getMainPanel().setMinimumSize( zeroDim );
        detailPanel.setMinimumSize( zeroDim );
        
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        
        mainSplit.setLeftComponent(chartPanel.getMainPanel() );
        mainSplit.setRightComponent( detailPanel ); 

        
        // Sets the starting divider position in pixels from the left, before any window resizing.
        mainSplit.setDividerLocation(190);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setContinuousLayout(true);
        
        // The left side takes about 61.8% of any change in width; for example, 100 extra pixels
        // give about 62 to the charts and 38 to the details.
        mainSplit.setResizeWeight(RESIZE_WEIGHT);

        bottomSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        bottomSplit.setOneTouchExpandable(true);

        // A null-layout panel with zero preferred size that holds the right side of bottomSplit
        // when the OSA panel is enabled.
        emptyPanel = new JPanel( (LayoutManager)null );
        emptyPanel.setPreferredSize(new Dimension(0, 0));

        this.model.getComponentFactory().getOsaView().setVisible(false);

        // Registered after the primary chart exists, because a DUAL_PLOTS event calls
        // updateSecondaryChart on chartPanel.
        portfolio.addListener(this);
        
		// Runs last because it needs the detail panel, the charts and the OSA view to be ready.
		applyFonts();
    }

    public void applyFonts() {
    	detailPanel.updateLayoutSizes();
    	chartPanel.applyFonts();
        model.getComponentFactory().getOsaView().updateFonts();
    }

    // PortfolioListenerIf interface

    @Override
    public void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> event) {

		// unregister once the portfolio is closed
		if ( PoEvent.isRealPfClosed( portfolio, event ) ) {
			// Closing only removes this listener; the split panes stay until dispose is called.
			portfolio.removeListener( this );
			return;
		}

	    // Event sets without DUAL_PLOTS leave the charts unchanged.
	    if ( event.contains( PoEvent.DUAL_PLOTS ) ) {
	    	boolean bDualPlots = portfolio.isDualPlots();
	    	updateSecondaryChart( bDualPlots );
		}
    }

    private void updateSecondaryChart( boolean bDualPlots ) {
    	// While the feature flag is off, a change to dual plots neither adds nor removes a chart.
    	if ( !FeatureFlags.isDualPlotsEnabled() ) return;
    	
    	// A chart is added only if it is missing and removed only if it is present, so repeated
    	// events with the same state do nothing.
    	if ( bDualPlots && !chartPanel.hasChart( ChartId.SECONDARY ) ) {

            Portfolio portfolio = model.getPortfolio();
            Long subscriptionTimeout = model.getTimeout();

            chartPanel.addChart(
            		new GuardFlags( portfolio, null , subscriptionTimeout, ChartId.SECONDARY, chartPanel
            						, model.getPlotModel().getFilterController() ) );
    	} else if ( !bDualPlots && chartPanel.hasChart( ChartId.SECONDARY ) ) {
    		chartPanel.removeChart( ChartId.SECONDARY );
    	} 
    }

    private void updateLayout() {
        // Clearing first keeps repeated calls from stacking splits inside this panel.
        this.removeAll();
        if (singleColumn) {
            bottomSplit.setLeftComponent(mainSplit);
            // When the OSA panel is enabled (the window shows it beside this view) the empty panel fills the right side and a resize weight of 1
            // gives all extra width to the left.
            if (model.getComponentFactory().getOsaView().isOsaEnabled()) {
                bottomSplit.setResizeWeight(1);
                bottomSplit.setRightComponent(emptyPanel);
            } else {
                // Without an OSA-enabled side panel, the OSA view itself fills the right side and
                // shares extra width at the same 0.618 weight.
                bottomSplit.setResizeWeight( RESIZE_WEIGHT );
                bottomSplit.setRightComponent(model.getComponentFactory().getOsaView());
            } 
            add(bottomSplit, BorderLayout.CENTER);
        } else {
            add(mainSplit, BorderLayout.CENTER);
        }
        // Needed after swapping children, or the new split would not be laid out and painted.
        this.revalidate();
        this.repaint();
    }

    public JSplitPane getMainSplit() {
        return mainSplit;
    }

    @Override
    public String toString() {
        // Reads the confidence from the portfolio settings each time it is called.
        return getClass().getName() + "[confidence=" + model.getPortfolio().getSettings().getConfidence() + "]";
    }

    @Override
    public void stateChanged2(boolean singleColumn) {
        this.singleColumn = singleColumn;
        updateLayout();
    }

    public ScanPlotsView getScanPlotsView() {
        return chartPanel;
    }

	/**
	 * Tears the panel down: remove it from its parent, detach it from the secondary factory's OSA
	 * view if that factory is present, then clear each split, the placeholder and this panel and
	 * drop their UI delegates.
	 */
	public void dispose() {

		Container parent = getParent();
		if ( parent != null )
			parent.remove( this );
		
		ComponentFactory factory = model.getSecondaryFactory();
		
		if ( factory != null && factory.isPresent() )
			factory.getOsaView().removeBean(this);
		
		mainSplit.removeAll();
		// Setting the UI to null uninstalls the look-and-feel delegate, which drops the listeners
		// the delegate installed.
		mainSplit.setUI( null );
		bottomSplit.removeAll();
		bottomSplit.setUI( null );
		emptyPanel.removeAll();
		emptyPanel.setUI( null );
		this.removeAll();
		this.setUI( null );
	}

}
