/*
 * Builds margin figures for a group of contracts that share scenario price scans. The constructor
 * gathers the group's positions from the portfolio, each contract's scans, the aggregate
 * settlement value and the scenario list. It then sizes and fills the per-scenario P&L arrays and
 * calls isBlocked to set the reference value and base values. isBlocked rebuilds the cached base
 * values and group price bands whenever the axis mode's reference value changes, and it
 * invalidates the three pricing contexts. Margin lookups interpolate each contract's scan at a
 * bracketed level, weight it by position size and multiplier, and subtract the cached base value.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Maps;
import com.ib.jolt.util.Sets;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.MarginPriceScans;
import com.ib.risknav.odm.briefmargin.PriceScanScenario;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import psagg.PositionHierarchy;
import psagg.PositionIf;

import riskenv.ia.StudySnapshot;

public class ClassGroupMargin implements MarginModel2 {

	/**
	 * Each position's asset type is checked against this set; the resulting allAssetTypesSupported
	 * flag is handed to every ScenarioBracket.
	 */
	private final Set<Contract.AssetType> supportedAssetTypes = Collections.unmodifiableSet( new HashSet<>( Arrays.asList( Contract.AssetType.FUT, Contract.AssetType.STK, Contract.AssetType.FUND ) ) );

	/**
	 * Tolerance used by isRelativeChange: 100.004 against 100 gives a relative difference of
	 * 0.00004, which is below 0.00005, so the two count as equal.
	 */
	private static final double RELATIVE_TOLERANCE = 0.00005;
	private final ClassGroup classGroup;
	private final MarginPriceScans settlementScans;
	private final Map<ContractID, MarginPriceScans> scansByContract;
	/**
	 * Keyed by scenario id; each array has one slot per scan point and holds the sum over
	 * positions of size times multiplier times the scan value at that point.
	 */
	private final Map<Integer, double[]> scenarioPnl;
	/**
	 * Value subtracted from scenario totals: aggSettlValue for mark-to-settlement groups,
	 * otherwise the aggregate at the reference value for the scenario's base id, which is also
	 * cached under that base id.
	 */
	private final Map<Integer, Double> baseValues;
	private final List<ScenarioKey> scenarios;
	private final Map<Integer, ScenarioKey> scenariosById;
	private final Double aggSettlValue;
	private final Map<String, PriceBand> groupResults;
	private final boolean allAssetTypesSupported;
	private final MarginContext marginContext;
	private double referenceValue;
	private final PricingContext baseValuation;
	private final PricingContext optionalValuation;
	private final PricingContext markValuation;

	private final PositionHierarchy<PositionIf> positions;

	public ClassGroupMargin( ClassGroup classGroup, GroupContext groupContext, Portfolio portfolio, MarginContext marginContext ) {
		// NaN compares unequal to every value, including NaN, so the isBlocked call in the
		// constructor always rebuilds the caches, and it keeps rebuilding as long as the axis mode
		// returns NaN.
		this.referenceValue = Double.NaN;
		this.classGroup = classGroup;
		this.marginContext = marginContext;
		settlementScans = groupContext.getPriceScans( classGroup.getBaseContractId() );
		groupResults = Maps.newHashMap( classGroup.getGroups().size() );
		positions = new MarginPositionHierarchy( this, null, RiskContractSource.createContractSource( portfolio, getTabCategory( classGroup ) ) );

		TabDataSource tabDataSource = portfolio.getDataStore().getTabDataSource();
		// Only contracts that have a position in the tab data source are added; null lookups are
		// dropped.
		classGroup.getContratcs().stream().map( tabDataSource::getPositionByContract ).filter( Objects::nonNull ).forEach( positions::addPosition );

		boolean assetType = true;
		double aggSettlValue = 0d;
		Collection<ContractID> contratcs = this.classGroup.getContratcs();
		scansByContract = Maps.newHashMap( contratcs.size() );
		for( ContractID contract : contratcs ) {
			MarginPriceScans scans = groupContext.getPriceScans( contract );
			scansByContract.put( contract, scans );
			for( PositionIf pi : positions.getPositions( contract ) ) {
				// Example: settlement 50, size 2, multiplier 100 adds 10,000; a short position
				// subtracts in the same way.
				aggSettlValue += scans.getSettlementPrice() * pi.getPositionSize().doubleValue() * pi.getMultiplier();
				// A single unsupported position makes the flag false; with no positions at all it
				// stays true.
				assetType = assetType && supportedAssetTypes.contains( pi.getAssetType() );
			}
		}
		this.aggSettlValue = aggSettlValue;
		allAssetTypesSupported = assetType;

		List<ScenarioKey> scenarioKeys = new LinkedList<>();
		for( ScenarioGroup scenarioGroup : classGroup.getGroups() ) {
			for( Scenario scenario : scenarioGroup.getScenarios() ) {
				scenarioKeys.add( new ScenarioKey( scenarioGroup, scenario ) );
			}
		}
		// The order is groups first, then the scenarios within each group; getEntry indexes into
		// this list.
		scenarios = Collections.unmodifiableList( new ArrayList<>( scenarioKeys ) );
		// Collectors.toMap without a merge function throws IllegalStateException if two scenarios
		// share an id.
		scenariosById = Collections.unmodifiableMap( scenarioKeys.stream().collect( Collectors.toMap( ScenarioKey::getScenarioId, ClassGroupMargin::asScenario ) ) );

		scenarioPnl = Maps.newHashMap( scenarios.size() );
		baseValues = Maps.newHashMap( scenarios.size() );

		StudySnapshot snapshot = portfolio.getStudySnapshot();
		baseValuation = MarginFactory.createAltMargin( classGroup.getBaseContractId(), classGroup.getCurrency(), new PrimaryStudyView( this, snapshot ) );
		markValuation = MarginFactory.createScenarioMargin( classGroup.getBaseContractId(), classGroup.getCurrency(), marginContext::describeContract, new OwnerBackedView( this ) );

		optionalValuation = FeatureFlags.isExtendedStudyEnabled() ? MarginFactory.createStandardMargin( classGroup.getBaseContractId(), classGroup.getCurrency(), new ExtendedStudyView( this, snapshot ) ) : null;

		// Both calls must follow the field setup: the P&L step reads scansByContract and
		// positions, and isBlocked invalidates the valuations, so they must already exist.
		computeScenarioPnl();
		isBlocked();

		// Which views are activated depends on the context flags; the optional view exists only
		// when the extended-study flag is on.
		if( marginContext.hasAnyFlag() ) {
			baseValuation.activate();
		}
		if( marginContext.isAllowed() ) {
			if( optionalValuation != null ) {
				optionalValuation.activate();
			}
		}
		if( marginContext.isCompact() ) {
			markValuation.activate();
		}
	}

	/**
	 * Works in two passes: it first sizes one array per scenario from a scan that has it, then
	 * accumulates every contract's positions into every array. A scenario with no scan anywhere
	 * gets no array, and getIndex then reports 0 for it.
	 */
	private void computeScenarioPnl() {
		scenarioPnl.clear();
		for( ScenarioKey scenario : scenarios ) {
			PriceScanScenario scanner = settlementScans == null ? null : this.settlementScans.getPriceScanScenarios().get( scenario.getScenarioId() );
			if( scanner == null ) {
				// fall back to the first contract that has a scan for this scenario
				for( ContractID contract : classGroup.getContratcs() ) {
					MarginPriceScans scans = scansByContract.get( contract );
					if( scans == null ) {
						continue;
					}
					scanner = scans.getPriceScenarioById( scenario.getScenarioId() );
					if( scanner != null ) {
						break;
					}
				}
			}
			if( scanner != null ) {
				// The length comes from the scan that was found, and each contract's scan is then
				// read up to this length.
				scenarioPnl.put( scenario.getScenarioId(), new double[scanner.size()] );
			}
		}
		for( MarginPriceScans scans : scansByContract.values() ) {
			for( PositionIf pi : positions.getPositions( scans.getContractId() ) ) {
				for( Map.Entry<Integer, double[]> entry : scenarioPnl.entrySet() ) {
					Integer scenario = entry.getKey();
					PriceScanScenario scanner = scans.getPriceScenarioById( scenario );
					double[] pnl = entry.getValue();
					// A contract holding positions but lacking this scan fills the whole array
					// with NaN; any later additions leave it NaN.
					if( scanner == null ) {
						LogWriter.Warn( this, new Object[] { "Missing pscan!", this.classGroup, scenario, scans.getContractId() } );
						Arrays.setAll( pnl, ClassGroupMargin::missingValue );
					}
					else {
						// Example: size -3 and multiplier 10 give a weight of -30 per unit of scan
						// value.
						double multiplier = pi.getPositionSizeDouble() * pi.getMultiplier();
						for( int i = 0; i < pnl.length; i++ ) {
							pnl[i] += multiplier * scanner.asDouble( i );
						}
					}
				}
			}
		}
	}

	@Override
	public PricingContext asPriceView() {
		return baseValuation;
	}

	@Override
	public PricingContext asVolatilityView() {
		return markValuation;
	}

	@Override
	public PricingContext asSummaryView() {
		return optionalValuation;
	}

	@Override
	public PriceBand lookupByName( String name ) {
		return groupResults.get( name );
	}

	@Override
	public int findIndex( Integer scenarioId, double value ) {
		MarginPriceScans settlementScans = this.settlementScans;
		PriceScanScenario scenario = settlementScans == null ? null : this.settlementScans.getPriceScenarioById( scenarioId );
		int scenarioIdx = -1;

		if( scenario != null && !Double.isNaN( value ) ) {
			// scan values are ascending: stop once past the requested value
			for( int i = 0; i < scenario.size(); i++ ) {
				double scenarioVal = scenario.asDouble( i );

				if( isRelativeChange( value, scenarioVal ) ) {
					scenarioIdx = i;
					break;
				}
				if( scenarioVal > value ) {
					break;
				}
			}
		}
		return scenarioIdx;
	}

	@Override
	public Double getValueAltScenario( Integer scenarioId, int scenarioIndex ) {
		// Reads the settlement scan level at the index and prices it through getValueAtLevel.
		return settlementScans == null ? Doubles.NAN : getValueAtLevel( scenarioId, settlementScans.getPriceScenarioById( scenarioId ).asDouble( scenarioIndex ) );
	}

	@Override
	public Double getValueAtLevel( Integer scenarioId, double value ) {
		ScenarioKey scenarioInfo = scenariosById.get( scenarioId );
		if( scenarioInfo == null ) {
			return null;
		}
		ScenarioGroup group = scenarioInfo.getScenarioGroup();
		double spot = group.isMarkToSettlement() ? ( settlementScans == null ? Double.NaN : settlementScans.getSettlementPrice() ) : referenceValue;
		if( value < spot ) {
			if( value < ( 1.0 - group.getDown() ) * spot ) {
				return scaledCover( Math.abs( value / spot - 1.0 ), group.getExtremeDown(), group.getCoverFractionExtremeDown() );
			}
			return null;
		}
		if( value > ( 1.0 + group.getUp() ) * spot ) {
			return scaledCover( value / spot - 1.0, group.getExtremeUp(), group.getCoverFractionExtremeUp() );
		}
		return null;
	}

	/**
	 * The result shrinks as the level moves further past the reference: coverFraction times
	 * divisor, divided by the fractional distance.
	 */
	private static Double scaledCover( double percentBeyondRefPrice, double divisor, double coverFraction ) {
		return coverFraction * divisor / percentBeyondRefPrice;
	}

	@Override
	public Map<ScenarioKey, Double> mapByLevel( double referenceValue ) {
		Set<Integer> groups = Sets.newHashSet( scenariosById.size() );

		for( Map.Entry<Integer, ScenarioKey> entry : scenariosById.entrySet() ) {
			if( marginContext.isApplicable( entry.getValue() ) && !entry.getValue().getScenarioGroup().isMarkToSettlement() ) {
				groups.add( entry.getKey() );
			}
		}
		return computeMarginsFor( referenceValue, groups );
	}

	@Override
	public Map<Integer, Double> mapByKey( double referenceValue, Set<Integer> keys ) {
		// Same computation as mapByLevel but for the caller's ids, with the result keyed back by
		// scenario id.
		return Maps.keyAdapter( computeMarginsFor( referenceValue, keys ), ScenarioKey::getScenarioId );
	}

	/**
	 * Every id passed in must be present in scenariosById, because its entry is dereferenced. The
	 * first loop builds one bracket per base scenario id and shares it among scenarios with the
	 * same base. Ids whose bracket is null are left out of the result.
	 */
	private Map<ScenarioKey, Double> computeMarginsFor( double referenceValue, Set<Integer> scenarioIds ) {
		Map<ScenarioKey, Double> result = Maps.newHashMap( scenarioIds.size() );
		Map<Integer, ScenarioBracket> map = Maps.newHashMap( scenarioIds.size() );
		for( Integer sid : scenarioIds ) {
			// The bracket is located on the base scenario's settlement scan, but sumWeightedValue
			// then reads each contract's scan for sid itself.
			map.put( sid, map.computeIfAbsent( scenariosById.get( sid ).getScenario().baseId(), source -> buildScenarioInput( referenceValue, source ) ) );
		}
		for( Integer sid : scenarioIds ) {
			ScenarioBracket bracket = map.get( sid );
			if( bracket != null ) {
				double scenarioTotal = sumWeightedValue( bracket, sid );
				scenarioTotal = Doubles.notNull( scenarioTotal );
				double result1 = baseValues.getOrDefault( sid, Doubles.NAN );
				// The margin is the interpolated total minus the cached base value; a missing base
				// value yields NaN.
				result1 = scenarioTotal - result1;
				result.put( scenariosById.get( sid ), result1 );
			}
		}
		return result;
	}

	@Override
	public boolean isBlocked() {
		double newRefVal = marginContext.getAxisMode().getReferenceValue( this );
		if( referenceValue != newRefVal ) {
			referenceValue = newRefVal;
			baseValues.clear();
			for( ScenarioKey scenario : scenarios ) {
				Integer scenarioId = scenario.getScenarioId();
				var baseValue = aggSettlValue;
				ScenarioGroup scenarioGroup = scenario.getScenarioGroup();
				if( !scenarioGroup.isMarkToSettlement() ) {
					Integer sourceScenarioId = scenario.getScenario().baseId();

					// values of the base scenario are cached under its own id
					baseValue = baseValues.computeIfAbsent( sourceScenarioId, this::getValueForScenario );
				}
				baseValues.put( scenarioId, baseValue );
			}
			for( ScenarioGroup scenariogroup : classGroup.getGroups() ) {
				// Mark-to-settlement groups band around the settlement price; the other groups
				// band around the new reference value.
				double groupReferenceValue = scenariogroup.isMarkToSettlement() ? getPrimaryValue() : referenceValue;
				groupResults.put( scenariogroup.getName(), new PriceBand( groupReferenceValue, scenariogroup ) );
			}
			// The views are invalidated so that they recompute against the new reference value and
			// base values.
			baseValuation.invalidate();
			markValuation.invalidate();
			if( optionalValuation == null ) {
				return true;
			}
			optionalValuation.invalidate();
			return true;
		}
		return false;
	}

	double getContractNotional( ContractID contract ) {
		// Multiplies the summed sizes by the registry contract's multiplier, not the positions'
		// own multipliers: sizes 2 and -5 with multiplier 100 give -300.
		double notional = positions.getPositions( contract ).stream().mapToDouble( ClassGroupMargin::getPositionSize ).sum();

		notional *= TpsRegistry.getContract( contract ).getMultiplier();
		return notional;
	}

	private Double computeAggregateMargin( double referenceValue, Integer scenarioId ) {
		ScenarioBracket sbi = createScenarioInput( referenceValue, scenarioId );
		// Returns NaN when the settlement scans lack this scenario, because no bracket can be
		// built.
		Double result = sbi == null ? Doubles.NAN : sumWeightedValue( sbi, scenarioId );
		return result;
	}

	/**
	 * For each contract it interpolates with the weight on the lower index: weight 0.25 between 40
	 * and 60 gives 0.25 * 40 + 0.75 * 60 = 55. A missing scan or a negative lower index makes the
	 * value NaN, which turns the total to NaN once that contract has a position. Contracts without
	 * positions add nothing.
	 */
	private Double sumWeightedValue( ScenarioBracket sbi, Integer scenarioId ) {
		double result = 0.0;
		for( MarginPriceScans scans : scansByContract.values() ) {
			PriceScanScenario scenario = scans.getPriceScenarioById( scenarioId );
			// interpolate between the two scan points that bracket the level
			double upVal = scenario == null || sbi.getLowerIndex() < 0 ? Double.NaN : sbi.getWeight() * scenario.asDouble( sbi.getLowerIndex() ) + ( 1.0 - sbi.getWeight() ) * scenario.asDouble( sbi.getUpperIndex() );

			for( PositionIf pi : positions.getPositions( scans.getContractId() ) ) {
				result += pi.getPositionSizeDouble() * pi.getMultiplier() * upVal;
			}
		}
		return result;
	}

	@Override
	public ContractID getDefaultConid() {
		return classGroup.getBaseContractId();
	}

	@Override
	public int getDefaultCount() {
		return scenarios.size();
	}

	@Override
	public ScenarioKey getEntry( int iteration ) {
		// Indexes outside 0 to size - 1 give null instead of throwing.
		return iteration > -1 && iteration < scenarios.size() ? scenarios.get( iteration ) : null;
	}

	@Override
	public int getIndex( Integer scenarioId ) {
		// Returns the number of scan points held for the scenario, or 0 when no P&L array was
		// built for it.
		return scenarioPnl.containsKey( scenarioId ) ? scenarioPnl.get( scenarioId ).length : 0;
	}

	@Override
	public Double getValueAt( Integer scenarioId, int position ) {
		// This is the raw settlement scan value at the position, with no subtraction of the base
		// value.
		return settlementScans == null ? Doubles.NAN : settlementScans.getPriceScenarioById( scenarioId ).get( position );
	}

	@Override
	public double getPrimaryValue() {
		return settlementScans == null ? Double.NaN : settlementScans.getSettlementPrice();
	}

	@Override
	public Double getExtraValue() {
		return aggSettlValue;
	}

	@Override
	public double getTertiaryValue() {
		TpsContract tpsContract = TpsRegistry.findContract( classGroup.getBaseContractId() );
		return tpsContract == null ? Double.NaN : tpsContract.getPrice();
	}

	@Override
	public double getSecondaryValue() {
		// Takes the first non-NaN mark price in group order, then falls back to the registry
		// price, and otherwise gives NaN.
		double result = Double.NaN;
		for( ScenarioGroup group : classGroup.getGroups() ) {
			result = group.getMarkPrice();
			if( !Double.isNaN( result ) ) {
				break;
			}
		}

		if( Double.isNaN( result ) ) {
			result = getTertiaryValue();
		}
		return result;
	}

	@Override
	public double getMissingValue( Integer scenarioId ) {
		return baseValues.getOrDefault( scenarioId, Doubles.NAN );
	}

	@Override
	public Double getBaseValue( Integer scenarioId, int position ) {
		// Gives the P&L at a scan point relative to the scenario's cached base value.
		var pnl = scenarioPnl.get( scenarioId );
		var baseVal = getMissingValue( scenarioId );
		return pnl[position] - baseVal;
	}

	/**
	 * Uses the base contract's registry entry when its id is valid, otherwise the first child
	 * contract that has an entry, and defaults to Equity when neither is found.
	 */
	public static RiskNavConstants.TabCategory getTabCategory( ClassGroup classGroup ) {
		RiskNavConstants.TabCategory category = RiskNavConstants.TabCategory.Equity;
		TpsContract tpsContract = null;
		if( ContractID.isValidConId( classGroup.getBaseContractId() ) ) {
			tpsContract = TpsRegistry.getContract( classGroup.getBaseContractId() );
			if( tpsContract == null ) {
				LogWriter.Warn( ClassGroupMargin.class, new Object[] { "Missing base contract!", classGroup } );
				tpsContract = findTpsContract( classGroup );
			}
		}
		else {
			tpsContract = findTpsContract( classGroup );
		}
		if( tpsContract == null ) {
			return category;
		}
		return tpsContract.getTabCategory();
	}

	private static TpsContract findTpsContract( ClassGroup classGroup ) {
		TpsContract result = null;
		for( ContractID child : classGroup.getContratcs() ) {
			// "First" here follows the iteration order of the contract collection.
			result = TpsRegistry.getContract( child );
			if( result != null ) {
				break;
			}
		}
		return result;
	}

	private ScenarioBracket createScenarioInput( double refVal, Integer scenarioId ) {
		MarginPriceScans settlementScans = this.settlementScans;
		PriceScanScenario scenario = settlementScans == null ? null : this.settlementScans.getPriceScenarioById( scenarioId );
		// The bracket gets the asset-type flag, the level and this scenario's settlement scan;
		// with no scan, the result is null.
		return scenario == null ? null : new ScenarioBracket( allAssetTypesSupported, refVal, scenario );
	}

	public void printDebugState() {
		// Prints to standard output: the settlement price, the mark price, the aggregate
		// settlement value, the base contract and each position.
		System.out.println( "cls: " + getPrimaryValue() + "; mark: " + getSecondaryValue() + "; aggSettlValue: " + aggSettlValue );
		TpsContract basecon = TpsRegistry.findContract( classGroup.getBaseContractId() );
		System.out.println( "Base Contract: " + ( basecon == null ? classGroup.getBaseContractId() : basecon ) );
		Set<ContractID> contractIds = classGroup.getContratcs();
		for( ContractID conId : contractIds ) {
			for( PositionIf pos : positions.getPositions( conId ) ) {
				System.out.println( "* " + pos );
			}
		}
	}

	/**
	 * Exact equality is checked first, so two zeros match; after that a zero refVal never matches,
	 * which avoids dividing by zero. The difference is measured relative to refVal.
	 */
	public static boolean isRelativeChange( double referencePrice, double refVal ) {
		if( refVal == referencePrice ) {
			return true;
		}
		if( refVal == 0.0 ) {
			return false;
		}
		double scnVal = Math.abs( referencePrice / refVal - 1.0 );
		return scnVal < RELATIVE_TOLERANCE;
	}

	private static double getPositionSize( PositionIf pos ) {
		return pos.getPositionSize().doubleValue();
	}

	private Double getValueForScenario( Integer key ) {
		// Used as the computeIfAbsent loader in isBlocked, so it reads referenceValue after that
		// method has updated it.
		return computeAggregateMargin( referenceValue, key );
	}

	private ScenarioBracket buildScenarioInput( double value, Integer scenarioId ) {
		// Loader for the per-base-id bracket cache in computeMarginsFor.
		return createScenarioInput( value, scenarioId );
	}

	private static double missingValue( int k ) {
		// Fill function for Arrays.setAll when a contract's scan is missing; the index is ignored.
		return Double.NaN;
	}

	private static ScenarioKey asScenario( ScenarioKey s ) {
		// Identity value mapper, so scenariosById maps each id to its own ScenarioKey.
		return s;
	}

	static MarginContext getReferenceSource( ClassGroupMargin classGroupMargin ) {
		// These package-level static accessors expose the context, the position hierarchy and the
		// current reference value of a given instance.
		return classGroupMargin.marginContext;
	}

	static PositionHierarchy getPositionHierarchy( ClassGroupMargin classGroupMargin ) {
		return classGroupMargin.positions;
	}

	static double getReferenceValue( ClassGroupMargin classGroupMargin ) {
		return classGroupMargin.referenceValue;
	}
}
