/*
 * Holds the margin chart's view state and restores it from RiskNavSettings in the constructor.
 * Setters compare and store the new value, persist user preferences under the MarginConfigKeys
 * names, and pass a Model.Event to fireEvent, which defers delivery to notifyListeners through
 * Messages.invokeLater with ownerId. PortfolioEventHandler is registered on the portfolio at
 * construction and turns portfolio and contract notifications into events through postEvent.
 * Choosing a data source selects its first class group; when margin notes are enabled, that
 * selection subscribes the TPS categories of the group's contracts. destroy detaches the handler
 * and the listeners and destroys the current data source.
 */
package com.solvirix.riskNav.margin;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.Sets;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Chart state for the margin view; every setter that changes state persists it to settings under
 * MarginConfigKeys and queues a Model.Event for listeners on the owner's thread.
 */
public class MarginModel implements Destroyable, MarginContext
{
	//double to integer conversion helper
	private static final double DIVIDER_SCALE = 1E6;
	
	/**
	 * Joins the cleared series keys into one settings string and splits them apart again. A
	 * backtick has no special meaning in split's regex, so it splits literally.
	 */
	private static String separator = "`";
	private final long ownerId;


	/**
	 * Maps a ScenarioKey to the "group@scenario" string kept in clearedKeys, so series are matched
	 * by their names rather than by ScenarioKey objects.
	 */
	private final Function<ScenarioKey, String> keyFunction = MarginModel::seriesKey;
	private List<ModelEventListener> listeners = new LinkedList<>();

	//data source
	private transient GroupContext dataSource = new GroupContext(null, null, this);

	//underlying
	private transient Underlying underlying = Underlying.NONE;
	/**
	 * Null until setClassGroup is called; subscribeTpsCategories and onContractsChanged both treat
	 * null as no selection.
	 */
	private transient ClassGroup classGroup;

	//series visibility
	private transient Set<String> clearedKeys = new HashSet<>(5);

	//scenario range
	private transient Model.Range range = Model.Range.Default;

	private transient DomainAxisMode domainAxisMode = DomainAxisMode.Price;
	/**
	 * Holds the TPS category bits and the enabled flag behind setTpsNotesEnabled and isCompact; it
	 * is persisted as a bit string under TPS_SELECTION_KEY.
	 */
	private final InstrumentFlags marginNotes;
	private transient boolean highlight;
	private transient boolean tooltips;
	private transient boolean crosshair;
	private transient boolean positions;
	private transient boolean weightedScan;
	/**
	 * -1 means that no divider has been stored; see how the constructor decodes it.
	 */
	private transient double divider = -1;

	private final RiskNavSettings settings;
	private final RiskSubscriptionController portfolioStore;
	private final Portfolio portfolio;
	/**
	 * View-only flag that is never written to settings.
	 */
	private transient boolean loading = false;

	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor registers it with the portfolio.
	 */
	private final PortfolioListenerIf portfolioListener = new PortfolioEventHandler(this);

	

	/**
	 * Reads each persisted setting with its default: highlight, tooltips and weighted scan start
	 * on, crosshair and positions start off. The portfolio listener is registered last, after the
	 * state is filled in.
	 */
	public MarginModel(Portfolio pf, long ownerId)
	{
		this.ownerId = ownerId;
		settings = pf.getSubscriptionController().getSettings();

		highlight = settings.getBoolean(MarginConfigKeys.HIGHLIGHT_KEY, true);
		tooltips = settings.getBoolean(MarginConfigKeys.TOOLTIPS_KEY, true);
		crosshair = settings.getBoolean(MarginConfigKeys.CROSSHAIR_KEY, false);

		String cleared = settings.getString(MarginConfigKeys.CLEARED_SERIES_KEY);

		// A missing key leaves the cleared set empty; otherwise each backtick-separated part
		// becomes one cleared series key.
		if (cleared != null)
			clearedKeys.addAll(Arrays.asList(cleared.split(separator)));

		loadRange();
		loadDomainAxisMode();

		marginNotes = new InstrumentFlags(false);
		marginNotes.loadBits(RiskNavConstants.TabCategory.MarginNotes, settings.getString(MarginConfigKeys.TPS_SELECTION_KEY));

		positions = settings.getBoolean(MarginConfigKeys.POSITIONS_KEY, false);
		weightedScan = settings.getBoolean(MarginConfigKeys.WEIGHTED_SCAN_KEY, true);

		// -1 marks an unset divider
		int storedDivider = settings.getInt(MarginConfigKeys.DIVIDER_KEY, -1);
		// A stored 350000 becomes 0.35, while the -1 marker stays -1 instead of being scaled to
		// -0.000001.
		divider = storedDivider == -1 ? -1 : storedDivider / DIVIDER_SCALE;

		portfolioStore = pf.getSubscriptionController();
		portfolio = pf;
		pf.addPortfolioListener(portfolioListener);
	}
	
