package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ConfigManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import riskenv.Directory;

import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

/**
 * Application model for the osa portfolio subscription.
 * Holds and controls the model date, underlying prices and exercise prices
 * and provides to "apply" them onto the backend process
 */
public class OsaSubscriptionModel {

  /** The user interface granularity */
  private NumberFormat priceFormat = Messages.getFormats().getNumberFormat("#.000");

  private final OsaCustomScenario scenario;

  /** the context this model belongs to */
  private OsaPortfolio navContext = null;

  private final Set <Underlying> restrictions;

  private boolean editorRestricted = false;

  private boolean compactRestricted = false;

  private boolean resolved = false;

  private boolean customScenarioOpen = false;

  // listener
  private List <OsaChangeListener> listeners = Collections.synchronizedList(new ArrayList <OsaChangeListener>());

  private OsaSubscriptionModel parent = null;


  /**
   * Constructor creates an empty model
   *
   * @param context
   */
  public OsaSubscriptionModel(OsaPortfolio context) {
    this.navContext = context;

    // The scenario starts at the directory base date and the portfolio's custom price change
    // range.
    this.scenario = new OsaCustomScenario(OsaType.Regular, navContext.getPortfolio().getName(), navContext.getTabCategory(),
        Directory.getInstance().getBaseDate(), navContext.getPortfolio().getCustomPriceChangeRange());

    this.restrictions = new HashSet <Underlying>();
    // DEFAULT makes getPositions collect the lock positions until restrictions are set.
    restrictions.add(Underlying.DEFAULT);

    // Both restriction flags start from the persisted settings. Their setters write changes back.
    ConfigManager settings = navContext.getPortfolio().getSubscriptionManager().getSettings().getRiskNavConfig();
    editorRestricted = settings.isEditorRestricted();
    compactRestricted = settings.isCompactRestricted();
  }
  

  /**
   * Send the model (date, prices, exercise prices)
   * and subscribe the osa portfolio with the system
   *
   * @param revoke True to (re)subscribe, false to remove the regular subscription
   */
  public void applySubscription(boolean revoke) {
    // Cleared before any early return, so a closed portfolio also leaves the model unresolved.
    clearResolved();

    Portfolio portfolio = navContext == null ? null : navContext.getPortfolio();
    if (portfolio == null) {
      LogWriter.Info(this, "Closed PO!", scenario != null ? scenario.getScenarioId() : "");
      // Dropping the context makes getActivePage return null and subscribeMostRecent return early
      // from now on.
      navContext = null;
      return;
    }

    if (revoke) {
      // Restrictions apply only while the custom scenario view is closed. Only then are the
      // scenario values reset before subscribing.
      boolean useRestrictions = !isCustomScenarioOpen();
      if (useRestrictions) {
        scenario.reset();
      }
      refreshPositions();

      RiskSubscriptionController manager = portfolio.getSubscriptionManager();
      OsaCustomScenario osa = scenario.copyWithId(OsaType.Regular.createPrefix(scenario.getProductCategory()));
      osa.setCustomPriceChangeRange(navContext.getPortfolio().getCustomPriceChangeRange());
      // Restrictions are sent when the custom scenario is closed or the editor is restricted.
      // Otherwise null is sent.
      manager.updateCategory(navContext.getTabCategory(), osa,
          useRestrictions || isEditorRestricted() ? getRestrictions() : null);
      fireEvent(OsaChangeEvent.Subscribed);
    } else {
      portfolio.getSubscriptionManager().disableOsa(navContext.getTabCategory(), OsaType.Regular);
      fireEvent(OsaChangeEvent.Unsubscribed);
    }
  }


  /**
   * Resubscribe for all existing osa
   */
  public void resubscribeAll() {
    // Types with no existing subscription return early in their resubscribe branch.
    for (OsaType type : OsaType.values()) {
      resubscribe(type);
    }
  }


