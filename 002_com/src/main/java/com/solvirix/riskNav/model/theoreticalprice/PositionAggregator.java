package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Lists;
import com.ib.jolt.util.Sets;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A helper class to aggregate {@code ScenarioPosition} instances without using a {@code Builder} class.
 * <p/>
 * To use, add all {@code ScenarioPosition} instances you wish to include in the final result, then call {@link #build} to take all the
 * instances and aggregate them into a single {@code ScenarioPosition}.
 */
public class PositionAggregator {
  /**
   * Lets callers pass "no contract" by name; buildWith then takes the contract found on the first
   * added position.
   */
  public static final TpsContract NULL_CONTRACT = null;
  /**
   * Passed as the scenario ID to make buildWith use the scenario ID taken from the first added
   * position instead.
   */
  public static final String FIND_KEY = "find";

  /**
   * A collector that aggregates positions into a single one, taking the contract and scenario ID from the inputs and
   * leaving a single input position as is.
   */
  public static final Collector<ScenarioPosition, PositionAggregator, ScenarioPosition> AGGREGATOR =
      collector(NULL_CONTRACT, FIND_KEY, true);

  /**
   * Ignores the contract ID and always yields a fresh, empty aggregator, usable as a map's
   * computeIfAbsent factory.
   */
  public static final Function<ContractID, PositionAggregator> FACTORY = id -> new PositionAggregator();

  /**
   * Constructs a reusable collector.
   *
   * @param newContract    the contract pointer for the aggregate position
   * @param newScenarioId  the scenario ID value for the aggregate position, or the value {@code find} to search inputs
   * @param keepSingletons if true, leave {@code ScenarioPosition} instances as is for single-instance aggregate; if false,
   *                       return a copy with a null combo key ID
   * @return a reusable collector to produce a single aggregate, or a copy of the single instance contained
   */
  public static Collector<ScenarioPosition, PositionAggregator, ScenarioPosition> collector(
      TpsContract newContract, String newScenarioId, boolean keepSingletons) {
    // Declared UNORDERED because the sum and weighted price do not depend on order. Merge returns
    // a new aggregator, so neither partial one is changed.
    return Collector.of(PositionAggregator::new, PositionAggregator::addTo, PositionAggregator::merge,
        aggregator -> buildFrom(newContract, newScenarioId, keepSingletons, aggregator),
        Collector.Characteristics.UNORDERED);
  }

  /**
   * Aggregates incoming positions by contract ID.
   *
   * @param positions the positions to aggregate
   * @return a set of the aggregated positions.
   */
  public static Set<ScenarioPosition> aggregateByContract(Set<ScenarioPosition> positions) {
    // Each contract ID group collapses to one position; a group of one passes through unchanged,
    // since AGGREGATOR keeps singletons.
    return positions.stream().collect(Collectors.collectingAndThen(Collectors.groupingBy(ScenarioPosition::getConid, PositionAggregator.AGGREGATOR),
        PositionAggregator::valuesSet));
  }

  /**
   * Combines two {@code ScenarioPosition} objects into a single aggregate one.
   *
   * @param newContract    the contract pointer for the aggregate position
   * @param newScenarioId  the scenario ID value for the aggregate position
   * @param p1             the first position to combine
   * @param p2             the second position to combine
   * @param keepSingletons true if combo key IDs should be retained if there is only one,
   *                       false if they should be cleared, and so remapped later
   * @return the single aggregate position
   */
  public static ScenarioPosition combine(
      TpsContract newContract, String newScenarioId, ScenarioPosition p1, ScenarioPosition p2, boolean keepSingletons) {
    // If either one is null, return the other
    return p1 == null ? keepSingletons ? p2 : copyPosition(p2) :
        p2 == null ? keepSingletons ? p1 : copyPosition(p1) :
            new PositionAggregator() // otherwise, build a new one from both
                .addPositions(p1, p2)
                .buildWith(newContract, newScenarioId, keepSingletons);
  }

  /**
   * Combines any number of {@code ScenarioPosition} objects into a single aggregate one.
   *
   * @param newContract    the contract pointer for the aggregate position
   * @param newScenarioId  the scenario ID value for the aggregate position
   * @param keepSingletons true if combo key IDs should be retained if there is only one,
   *                       false if they should be cleared, and so remapped later
   * @param p0             the first position to combine
   * @param p1             the second position to combine
   * @param rest           the remaining positions to combine
   * @return the single aggregate position
   */
  public static ScenarioPosition of(
      TpsContract newContract, String newScenarioId, boolean keepSingletons, ScenarioPosition p0, ScenarioPosition p1,
      ScenarioPosition... rest) {
    // Null arguments are skipped by addAll, so with a single non-null argument the singleton rule
    // of buildWith applies.
    return new PositionAggregator() // build a new one from the arguments
        .addPositions(p0, p1)
        .addPositions(rest)
        .buildWith(newContract, newScenarioId, keepSingletons);
  }

  // ---------------------------------------------------------------------------

  private final List<ScenarioPosition> positions = new LinkedList<>();

  /** The scenario ID that was found on the first non-null position added, so it can be re-used. */
  private String scenarioId;

  /** The contract that was found on the first non-null position added, so it can be re-used. */
  private TpsContract contract;

  /**
   * Adds a sequence of positions to this aggregator.
   *
   * @param list    the iterable list to add
   * @return this aggregator
   */
  public PositionAggregator addAll(Iterable<ScenarioPosition> list) {
    // A null list adds nothing and leaves the found scenario ID and contract as they were.
    if (list == null) return this;

    // Both checks run before the positions are stored; checkScenario needs the list to be empty to
    // still take the first ID.
    checkScenario(list);
    checkContract(list);

    // Nulls are dropped, so size counts only real positions.
    for (ScenarioPosition sp : list) { if (sp != null) positions.add(sp); }

    return this;
  }

  /**
   * Adds one position to this aggregator.
   *
   * @param pos the position to add
   * @return this aggregator
   */
  public PositionAggregator add(ScenarioPosition pos) { return addAll(Collections.singleton(pos)); }

  /**
   * Adds one or more positions to this aggregator.
   *
   * @param rest   the positions to add
   * @return this aggregator
   */
  public PositionAggregator addPositions(ScenarioPosition... rest) {
    // A null varargs array yields no positions only if Lists.asList maps it to null or empty;
    // addAll then returns early.
    return addAll(Lists.asList(rest));
  }

  /**
   * Merges another aggregator with this one.
   *
   * @param other the positions to add
   * @return a new aggregator holding the positions of both
   */
  public PositionAggregator merge(PositionAggregator other) {
    // Re-adding both lists runs the checks again, so mismatches between the two halves are logged
    // at this point.
    return new PositionAggregator().addAll(positions).addAll(other.positions);
  }

  /**
   * @return the number of positions currently in this aggregator
   */
  public int size() { return positions.size(); }

  /**
   * A convenience method for building the aggregate position with no specified contract or scenario ID; uses values found on child positions.
   *
   * @param keepSingletons true if combo key IDs should be retained if there is only one,
   *                       false if they should be cleared, and so remapped later
   * @return the aggregate
   *
   * @see #buildWith(TpsContract, String, boolean)
   */
  public ScenarioPosition build(boolean keepSingletons) { return buildWith(NULL_CONTRACT, FIND_KEY, keepSingletons); }

  /**
   * Builds the aggregate of all positions currently in this aggregator.
   *
   * @param newContract    the contract pointer for the aggregate position, or null, to search inputs
   * @param newScenarioId  the scenario ID value for the aggregate position, or the value {@code find}, to search inputs
   * @param keepSingletons true if combo key IDs should be retained if there is only one,
   *                       false if they should be cleared, and so remapped later
   * @return the aggregate position, or null if no arguments were {@linkplain #addAll(Iterable) added}; or a copy (if {@code keepSingletons} is false)
   *     or a pass-through (if {@code keepSingletons} is true) if only one was added
   */
  public ScenarioPosition buildWith(TpsContract newContract, String newScenarioId, boolean keepSingletons) {
    // Nothing was added, so there is nothing to aggregate
    if (positions.isEmpty()) return null;

    final int size;
    // One position is returned without being combined, so the supplied contract and scenario ID
    // are ignored in this case.
    if ((size = positions.size()) == 1) {
      // Single element, so no need to aggregate: return the contained element or a copy of it
      ScenarioPosition singleElement = positions.iterator().next();

      // The copy drops the combo key ID, as with keepSingletons false for many positions.
      return keepSingletons ? singleElement : copyPosition(singleElement);
    }
    // More than one element, compute the key values
    // Grab the contract pointer if none supplied
    TpsContract theContract = newContract == null ? contract : newContract;
    // Grab the scenario ID if none supplied
    String scenarioId = Objects.equals(newScenarioId, FIND_KEY) ? this.scenarioId : newScenarioId;

    // Initialize the values into which to aggregate the contents of all elements
    double theScenarioPrice = 0;
    // Quantities are summed in BigDecimal to keep sizes exact; only the price weighting uses
    // double.
    BigDecimal theQuantity = BigDecimal.ZERO;
    BigDecimal quantityWOPrice = BigDecimal.ZERO;
    // Only built when keeping combo keys; stays null otherwise, and the branch below must not
    // touch it then.
    Set<String> theComboKeySet = keepSingletons ? Sets.newHashSet(size) : null;
    // For math, we'll use this helper
    BigDecimal tempSize;
    // Example: sizes 10 at 2.0 and 30 at 4.0 give (20+120)/40 = 3.5.
    double tempPrice;
    // For each loop-provided instance
    for (ScenarioPosition pos : positions) {
      // Initialize the temporary values and access the objects
      tempSize = pos.getPositionSize();
      tempPrice = pos.getScenarioPrice();
      // If the incoming price is invalid, then add the position size to the quantityWOPrice but do not update the price
      if (Double.isNaN(tempPrice)) {
        // Sizes without a price still count toward the total size but do not weight the price.
        quantityWOPrice = quantityWOPrice.add(tempSize);
        // Otherwise, sum up this amount and obtain the weighted price
      } else { // If valid price
        theQuantity = theQuantity.add(tempSize);
        // Sum of price times size; divided by the priced quantity after the loop.
        theScenarioPrice += tempPrice * tempSize.doubleValue();
      }
      // Add the key to the set if keeping singletons
      if (theComboKeySet != null) theComboKeySet.add(Strings.notNull(pos.getParentComboKeyId()));
    }

    // Null combo keys were stored as empty strings, so "all null" collapses to one empty key,
    // mapped back to null here.
    String theCkid;
    // Mixed keys, for example "A" and a null key, give a set of two and so no shared ID.
    if (!keepSingletons) {
      // Combo key IDs are cleared
      theCkid = null;
    } else if (theComboKeySet.size() != 1) {
      // The positions do not share a single combo key ID
      theCkid = null;
    } else {
      // The one combo key ID shared by all positions
      theCkid = theComboKeySet.iterator().next();
      // An empty ID stands for none
      theCkid = theCkid.length() == 0 ? null : theCkid;
    }

    // Weighted average over the positions with a valid price
    theScenarioPrice /= theQuantity.doubleValue();

    // Update the total quantity
    theQuantity = theQuantity.add(quantityWOPrice);

    // Create and store the final result, using the findings above combined with instance values
    return new ScenarioPosition(theQuantity, theScenarioPrice, theContract, theCkid, scenarioId);
  } // buildWith( theContract, theScenarioId )

  /**
   * Assign the scenario ID from the first position if none is set yet; log an error for positions whose scenario ID
   * differs, unless both IDs belong to synthetic portfolios.
   *
   * @param list the set of positions to check
   */
  private void checkScenario(Iterable<ScenarioPosition> list) {
    // Once positions are stored, the saved scenario ID is the reference; only an empty aggregator
    // takes it from this list.
    boolean setFirst = !positions.isEmpty();
    String firstId = scenarioId;

    for (ScenarioPosition pos : list) {
      if (pos == null) continue;

      String secondId = pos.getScenarioId();

      if (!setFirst) {
        firstId = secondId;
        setFirst = true; // prevent setting more than once
      }

      // Mismatches are only logged; the positions are still added and the first ID is kept.
      if (!Objects.equals(firstId, secondId) && !(isSynthetic(firstId) && isSynthetic(secondId)))
        LogWriter.Error(this, "Cannot aggregate positions with different scenario IDs", firstId, secondId);
    }

    // Stays null if the list held only nulls and nothing was added before.
    scenarioId = firstId; // possibly unchanged

  } // checkScenario( list )

  /**
   * Two IDs that both hold either marker may differ without an error being logged.
   */
  private static boolean isSynthetic(String scenarioId) {
    return scenarioId != null && (scenarioId.contains("@$$$ClonedLPortfolio$$$@@") ||
        scenarioId.contains("@$$$QuickPnLPortfolio$$$@@"));
  }

  /**
   * Assign the contract, if found; check for equality of all passed-in positions.
   *
   * @param list the set of positions to check
   */
  private void checkContract(Iterable<ScenarioPosition> list) {
    // Unlike checkScenario, the first non-null contract is taken even when positions are already
    // held but contract is still null.
    for (ScenarioPosition pos : list) {
      if (pos == null) continue;

      TpsContract secondConid = pos.getContract();

      // A position with a null contract is stored as the reference only while none is set yet;
      // afterwards getConid on it would throw.
      if (contract == null) contract = secondConid;
      else if (!Messages.sameConid(contract.getConid(), secondConid.getConid()))
        LogWriter.Fatal(this, "Cannot aggregate positions with different contract IDs", contract.getConid(), secondConid.getConid());
    }
  } // checkContract( list )

  /**
   * Creates a copy of the position without its combo key ID.
   *
   * @param p the position to copy
   * @return a copy of the incoming position, or null
   */
  private static ScenarioPosition copyPosition(ScenarioPosition p) {
    // Null in, null out, so combine can pass a possibly null position here.
    return p == null ? null :
        new ScenarioPosition(p.getPositionSize(), p.getScenarioPrice(), p.getContract(), null, // no ckid
            p.getScenarioId());
  }

  /**
   * Map values become a set, so positions that are equal under equals are merged into one entry.
   */
  private static HashSet valuesSet(Map m) { return new HashSet(m.values()); }

  private static ScenarioPosition buildFrom(TpsContract c, String s, boolean b, PositionAggregator agg) {return agg.buildWith(c, s, b);}

  private static void addTo(PositionAggregator agg, ScenarioPosition sp) { agg.add(sp);}

} // PositionAggregator