	/**
	 * True when the key's series is not in the cleared set, which is the same test filterSelected
	 * uses.
	 */
	@Override
	public boolean isApplicable(ScenarioKey key)
	{
		try
		{return !clearedKeys.contains(keyFunction.apply(key));}
		catch (IllegalArgumentException e)
		{throw e;
		}
	}

	@Override
	public Model.Range getRange()
	{return range;}

	@Override
	public DomainAxisMode getAxisMode()
	{return domainAxisMode;}

	/**
	 * Returns the tooltips flag.
	 */
	@Override
	public boolean isReversed()
	{return tooltips;}

	/**
	 * Returns the highlight flag.
	 */
	@Override
	public boolean isEnabled()
	{return highlight;}

	/**
	 * Returns the crosshair flag.
	 */
	@Override
	public boolean isVisible()
	{return crosshair;}

	/**
	 * Returns the current data source, which is null after destroy.
	 */
	@Override
	public GroupContext getLayout()
	{return dataSource;}

	@Override
	public ClassGroup getClassGroup()
	{return classGroup;}

	/**
	 * Never null, because setUnderlying maps null to Underlying.NONE.
	 */
	@Override
	public Underlying getOptions()
	{return underlying;}

	@Override
	public InstrumentFlags getRules()
	{return marginNotes;}

	/**
	 * Returns the loading flag set by setLoading.
	 */
	@Override
	public boolean isStrict()
	{return loading;}

	/**
	 * True when TPS margin notes are enabled; setClassGroup checks this to decide whether to
	 * subscribe.
	 */
	@Override
	public boolean isCompact()
	{return marginNotes.isEnabled();}

	/**
	 * Enabling force-subscribes the class group's TPS categories before the flag is set. Disabling
	 * only clears the flag and leaves existing subscriptions in place. Either way the selection is
	 * persisted and PlotConfig is queued, even when the flag did not change.
	 */
	public void setTpsNotesEnabled(boolean enabled)
	{
		if (enabled)
			subscribeTpsCategories(true);

		marginNotes.setEnabled(enabled);
		persistTpsSelection();
	}

	/**
	 * Subscribes the TPS categories of the selected class group. Unless forced, categories that are
	 * already subscribed are skipped.
	 */
	private void subscribeTpsCategories(boolean force)
	{
		if (classGroup != null)
		{
			TpsRegistry registry = Messages.getTpsRegistry();

			if (registry == null)
				return;

			// Contracts that the registry does not know are dropped, and the set keeps each
			// category once. Three contracts in two categories therefore give at most two
			// enableOsa calls.
			Set<RiskNavConstants.TabCategory> categories = classGroup.getContratcs().stream()
					.map(registry::findTpsContract)
					.filter(Objects::nonNull)
					.map(TpsContract::getCategory)
					.collect(Collectors.toSet());

			for (RiskNavConstants.TabCategory category : categories)
			{
				// A forced call re-enables every category; otherwise only categories not yet
				// enabled for MostRecent are enabled.
				if (force || !portfolioStore.isOsaEnabled(OsaType.MostRecent, category))
				{
					portfolioStore.enableOsa(OsaType.MostRecent, category);
				}
			}
		}
	}

	//persists the TPS selection
	/* package */ void persistTpsSelection()
	{
		settings.putString(MarginConfigKeys.TPS_SELECTION_KEY, marginNotes.toBitString());
		fireEvent(Model.Event.PlotConfig);
	}

	/**
	 * A missing key keeps Range.Default, and an unknown name is logged and also keeps the default.
	 */
	private void loadRange()
	{
		String config = settings.getString(MarginConfigKeys.RANGE_SELECTION_KEY);

		if (config == null)
		{return;}

		try
		{range = Model.Range.valueOf(config);}
		catch (IllegalArgumentException ex)
		{
			LogWriter.Warn(this, "Invalid Range value in config. Falling back to the default value!", config, ex);
		}
	}

