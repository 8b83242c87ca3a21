package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Listener for the {@link PoEvent}s that are generated on a {@link Portfolio}.
 */
public interface PortfolioListenerIf {

  /**
   * Reacts on the {@code events} that were generated on the {@link Portfolio}.
   * The event set could include multiple {@link PoEvent}.
   *
   * @param portfolio {@link Portfolio} that originated the events.
   * @param events    Set of {@link PoEvent} fired.
   */
  void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> events);

  /**
   * Reacts on a change of the contract risk (market data) of the portfolio's contracts.
   *
   * @param ids the contracts whose risk changed
   */
  default void onContractsChanged(Set<ContractID> ids) {
  }

  /**
   * Events that can be generated on a {@link Portfolio}.
   */
  public enum PoEvent {

      /**
       * Portfolio is in the resolving phase.
       */
      RESOLVING,

      /**
       * Portfolio is resolving on the RiskNav side.
       */
      RISKNAV_SIDE_RESOLVING,

      /**
       * Resolving the portfolio failed.
       */
      RESOLV_FAILED,

      /**
       * Portfolio was resolved.
       */
      RESOLVED,

      /**
       * OSA portfolio was resolved.
       */
      OSA_RESOLVED,

      /**
       * Global risk of the portfolio was resolved.
       */
      GLOBAL_RISK_RESOLVED,

      /**
       * Global risk of the portfolio changed.
       */
      GLOBAL_RISK_CHANGED,

      /**
       * List of the direct underlyings was updated.
       */
      UPDATED_DIRECT_UNDERLYING_LIST,

      /**
       * OSA portfolio was created.
       */
      OSA_CREATED,

      /**
       * Name of the portfolio changed.
       */
      NAME_CHANGED,

      /**
       * Size of a position changed.
       */
      POSITION_SIZE_CHANGED,

      /**
       * A position was removed from the portfolio.
       */
      POSITION_REMOVED,

      /**
       * Risk of a contract changed.
       */
      CONTRACT_RISK_CHANGED,

      /**
       * Risk of a contract in an OSA portfolio changed.
       */
      OSA_CONTRACT_RISK_CHANGED,

      /**
       * Size of the portfolio changed.
       */
      PORTFOLIO_SIZE_CHANGED,

      /**
       * Portfolio was suspended.
       */
      PF_SUSPENDED,

      /**
       * Portfolio was resumed.
       */
      PF_RESUMED,

      /**
       * OSA portfolio was suspended.
       */
      OSA_PF_SUSPENDED,

      /**
       * OSA portfolio was resumed.
       */
      OSA_PF_RESUMED,

      /**
       * Portfolio was reset.
       */
      RESETED,

      /**
       * Portfolio was closed in the GUI.
       */
      GUI_CLOSED,

      /**
       * Portfolio was closed by riskfeed.
       */
      RISKFEED_CLOSED,

      /**
       * OSA portfolio was closed.
       */
      OSA_CLOSED,

      /**
       * Portfolio data should be refreshed.
       */
      SHOULD_REFRESH,

      /**
       * Number of the dynamic pscan query changed.
       */
      DYNPSCAN_QUERY_NO_CHANGED,

      /**
       * Net liquidation value changed.
       */
      NET_LIQUIDATION_VALUE,

      /**
       * Initial margin changed.
       */
      INITIAL_MARGIN,

      /**
       * Maintenance margin changed.
       */
      MAINTENANCE_MARGIN,

      /**
       * Base currency changed.
       */
      BASE_CURRENCY,

      /**
       * Margin type changed.
       */
      MARGIN_TYPE,

      /**
       * Margin mode changed.
       */
      MARGIN_MODE,

      /**
       * IB entity changed.
       */
      IB_ENTITY,

      /**
       * Portfolio is loading in the riskfeeder.
       */
      LOADING_IN_RISKFEEDER,

      /**
       * Reference contract id changed.
       */
      REFERENCE_CONID,

      /**
       * Beta weighted portfolio changed.
       */
      BETA_WEIGHTED_PORTFOLIO,

      /**
       * Dual plots changed.
       */
      DUAL_PLOTS,

      /**
       * Product category changed.
       */
      PRODUCT_CATEGORY,

      /**
       * Decimal settings changed.
       */
      DECIMAL_SETTINGS,

      /**
       * Portfolio was initialized.
       */
      INITIALIZED;

      /**
       * Dependencies between {@link PoEvent}s. If a key is in a set of {@link PoEvent}s,
       * the values associated with the key belong to the set as well.
       */
      private static final Map<PoEvent, Set<PoEvent>> DEPENDENT_EVENTS = new EnumMap<>(PoEvent.class);

      static {

        //Beta weighted portfolio
        DEPENDENT_EVENTS.put(PoEvent.PRODUCT_CATEGORY, EnumSet.of(PoEvent.BETA_WEIGHTED_PORTFOLIO));
        // Chains with the entry above, so PRODUCT_CATEGORY expands to BETA_WEIGHTED_PORTFOLIO and
        // on to DUAL_PLOTS.
        DEPENDENT_EVENTS.put(PoEvent.BETA_WEIGHTED_PORTFOLIO, EnumSet.of(PoEvent.DUAL_PLOTS));

        // INITIALIZED expands transitively to INITIALIZED, REFERENCE_CONID, PRODUCT_CATEGORY,
        // DECIMAL_SETTINGS, BETA_WEIGHTED_PORTFOLIO and DUAL_PLOTS.
        DEPENDENT_EVENTS.put(PoEvent.INITIALIZED, EnumSet.
            of(PoEvent.REFERENCE_CONID, PoEvent.PRODUCT_CATEGORY, PoEvent.DECIMAL_SETTINGS));
      }

    /**
     * Returns this event together with all {@link PoEvent}s that directly or indirectly depend on it.
     */
    public Set<PoEvent> getAllDependentEvents() {

      // A fresh set on every call, so callers may modify the result without touching the shared
      // dependency map.
      Set<PoEvent> res = EnumSet.noneOf(PoEvent.class);

      resolveDependency(DEPENDENT_EVENTS, this, res);

      return res;
    }

    /**
     * Recursively fill a set {@code curr}.
     *
     * @param map  Map that includes the association between an event and its children.
     * @param e    an event.
     * @param curr Filled with {@code e} and all its direct and indirect children.
     * @param <T>  Generic parameter.
     */
    private static <T> void resolveDependency(Map<T, Set<T>> map, T e, Set<T> curr) {

      // Adding before recursing marks the event as visited, which stops the recursion on cycles in
      // the map.
      curr.add(e);

      // Events without an entry in the map have no dependents and end the recursion here.
      Set<T> deps = map.get(e);
      if (deps == null) {
        return;
      }
      for (T dep : deps) {
        // Skipping events already in the set keeps each event expanded once, even when several
        // paths reach it.
        if (!curr.contains(dep)) {
          resolveDependency(map, dep, curr);
        }
      }
    }

    /**
     * Checks whether this {@link PoEvent} is the root cause of the provided {@code events} set.
     *
     * @return true, if {@code events} contains this event and equals exactly this event together with all its
     * dependent events (see {@link #getAllDependentEvents()}).
     */
    public boolean isRootCauseOf(Set<PoEvent> events) {

      // Equality is exact, so a set holding one extra unrelated event is not attributed to this
      // root cause.
      return events != null && events.contains(this) && events.equals(getAllDependentEvents());
    }

    /**
     * Whether this event belongs to the events that are synchronized with the DB.
     */
    public boolean isDbSynchronized() {

      // Kept in step with PoEventOrdinalMap, which lists the same eight events for switch
      // dispatch.
      switch (this) {
        case RESOLVED:
        case OSA_RESOLVED:
        case OSA_CREATED:
        case NAME_CHANGED:
        case POSITION_SIZE_CHANGED:
        case POSITION_REMOVED:
        case CONTRACT_RISK_CHANGED:
        case OSA_CONTRACT_RISK_CHANGED:
          return true;
        default:
          return false;
      }
    }

    /**
     * Check for {@link PoEvent} in the {@code set}.
     * Returns <code>true</code>, if incoming {@code event} set contains at least one of the events in {@code cond}.
     *
     * @param events Events of the portfolio.
     * @param cond   Events of which at least one has to be contained in {@code events}.
     * @return true, if {@code events} contains at least one of the events from the {@code cond}.
     */
    public static boolean containsAtLeastOneElement(Set<PoEvent> events, PoEvent... cond) {

      // An empty cond never matches and yields false; a null events set throws on the first
      // lookup.
      for (PoEvent event : cond) {
        if (events.contains(event)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Checks whether the {@code events} report a {@link Portfolio} closed in the GUI or by riskfeed.
     *
     * @param portfolio {@link Portfolio} that fired the {@link PoEvent}.
     * @param events    Set of {@link PoEvent}s of the portfolio.
     * @return true, if the portfolio is not closed yet and {@code events} contain {@link #GUI_CLOSED} or
     * {@link #RISKFEED_CLOSED}.
     */
    public static boolean isRealPfClosed(Portfolio portfolio, Set<PoEvent> events) {

      // A missing portfolio is logged and treated as not closed rather than thrown.
      if (portfolio == null) {
        LogWriter.Error(PortfolioListenerIf.class, new Object[]{"Missing source for PoEvent!"});
        return false;
      }
      // An already closed portfolio reports false, so the close handling runs only on the first
      // close event.
      if (events == null || portfolio.isClosed()) {
        return false;
      }
      return events.contains(PoEvent.GUI_CLOSED) ||
          events.contains(PoEvent.RISKFEED_CLOSED);
    }

    /**
     * Checks whether the value of a {@link Portfolio} could have been changed by the {@code events}.
     *
     * @param events Set of {@link PoEvent}s of the portfolio.
     * @return true, if {@code events} contain at least one event that may change the portfolio value.
     */
    public static boolean isPortfolioValueCouldBeChanged(EnumSet<PoEvent> events) {

      // Only PF_RESUMED is listed of the suspend events; the OSA variants are not included.
      return containsAtLeastOneElement(events,
          PoEvent.PF_RESUMED,
          PoEvent.POSITION_REMOVED,
          PoEvent.POSITION_SIZE_CHANGED,
          PoEvent.RESOLVED,
          PoEvent.RESETED,
          PoEvent.BASE_CURRENCY,
          PoEvent.CONTRACT_RISK_CHANGED,
          PoEvent.SHOULD_REFRESH);
    }
  }
}
