/*
 * Holds one user-defined risk scenario: its id, tab category, model date, price change range and
 * optional volatility scenario, plus price shifts per underlying, and volatility shifts and
 * exercise prices per underlying and expiry. Entries under ContractID.INVALID_CONID, and for
 * volatility under Expiry.SPOTEXPIRY, act as defaults. Lookups fall back to these defaults and
 * cache the fallback under the requested key. Setting a default removes the entries that would
 * hide it. reset, which every constructor runs, installs 0% percentage-offset defaults, and
 * equality, hashing and toString rest on the scenario id alone.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

import riskfeed.api.CustomScenarioITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.ScenarioScalar;
import riskfeed.api.ScenarioScalar.ScenarioType;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Custom scenario implementation.
 */
public class CustomScenarioModel implements CustomScenarioITF {


	private final OsaType osaType;

	/* CUSTOM */

	private final String scenarioId;
	/**
	 * Not final: setModelDate may replace it after construction.
	 */
	private Expiry modelDate;

	private Double customPriceChangeRange; // range to calculate custom change values
	/**
	 * After reset this always has an INVALID_CONID entry holding the default price shift, and it
	 * also holds fallbacks cached by lookups.
	 */
	private final Map<ContractID, ScenarioScalar> underlyingPrices;
	/**
	 * Keyed by underlying, then by the expiry's YYYYMMDD text, so two Expiry objects with the same
	 * text share one entry.
	 */
	private final Map<ContractID, Map<String, ScenarioScalar>> optionVolatilities;
	/**
	 * Same keying as optionVolatilities, but with no default entry and no fallback on lookup.
	 */
	private final Map<ContractID, Map<String, ScenarioScalar>> exercisePrices;
	private final RiskNavConstants.TabCategory tabCategory;
	/**
	 * May be null, as the shorter constructors pass null, in which case isCoordinated returns
	 * false.
	 */
	private final DynPsConstants.VolatilityScenario volatilityScenario;

	public CustomScenarioModel(final OsaType osaType, final String scenarioId, final RiskNavConstants.TabCategory tabCategory, final Double customPriceChangeRange) {
		this(osaType, scenarioId, tabCategory, customPriceChangeRange, null);
	}

	public CustomScenarioModel(final OsaType osaType, final String scenarioId, final RiskNavConstants.TabCategory tabCategory, final Double customPriceChangeRange, final DynPsConstants.VolatilityScenario volatilityScenario) {
		// With no explicit model date, the base date from the Directory singleton is taken at
		// construction time.
		this(osaType, scenarioId, tabCategory, Directory.getInstance().getBaseDate(), customPriceChangeRange, volatilityScenario);
	}

	public CustomScenarioModel(final OsaType osaType, final String scenarioId, final RiskNavConstants.TabCategory tabCategory, final Expiry modelDate, final Double customPriceChangeRange) {
		this(osaType, scenarioId, tabCategory, modelDate, customPriceChangeRange, null);
	}

	public CustomScenarioModel(final OsaType osaType, final String scenarioId, final RiskNavConstants.TabCategory tabCategory, final Expiry modelDate, final Double customPriceChangeRange, final DynPsConstants.VolatilityScenario volatilityScenario) {
		this.osaType = osaType;
		this.underlyingPrices = new HashMap<>();
		this.optionVolatilities = new HashMap<>();
		this.exercisePrices = new HashMap<>();
		this.modelDate = modelDate;
		this.scenarioId = scenarioId;
		this.tabCategory = tabCategory;
		this.customPriceChangeRange = customPriceChangeRange;
		this.volatilityScenario = volatilityScenario;
		// Must run after the maps are created, since it fills them with the default entries.
		reset();
	}

	public OsaType getOsaType() {
		return osaType;
	}

	/*
	 * ScenarioITF
	 */
	@Override
	public ScenarioScalar getUnderlyingPriceForConid(final ContractID conid) {
		ScenarioScalar price = underlyingPrices.get(conid);
		// An unknown underlying gets the default, and the default is stored under that underlying,
		// so later calls return the same instance until setUnderlyingPrice or reset replaces it.
		if (price == null) {
			price = underlyingPrices.get(ContractID.INVALID_CONID);
			underlyingPrices.put(conid, price);
		}
		return price;
	}

