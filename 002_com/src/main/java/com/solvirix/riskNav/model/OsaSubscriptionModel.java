/*
 * Holds one portfolio's OSA scenario state and pushes it to that portfolio's subscription
 * controller. The state is a custom scenario (model date, underlying and exercise prices,
 * volatilities) plus a set of underlying restrictions. Subscribing methods send a copy of a
 * scenario, with a type prefix and the session multiplier, through updateCategory, or they enable
 * or disable an OSA type. Exercise prices are filled lazily from the TPS registry. Most mutators
 * end by notifying the registered callbacks. The store can become null once its portfolio session
 * is gone, so most methods copy it to a local and return early on null.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.Lists;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskenv.Directory;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

public class OsaSubscriptionModel {

	/**
	 * Set to null by updateSubscription when no portfolio session is found; every helper below
	 * then yields null and callers return early.
	 */
	private OsaPortfolio						store			= null;

	/**
	 * Edited in place by the setters; subscriptions send a prefixed copy of a scenario rather than
	 * this object.
	 */
	private final OsaCustomScenario			model;

	/**
	 * DEFAULT and ALL act as markers (see hasCompactRestriction and hasEditorRestriction); with
	 * neither present, the entries select which underlyings getPortfolioItems loads.
	 */
	private final Set<Underlying>		restrictions;

	/**
	 * Mirror the position and compact filter flags of the config; the setters below change them
	 * and write the config together.
	 */
	private boolean							editorRestricted	= false;
	private boolean							compactRestricted	= false;

	private boolean							loading			= false;

	/**
	 * Rounds looked-up prices to three decimals by formatting and parsing back, e.g. 101.23456
	 * becomes "101.235" and then 101.235.
	 */
	private NumberFormat					priceFormat		= Messages.getFormatSettings().getNumberFormat("#.000");

	private boolean							customScenarioOpen	= false;

	/**
	 * Synchronized list; notifyListeners iterates an array snapshot, so a callback may add or
	 * remove listeners while being notified.
	 */
	private List<OsaChangeCallback>			listeners		= Collections.synchronizedList(new ArrayList<>());

	/**
	 * When set, refreshPrices also prices the parent's items into this model.
	 */
	private OsaSubscriptionModel			parent			= null;

	/**
	 * Reads the name only after store is assigned, since getOsaName reads store; the result of
	 * getOsaDb is dereferenced, so s must have a portfolio with a subscription controller.
	 */
	public OsaSubscriptionModel(final OsaPortfolio s) {
		store = s;

		final String name = getOsaName();
		final Double multiplier = s.getPortfolio().getMultiplier();

		model = new OsaCustomScenario(OsaType.Regular, name, s.getCategory(), Directory.getInstance().getBaseDate(), multiplier);
		restrictions = new HashSet<>();
		// Default restriction!
		restrictions.add(Underlying.DEFAULT);

		ConfigManager config = getOsaDb().getSettings().getConfig();
		editorRestricted = config.isPositionFilter();
		compactRestricted = config.isCompactFilter();

	}

	/**
	 * true subscribes the Regular type with the current model, false disables it; with no session
	 * the store is dropped instead.
	 */
	public void updateSubscription(boolean beforePreligth) {
		clearLoading();

		final Portfolio session = getDbSession();
		if (session != null) {
			TabCategory cat = store.getCategory();
			if (beforePreligth) {
				boolean scenarioOpen = isCustomScenarioOpen();
				if (scenarioOpen) {
					model.clearScalars();
				}
				// Prices every visible item so the copy sent below carries exercise prices.
				refreshPrices();
				OsaCustomScenario newModel = model.copyWithPrefix(OsaType.Regular.createPrefix(model.getProductCategory()));
				newModel.setMultiplier(session.getMultiplier());
				RiskSubscriptionController db = session.getSubscriptionController();
				// The restriction list is sent only when a custom scenario is open or the editor
				// filter is on; otherwise null is passed.
				db.updateCategory(cat, newModel, scenarioOpen || isEditorRestricted() ? getRestrictions() : null);

				notifyListeners(OsaChangeEvent.Subscribed);
			} else {
				session.getSubscriptionController().disableOsa(cat, OsaType.Regular);
				notifyListeners(OsaChangeEvent.Unsubscribed);
			}

		} else {
			LogWriter.Info(this, "Closed PO!", model == null ? "" : model.getScenarioId());
			// Later calls see no store and become no-ops.
			store = null;
		}
	}

	public void resubscribeAll() {
		// MostRecent, and any type without its own case, is disabled and re-enabled through
		// unsubscribe.
		for (OsaType t : OsaType.VALUES) {
			resubscribe(t);
		}
	}

	/**
	 * Uses the scenario already stored on the Regular OSA portfolio, not this.model; does nothing
	 * if that scenario or the session is missing. Unlike updateSubscription, restrictions go along
	 * only when the editor filter is on.
	 */
	public void resubscribeRegular() {
		clearLoading();
		OsaPortfolio set = store;
		Portfolio regular = set == null ? null : set.getOsaPortfolio(OsaType.Regular);
		OsaCustomScenario sc = regular == null ? null : regular.getOsaScenario();

		Portfolio db = getDbSession();
		if (sc == null || db == null) {
			return;
		}
		LogWriter.Info(this, "resubscribe regular osa", db.getName());
		sc = sc.copyWithPrefix(OsaType.Regular.createPrefix(sc.getProductCategory()));
		sc.setMultiplier(db.getMultiplier());
		RiskSubscriptionController osa = db.getSubscriptionController();
		osa.updateCategory(set.getCategory(), sc, isEditorRestricted() ? getRestrictions() : null);
		notifyListeners(OsaChangeEvent.Resubscribed);
	}

	public void resubscribe(OsaType type) {
		switch (type) {
		case Regular:
			resubscribeRegular();
			break;
		case CustomDate:
			resubscribeCustomDate();
			break;
		case MostRecent:
		default:
			unsubscribe(type);
			break;
		}
	}

	/**
	 * Despite its name this disables and then re-enables the type; if disableOsa returns false
	 * nothing is re-enabled or refreshed.
	 */
	private void unsubscribe(OsaType type) {
		RiskSubscriptionController osaDb = getOsaDb();
		OsaPortfolio osa = store;
		if (osaDb == null || osa == null) {
			return;
		} else if (!osaDb.disableOsa(osa.getCategory(), type)) {
			return;
		}

		LogWriter.Info(this, "resubscribe", type.getDebugID(), getOsaName());

		osaDb.enableOsa(type, osa.getCategory());
		{
			RiskNavContext pv = getPortfolioView();
			if (pv != null) {
				pv.getTpsPanel().refresh(false, false);
			}
		}

	}

	private Portfolio getDbSession() {
		OsaPortfolio k = store;
		return k == null ? null : k.getPortfolio();
	}

	private RiskSubscriptionController getOsaDb() {
		Portfolio session = getDbSession();
		return session == null ? null : session.getSubscriptionController();
	}

	private String getOsaName() {
		return store == null ? null : store.getName();
	}

	private RiskNavContext getPortfolioView() {
		Portfolio db = getDbSession();
		return db == null ? null : db.getContext();
	}

	/**
	 * Re-subscribes with the model date of the existing custom-date scenario; without such a
	 * scenario or a controller nothing happens.
	 */
	private void resubscribeCustomDate() {
		Portfolio oldState = null;
		OsaCustomScenario oldModel = null;
		OsaPortfolio set = store;
		{
			if (set != null) {
				oldState = set.getOsaPortfolio(OsaType.CustomDate);
				if (oldState != null) {
					oldModel = oldState.getOsaScenario();
				}
			}
		}
		RiskSubscriptionController osa = getOsaDb();
		if (oldModel != null && osa != null) {
			LogWriter.Info(this, "resubscribe custom date osa", getOsaName());

			Expiry e = oldModel.getModelDate();
			osa.subscribeCustomDate(set.getCategory(), e);

			RiskNavContext pv = getPortfolioView();
			if (pv != null) {
				pv.getTpsPanel().refresh(false, false);
			}
		}
	}

	/**
	 * Back to the constructor's state: only DEFAULT restricted, base date, default scalars; prices
	 * are then looked up again.
	 */
	public void reset() {
		restrictions.clear();
		restrictions.add(Underlying.DEFAULT);

		model.setModelDate(Directory.getInstance().getBaseDate());
		model.resetScalars();
		refreshPrices();
		notifyListeners(OsaChangeEvent.Reseted);
	}

	/**
	 * Only enables MostRecent when no MostRecent OSA portfolio exists yet and both the context and
	 * the session are available.
	 */
	public void resubscribeMostRecent() {
		RiskNavContext context = getPortfolioView();
		if (context == null) {
			return;
		}

		OsaPortfolio osa = store;
		if (osa == null) {
			return;
		}
		Portfolio old = osa.getOsaPortfolio(OsaType.MostRecent);
		if (old != null) {
			return;
		}

		Portfolio db = getDbSession();
		if (db == null) {
			return;
		}
		db.getSubscriptionController().enableOsa(OsaType.MostRecent, osa.getCategory());
		{
			context.getTpsPanel().refresh(false, false);
		}
	}

	public void resubscribeIfDeltaPlot() {
		RiskNavContext pv = getPortfolioView();
		if (pv == null) {
			return;
		}

		// Only the delta position scan plot needs the MostRecent subscription.
		if (pv.getAccountModel().getFilter().getScanPlotType() == ScanPlotType.DeltaPosition) {
			resubscribeMostRecent();
		}
	}

	public void setRestriction(final Underlying restriction, final boolean restricted) {
		if (restricted) {
			restrictions.add(restriction);
		} else {
			restrictions.remove(restriction);
		}
		notifyListeners(OsaChangeEvent.PfEditorRestriction);
	}

	public boolean isCompactRestricted() {
		return compactRestricted;
	}

	/**
	 * Returns false, changing nothing, when the value is unchanged or there is no controller.
	 * Turning the filter off while the Regular type is subscribed, no custom scenario is open and
	 * ALL is absent switches the restrictions to ALL and subscribes again.
	 */
	public boolean setCompactRestriction(boolean restriction) {
		RiskSubscriptionController osaDb = getOsaDb();
		if (restriction == compactRestricted) {
			return false;
		} else if (osaDb == null) {
			return false;
		}

		compactRestricted = restriction;
		osaDb.getSettings().getConfig().setCompactFilter(restriction);
		notifyListeners(OsaChangeEvent.PfCompactRestriction);

		OsaPortfolio set = store;
		if (!restriction && set != null) {
			if (!isCustomScenarioOpen() && set.getOsaPortfolio(OsaType.Regular) != null) {
				if (!hasEditorRestriction()) {
					setRestrictions(null);
					updateSubscription(true);
				}
			}
		}

		return true;
	}

	public boolean isEditorRestricted() {
		return editorRestricted;
	}

	/**
	 * Same pattern as setCompactRestriction but persists the position filter and never
	 * resubscribes.
	 */
	public boolean setEditorRestriction(final boolean restriction) {
		RiskSubscriptionController osaDb = getOsaDb();
		if (restriction == editorRestricted) {
			return false;
		} else if (osaDb == null) {
			return false;
		}

		editorRestricted = restriction;
		osaDb.getSettings().getConfig().setPositionFilter(restriction);
		notifyListeners(OsaChangeEvent.PfEditorRestriction);
		return true;
	}

	/**
	 * A null list means no filtering: the set becomes just ALL, which getPortfolioItems treats as
	 * load everything.
	 */
	public void setRestrictions(List<Underlying> restrictions) {
		this.restrictions.clear();
		if (restrictions == null) {
			this.restrictions.add(Underlying.ALL);
		} else {
			this.restrictions.addAll(restrictions);
		}
		notifyListeners(OsaChangeEvent.PfEditorRestriction);
	}

	public List<Underlying> getRestrictions() {
		// Defense copy!
		return new ArrayList<>(restrictions);
	}

	public boolean hasRestriction(final Underlying restriction) {
		return restrictions.contains(restriction);
	}

	public boolean hasEditorRestriction() {
		return restrictions.contains(Underlying.ALL);
	}

	public boolean hasCompactRestriction() {
		return restrictions.contains(Underlying.DEFAULT);
	}

	public Expiry getModelDate() {
		return model.getModelDate();
	}

	/**
	 * Compared as YYYYMMDD strings, so a date on the same day counts as unchanged and triggers no
	 * repricing or event.
	 */
	public void setModelDate(final Expiry modelDate) {
		if (!model.getModelDate().toYYYYMMDD().equals(modelDate.toYYYYMMDD())) {
			model.setModelDate(modelDate);
			refreshPrices();
			notifyListeners(OsaChangeEvent.ModelDate);
		}
	}

	public ScenarioScalar getUnderlyingPrice(final Underlying underlying) {
		// Scenario scalars are keyed by the underlying's contract id.
		return model.getUnderlyingPriceForConid(underlying.getContractId());
	}

	public void setUnderlyingPrice(final Underlying underlying, final ScenarioScalar underlyingPrice) {
		model.setUnderlyingPriceForConid(underlying.getContractId(), underlyingPrice);
		notifyListeners(OsaChangeEvent.UnderlyingPrice);
	}

	public ScenarioScalar getExercisePrice(final UnderlyingExpiry spread) {
		return lookupExercisePrice(model, spread, this);
	}

	public boolean hasExercisePrice(final ContractID contractId, final Expiry expiry) {
		return model.getExercisePriceForConid(contractId, expiry) != null;
	}

	/**
	 * Returns the cached scalar when present. Otherwise it builds an explicit-value scalar from
	 * parsePrice and caches it when the value is non-null, so later lookups skip the registry. p
	 * may be null for use without a model; then no rounding and no notification happen.
	 */
	public static ScenarioScalar lookupExercisePrice(OsaCustomScenario osaScenario, final UnderlyingExpiry spread, OsaSubscriptionModel p) {
		ScenarioScalar price = osaScenario.getExercisePriceForConid(spread.getUnderlying().getContractId(), spread.getExpiry());
		if (price != null) {
			return price;
		}

		NumberFormat format = p != null ? p.priceFormat : null;
		Double priceValue = parsePrice(spread, format);
		price = new ScenarioScalar(ScenarioType.EXPLICIT_VALUE, priceValue);
		if (priceValue != null) {
			osaScenario.setExercisePriceForConid(spread.getUnderlying().getContractId(), spread.getExpiry(), price);
			if (p != null) {
				p.notifyListeners(OsaChangeEvent.ExercisePrice);
			}
		}
		return price;
	}

	/**
	 * The price is taken in priority order: the user price, unless it is null, NaN or 0; otherwise
	 * the spread price; and if that is NaN, the underlying price. A value still null or NaN
	 * becomes 0. Example: user price 0.0, spread NaN, underlying 50.1234, which the format rounds
	 * to 50.123.
	 */
	public static Double parsePrice(final UnderlyingExpiry spread, final NumberFormat format) {
		TpsRegistry registry = Messages.getSession().getTpsRegistry();
		/*
		 * User Price ist priotär.
		 */
		Double price = registry.getUserPrice(spread.getUnderlying().getContractId());
		if (price == null || price.isNaN() || price == 0.0d) {
			/*
			 * Dann Price bei Spread holen
			 */
			ContractID conid = spread.getUnderlying().getContractId();
			price = registry.getSpreadPrice(conid, spread.getExpiry());
			if (price.isNaN()) {
				/*
				 * Dann Price von der Underlying anfordern!
				 */
				price = registry.getUnderlyingPrice(conid);
			}
		}
		if (price == null || price.isNaN()) {
			price = 0.0d;
		}

		if (format != null) {
			try {
				String p = format.format(price);
				return Double.parseDouble(p);
			} catch (Exception e) {
				LogWriter.Warn(OsaSubscriptionModel.class, "Price parsing error for conid", spread.getUnderlying(), "price", price);
			}
		}
		return price;
	}

	public void setExercisePrice(final UnderlyingExpiry spread, final ScenarioScalar exercisePrice) {
		model.setExercisePriceForConid(spread.getUnderlying().getContractId(), spread.getExpiry(), exercisePrice);
		notifyListeners(OsaChangeEvent.ExercisePrice);
	}

	public ScenarioScalar getOptionVolatility(final UnderlyingExpiry spread) {
		return model.getOptionVolatilityForExpiry(spread.getUnderlying().getContractId(), spread.getExpiry());
	}

	public void setOptionVolatility(final UnderlyingExpiry spread, final ScenarioScalar volatility) {
		model.setOptionVolatilityForExpiry(spread.getUnderlying().getContractId(), spread.getExpiry(), volatility);
		notifyListeners(OsaChangeEvent.OptionVolatility);
	}

	public boolean isLoading() {
		return loading;
	}

	public void clearLoading() {
		loading = false;
	}

	public void notifyResolved() {
		notifyListeners(OsaChangeEvent.Resolved);
	}

	public boolean isCustomScenarioOpen() {
		return customScenarioOpen;
	}

	/**
	 * Returns early when the value is unchanged or there is no controller. The open/close event
	 * fires before reset, which fires its own Reseted event. Opening subscribes at once only if
	 * the session is not loading and the store is ready, otherwise it only logs the delay; closing
	 * disables Regular. The setting is persisted last.
	 */
	public void setCustomScenarioOpen(final boolean customScenarioOpen) {
		Portfolio db = getDbSession();
		RiskSubscriptionController osaDb = db == null ? null : db.getSubscriptionController();

		if (customScenarioOpen == this.customScenarioOpen) {
			return;
		} else if (osaDb == null) {
			return;
		}
		this.customScenarioOpen = customScenarioOpen;
		OsaChangeEvent event = customScenarioOpen ? OsaChangeEvent.CustomScenarioOpened : OsaChangeEvent.CustomScenarioClosed;
		notifyListeners(event);

		reset();
		if (customScenarioOpen) {
			if (!db.isLoading() && store.isReady()) {
				updateSubscription(true);
			} else {
				LogWriter.Info(this, "Delay osa subcription because of loading phase...");
			}
		} else {
			updateSubscription(false);
		}

		osaDb.getSettings().setCustomScenarioOpen(customScenarioOpen);
	}

	// Looks up (and caches) the exercise price of every item, including the parent's items.
	private void refreshPrices() {
		for (UnderlyingExpiry spread : getPortfolioItems()) {
			getExercisePrice(spread);
		}

		OsaSubscriptionModel p = parent;
		if (p == null) {
			return;
		}
		for (UnderlyingExpiry spread : p.getPortfolioItems()) {
			getExercisePrice(spread);
		}
	}

	/**
	 * The restriction entries act as a filter only when neither DEFAULT nor ALL is present; e.g.
	 * {DEFAULT} loads every item at the model date.
	 */
	public List<UnderlyingExpiry> getPortfolioItems() {
		OsaPortfolio account = store;
		List<Underlying> listeners = null;
		if (!hasCompactRestriction() && !hasEditorRestriction()) {
			listeners = getRestrictions();
		}
		return loadItems(account, listeners, getModelDate());
	}

	/**
	 * A null list loads ALL items; otherwise the items of each listed underlying are concatenated
	 * in list order. With a null account, null items are passed to Lists.notNull.
	 */
	public static List<UnderlyingExpiry> loadItems(final OsaPortfolio acc, final List<Underlying> listeners, final Expiry expiry) {
		List<UnderlyingExpiry> items = null;
		if (acc != null) {
			if (listeners == null) {
				items = acc.getItems(Underlying.ALL, expiry);
			} else {
				items = listeners.stream().flatMap(listener -> {
					return streamItems(acc, expiry, listener);
				}).collect(Collectors.toList());
			}
		}
		return Lists.notNull(items);
	}

	private static Stream<UnderlyingExpiry> streamItems(final OsaPortfolio acc, final Expiry expiry, final Underlying listener) {
		List<UnderlyingExpiry> items = acc.getItems(listener, expiry);
		return items.stream();
	}

	public void setParent(final OsaSubscriptionModel parent) {
		this.parent = parent;
	}

	public OsaPortfolio getAccount() {
		return store;
	}

	/**
	 * Null is rejected with a NullPointerException; a listener already registered is not added
	 * twice.
	 */
	public synchronized void addListener(OsaChangeCallback view) {
		if (view == null) {
			throw new NullPointerException();
		}

		if (listeners.contains(view) == false) {
			listeners.add(view);
		}

	}

	public synchronized void removeListener(OsaChangeCallback view) {
		listeners.remove(view);
	}

	// Notifies the listeners in reverse registration order.
	private void notifyListeners(OsaChangeEvent event) {
		// Snapshot taken so that callbacks changing the list during the loop do not disturb the
		// iteration.
		Object[] all = listeners.toArray();
		for (int i = all.length - 1; i >= 0; i--) {
			((OsaChangeCallback) all[i]).onOsaChange(this, event);
		}
	}

}