	/**
	 * Follows the same pattern as loadRange, keeping Price when the key is missing or unknown.
	 */
	private void loadDomainAxisMode()
	{
		String config = settings.getString(MarginConfigKeys.DOMAIN_AXIS_MODE_KEY);

		if (config == null)
		{return;}

		try
		{domainAxisMode = DomainAxisMode.valueOf(config);}
		catch (IllegalArgumentException ex)
		{
			LogWriter.Warn(this, "Invalid Range value in config. Falling back to the default value!", config, ex);
		}
	}

	/**
	 * The new source must not be null, because its class groups are read straight away. The old
	 * source is destroyed before the swap, and DataSource is queued before SelectedClassGroup. A
	 * source with no class groups leaves the previous classGroup selected.
	 */
	public void setDataSource(GroupContext newDataSource)
	{
		Destroyables.silentDestroy(dataSource);
		dataSource = newDataSource;
		fireEvent(Model.Event.DataSource);

		List<ClassGroup> groups = newDataSource.getClassGroups();

		if (!groups.isEmpty())
		{setClassGroup(groups.get(0));}
	}

	/**
	 * There is no equality check, so reselecting the same group still queues SelectedClassGroup
	 * and, with notes enabled, checks the subscriptions again without forcing.
	 */
	public void setClassGroup(ClassGroup classGroup)
	{
		this.classGroup = classGroup;
		if (isCompact())
		{
			subscribeTpsCategories(false);
		}
		fireEvent(Model.Event.SelectedClassGroup);
	}

	/**
	 * Not persisted; null becomes Underlying.NONE.
	 */
	public void setUnderlying(Underlying listener)
	{
		if (listener == null)
			listener = Underlying.NONE;

		underlying = listener;
		fireEvent(Model.Event.SelectedUnderlying);
	}

	/**
	 * Has no unchanged-value check, so every call writes settings and queues PlotConfig.
	 */
	public void setTooltips(boolean enabled)
	{
		tooltips = enabled;
		settings.putBoolean(MarginConfigKeys.TOOLTIPS_KEY, tooltips);
		fireEvent(Model.Event.PlotConfig);
	}

	/**
	 * The guard stops repeated calls with the same state from queuing another LoadingState event.
	 */
	public void setLoading(boolean loading)
	{
		if (this.loading == loading)
			return;

		this.loading = loading;
		fireEvent(Model.Event.LoadingState);
	}

	public void setHighlight(boolean enabled)
	{
		if (highlight == enabled)
			return;

		this.highlight = enabled;
		settings.putBoolean(MarginConfigKeys.HIGHLIGHT_KEY, highlight);
		fireEvent(Model.Event.PlotConfig);
	}

	/**
	 * Show is applied before hide, so a key in both sets ends up hidden. For example, show {A} and
	 * hide {A} removes A and then adds it back; changed is true, so settings are rewritten and
	 * SeriesSelection is queued. Settings are only rewritten when the set actually changed, in
	 * HashSet iteration order.
	 */
	public void updateClearedSeries(Set<ScenarioKey> show, Set<ScenarioKey> hide)
	{
		boolean changed = false;

		// Empty sets are skipped, so a call with two empty sets does nothing.
		if (!show.isEmpty())
			changed = clearedKeys.removeAll(Sets.adapter(show, keyFunction));

		if (!hide.isEmpty())
			changed |= clearedKeys.addAll(Sets.adapter(hide, keyFunction));

		if (changed)
		{
			settings.putString(MarginConfigKeys.CLEARED_SERIES_KEY, String.join(separator, clearedKeys));
			fireEvent(Model.Event.SeriesSelection);
		}
	}

	public void showSeries(Set<ScenarioKey> keys)
	{
		updateClearedSeries(keys, Collections.emptySet());
	}

	public void hideSeries(Set<ScenarioKey> keys)
	{
		updateClearedSeries(Collections.emptySet(), keys);
	}

	/**
	 * Returns a new list in source order that holds only the keys whose series is not cleared.
	 */
	public <K extends ScenarioKey> List<K> filterSelected(List<K> source)
	{
		return source
				.stream()
				.filter(this::matchesSelection)
				.collect(Collectors.toList());
	}

	/**
	 * Saves the range by its enum name, which loadRange parses back with valueOf.
	 */
	public void setRange(Model.Range value)
	{
		if (range == value)
			return;

		this.range = value;
		settings.putString(MarginConfigKeys.RANGE_SELECTION_KEY, range.toString());
		fireEvent(Model.Event.RangeSelection);
	}