	@Override
	public ScenarioScalar getOptionVolatilityForExpiry(final ContractID conid, final Expiry expiry) {
		final String key = expiry.toYYYYMMDD();
		final Map<String, ScenarioScalar> volatilityMap = optionVolatilitiesForConid(conid);
		ScenarioScalar volatility = volatilityMap.get(key);
		// The fallback chain is this underlying and expiry, then the default underlying with the
		// same expiry, then the default underlying at spot expiry, then a new 0% offset. For
		// example, an unset expiry E on conid A reads the default E entry, or the default spot
		// entry if E has none.
		if (volatility == null) {
			// SAME LOGIC AS WITH PRICE
			volatility = isInvalidConid(conid) ? //
			(isSpotExpiry(expiry) ? new ScenarioScalar(ScenarioType.PERCENTAGE_OFFSET, 0d) : getOptionVolatilityForExpiry(ContractID.INVALID_CONID, Expiry.SPOTEXPIRY)) : getOptionVolatilityForExpiry(ContractID.INVALID_CONID, expiry);

			// Caching the fallback is why setOptionVolatility must remove these entries when a
			// default changes, or stale values would stay visible.
			volatilityMap.put(key, volatility);
		}
		return volatility;
	}

	/*
	 * CustomScenarioITF
	 */
	@Override
	public Expiry getModelDate() {
		return modelDate;
	}

	@Override
	public boolean withOptionPrice() {
		// Always false for custom scenarios.
		return false;
	}

	@Override
	public String getScenarioId() {
		return scenarioId;
	}

	@Override
	public Double getCustomPriceChangeRange() {
		return customPriceChangeRange;
	}

	@Override
	public ScenarioScalar getExercisePriceForConid(final ContractID conid, final Expiry expiry) {
		final String key = expiry.toYYYYMMDD();
		final Map<String, ScenarioScalar> exercisePriceMap = exercisePricesForConid(conid);
		// Returns null when nothing was set, but still leaves an empty map for the conid, so the
		// conid then appears in getUnderlyingConids.
		return exercisePriceMap.get(key);
	}

	/*
	 * PUBLIC
	 */

	private Map<String, ScenarioScalar> exercisePricesForConid(final ContractID conid) {
		Map<String, ScenarioScalar> exercisePricesMap = exercisePrices.get(conid);
		if (exercisePricesMap == null) {
			exercisePricesMap = new HashMap<>();
			this.exercisePrices.put(conid, exercisePricesMap);
		}
		return exercisePricesMap;
	}

	/**
	 * Setting the default also drops fallbacks that lookups cached under other conids, so every
	 * underlying follows the new default until it is set again.
	 */
	public void setUnderlyingPrice(final ContractID conid, final ScenarioScalar pricePercentage) {
		if (isInvalidConid(conid)) {
			// setting the default price clears all previous price settings
			underlyingPrices.clear();
		}
		underlyingPrices.put(conid, pricePercentage);
	}

	/**
	 * Spot expiry with the default conid wipes all volatilities, and spot expiry with a specific
	 * conid drops all of that conid's entries. A non-spot expiry with the default conid removes
	 * that expiry from every conid. For example, if conid A has expiry E at 5%, setting the
	 * default at E to 10% removes A's E entry, so A then reads 10% through the fallback.
	 */
	public void setOptionVolatility(final ContractID conid, final Expiry expiry, final ScenarioScalar volatility) {
		if (isSpotExpiry(expiry)) {
			if (isInvalidConid(conid)) {
				optionVolatilities.clear();
			} else {
				optionVolatilities.remove(conid);
			}
		} else if (isInvalidConid(conid)) {
			final String key = expiry.toYYYYMMDD();
			final Set<ContractID> conids = optionVolatilities.keySet();
			// Iterates a snapshot array of the keys, not the live key set of the map being
			// changed.
			for (final ContractID id : conids.toArray(new ContractID[conids.size()])) {
				final Map<String, ScenarioScalar> volatilityMap = optionVolatilitiesForConid(id);
				volatilityMap.remove(key);
			}
		}
		// Runs after any clearing, so the new value is never removed by the same call.
		final Map<String, ScenarioScalar> volatilityMap = optionVolatilitiesForConid(conid);
		volatilityMap.put(expiry.toYYYYMMDD(), volatility);
	}