  /**
   * Re-subscribe a regular osa.
   */
  public void resubscribeRegular() {
    // This re-sends the scenario of the portfolio already subscribed as Regular, not this model's
    // scenario. Nothing happens if there is none.
    clearResolved();
    Portfolio portfolio = navContext.getSubscribedPortfolio(OsaType.Regular);
    OsaCustomScenario scenario = portfolio == null ? null : portfolio.getScenario();
    if (scenario == null)
      return;

    LogWriter.Info(this, "resubscribe regular osa", navContext.getPortfolio().getName());
    scenario = scenario.copyWithId(OsaType.Regular.createPrefix(scenario.getProductCategory()));
    scenario.setCustomPriceChangeRange(navContext.getPortfolio().getCustomPriceChangeRange());
    RiskSubscriptionController manager = navContext.getPortfolio().getSubscriptionManager();

    // Unlike applySubscription, restrictions are sent here only when the editor is restricted.
    manager.updateCategory(navContext.getTabCategory(), scenario, isEditorRestricted() ? getRestrictions() : null);
    fireEvent(OsaChangeEvent.Resubscribed);
  }


  /**
   * Re-subscribe an OSA to the backend, this is usually triggered from the UI
   *
   * @param type The osa type
   */
  public void resubscribe(OsaType type) {
    switch (type) {
      case CustomDate:
        resubscribeCustomDate();
        break;
      case Regular:
        resubscribeRegular();
        break;
      case VolCoordinated:
      case MostRecent:
      case ClsVolCoordinated:
        resubscribeOne(type);
        break;
      default:
        LogWriter.Error(this, "Unknown type!", type);
    }
  }


  /**
   * Resubscribe the OSA for the give portfolio and subscription type
   *
   * @param type The type of subscription for the given PF
   */
  private void resubscribeOne(OsaType type) {
    RiskSubscriptionController manager = navContext.getPortfolio().getSubscriptionManager();
    // if the osa does not exist, we do not have anything to send to the server
    if (!manager.disableOsa(navContext.getTabCategory(), type))
      return;

    LogWriter.Info(this, "resubscribe", type.getDebugID(), navContext.getPortfolio().getName());
    manager.enableOsa(type, navContext.getTabCategory());

    RiskNavContext page = getActivePage();
    if (page == null)
      return;

    // The page's tps data is deactivated only after the new subscription is sent.
    page.getScanPlotsView().updateCharts(false, false);

  }


  /**
   * @return The page the PO has linked to
   */
  private RiskNavContext getActivePage() {
    Portfolio portfolio = navContext == null ? null : navContext.getPortfolio();
    return portfolio == null ? null : portfolio.getContext();
  }


  /**
   * Re-subscribe the custom date OSA
   */
  private void resubscribeCustomDate() {
    Portfolio portfolio = navContext.getSubscribedPortfolio(OsaType.CustomDate);
    OsaCustomScenario scenario = portfolio == null ? null : portfolio.getScenario();
    if (scenario == null)
      return;

    LogWriter.Info(this, "resubscribe custom date osa", navContext.getPortfolio().getName());
    RiskSubscriptionController manager = navContext.getPortfolio().getSubscriptionManager();
    // Only the model date of the subscribed custom-date scenario is sent again.
    Expiry customDate = scenario.getModelDate();
    manager.subscribeCustomDate(navContext.getTabCategory(), customDate);

    RiskNavContext page = getActivePage();
    if (page == null)
      return;

    page.getScanPlotsView().updateCharts(false, false);
  }


  /**
   * reseth model data to the initial one
   */
  public void reset() {
    restrictions.clear();
    restrictions.add(Underlying.DEFAULT);

    // Values are cleared before refreshPositions, so exercise prices are looked up again and
    // cached for the new date.
    scenario.setModelDate(Directory.getInstance().getBaseDate());
    scenario.reset();
    refreshPositions();

    fireEvent(OsaChangeEvent.Reseted);
  }


  /**
   * Subscribe the most recent OSA if it does not exist yet and deactivate the page's tps data.
   */
  public void subscribeMostRecent() {
    // Without an active page, nothing is subscribed, even though the page is needed only at the
    // end.
    RiskNavContext page = getActivePage();
    if (page == null)
      return;

    if (navContext == null)
      return;

    Portfolio portfolio = navContext.getSubscribedPortfolio(OsaType.MostRecent);
    // An existing most recent subscription is left alone.
    if (portfolio != null)
      return;

    portfolio = navContext.getPortfolio();
    if (portfolio == null)
      return;

    portfolio.getSubscriptionManager().enableOsa(OsaType.MostRecent, navContext.getTabCategory());

    page.getScanPlotsView().updateCharts(false, false);
  }


