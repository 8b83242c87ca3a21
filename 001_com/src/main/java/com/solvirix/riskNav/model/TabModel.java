/*
 * Holds the plot filter state of one risk window: the ScanFilter, the active tab category,
 * underlying, issuer, pscan range, slicers and chart aggregation types. Each public setter returns
 * when the window has no portfolio, tracks usage, and returns if nothing changed. Otherwise it
 * derives a new filter, and setFilter stores it and pushes it to the view notifier, to the active
 * tab's aggregation models in the primary and zero NAV portfolios, to the plot slicer, and to OLAP
 * when open. Clearing, pscan range, aggregation types, slicers and curve are written to the
 * portfolio settings. Portfolio events re-apply beta weighting and the reference contract. The
 * block at the end forwards other names to these methods.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavComponent;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.ProfileTab;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.BondAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.OnDemandVarPanel;
import com.solvirix.riskNav.view.main.ReportContainerPanel;
import com.solvirix.riskNav.view.menu.ReportMenu2;
import com.solvirix.riskNav.view.plotslicer.Curve;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerItem;
import com.solvirix.riskNav.view.plotslicer.SlicerItemSnapshot;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import riskfeed.api.IndustryGroup;

/**
 * Keeps filtering effects in one class that can be handled in a collective way.
 */
public class TabModel implements PortfolioListenerIf
{
	/**
	 * Every portfolio, view and OLAP model is fetched through this context at call time. A context
	 * that returns null for OLAP, menu or zero NAV simply skips those steps.
	 */
	private final RiskNavContext app;

	/**
	 * Only setTab changes it. applyFilter, setUnderlying's membership check, the slicer and pscan
	 * steps and the stored aggregation types all key on it.
	 */
	private RiskNavConstants.TabCategory tabCategory = RiskNavConstants.TabCategory.Equity;

	/**
	 * Replaced, not edited, in this class: every change goes through a with-method and then
	 * setFilter.
	 */
	private ScanFilter filter = FilterBean.ScanPlotType.PfValueChange.getEmptyFilter();

	/**
	 * Underlying filter applied independently of the filter.
	 */
	private Underlying underlying = Underlying.ALL;

	/**
	 * Issuer filter applied independently of the filter.
	 */
	private IssuerWrapper issuer = IssuerWrapper.ALL;

	/**
	 * Pscan range initialized from the portfolio settings and stored with them
	 */
	private BigDecimal pscanRange = null;

	/**
	 * Fixed at construction by createSlicers and never null.
	 */
	private final List<SlicerItem> slicers;

	/**
	 * Holds only chart ids chosen through setAggregationTypes or setAggregationType.
	 * getAggregationType falls back to the chart's default for the rest.
	 */
	private final Map<ScanPlotPanel.ChartId, PlotAggregationType> aggregationTypes = new EnumMap<>(ScanPlotPanel.ChartId.class);

	/**
	 * pf must be non-null: its subscription manager, settings and clearing support are used
	 * directly.
	 */
	public TabModel(RiskNavContext app, Portfolio pf, boolean podAdmin)
	{
		this.app = app;

		// The same subscription manager supplies the slicer values, the pscan threshold and the
		// stored clearing.
		var subscriptions = pf.getSubscriptionManager();
		slicers = createSlicers(subscriptions, podAdmin);

		// Pscan range stays null unless the feature flag is on; null means no custom range.
		if(FeatureFlags.isPscanRangeEnabled())
			pscanRange = subscriptions.getSettings().getThreshold();

		// The constructor may already call setFilter via applyClearing, so app must be assigned
		// and slicers created before this.
		if(pf.isClearingSupported())
			applyClearing(subscriptions.getSettings().getClearing(), pf);

		// Tracks the initial Equity tab, the default before any setTab call.
		trackTab(tabCategory);
		// Registered last, so events through this listener only reach a fully built model.
		// onPortfolioEvents removes it once the real portfolio closes.
		pf.addListener(this);
	}

	public ScanFilter getFilter()
	{
		return filter;
	}

	public List<SlicerItem> getSlicers()
	{
		return slicers;
	}

	public void reset()
	{
		// Each setter runs on its own, so a reset can rebuild the filter and notify the views once
		// for every value that actually differs. The currency and product type go back to null,
		// and setUnderlying(ALL) also clears the position.
		setCurrency(null);
		setIndustry(IndustryGroup.ALL_INDUSTRIES);
		setIssuer(IssuerWrapper.ALL);
		setUnderlying(Underlying.ALL);
		setPrimaryUnderlying(Underlying.ALL);
		setProductType(null);
	}

	private void track(String name)
	{
		// The flag passed is whether the context is a RiskNavComponent, such as TpsContentPane.
		Messages.track(app instanceof RiskNavComponent, name, true);
	}

	// --------------- Common ----------------
	private void setFilter(ScanFilter filter)
	{
		// The field is set before anything is notified, so a view that reads getFilter during the
		// notification already sees the new filter.
		this.filter = filter;

		var navigator = app.getViewNotifier();
		navigator.filterChanged();

		var pf = getPortfolio();
		// applyFilter reaches only the active tab's models, and refreshPortfolio then refreshes
		// that tab's plot slicer. Both pass over a null portfolio.
		applyFilter(filter, pf);
		refreshPortfolio(pf);

		// update OLAP as well but only if open
		OlapModel olap = app.getOlapModel();
		if(olap != null)
			olap.applyFilter(filter);
	}

	private Portfolio getPortfolio()
	{
		var pf = app.getPortfolio();
		// A missing portfolio is only logged; each caller decides whether to stop.
		if(pf == null)
			LogWriter.Warn(this, new Object[]{"Missing PO"});

		return pf;
	}

	private void applyFilter(ScanFilter filter, Portfolio pf)
	{
		// notify the active tab only
		Notifier<BaseAggregationModel> notifier = new ContractNotifier(this, filter);
		TabCategory tab = getTabCategory();

		// With refreshing true, OSA sub-portfolios of the active tab receive the filter too.
		boolean refreshing = true;
		// The primary and zero NAV portfolios get the same notifier. A null zero NAV portfolio is
		// passed over by applySlicersToTab.
		applySlicersToTab(notifier, tab, pf, refreshing);
		Portfolio zeroNav = app.getZeroNavPortfolio();
		applySlicersToTab(notifier, tab, zeroNav, refreshing);
	}