	private Map<String, ScenarioScalar> optionVolatilitiesForConid(final ContractID conid) {
		Map<String, ScenarioScalar> volatilityMap = optionVolatilities.get(conid);
		if (volatilityMap == null) {
			volatilityMap = new HashMap<>();
			optionVolatilities.put(conid, volatilityMap);
		}
		return volatilityMap;
	}

	public void setModelDate(final Expiry modelDate) {
		this.modelDate = modelDate;
	}

	public void setCustomPriceChangeRange(final Double customPriceChangeRange) {
		this.customPriceChangeRange = customPriceChangeRange;
	}

	public void setExercisePrice(final ContractID conid, final Expiry expiry, final ScenarioScalar exercisePrice) {
		final String key = expiry.toYYYYMMDD();
		final Map<String, ScenarioScalar> priceMap = exercisePricesForConid(conid);
		priceMap.put(key, exercisePrice);
	}

	public void clearExercisePrices() {
		exercisePrices.clear();
	}

	@Override
	public String toString() {
		return scenarioId;
	}

	/**
	 * Lists each map's entries in HashMap order, so the order is not stable between runs.
	 */
	public String describe() {
		final StringBuilder sb = new StringBuilder();
		sb.append(scenarioId).append("[");
		sb.append(tabCategory == null ? "AllCategories" : tabCategory).append(",");
		sb.append(modelDate.toYYYYMMDD());
		sb.append(" PRICE{");
		for (final Entry<ContractID, ScenarioScalar> e : underlyingPrices.entrySet()) {
			final ScenarioScalar ps = e.getValue();
			sb.append(e.getKey()).append("(").append(ps.getValue()).append(getTypeLabel(ps.getType())).append(") ");
		}
		sb.append("}");
		sb.append(" VOLATILTY{");
		for (final Entry<ContractID, Map<String, ScenarioScalar>> e : optionVolatilities.entrySet()) {
			for (final Entry<String, ScenarioScalar> v : e.getValue().entrySet()) {
				final ScenarioScalar vs = v.getValue();
				sb.append(e.getKey()).append(" ").append(v.getKey());
				sb.append("(").append(vs.getValue()).append(getTypeLabel(vs.getType())).append(") ");
			}
		}
		sb.append("}");
		sb.append(" EX.PRICE{");
		for (final Entry<ContractID, Map<String, ScenarioScalar>> e : exercisePrices.entrySet()) {
			for (final Entry<String, ScenarioScalar> v : e.getValue().entrySet()) {
				final ScenarioScalar vs = v.getValue();
				sb.append(e.getKey()).append(" ").append(v.getKey());
				sb.append("(").append(vs.getValue()).append(getTypeLabel(vs.getType())).append(") ");
			}
		}
		sb.append("}");

		sb.append("]");
		return sb.toString();
	}

	/**
	 * Percentage offsets get a literal "%", while the other two types get short labels translated
	 * through RiskNavLanguage. A type not listed here yields null.
	 */
	private static String getTypeLabel(final ScenarioType type) {
		String s = null;
		switch (type) {
			case PERCENTAGE_OFFSET:
				s = "%";
				break;
			case EXPLICIT_VALUE:
				s = RiskNavLanguage.getInstance().translate("RiskNav.ExplicitValueShort");
				break;
			case ABSOLUTE_OFFSET:
				s = RiskNavLanguage.getInstance().translate("RiskNav.ChangeShort");
				break;
		}
		return s;
	}

	public CustomScenarioModel copyWithScenarioId(final String scenarioId) {
		// The copy keeps the source's volatility scenario. The constructor's reset() defaults are
		// then overwritten by the copied entries.
		final CustomScenarioModel cs = new CustomScenarioModel(getOsaType(), scenarioId, tabCategory, modelDate, customPriceChangeRange, volatilityScenario);
		// Price entries are shared with the source. Volatility and exercise entries get new
		// ScenarioScalar objects built from the untouched value.
		for (final Entry<ContractID, ScenarioScalar> e : underlyingPrices.entrySet()) {
			cs.underlyingPrices.put(e.getKey(), e.getValue());
		}
		for (final Entry<ContractID, Map<String, ScenarioScalar>> e : optionVolatilities.entrySet()) {
			cs.optionVolatilities.put(e.getKey(), copyMap(e.getValue()));
		}
		for (final Entry<ContractID, Map<String, ScenarioScalar>> e : exercisePrices.entrySet()) {
			cs.exercisePrices.put(e.getKey(), copyMap(e.getValue()));
		}
		return cs;
	}