  /**
   * Subscribe the most recent OSA if the active page shows the delta position scan plot.
   */
  public void refreshIfDeltaPosition() {
    RiskNavContext page = getActivePage();
    if (page == null)
      return;

    final ScanPlotType scanPlotType = page.getTabModel().getFilter().getScanPlotType();
    if (scanPlotType == ScanPlotType.DeltaPosition) {
      subscribeMostRecent();
    }
  }


  /**
   * Subscribes the OSA of the given type for this portfolio's tab unless it is subscribed already
   * (the type of a plot data set the user shows) and deactivates the page's tps data.
   */
  public void selectOsaType(OsaType type) {
    if (navContext == null || navContext.getSubscribedPortfolio(type) != null)
      return;
    if (type == OsaType.MostRecent) {
      subscribeMostRecent();
      return;
    }
    Portfolio portfolio = navContext.getPortfolio();
    if (portfolio == null)
      return;
    RiskSubscriptionController manager = portfolio.getSubscriptionManager();
    if (type == OsaType.CustomDate) {
      manager.subscribeCustomDate(navContext.getTabCategory(), getModelDate());
    } else {
      manager.enableOsa(type, navContext.getTabCategory());
    }
    RiskNavContext page = getActivePage();
    if (page != null)
      page.getScanPlotsView().updateCharts(false, false);
  }


  public void refresh() {
    refreshIfDeltaPosition();
  }


  /**
   * Drops the custom values (restrictions, model date, prices) and subscribes the regular OSA
   * again with the cleared scenario.
   */
  public void clearCustom() {
    reset();
    applySubscription(true);
  }


  /** Whether the regular OSA of this portfolio's tab is subscribed. */
  public boolean isSubscribed() {
    return navContext != null && navContext.getSubscribedPortfolio(OsaType.Regular) != null;
  }


  public boolean isEnabled() {
    return isOsaEnabled();
  }


  public boolean isSuspended() {
    Portfolio portfolio = navContext == null ? null : navContext.getPortfolio();
    return portfolio != null && portfolio.isSuspended();
  }


  public boolean contains(Underlying u) {
    return hasRestriction(u);
  }


  public void addUnderlyings(List <Underlying> underlyings) {
    for (Underlying u : underlyings) {
      setRestriction(u, true);
    }
  }


  /**
   * Add or remove a restriction. This will be applied for all changes triggered by
   * the view (e.g. model date, dtps, ptps, vtps) but not for scenario changes triggered by
   * the lock(!)
   *
   * @param restriction The contract to restrict
   */
  public void setRestriction(Underlying restriction, boolean add) {
    if (add) {
      restrictions.add(restriction);
    } else {
      restrictions.remove(restriction);
    }
    fireEvent(OsaChangeEvent.PfEditorRestriction);
  }


  /**
   * @return true if the user desired to have no view updates anymore
   *         but just to press the "snapshot" button to update the field
   */
  public boolean isCompactRestricted() {
    return compactRestricted;
  }


  /**
   * Set the info if user desire to have no order window updates anymore for this page/osa,
   * just to press the "snapshot" button to update the content
   *
   * @param compactRestricted
   */
  public boolean setCompactRestricted(boolean compactRestricted) {
    // An unchanged value returns false and fires no event. A real change returns true and is
    // persisted to the settings.
    if (compactRestricted == this.compactRestricted)
      return false;

    this.compactRestricted = compactRestricted;

    navContext.getPortfolio().getSubscriptionManager().getSettings().getRiskNavConfig().setCompactRestricted(compactRestricted);

    fireEvent(OsaChangeEvent.PfCompactRestriction);

    // The unrestricted osa is re-subscribed only when compact restriction is turned off, the
    // custom scenario is closed, a Regular osa is subscribed and no LOCK restriction is set yet.
    if (compactRestricted)
      return true;

    if (isCustomScenarioOpen())
      return true;

    if (navContext.getSubscribedPortfolio(OsaType.Regular) == null)
      return true;

    if (hasLockRestriction())
      return true;

    // so we can assume the unrestricted osa should be subscribed again
    setRestrictions(null);
    applySubscription(true);
    return true;
  }