	private void refreshSlicers()
	{
		// Slicers are snapshotted so the notifier works on a fixed copy while listeners may change
		// the live settings.
		List<SlicerItemSnapshot> slicers = SlicerItem.snapshotAll(this.slicers);
		Notifier<BaseAggregationModel> notifier = new ListNotifier(this, slicers);
		var pf = getPortfolio();

		boolean refreshing = true;
		// Unlike applyFilter, the snapshot reaches every tab of both portfolios, not only the
		// active one.
		applySlicersToAll(notifier, pf, refreshing);
		Portfolio zeroNav = app.getZeroNavPortfolio();
		applySlicersToAll(notifier, zeroNav, refreshing);
	}

	private void refreshPortfolio(Portfolio pf)
	{
		var tab = pf == null ? null : pf.getTabbedData();
		// Any missing link (portfolio, tabbed data or tab) leaves the plot slicer untouched.
		var ptt = tab == null ? null : tab.findTab(tabCategory);
		if(ptt != null)
			ptt.getPlotSlicer().refresh();
	}

	private static void applySlicersToAll(Notifier<BaseAggregationModel> notifier, Portfolio pf, boolean refreshing)
	{
		if(pf == null)
			return;

		var pp = pf.getTabbedData();
		var tabs = pp.getAllTabs();
		for(ProductPortfolio product : tabs) {
			applySlicersToPortfolio(notifier, product, refreshing);
		}
	}

	private static void applySlicersToTab(Notifier<BaseAggregationModel> notifier, TabCategory tab,
										  Portfolio pf, boolean refreshing)
	{
		if(pf == null)
			return;

		var pp = pf.getTabbedData();
		var ds = pp.findTab(tab);

		// The instanceof test also works as the null check, since findTab may return null for a
		// tab the portfolio lacks.
		if(ds instanceof ProductPortfolio)
			applySlicersToPortfolio(notifier, ds, refreshing);
	}

	private static void applySlicersToPortfolio(Notifier<BaseAggregationModel> notifier,
												ProductPortfolio product, boolean refreshing)
	{
		if(product == null)
			return;

		// The product's own model is notified before its OSA sub-portfolios.
		notifier.accept(product.getAggregationModel());

		if(refreshing && product instanceof OsaPortfolio) {
			OsaPortfolio osa = (OsaPortfolio) product;
			// Every OsaType is visited. Absent sub-portfolios come back null and applyPlotModel
			// passes over them.
			for(OsaType osi : OsaType.values()) {
				var osaPf = osa.getPortfolio(osi);
				applyPlotModel(notifier, osaPf);
			}
		}
	}

	private static void applyPlotModel(Notifier<BaseAggregationModel> notifier, Portfolio osaPf)
	{
		// A null sub-portfolio, tab or model is passed over without notifying.
		var pp = osaPf == null ? null : osaPf.getTabbedData();
		// Each OSA sub-portfolio is resolved through its own tab category, not the controller's
		// active tab.
		var ds = pp == null || osaPf == null ? null : pp.findTab(osaPf.getTabCategory());
		var tps = ds == null ? null : ds.getAggregationModel();
		if(tps != null) {
			notifier.accept(tps);
		}
	}

	public void setPlotType(ScanPlotType type)
	{
		// Without a portfolio it returns before tracking, unlike the repeated-type case below.
		var pf = getPortfolio();
		if(pf == null)
			return;

		// A null type is tracked as Plot.Type.unknown.
		track("Plot.Type." + (type == null ? "unknown" : type.name()));

		// Tracking happens before the equality check, so repeated selections of the same type are
		// still counted.
		if(filter.getPlotType() == type)
			return;

		setFilter(filter.withPlotType(type));

		// After the filter change, refreshIfDeltaPosition is called on the volatility tab of the
		// active category, first in the primary portfolio and then in the zero NAV one.
		var osa = pf.getTabbedData().findVolatilityTab(getTabCategory());
		if(osa != null)
			osa.getOsaModel().refreshIfDeltaPosition();

		// refresh OSA portfolios for the same type as primary
		var zeroNav = app.getZeroNavPortfolio();
		if(zeroNav != null) {
			osa = zeroNav.getTabbedData().findVolatilityTab(getTabCategory());
			if(osa != null)
				osa.getOsaModel().refreshIfDeltaPosition();
		}

		// load
		OlapModel olap = app.getOlapModel();
		// With OLAP open, the resolve list is reloaded, and a full cache refresh of the OLAP data
		// source is requested whether or not the list is empty.
		if(olap != null) {
			var ptt = olap.getFilterBar().getResolvControl().getModel();
			ptt.reload();
			// Only a non-empty resolve list marks the app as pending.
			if(ptt.getSize() > 0)
				app.setResolvPending(true);

			RiskCacheManager.getInstance().requestFullCacheRefresh(olap.getDataSource());
		}
	}

	public void setProduct(Account product)
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		// The tree selection below happens even when the product filter is unchanged.
		if(!filter.matchesDefinition(product)) {
			setFilter(filter.withDefinition(product));
			// refreshAllSlicers resets the price-scan listeners of every tab of the primary
			// portfolio, not only the active one. refreshView then updates a frame's statistics.
			refreshAllSlicers(pf);	// re-filter data

			refreshView();			// statistics
		}