	/**
	 * A null source gives null, and otherwise each entry's type and untouched value is copied into
	 * a new HashMap.
	 */
	private static Map<String, ScenarioScalar> copyMap(final Map<String, ScenarioScalar> source) {
		Map<String, ScenarioScalar> target = null;
		if (source != null) {
			target = new HashMap<>();
			for (final Entry<String, ScenarioScalar> e : source.entrySet()) {
				final ScenarioScalar ps = e.getValue();
				target.put(e.getKey(), new ScenarioScalar(ps.getType(), ps.getUntouchedValue()));
			}
		}
		return target;
	}

	/**
	 * Scenarios are compared by their scenario id.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		// Any CustomScenarioITF with the same id counts as equal, whatever its class or contents,
		// and hashCode uses the same id to stay consistent.
		if (obj instanceof CustomScenarioITF) {
			final CustomScenarioITF scenario = (CustomScenarioITF) obj;
			return getScenarioId().equals(scenario.getScenarioId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getScenarioId().hashCode();
	}

	/**
	 * Leaves exactly one price entry and one volatility entry, both 0% percentage offsets under
	 * the default conid, with the volatility entry at spot expiry.
	 */
	public void reset() {
		underlyingPrices.clear();
		optionVolatilities.clear();
		exercisePrices.clear();
		setUnderlyingPrice(ContractID.INVALID_CONID, new ScenarioScalar(ScenarioType.PERCENTAGE_OFFSET, 0d));
		setOptionVolatility(ContractID.INVALID_CONID, Expiry.SPOTEXPIRY, new ScenarioScalar(ScenarioType.PERCENTAGE_OFFSET, 0d));
	}

	/**
	 * Calling equals on the constant makes a null argument give false.
	 */
	private boolean isSpotExpiry(final Expiry expiry) {
		return Expiry.SPOTEXPIRY.equals(expiry);
	}

	private boolean isInvalidConid(final ContractID conid) {
		return ContractID.INVALID_CONID.equals(conid);
	}

	public RiskNavConstants.TabCategory getTabCategory() {
		return tabCategory;
	}

	@Override
	public ProductCategory getProductCategory() {
		// A null tab category, shown as AllCategories in describe, maps to a null product
		// category.
		return tabCategory == null ? null : tabCategory.toProductCategory();
	}

	@Override
	public Set<Expiry> getOptionExpiries(ContractID conid) {
		// Gathers the expiries of every underlying, not only the given conid. Keys are parsed back
		// into Expiry objects, and those that fail to parse are logged and skipped.
		Set<Expiry> optionExpiries = new HashSet<Expiry>();

		if (optionVolatilities != null) {
			for (Map<String, ScenarioScalar> expiries : optionVolatilities.values()) {
				for (String exStr : expiries.keySet()) {
					try {
						optionExpiries.add(Expiry.valueOf(exStr));
					} catch (ParseException e) {
						LogWriter.Warn(this, e);
					}
				}
			}
		}

		if (exercisePrices != null) {
			for (Map<String, ScenarioScalar> expiries : exercisePrices.values()) {
				for (String exStr : expiries.keySet()) {
					try {
						optionExpiries.add(Expiry.valueOf(exStr));
					} catch (ParseException e) {
						LogWriter.Warn(this, e);
					}
				}
			}
		}

		return optionExpiries;
	}

	@Override
	public Set<ContractID> getUnderlyingConids() {
		// The union of the keys of all three maps, so it includes INVALID_CONID and any conid
		// whose lookup cached a fallback or created an empty map.
		Set<ContractID> conids = new HashSet<>();
		if (underlyingPrices != null) {
			conids.addAll(underlyingPrices.keySet());
		}
		if (optionVolatilities != null) {
			conids.addAll(optionVolatilities.keySet());
		}
		if (exercisePrices != null) {
			conids.addAll(exercisePrices.keySet());
		}
		return conids;
	}

	public boolean isCoordinated() {
		// Coordinated means either the plain or the Cls coordinated volatility scenario.
		return volatilityScenario == VolatilityScenario.CoordinatedScenario || volatilityScenario == VolatilityScenario.ClsCoordinatedScenario;
	}

	public DynPsConstants.VolatilityScenario getVolatilityScenario() {
		return volatilityScenario;
	}
}