  /**
   * @return true if user desired to have no view updates anymore -
   *         but instead the snapshot button needs to be pressed to update the field
   */
  public boolean isEditorRestricted() {
    return editorRestricted;
  }


  /**
   * @param editorRestricted Indicates if the user desired to have no order window updates anymore,
   *                         just to press the "snapshot" button to update the field
   */
  public boolean setEditorRestricted(boolean editorRestricted) {
    if (editorRestricted == this.editorRestricted)
      return false;

    this.editorRestricted = editorRestricted;
    navContext.getPortfolio().getSubscriptionManager().getSettings().getRiskNavConfig().setEditorRestricted(editorRestricted);
    fireEvent(OsaChangeEvent.PfEditorRestriction);
    return true;
  }


  /**
   * Overrides the list of restrictions with a new list (e.g. from a subscription set)
   *
   * @param restrictions
   */
  public void setRestrictions(List <Underlying> restrictions) {
    this.restrictions.clear();
    if (restrictions == null) {
      // A null list means the lock positions are used. An empty list leaves the set empty, so
      // getPositions collects no positions.
      this.restrictions.add(Underlying.LOCK);
    } else {
      this.restrictions.addAll(restrictions);
    }
    fireEvent(OsaChangeEvent.PfEditorRestriction);
  }


  /**
   * @return A copy of the current restriction list
   */
  public List <Underlying> getRestrictions() {
    // The copy keeps callers from changing the internal set.
    return new ArrayList <Underlying>(restrictions);
  }


  public boolean hasRestriction(Underlying u) {
    return restrictions.contains(u);
  }


  public boolean hasLockRestriction() {
    return restrictions.contains(Underlying.LOCK);
  }


  public boolean hasDefaultRestriction() {
    return restrictions.contains(Underlying.DEFAULT);
  }


  /**
   * Set the absolute model (valuation) date to calculate the underlying, scenario prices
   * using the contract expiry as date-period
   *
   * @param d
   */
  public void setModelDate(Expiry d) {
    // Dates are compared as YYYYMMDD, so expiries on the same day cause no refresh and no event.
    if (scenario.getModelDate().toYYYYMMDD().equals(d.toYYYYMMDD()))
      return;

    scenario.setModelDate(d);
    refreshPositions();
    fireEvent(OsaChangeEvent.ModelDate);
  }


  public Expiry getModelDate() {
    return scenario.getModelDate();
  }


  /**
   * Returns the scenario price of the underlying.
   *
   * @param u The underlying
   * @return
   */
  public ScenarioScalar getUnderlyingPrice(Underlying u) {
    return scenario.getUnderlyingPriceForConid(u.getConid());
  }


  /**
   * Set the scenario price for the underlying into the model
   *
   * @param u      The underlying that should be changed
   * @param scalar The new scenario scalar value
   */
  public void setUnderlyingPrice(Underlying u, ScenarioScalar scalar) {
    scenario.setUnderlyingPrice(u.getConid(), scalar);
    fireEvent(OsaChangeEvent.UnderlyingPrice);
  }


  /**
   * Compute the current scenario exercise price if it does not exist.
   *
   * @param key The exercise price lookup key
   * @return
   */
  public ScenarioScalar getExercisePrice(UnderlyingExpiry key) {
    return lookupExercisePrice(scenario, key, this);
  }


  public boolean hasExercisePrice(ContractID conid, Expiry expiry) {
    return scenario.getExercisePriceForConid(conid, expiry) != null;
  }