		var tree = app.getScenarioPanel();
		tree.setAccountName(product);
	}

	private void refreshView()
	{
		// Only a RiskNavFrame's main view is asked for a report container, and a null container is
		// passed over.
		if(app instanceof RiskNavFrame) {
			// only for the Frame
			ReportContainerPanel container = ((RiskNavFrame) app).getMainView().getReportContainer();
			if(container != null)
				container.refreshStatistics();
		}
	}

	public void setProductType(String productType)
	{
		if(getPortfolio() == null)
			return;

		// String concatenation turns a null product type into Plot.ProductType.null. It is tracked
		// even when the type is unchanged.
		track("Plot.ProductType." + productType);

		if(filter.matchesProductType(productType))
			return;

		// The OLAP filter bar hears of the change only after the new filter is in place and the
		// plots have been notified.
		setFilter(filter.withProductType(productType));

		var olap = app.getOlapModel();
		if(olap != null)
			olap.getFilterBar().productTypeChanged();
	}

	public void setCurrency(String currency)
	{
		if(getPortfolio() == null)
			return;

		// One usage name serves every currency, unlike the product type.
		track("Plot.Currency");

		if(filter.matchesCurrency(currency))
			return;

		setFilter(filter.withCurrency(currency));

		var olap = app.getOlapModel();
		if(olap != null)
			olap.getFilterBar().currencyChanged();
	}

	public void setPrimaryUnderlying(Underlying underlying)
	{
		if(getPortfolio() == null)
			return;

		track("Plot.PrimaryUnderlying");

		if(filter.matchesUnderlyingFilter(underlying))
			return;

		// The primary underlying is held in the filter's secondary filter, which
		// getDefaultUnderlying reads back.
		setFilter(filter.withSecondaryFilter(underlying));

		var olap = app.getOlapModel();
		if(olap != null)
			olap.getFilterBar().primaryUnderlyingChanged();
	}
	// -------------- Common ---------------

	// ----------- OLAP -----------
	public String getProductType()
	{
		return filter.getProductType();
	}

	public String getCurrency()
	{
		return filter.getCurrency();
	}

	/**
	 * @return true when at least one cube has been refreshed or there is no OLAP, false otherwise
	 */
	public boolean resetExpiry()
	{
		track("Plot.Expiry.Reset");

		// The total caption selects all expiries through the token list rather than the resetAll
		// flag.
		List<String> all = new ArrayList<>(1);
		all.add(RiskNavConstants.totalCaption);
		// Returns what selectExpiries returns, so false when there is no portfolio.
		return selectExpiries(false, all);
	}

	/**
	 * Selects the expiries from OLAP and plot slicer filters
	 *
	 * @param resetAll when true all expiries are selected
	 * @param expiries of rnavConstants tokens
	 * @return true when at least one cube is refreshed or there is no OLAP, false otherwise
	 */
	public boolean selectExpiries(boolean resetAll, List<String> expiries)
	{
		// False without a portfolio, before anything is tracked or changed.
		if(getPortfolio() == null)
			return false;

		track("Plot.Expiry.Select");

		// resetAll passes null expiries to the filter, meaning no expiry restriction.
		var expiryDates = resetAll ? null : ExpirySelectionModel.parseExpiries(expiries);
		setFilter(filter.withExpiries(expiryDates));

		boolean refreshed = false;
		OlapModel olap = app.getOlapModel();
		if(olap != null) {
			// filter
			for(ProfileTab<?> model : olap.getTabModels()) {
				// Every tab model is given the selection; the result is true when any of them
				// reports a refresh.
				if(model.selectExpiry(resetAll, expiries))
					refreshed = true;
			}
			olap.reset(); // the shown report's tab takes the expiries (its grid's rows, as a report switch sets them)

			// update menu
			ReportMenu2 menu = app.getReportMenu();
			// The expiry menu is rebuilt for the report now shown, after olap.reset has applied
			// the expiries. Contexts without a menu skip this.
			if(menu != null)
				menu.getExpiryMenu().onReport(olap.getReport());
		}
		else {
			// no OLAP
			if(app.getContentComponent() instanceof RiskNavComponent)
				((RiskNavComponent) app.getContentComponent()).refresh();
			// Without OLAP, the content refresh is treated as a successful refresh.
			refreshed = true;
		}

		return refreshed;
	}

	public void setIndustry(IndustryGroup industry)
	{
		if(getPortfolio() == null)
			return;

		track("Plot.Industry.Change");

		if(Messages.areEqual(filter.getIndustryGroup(), industry))
			return;

		// A narrow industry then triggers setUnderlying(ALL). That call itself clears the position
		// and re-applies ALL to every tab of both portfolios.
		setFilter(filter.withIndustryGroup(industry));

		// When the new industry is not a broad sector, the underlying selection is reset to ALL so
		// both filters cannot narrow at once.
		if(!filter.isAllSectors())
			setUnderlying(Underlying.ALL);

		OlapModel olap = app.getOlapModel();
		if(olap != null) {
			// Every OLAP tab takes the industry, not only the active one.
			for(ProfileTab<?> olapTab : olap.getTabModels()) {
				olapTab.setIndustryGroup(industry);
			}
		}
	}

	public void setPosition(Underlying position)
	{
		if(getPortfolio() == null)
			return;

		track("Plot.Position");

		// Compares contract ids only; a null position would fail on getContractId.
		if(Messages.areEqual(filter.getContractId(), position.getContractId()))
			return;

		// withUnderlyingFilter holds the position. setUnderlying passes Underlying.NONE here to
		// clear it after every underlying change.
		setFilter(filter.withUnderlyingFilter(position));

		OlapModel olap = app.getOlapModel();
		if(olap != null)
			olap.getEquityTab().setUnderlying(position); // the position is the slice filters' source
	}

	public void setClearing(Clearing clearing)
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		// applyClearing does the work; refreshView is the only extra step over the constructor's
		// call.
		applyClearing(clearing, pf);

		refreshView();
	}

	private void applyClearing(Clearing clearing, Portfolio pf)
	{
		// The constructor checks support before calling, so this warning only comes through
		// setClearing.
		if(!pf.isClearingSupported()) {
			LogWriter.Warn(this, new Object[]{"Changed clearing filter, but it's not supported in this pf!", clearing});
			return;
		}

		// Identity comparison on the clearing value; an unchanged clearing skips tracking, storage
		// and refresh.
		if(filter.getClearing() == clearing)
			return;

		// A null clearing would fail here on name(), after passing the equality check only if the
		// filter's clearing was not already null.
		track("Clearing." + clearing.name());
		setFilter(filter.withClearing(clearing));
		// The filter is set before the on-demand VaR panel is told, and both happen before the
		// setting is stored.
		notifyClearing(clearing);

		// store with portfolio
		var subscriptions = pf.getSubscriptionManager();
		var settings = subscriptions.getSettings();
		// The clearing is written to the portfolio settings so it is restored by the constructor
		// next time.
		settings.setClearing(clearing);

		refreshAllSlicers(pf); // re-filter data
	}

	/**
	 * Resets the plots of all the product portfolios of the specified portfolio.
	 */
	private static void refreshAllSlicers(Portfolio pf)
	{
		CategoryTabs trd = pf.getTabbedData();
		trd.getAllTabs().forEach(TabModel::refreshPlot);
	}

	private void notifyClearing(Clearing clearing)
	{
		// Only a ready frame has the on-demand VaR panel; other contexts skip the update.
		if(!(app instanceof RiskNavFrame && app.isReady()))
			return;

		RiskNavFrame frame = (RiskNavFrame) app;
		OnDemandVarPanel panel = frame.getMainView().getOnDemandVarPanel();
		// The panel may be absent even on a ready frame; then nothing is told.
		if(panel != null)
			panel.onClearingChanged(clearing);
	}

	public Underlying getUnderlying()
	{
		return underlying;
	}

	/** @return the second scope underlying of the filter */
	public Underlying getDefaultUnderlying()
	{
		return filter.getSecondaryFilter();
	}

	public IssuerWrapper getIssuer()
	{
		return issuer;
	}

	public Account getProduct()
	{
		return filter.getDefinition();
	}

	@Override
	public void onPortfolioEvents(Portfolio source, Set<PoEvent> events)
	{
		// Once the real portfolio closes, this listener unregisters itself and ignores the
		// remaining events.
		if(PoEvent.isRealPfClosed(source, events)) {
			source.removeListener(this);
			return;
		}

		// A change in beta weighting alters which aggregation types apply, so the filter is
		// recomputed and views notified.
		if(events.contains(PoEvent.BETA_WEIGHTED_PORTFOLIO)) {
			// notifyAggregation calls setFilter only when the type list differs, and setFilter
			// already notifies the views. The explicit filterChanged below covers the unchanged
			// case.
			notifyAggregation();	// aggregation types change accordingly
			// The method reference evaluates getScanPlotsView now, on the calling thread. Only
			// onModelChanged is deferred to the Swing event thread.
			javax.swing.SwingUtilities.invokeLater(app.getScanPlotsView()::onModelChanged);	// the types of the charts shown, once the dual plots' chart is in

			var navigator = app.getViewNotifier();
			navigator.filterChanged();
		}
		// Because refreshing is true, the reference contract also reaches the OSA sub-portfolios
		// of the source portfolio's tabs.
		if(PoEvent.containsAtLeastOneElement(events, PoEvent.REFERENCE_CONID, PoEvent.BETA_WEIGHTED_PORTFOLIO, PoEvent.SHOULD_REFRESH))	// the beta-weighted scans: against the portfolio's reference contract (a kept one too), with the betas now kept
			applySlicersToAll(model -> model.setReferenceContract(source.getReferenceConid()), source, true);
		if(events.contains(PoEvent.REFERENCE_CONID))
			app.getViewNotifier().filterChanged();	// the beta-weighted chart's axis names the reference
	}

	/** The issuer selector's listener sets the issuer under this name. */
	public void refreshPortfolio(IssuerWrapper issuer)
	{
		setIssuer(issuer);
	}

	/**
	 * Sets the issuer filter; null is treated as {@link IssuerWrapper#ALL}.
	 */
	public void setIssuer(IssuerWrapper issuer)
	{
		var pf = getPortfolio();
		if(issuer == null)
			issuer = IssuerWrapper.ALL;
		// Tracked before the comparison, so an unchanged issuer is still counted. The log line
		// names the portfolio, or is empty without one.
		track("Plot.Issuer");

		// Comparison is by issuer id, not identity; a different wrapper with the same id leaves
		// state untouched and returns without notifying.
		if(this.issuer == null || !this.issuer.getIssuerId().equals(issuer.getIssuerId())) {
			this.issuer = issuer;
			LogWriter.Info(this, new Object[]{"issuer", issuer.getIssuerId(), pf == null ? "" : pf.getName()});
		}
		else
			return;

		// combo needs to be synced
		OlapModel olap = app.getOlapModel();
		if(olap != null) {
			IssuerSelector selector = olap.getFilterBar().getIssuerSelector();
			if(selector.getSelectedIssuer() != issuer)
				selector.getIssuerCombo().setSelectedItem(issuer);

			olap.getBondModel().setIssuer(issuer);		// the bond report
		}

		if(pf != null) {
			var bondTab = pf.getTabbedData().getBondTab();
			// The bond models take an IssuerItem from issuerItem, so ALL reaches them as
			// IssuerItem.ALL.
			bondTab.getPortfolioModel().onIssuerChanged(issuerItem(issuer));
		}

		var zeroNav = app.getZeroNavPortfolio();
		// Each exit path still fires issuerChanged so views are notified whether or not a zero NAV
		// bond model exists.
		if(zeroNav == null) {
			app.getViewNotifier().issuerChanged();
			return;
		}

		var tab = zeroNav.getTabbedData().getBondTab();
		if(tab == null) {
			app.getViewNotifier().issuerChanged();
			return;
		}

		BondAggregationModel model = tab.getPortfolioModel();
		if(model != null)
			model.onIssuerChanged(issuerItem(issuer));

		app.getViewNotifier().issuerChanged();
	}

	/** The bond models take the issuer as the selection list's item of the same issuer. */
	private static IssuerItem issuerItem(IssuerWrapper issuer)
	{
		// Any wrapper other than ALL gets a new item on each call.
		return issuer.isAll() ? IssuerItem.ALL : new IssuerItem(issuer);
	}

	/** @return the underlying in effect after the selection */
	public Underlying setUnderlying(Underlying underlying)
	{
		var pf = getPortfolio();
		// Nothing is stored or tracked without a portfolio, and the caller gets ALL back.
		if(pf == null)
			return Underlying.ALL;

		track("Plot.Underlying");

		// A null current underlying is always replaced; an equal selection returns before any
		// notification, so repeated selections do not re-apply tab models.
		if(this.underlying != null && this.underlying.equals(underlying))
			return this.underlying;

		// Stored before the membership check. Example: selecting X on the Equity tab when that tab
		// lacks X stores X and logs it, then calls setUnderlying(ALL). Because ALL differs from X,
		// that call stores ALL, skips the check, updates OLAP, clears the position and applies
		// ALL, and ALL is returned. The outer call never applies X to the tabs.
		this.underlying = underlying;

		LogWriter.Info(this, new Object[]{"underlying", underlying.getContractId(), pf.getName()});
		// Only a concrete underlying is checked against the active tab's index; a missing tab is
		// logged but the selection is still kept.
		if(!underlying.isAll()) {
			// the selection has to belong to the active tab:
			ProductPortfolio tds = pf.getTabbedData().findTab(tabCategory);
			if(tds == null)
				LogWriter.Warn(this, new Object[]{"Missing basic portfolio for the selected tab!"});
			else if(!tds.hasContract(underlying.getContractId())) {
				LogWriter.Warn(this, new Object[]{"Invalid selection, reset to All!", underlying});
				// Recursing with ALL cannot loop again, because ALL skips the membership check;
				// the returned value is then the ALL selection.
				return setUnderlying(Underlying.ALL);	// recursion
			}
		}

		// set corresponding UL combo but only if available
		OlapModel olap = app.getOlapModel();
		if(olap != null) {
			var tabUlCombo = olap.getFilterBar().getUnderlyingSelector(tabCategory);
			if(tabUlCombo.getSelectedItem() != underlying)
				tabUlCombo.getCombo().setSelectedItem(underlying);

			// Bond has no tab-level underlying setter in OLAP; other categories not listed are
			// left unchanged.
			if(tabCategory != TabCategory.Bond) {
				// Equity, Forex and Commodity each have their own OLAP tab. Bond and any other
				// category get only the combo update.
				switch(tabCategory) {
					case Equity:
						olap.getEquityTab().onModelChange(underlying); // the slice filters' underlying contract
						break;
					case Forex:
						olap.getFxTab().onModelChange(underlying); // the slice filters' underlying contract
						break;
					case Commodity:
						olap.getCommodityTab().onModelChange(underlying); // the slice filters' underlying contract
						break;
				}
			}
		}

		// a single underlying resets the industry selection
		if(!underlying.isAll())
			setIndustry(IndustryGroup.ALL_INDUSTRIES);

		// Runs after the OLAP update so the position selection is cleared for every underlying
		// change, including a change back to ALL.
		setPosition(Underlying.NONE);		// clear position selection

		// this.underlying, not the argument, is applied, and the zero NAV portfolio gets the same
		// value.
		applyUnderlying(pf, this.underlying);
		// The primary portfolio variable is reused for the zero NAV portfolio, so nothing below
		// may rely on pf being the primary one.
		pf = app.getZeroNavPortfolio();
		if(pf != null)
			applyUnderlying(pf, this.underlying);
		app.refreshPositions();	// refresh positions as well

		// Aggregation depends on isAllUnderlying, so it must be recomputed after this.underlying
		// is stored.
		notifyAggregation();	// aggregation types change accordingly
		return this.underlying;
	}

	/**
	 * Loops over all the tabs in specified pf to apply chosen UL
	 *
	 * @param pf to set the UL for.
	 */
	private static void applyUnderlying(Portfolio pf, Underlying underlying) {
		// Each tab's model takes the underlying. For an OSA portfolio, each sub-portfolio also
		// takes it through applyUnderlyingTo. Null tabs and null sub-portfolios are passed over.
		var portfolios = pf.getTabbedData().getAllTabs();

		for(ProductPortfolio product : portfolios)
			if(product != null) {
				product.getAggregationModel().setModelListener(underlying);
				if(product instanceof OsaPortfolio) {
					OsaPortfolio osaPortfolio = (OsaPortfolio) product;

					for(OsaType type : OsaType.values()) {
						Portfolio osa = osaPortfolio.getPortfolio(type);
						if(osa != null)
							applyUnderlyingTo(underlying, osa);
					}
				}
			}
	}

	/**
	 * @param pf to set the UL for.
	 */
	private static void applyUnderlyingTo(Underlying underlying, Portfolio pf)
	{
		// this is for the current tab
		var tab = pf.getTabbedData().findTab(pf.getTabCategory());
		// The tab found from the sub-portfolio's own category supplies the model, as in
		// applyPlotModel. A missing tab or model is passed over.
		var model = tab == null ? null : tab.getAggregationModel();
		if(model != null)
			model.setModelListener(underlying);
	}

	private void trackTab(TabCategory tabCategory)
	{
		track("tab." + tabCategory);
	}

	/**
	 * Switches the active tab category and refreshes the views depending on it.
	 */
	public void setTab(TabCategory tabCategory)
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		trackTab(tabCategory);

		// Tracking happens even when the same tab is reselected, but nothing else is refreshed.
		if(this.tabCategory == tabCategory)
			return;

		// Stored before applyFilter, which reads the active tab through getTabCategory.
		this.tabCategory = tabCategory;
		// applyFilter only ever reaches the active tab, so the unchanged filter is sent again here
		// to the newly active one. The previous tab keeps what it had.
		applyFilter(filter, pf);
		pf.tabChanged();

		// The context's tab listeners hear first, then the view notifier reloads and updates the
		// plots, then the report menu is told.
		app.fireTabChanged(tabCategory);
		var navigator = app.getViewNotifier();
		navigator.tabChanged();

		ReportMenu2 menu = app.getReportMenu();
		if(menu != null)
			menu.tabChanged();

		OlapModel olap = app.getOlapModel();
		if(olap != null) {
			// initiate measures:
			PivotTable pivot = pf.getPivotTable();
			// OLAP order: measures are initialised, the cache connection is set up, the Size
			// measure is swapped, the filter bar's measures are rebuilt, the model is refreshed,
			// and OLAP is refreshed last.
			pivot.initMeasures();

			RiskCacheManager.getInstance().setupConnection(pf);

			// bonds are sized by notional value:
			if(this.tabCategory == TabCategory.Bond)
				pivot.replaceMeasure("[Measures].[Size]", "[Measures].[NotionalValue]");
			else
				pivot.replaceMeasure("[Measures].[Size]", "[Measures].[Size RAW]");

			// recreate measure
			olap.getFilterBar().recreateMeasures(tabCategory);

			// refresh model
			pf.refreshModel();

			olap.refresh();
		}

		// refresh also OSA portfolios for the same type as primary
		var osa = pf.getTabbedData().findVolatilityTab(getTabCategory());
		if(osa != null)
			osa.getOsaModel().refreshIfDeltaPosition();

		var zeroNav = app.getZeroNavPortfolio();
		if(zeroNav == null)
			return;

		osa = zeroNav.getTabbedData().findVolatilityTab(getTabCategory());
		if(osa == null)
			return;

		osa.getOsaModel().refreshIfDeltaPosition();
	}

	public TabCategory getTabCategory()
	{
		return tabCategory;
	}
	// ----------- OLAP -----------

	public void refreshSlicerViews()
	{
		// Only removes each slicer's listeners; nothing is redrawn.
		for(var view : getSlicers()) {
			view.clearListeners();
		}
	}

	/**
	 * Chart ids not in chartIds keep their previous entries. Values read here are not written back
	 * to the settings.
	 */
	public void setAggregationTypes(Set<ChartId> chartIds)
	{
		var pf = getPortfolio();
		var settings = pf == null ? null : pf.getSubscriptionManager().getSettings();
		// The active tab decides which stored aggregation is read for each chart.
		var tab = getTabCategory();
		for(ChartId chartId : chartIds) {
			// Without a portfolio each chart falls back to its default aggregation type instead of
			// the stored setting.
			var type = settings == null ? chartId.getDefaultAggregationType() : settings.getChartAggregation(tab, chartId);
			aggregationTypes.put(chartId, type);
		}
		notifyAggregation();
	}

	public PlotAggregationType getAggregationType(ChartId chartId)
	{
		// Charts with no entry fall back to their default type; removing an entry therefore
		// reverts to the default.
		var type = aggregationTypes.get(chartId);
		if(type == null)
			type = chartId.getDefaultAggregationType();

		return type;
	}

	public void setAggregationType(ChartId agregId, PlotAggregationType type)
	{
		// Unlike setAggregationTypes, the chosen type is also stored in the settings under the
		// active tab.
		aggregationTypes.put(agregId, type);
		storeAggregationType(agregId, type);

		notifyAggregation();
	}

	public void removeAggregationType(ChartId agregId)
	{
		// Removal is not stored, so the next setAggregationTypes for that chart reads the old
		// setting again.
		aggregationTypes.remove(agregId);
		notifyAggregation();
	}

	private void storeAggregationType(ChartId agregId, PlotAggregationType type)
	{
		// Without a portfolio or settings, the choice lives only in the map.
		var pf = getPortfolio();
		if(pf == null)
			return;

		var settings = pf.getSubscriptionManager().getSettings();
		if(settings != null)
			settings.setChartAggregation(getTabCategory(), agregId, type);
	}

	private void notifyAggregation()
	{
		// the aggregation sequence is fixed and in the
		// enum, no matter the order it was chosen:
		var typeSet = getAggregationTypes();

		// update if changed:
		if(!Objects.equals(typeSet, filter.getAggregationTypes()))
			setFilter(filter.withAggregationTypes(typeSet));

		// Every type is tracked on every call, even when the filter is left unchanged. A
		// beta-weighted portfolio whose list lacks BETA_WEIGHTED is tracked separately.
		for(var type : typeSet)
			track("Plot.AggregationType." + type);

		// we need the difference with B-W portfolio to track it:
		if(isBetaWeighted() && !typeSet.contains(PlotAggregationType.BETA_WEIGHTED)) {
			track("BetaWeightedPortfolio.Plot.EqualPercentageOnly");
		}
	}

	/**
	 * Example: on a beta-weighted portfolio with all underlyings, a map holding only PRIMARY gives
	 * that one type. Selecting a single underlying yields EQUAL_PERCENTAGE_ONLY while the map
	 * keeps its entry, and going back to ALL restores the chosen list. The copy is wrapped
	 * read-only, so callers cannot change the map through it.
	 */
	public List<PlotAggregationType> getAggregationTypes()
	{
		// Chosen types are ignored unless the portfolio is beta weighted with all underlyings;
		// otherwise the fixed equal-percentage list is returned.
		if(aggregationTypes.isEmpty() || !isAllUnderlying()) {
			// the chosen types apply only to a beta weighted portfolio with all underlyings
			return PlotAggregationType.EQUAL_PERCENTAGE_ONLY;
		}

		// Values come out in EnumMap key order, so the list order follows the ChartId enum rather
		// than the order the types were chosen.
		List<PlotAggregationType> types = new ArrayList<>(aggregationTypes.values());
		return Collections.unmodifiableList(types);
	}

	private boolean isBetaWeighted()
	{
		var pf = getPortfolio();
		return pf != null && pf.isBetaWeighted();
	}

	public boolean hasBetaWeighted()
	{
		return isBetaWeighted();
	}

	public boolean isAllUnderlying()
	{
		var ul = getUnderlying();
		// A null underlying counts as all.
		return isBetaWeighted() && (ul == null || ul.isAll());
	}

	public BigDecimal getPscanRange()
	{
		return pscanRange;
	}

	public void setPscanRange(BigDecimal pscanRange)
	{
		// Equal ranges, including both null, return early so settings are not rewritten.
		if(Objects.equals(this.pscanRange, pscanRange))
			return;

		this.pscanRange = pscanRange;

		// set to slicers:
		Notifier<BaseAggregationModel> notifier = new ResetNotifier(this);
		var tab = this.tabCategory;
		var pf = getPortfolio();

		// Refreshing is false so only the top-level TPS managers are reset; the plots are
		// refreshed explicitly below instead.
		boolean refreshing = false;
		applySlicersToTab(notifier, tab, pf, refreshing);
		Portfolio zeroNav = app.getZeroNavPortfolio();
		applySlicersToTab(notifier, tab, zeroNav, refreshing);

		// Both portfolios' plots are refreshed after the reset, with the zero NAV one read again
		// from the context.
		Portfolio.refreshPlots(pf);
		Portfolio.refreshPlots(app.getZeroNavPortfolio());

		// The range is stored even when it goes back to null.
		storePscanRange();
		// Usage is counted only for a custom range; setting null returns to the default and is not
		// tracked.
		if(this.pscanRange != null)
			Messages.trackUsage("RN.CustomPscanRange");
	}

	private void storePscanRange()
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		var subscriptions = pf.getSubscriptionManager();
		// The constructor reads this threshold back only while the pscan range flag is on.
		subscriptions.getSettings().setThreshold(pscanRange);
	}

	private List<SlicerItem> createSlicers(RiskSubscriptionController subscriptions, boolean podAdmin)
	{
		// Non-admin users and a disabled feature flag both get an empty immutable list, so
		// getSlicers never returns null.
		if(! podAdmin)
			return Collections.emptyList();

		if(FeatureFlags.isPlotSlicerEnabled()) {
			// One listener is shared by all the slicers.
			SliceSelectionListener listener = new SliceSelectionListener(this, null);
			SlicerId[] entries = SlicerId.values();
			List<SlicerItem> views = new ArrayList<>(entries.length);
			for(var each : entries) {
				// Each slicer starts from the value DbUtils reads from the subscriptions.
				SlicerItem view = createSlicer(each, subscriptions);
				view.addListener(listener);
				views.add(view);
			}

			// Returned unmodifiable, so the slicer set is fixed for this controller's life; only
			// slicer values change.
			return Collections.unmodifiableList(views);
		}
		else {
			return Collections.emptyList();
		}
	}

	private SlicerItem createSlicer(SlicerId slicerId, RiskSubscriptionController subscriptions)
	{
		SlicerItem slicer = new SlicerItem(slicerId);
		// The model itself is passed as the source of the initial value.
		slicer.setValue(DbUtils.getSlicerValue(slicerId, subscriptions), this);

		return slicer;
	}

	public void setSlicerValues(Map<SlicerId, BigDecimal> ranges)
	{
		// Nothing is selected, applied or saved for a null or empty map.
		if(ranges == null || ranges.isEmpty())
			return;

		// map the incoming preferences to the slicer settings: find settings with the same name to set picker value
		List<SlicerItem> views = selectSlicers(ranges);
		// An empty result means none of the given ids matched a known slicer, so nothing is
		// applied or saved.
		if(views.isEmpty()) {
			LogWriter.Warn(this, new Object[]{"Cannot update persistent store et all according to "});
			return;
		}

		// Order: the active tab's plot slicer takes each item, with this model as the source. Then
		// the values are saved. Then refreshSlicers reaches every tab of both portfolios with a
		// snapshot.
		applySlicersTo(views, this);
		saveSlicers(views);

		refreshSlicers();
	}

	public EnumSet<RiskMeasure> getRelatedMeasures()
	{
		EnumSet<RiskMeasure> measures = EnumSet.noneOf(RiskMeasure.class);

		for(var view : slicers) {
			// A slicer at exactly zero marks its group measure and the matching individual measure
			// as related; compareTo ignores scale, so 0.00 also counts.
			if(view.getValue().compareTo(BigDecimal.ZERO) == 0) {
				// Each zero slicer adds its group measure and the registry's individual measure.
				// The EnumSet drops duplicates when two slicers share a measure.
				var gr = view.getId().getRelatedMeasure();
				measures.add(gr);
				measures.add(MeasureRegistry.getIndividualMeasure(gr));
			}
		}

		return measures;
	}

	private List<SlicerItem> selectSlicers(Map<SlicerId, BigDecimal> ranges)
	{
		// filter only known trackers and use plot range values to set them

		List<SlicerItem> views = new ArrayList<>(ranges.size());

		// map the incoming preferences to the slicer settings: find settings with the same name to set picker value
		for(SlicerItem view : slicers) {
			// Ids in the map with no slicer are ignored. With no slicers at all, as for a
			// non-admin, the result is always empty.
			if(ranges.containsKey(view.getId())) {
				// Setting the value here mutates the shared slicer itself, so every slicer whose
				// id appears in the map is updated even if the later steps return early.
				view.setValue(ranges.get(view.getId()), this);
				views.add(view);
			}
		}

		return views;
	}

	private void applySlicersTo(List<SlicerItem> slicers, Object source)
	{
		var pf = getPortfolio();
		var tp = pf == null ? null : pf.getTabbedData();
		// Only the active tab's plot slicer is told.
		var ptt = tp == null ? null : tp.findTab(tabCategory);
		if(ptt != null) {
			for(SlicerItem view : slicers) {
				ptt.getPlotSlicer().onItemChanged(view, source);
			}
		}
	}

	private void saveSlicers(List<SlicerItem> views)
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		var ctx = pf.getContext();
		// OLAP is reached through the portfolio's own context here, not through app.
		var olap = ctx == null ? null : ctx.getOlapModel();

		// save updated ranges to the portfolio settings
		for(SlicerItem view : views) {
			// Values are stored as plain strings, so a value like 1E+3 is saved as 1000 rather
			// than in exponent form.
			var sTxt = view.getValue().toPlainString();
			pf.getSubscriptionManager().getSettings().setSlicerValue(view.getId(), sTxt);

			// Settings are saved once per slicer inside the loop, so n changed slicers cause n
			// saves.
			pf.saveSettings();
		}

		if(olap == null)
			return;

		// The report's selected measures follow the zero-valued slicers. Then the cache connection
		// is set up and OLAP reloads.
		Report rpt = olap.getReport();
		if(rpt != null)
			rpt.setSelectedMeasures(getRelatedMeasures());

		RiskCacheManager rc = RiskCacheManager.getInstance();
		rc.setupConnection(pf);
		olap.reload();
	}

	public Curve getCurve()
	{
		var pf = getPortfolio();
		// Without a portfolio the default curve is reported.
		if(pf == null)
			return Curve.DEFAULT;

		var subscriptions = pf.getSubscriptionManager();
		return subscriptions.getSettings().getCurve();
	}

	public void setCurve(Curve curve)
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		// Identity comparison works because Curve values are compared by reference, as with enum
		// constants.
		if(curve == getCurve())
			return;

		var subscriptions = pf.getSubscriptionManager();
		// Stored before the OLAP checks, so the choice persists even when no context or OLAP is
		// open.
		subscriptions.getSettings().setCurve(curve);

		RiskNavContext ctx = pf.getContext();
		if(ctx == null)
			return;

		OlapModel olap = ctx.getOlapModel();
		if(olap == null)
			return;

		// Most recent data is refreshed before reloading so the reload sees the new curve data.
		if(curve == Curve.MOST_RECENT)
			refreshMostRecent();

		olap.reload();
	}

	public void refreshMostRecent()
	{
		var pf = getPortfolio();
		if(pf == null)
			return;

		RiskNavContext ctx = pf.getContext();
		OlapModel olap = ctx == null ? null : ctx.getOlapModel();
		// Skips the refresh until OLAP has loaded; before that there is no data to refresh.
		if(olap == null || !olap.isLoaded())
			return;

		// Only the active tab's volatility tab subscribes, and only in the primary portfolio.
		var osa = pf.getTabbedData().findVolatilityTab(getTabCategory());
		if(osa != null) {
			osa.getOsaModel().subscribeMostRecent();
		}
	}

	/**
	 * Resets the product's risk listener and, for OSA portfolios, the OSA listener as well; null
	 * listeners are skipped.
	 */
	private static void refreshPlot(ProductPortfolio product)
	{
		PriceScanListener listener = product.getPriceScanListener();
		if(listener != null)
			listener.reset();

		if(!(product instanceof OsaPortfolio))
			return;

		OsaPortfolio osa = (OsaPortfolio) product;
		PriceScanListener osaListener = osa.getOsaRiskListener();
		if(osaListener != null)
			osaListener.reset();
	}

	// ----------- The names the program's other files give the same operations -----------

	/** Left null: the callers then take their regular path. */
	private static RiskNavConstants[] constants;

	/** Present, so that an account selection includes the one it equals. */
	private static final int[] guard = {};

	public static RiskNavConstants[] getConstants()
	{
		return constants;
	}

	public static int[] getGuard()
	{
		return guard;
	}

	public TabCategory getCategory()
	{
		return getTabCategory();
	}

	/** The active tab's category (CategoryTabs, CustomScenarioToggleListener). */
	public TabCategory getSelectedCategory()
	{
		return getTabCategory();
	}

	public Underlying getSelected()
	{
		return getUnderlying();
	}

	public Underlying getModelListener()
	{
		return getUnderlying();
	}

	/**
	 * Returns setUnderlying's result, which is ALL after an invalid selection or without a
	 * portfolio.
	 */
	public Underlying setSelection(Underlying underlying)
	{
		return setUnderlying(underlying);
	}

	public Underlying register(Underlying underlying)
	{
		return setUnderlying(underlying);
	}

	/** ProfileTab's name: the slice filters' source is the selected position (setPosition gives it to them). */
	public void setSource(Underlying position)
	{
		setPosition(position);
	}

	/**
	 * Selects the underlying through setUnderlying; nothing is unregistered.
	 */
	public Underlying removeListener(Underlying underlying)
	{
		return setUnderlying(underlying);
	}

	/** ProfileTab's name: the report's underlying, as {@link #setUnderlying(Underlying)} (the 001 OlapTabModel.syncUnderlyingFilter sets it so). */
	public void setUnderlyingFilter(Underlying underlying)
	{
		// Same as setUnderlying, with its result dropped.
		setUnderlying(underlying);
	}

	public void setPrimaryMember(Underlying underlying)
	{
		// Goes to setPrimaryUnderlying, which sets the filter's secondary filter.
		setPrimaryUnderlying(underlying);
	}

	public boolean applyExpiries(boolean resetAll, List<String> expiries)
	{
		// Both expiry names return selectExpiries' result unchanged.
		return selectExpiries(resetAll, expiries);
	}

	public boolean setExpirySelection(boolean resetAll, List<String> expiries)
	{
		return selectExpiries(resetAll, expiries);
	}

	/**
	 * Only refreshes most-recent data, and only once OLAP is loaded.
	 */
	public void reload()
	{
		refreshMostRecent();
	}

	/**
	 * The scale here is the pscan range, which is null when no custom range is set.
	 */
	public BigDecimal getScale()
	{
		return getPscanRange();
	}

	/**
	 * Same early return on equal values and the same storage as setPscanRange.
	 */
	public void setScale(BigDecimal scale)
	{
		setPscanRange(scale);
	}

	public void applySelection(Map<SlicerId, BigDecimal> ranges)
	{
		// setSlicerValues, with the same handling of null and empty maps.
		setSlicerValues(ranges);
	}

	/**
	 * This getter and the three below all return the current filter object itself.
	 */
	public ScanFilter getScanFilter()
	{
		return getFilter();
	}

	public ScanFilter getDisplayState()
	{
		return getFilter();
	}

	public ScanFilter getSelection()
	{
		return getFilter();
	}

	public ScanFilter getAccount()
	{
		return getFilter();
	}

	public List<SlicerItem> getSlicerItems()
	{
		return getSlicers();
	}

	/** The account of the filter: the rows of a tab's underlyings are read per account and portfolio. */
	public Account getRowKey()
	{
		// The same account that getProduct returns.
		return filter.getDefinition();
	}

	/**
	 * The portfolio selection held in the current filter.
	 */
	public ModelSelection getColumnKey()
	{
		return filter.getPortfolio();
	}

	public void setTabKeys(Set<ChartId> chartIds)
	{
		// Reads the stored aggregation for each chart, as setAggregationTypes does.
		setAggregationTypes(chartIds);
	}

	public void setIndustryGroup(IndustryGroup industry)
	{
		setIndustry(industry);
	}
}