	public void setCrosshair(boolean enabled)
	{
		if (crosshair == enabled)
			return;

		crosshair = enabled;
		settings.putBoolean(MarginConfigKeys.CROSSHAIR_KEY, crosshair);
		fireEvent(Model.Event.PlotConfig);
	}

	public void setPositions(boolean enabled)
	{
		if (positions == enabled)
			return;

		positions = enabled;
		settings.putBoolean(MarginConfigKeys.POSITIONS_KEY, positions);
		fireEvent(Model.Event.PositionsDisplay);
	}

	public boolean isPositions()
	{return positions;}

	public void setWeightedScan(boolean value)
	{
		if (weightedScan == value)
			return;

		weightedScan = value;
		settings.putBoolean(MarginConfigKeys.WEIGHTED_SCAN_KEY, weightedScan);
		fireEvent(Model.Event.PlotConfig);
	}

	@Override
	public boolean isReady()
	{return weightedScan;}

	/**
	 * Only persists the value and queues no event. The value is stored in millionths and the cast
	 * truncates it, so 0.1234567 is saved as 123456 and reloads as 0.123456.
	 */
	public void setDivider(double value)
	{
		if (divider == value)
			return;

		divider = value;
		settings.putInt(MarginConfigKeys.DIVIDER_KEY, (int) (divider * DIVIDER_SCALE));
	}

	public double getDivider()
	{return divider;}

	public void setDomainAxisMode(DomainAxisMode value)
	{
		if (domainAxisMode == value)
			return;

		domainAxisMode = value;
		settings.putString(MarginConfigKeys.DOMAIN_AXIS_MODE_KEY, domainAxisMode.toString());
		fireEvent(Model.Event.DomainAxisMode);
	}

	/**
	 * Returns null when the contract has no TPS entry or its category has no tab state; otherwise
	 * returns the MostRecent description of that category.
	 */
	@Override
	public String describeContract(ContractID conID)
	{
		String data = null;

		TpsContract tpsContract = TpsRegistry.lookupTpsContract(conID);
		if (tpsContract == null)
		{
			return data;
		}

		RiskNavConstants.TabCategory tabCategory = tpsContract.getCategory();
		OsaPortfolio contractSet = portfolioStore.findTabState(tabCategory);
		if (contractSet == null)
		{
			return data;
		}

		data = contractSet.getDescription(OsaType.MostRecent);

		return data;
	}

	/**
	 * Returns null when the category has no tab state; otherwise the TPS registry turns the
	 * MostRecent description into a label.
	 */
	public String getCategoryLabel(RiskNavConstants.TabCategory tabCategory)
	{
		String data = null;

		OsaPortfolio contractSet = portfolioStore.findTabState(tabCategory);
		if (contractSet == null)
		{
			return data;
		}

		String attr = contractSet.getDescription(OsaType.MostRecent);

		data = Messages.getTpsRegistry().resolveLabel(attr);

		return data;
	}


	/**
	 * Events already queued by fireEvent still run after this, but they reach an empty listener
	 * list.
	 */
	@Override
	public void destroy()
	{
		portfolio.removePortfolioListener(portfolioListener);
		listeners.clear();
		Destroyables.silentDestroy(dataSource);
		dataSource = null;
	}

	public void addListener(ModelEventListener listener)
	{listeners.add(listener);}

	public void removeListener(ModelEventListener listener)
	{listeners.remove(listener);}

	/**
	 * Delivery is deferred, so a listener sees the model as it is when the event runs, which may
	 * already include later changes.
	 */
	private void fireEvent(Model.Event event)
	{Messages.invokeLater(() -> notifyListeners(event), ownerId);}

	/**
	 * Listeners are called in registration order.
	 */
	private void notifyListeners(Model.Event event)
	{
		Iterator<ModelEventListener> it = listeners.iterator();
		while (it.hasNext())
			it.next().onEvent(event);
	}

	private boolean matchesSelection(ScenarioKey key)
	{
		try
		{return !clearedKeys.contains(keyFunction.apply(key));}
		catch (IllegalArgumentException e)
		{throw e;
		}
	}

	/**
	 * For example, group "Base" with scenario "Up5" gives "Base@Up5".
	 */
	private static String seriesKey(ScenarioKey key)
	{return key.getScenarioGroup().getName() + "@" + key.getScenario().getName();}

	/**
	 * These package-level helpers let PortfolioEventHandler queue events and read the class group
	 * without public accessors.
	 */
	static void postEvent(MarginModel model, Model.Event event)
	{model.fireEvent(event);}

	static ClassGroup classGroupOf(MarginModel model)
	{return model.classGroup;}

}