  /**
   * Lookup the exercise scalar for the osa. If not such value exist,
   * the register/TPS value will be parsed/serialized.
   *
   * @param s   The scenario model
   * @param key The instRow (exercise price) lookup key
   * @param m   The osa model
   * @return
   */
  public static ScenarioScalar lookupExercisePrice(OsaCustomScenario s, UnderlyingExpiry key, OsaSubscriptionModel m) {
    ScenarioScalar scalar = s.getExercisePriceForConid(key.getUnderlying().getConid(), key.getExpiry());
    if (scalar != null)
      return scalar;

    // With no model, the price is not rounded and no event is fired.
    NumberFormat formatter = m == null ? null : m.priceFormat;
    Double price = parseModelPrice(key, formatter);

    scalar = new ScenarioScalar(ScenarioType.EXPLICIT_VALUE, price);
    // Only a non-null price is cached. A null price still returns an EXPLICIT_VALUE scalar holding
    // null.
    if (price == null)
      return scalar;

    // cache the explicit price in the scenario model
    s.setExercisePrice(key.getUnderlying().getConid(), key.getExpiry(), scalar);
    if (null != m) {
      m.fireEvent(OsaChangeEvent.ExercisePrice);
    }
    return scalar;
  }


  /**
   * Returns the price for the conid from the underlying TSDATA
   *
   * @param key
   * @param formatter
   * @return
   */
  public static Double parseModelPrice(UnderlyingExpiry key, final NumberFormat formatter) {
    ContractLookup lookup = Messages.getDataProvider().getContractLookup();
    Double edata = lookup.getUnderlyingPrice(key.getUnderlying().getConid());
    // missing, invalid or zero price: use the expiry price, else the fallback price
    if (edata == null || edata.isNaN() || edata == 0) {
      ContractID conid = key.getUnderlying().getConid();
      edata = lookup.getMeanPrice(conid, key.getExpiry());
      if (edata.isNaN()) {
        edata = lookup.getFallbackPrice(conid);
      }
    }
    // If every source is missing, the price becomes 0.0.
    if (edata == null || edata.isNaN()) {
      edata = 0.0;
    }

    if (formatter == null)
      return edata;

    try {
      // Rounds through the "#.000" format to three decimals, e.g. 101.23456 becomes "101.235" and
      // then 101.235. If the formatted text does not parse, the unrounded value is returned.
      return Double.parseDouble(formatter.format(edata));
    } catch (final Exception e) {
      LogWriter.Warn(OsaSubscriptionModel.class, "Price parsing error for conid", key.getUnderlying(), "price", edata);
    }
    return edata;
  }


  /**
   * Set the scenario exercise value for the instRow
   *
   * @param key    The instRow
   * @param scalar The new scenario scalar value
   */
  public void setExercisePrice(UnderlyingExpiry key, ScenarioScalar scalar) {
    scenario.setExercisePrice(key.getUnderlying().getConid(), key.getExpiry(), scalar);
    fireEvent(OsaChangeEvent.ExercisePrice);
  }


  /**
   * Returns the scenario option volatility.
   *
   * @param key
   * @return
   */
  public ScenarioScalar getOptionVolatility(UnderlyingExpiry key) {
    return scenario.getOptionVolatilityForExpiry(key.getUnderlying().getConid(), key.getExpiry());
  }


  /**
   * Set the scenario option volatility for the instRow
   *
   * @param key    The {@link UnderlyingExpiry} object holding option specific data
   * @param scalar The new scenario scalar value
   */
  public void setOptionVolatility(UnderlyingExpiry key, ScenarioScalar scalar) {
    scenario.setOptionVolatility(key.getUnderlying().getConid(), key.getExpiry(), scalar);
    fireEvent(OsaChangeEvent.OptionVolatility);
  }


  /**
   * @return True if model has calculated the underlying prices
   */
  public boolean isResolved() {
    return resolved;
  }


  public void clearResolved() {
    this.resolved = false;
  }


  public void markResolved() {
    this.resolved = true;
    fireEvent(OsaChangeEvent.Resolved);
  }


  /**
   * @return true while the regular OSA of this portfolio is subscribed (its portfolio key is then in use)
   */
  public boolean isOsaEnabled() {
    return navContext != null && navContext.hasOsa(OsaType.Regular);
  }


  public boolean isCustomScenarioOpen() {
    return customScenarioOpen;
  }


  /**
   * Opens or closes the custom scenario view. The model is reset; on open the portfolio
   * is subscribed again (unless it is still loading), on close the regular osa is unsubscribed.
   *
   * @param b True if custom scenario view is open.
   */
  public void setCustomScenarioOpen(boolean b) {
    // Repeated calls with the same state do nothing.
    if (customScenarioOpen == b)
      return;

    customScenarioOpen = b;

    OsaChangeEvent event = b ? OsaChangeEvent.CustomScenarioOpened : OsaChangeEvent.CustomScenarioClosed;
    // The open or close event fires before reset, so listeners see the new state with the old
    // values. reset then fires Reseted.
    fireEvent(event);
    reset();

    if (b) {
      // While the portfolio is loading or has no loaded positions, the subscription is not sent
      // here.
      if (navContext.getPortfolio().isLoading() || navContext.getLoadedPositionCount() == 0) {
        LogWriter.Info(this, "Delay osa subcription because of loading phase...");
      } else {
        applySubscription(true);
      }
    } else {
      applySubscription(false);
    }

    // save the state also in the settings
    navContext.getPortfolio().getSubscriptionManager().getSettings().setCustomScenarioOpen(b);
  }


  /**
   * Looks up the exercise prices for all positions of this and the parent model,
   * so missing values are cached in the scenario.
   */
  private void refreshPositions() {
    for (UnderlyingExpiry key : getPositions()) {
      getExercisePrice(key);
    }

    // The parent's positions also get their exercise prices cached in this model's scenario.
    if (parent == null)
      return;
    for (UnderlyingExpiry restricted : parent.getPositions()) {
      getExercisePrice(restricted);
    }
  }


  /**
   * @return All positions of the page for the current restrictions
   */
  public List <UnderlyingExpiry> getPositions() {
    // If DEFAULT or LOCK is present, all other restrictions are ignored and the lock positions are
    // collected.
    List <Underlying> restrictions = hasDefaultRestriction() || hasLockRestriction() ? null : getRestrictions();
    return collectPositions(navContext, restrictions, getModelDate());
  }


  /**
   * Returns the list of valid position using a {@link OsaPortfolio} object
   *
   * @param navContext   The nav context holding all position lists
   * @param restrictions The list of restricted underlying contract (null to ignore restrictions (like lock))
   * @return The filtered list of contracts
   */
  public static List <UnderlyingExpiry> collectPositions(OsaPortfolio navContext, List <Underlying> restrictions, Expiry d) {
    List <UnderlyingExpiry> keys = new ArrayList <UnderlyingExpiry>();
    // if we viewing the lock position, we just ignore any restrictions
    if (restrictions == null) {
      keys.addAll(navContext.getExpiryKeys(Underlying.LOCK, d));
      return keys;
    }
    // otherwise collect the positions of all restricted underlyings
    for (Underlying u : restrictions) {
      keys.addAll(navContext.getExpiryKeys(u, d));
    }
    return keys;
  }
  


  public void setParent(OsaSubscriptionModel parent) {
    this.parent = parent;
  }


  public OsaPortfolio getNavContext() {
    return navContext;
  }


  /**
   * Add osa model change listener.
   *
   * @param listener
   */
  public synchronized void addListener(OsaChangeListener listener) {
    // Null listeners are rejected. A listener already registered is not added again, so it gets
    // each event once.
    if (listener == null) {
      throw new NullPointerException();
    }
    if (listeners.contains(listener))
      return;

    listeners.add(listener);
  }


  /**
   * Remove osa model change listener.
   *
   * @param listener
   */
  public synchronized void removeListener(OsaChangeListener listener) {
    listeners.remove(listener);
  }


  /**
   * fires an event to all listener
   *
   * @param event
   */
  private void fireEvent(OsaChangeEvent event) {
    // Iterates over a snapshot so a listener can add or remove listeners while being notified. The
    // loop runs backwards, so the most recently added listener is notified first.
    Object[] copyListeners = listeners.toArray();
    for (int i = copyListeners.length - 1; i >= 0; i--) {
      ((OsaChangeListener) copyListeners[i]).onOsaChanged(this, event);
    }
  }

}
