package com.solvirix.riskNav.model.tps;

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
import java.util.stream.Collector;
import java.util.stream.Collectors;

//##############################################################################################################

public class PositionAggregator {
  /**
   * Contract key meaning "use the contract of the aggregated positions".
   */
  static public final ContractPosition AGGREGATE_ALL = null;

  /**
   * Scenario ID meaning "use the scenario ID of the aggregated positions".
   */
  public static final String FIND_METHOD = "find";

  /**
   * Aggregates all collected positions; the aggregate keeps the
   * {@linkplain ComboPosition#getParentComboKeyId() combo parent key ID} if all positions share one.
   *
   * @see #collector(ContractPosition, String, boolean)
   */
  public static final Collector<ComboPosition, PositionAggregator, ComboPosition> AGGREGATE_ALL2
    = collector (AGGREGATE_ALL, FIND_METHOD, true);

  /**
   * Aggregates all collected positions without setting a combo parent key ID.
   */
  public static final Collector<ComboPosition, PositionAggregator, ComboPosition> ANY_COLLECTOR
    = collector (AGGREGATE_ALL, FIND_METHOD, false);

  /**
   * Constructs and returns a collector that aggregates the collected positions with
   * '{@link #aggregate(ContractPosition, String, boolean) aggregate(...)}'.
   *
   * @param contractKey the contract of the aggregate, or '{@link #AGGREGATE_ALL}' to use the
   *                    contract of the aggregated positions;
   * @param scenarioID  the scenario ID of the aggregate, or '{@link #FIND_METHOD}' to use the
   *                    scenario ID of the aggregated positions;
   * @param setComboKey whether the aggregate may keep a common combo parent key ID.
   */
  public static Collector<ComboPosition, PositionAggregator, ComboPosition>
    collector (ContractPosition contractKey, String scenarioID, boolean setComboKey)
  {
    // The finisher returns null when nothing was collected; UNORDERED is fine because aggregation
    // sums and does not depend on order.
    return Collector.of(
      PositionAggregator::new,
      PositionAggregator::addTo,
      PositionAggregator::merge,
      p -> aggregateWith(contractKey, scenarioID, setComboKey, p),
      Collector.Characteristics.UNORDERED);
  }

  /**
   * Groups the given positions by contract ID and returns the set of aggregates, one per
   * contract ID - see '{@link #AGGREGATE_ALL2}'.
   *
   * @param  src the positions to be aggregated.
   */
  public static Set<ComboPosition>
    aggregateByConid (Set<ComboPosition> src)
  {
    // Each group is aggregated on its own, so the result holds one aggregate per distinct conid;
    // an empty source gives an empty set.
    return src.stream()
      .collect(Collectors.collectingAndThen(Collectors.groupingBy(ComboPosition::getConid, AGGREGATE_ALL2),
                                            PositionAggregator::valuesToSet));
  }

  /**
   * Aggregates two positions; if one of them is null, then the other is returned (without its
   * combo parent key ID unless '{@code setComboKey}' is true).
   *
   * @param opTypeOverride the contract of the aggregate, or '{@link #AGGREGATE_ALL}'.
   * @param scenarioID     the scenario ID of the aggregate, or '{@link #FIND_METHOD}'.
   * @param a              any position; may be null.
   * @param b              any position; may be null.
   * @param setComboKey    whether the result may keep a combo parent key ID.
   */
  public static ComboPosition
    aggregatePair (ContractPosition opTypeOverride, String scenarioID, ComboPosition a, ComboPosition b,
                   boolean setComboKey)
  {
    // When one side is null no aggregator is built, so the other position is returned as is or
    // copied without its combo key.
    return (a == null)
      ? setComboKey ? b : copyWithoutComboKey(b)
      : (b == null)
        ? setComboKey ? a : copyWithoutComboKey(a)
        : new PositionAggregator().add(a).add(b).aggregate(opTypeOverride, scenarioID, setComboKey);
  }

  /**
   * Aggregates '{@code a}', '{@code b}' and '{@code items}' using the given overrides.
   *
   * @see #aggregate(ContractPosition, String, boolean)
   */
  public static ComboPosition
    aggregateAll (ContractPosition opTypeOverride, String scenarioID, boolean setComboKey,
                  ComboPosition a, ComboPosition b, ComboPosition... items)
  {
    return new PositionAggregator().add(a).add(b).addAll(items).aggregate(opTypeOverride, scenarioID, setComboKey);
  }

  //===============================================================================================================

  private final List<ComboPosition>   positions    = new LinkedList<>();
  private       String                scenarioId;
  private       ContractPosition contractKey;

  /**
   * Scenario ID and contract key stay null until the first non-null position is added.
   */
  public PositionAggregator ()
  {
  }

  /**
   * Adds the given positions to the aggregate and returns the aggregate; null positions are skipped.
   */
  public PositionAggregator
    addAll (Iterable<ComboPosition> additional)
  {
    if (additional != null)
    {
      // Runs before positions are added, because it reads whether the list is still empty to pick
      // the first scenario ID.
      setScenarioIDs (additional);
      // Runs before the loop below; mismatched IDs are only logged and the positions are still
      // added.
      setContractIDs (additional);
      for (ComboPosition item : additional)
        if (item != null)
          positions.add (item);
    }

    return this;
  }

  public PositionAggregator
    add (ComboPosition additional)
  {
    return addAll(Collections.singleton(additional));
  }

  public PositionAggregator
    addAll (ComboPosition... additional)
  {
    return addAll(Lists.asList(additional));
  }

  public PositionAggregator
    merge (PositionAggregator positions)
  {
    // Builds a new aggregator, so neither input is changed; the first position of this one sets
    // the scenario ID and contract key.
    return new PositionAggregator().addAll(this.positions).addAll(positions.positions);
  }

  /**
   * Reports the number of positions added so far.
   */
  public int
    size ()
  {
    return positions.size();
  }

  /**
   * Aggregates all the positions that have been added to this aggregator and returns the
   * aggregate; returns '{@code null}' if no positions have been added.
   *
   * @param  opTypeOverride the contract of the aggregate, or '{@link #AGGREGATE_ALL}' to use the
   *         contract of the added positions.
   * @param  scenarioID     the scenario ID of the aggregate, or '{@link #FIND_METHOD}' to use the
   *         scenario ID of the added positions.
   * @param  setComboKey    if true and all added positions share one non-empty combo parent key
   *         ID, then the result references that key.
   */
  public ComboPosition
    aggregate (ContractPosition opTypeOverride, String scenarioID, boolean setComboKey)
  {
    ComboPosition position;
    if (positions.isEmpty())
      position = null;
    else
    if (positions.size() == 1)
    {
      // A single position is returned without any summing, so a NaN raw size is kept as it is.
      position = positions.iterator().next();
      position = setComboKey ? position : copyWithoutComboKey(position);
    }
    else
    {
      double             totalValueChange = 0;
      BigDecimal         positionSize = BigDecimal.ZERO;
      BigDecimal         numInvalids  = BigDecimal.ZERO;
      String             comboKeyID;
      ContractPosition contractKey
         = Objects.equals(opTypeOverride, AGGREGATE_ALL)
           ? this.contractKey
           : opTypeOverride;
      String             opTypeID
         = Objects.equals(scenarioID, FIND_METHOD)
           ? scenarioId
           : scenarioID;
      // Stays null when setComboKey is false; the check below is guarded by setComboKey so it is
      // never read then.
      Set<String>        comboKeys = setComboKey ? Sets.newHashSet(positions.size()) : null;

      for (ComboPosition additional : positions)
      {
        final BigDecimal addedSize      = additional.getPositionSize();
        final double      addedValChange = additional.getRawSize();
        // A NaN raw size counts toward the size but not toward the weighted value.
        if (Double.isNaN(addedValChange))
        {
          numInvalids = numInvalids.add(addedSize);
        }
        else
        {
          positionSize     = positionSize.add(addedSize);
          // The value is weighted by size: sizes 2 and 3 with raw sizes 10 and 20 give 20 + 60 =
          // 80, then 80 / 5 = 16.
          totalValueChange += addedValChange * addedSize.doubleValue();
        }

        if (comboKeys != null)
          comboKeys.add(Strings.notNull(additional.getParentComboKeyId()));
      }

      comboKeyID
         = (setComboKey && comboKeys.size() == 1)
           ? comboKeys.iterator().next()
           : null;

      // A shared empty key means no key.
      comboKeyID = (comboKeyID != null && comboKeyID.isEmpty()) ? null : comboKeyID;
      // If every position was NaN, or the valid sizes add up to zero, this divides by zero and
      // gives NaN or an infinity.
      totalValueChange /= positionSize.doubleValue();
      // Invalid sizes are added back only after the division, so they count in the total size but
      // not in the average.
      positionSize = positionSize.add(numInvalids);
      position = new ComboPosition(positionSize, totalValueChange, contractKey, comboKeyID, opTypeID);
    }
    return position;
  }

  //===============================================================================================================

  private void
    setScenarioIDs (Iterable<ComboPosition> additionals)
  {
    // The first position of the first batch sets the scenario ID; positions added later are only
    // checked against it.
    boolean        gotInitial  = !positions.isEmpty();
    String         opTypeID = scenarioId;

    for (ComboPosition additional : additionals)
    {
      if (additional == null)
        continue;

      final String newOpTypeID = additional.getScenarioId();

      if (!gotInitial)
      {
        opTypeID = newOpTypeID;
        gotInitial = true;
      }
      else
      if (!Objects.equals(opTypeID, newOpTypeID))
        LogWriter.Error(this, "Cannot aggregate positions with different scenario IDs", opTypeID, newOpTypeID);
    }

    scenarioId = opTypeID;
  }

  //-----------------------------------------------------------------------------------------------------------------

  private void setContractIDs (Iterable<ComboPosition> additionals)
  {
    for (ComboPosition additional : additionals)
    {
      if(additional == null)
        continue;

      final ContractPosition contract = additional.getPositionRef();

      ContractPosition type = contractKey;
      if (type == null)
      {
        contractKey = contract;
      }
      else
      if (!Messages.sameContract(type.getConid(), contract.getConid()))
      {
        // Only logs; the first contract key is kept.
        LogWriter.Fatal(this, "Cannot aggregate positions with different contract IDs", contractKey.getConid(), contract.getConid());
      }
    }
  }

  private static ComboPosition copyWithoutComboKey (ComboPosition position)
  {
    return (position == null)
      ? null
      : new ComboPosition(position.getPositionSize(), position.getRawSize(), position.getPositionRef(),
                          null, position.getScenarioId());
  }

  //--------------------------------------------------------------------------------------------------------------

  private static HashSet<ComboPosition> valuesToSet (Map<?, ComboPosition> map)
  {
    return new HashSet<>(map.values());
  }
  private static
    ComboPosition aggregateWith (ContractPosition opTypeOverride, String scenarioID, boolean setComboKey,
                                 PositionAggregator p)
  {
    return p.aggregate(opTypeOverride, scenarioID, setComboKey);
  }

  static private void addTo (PositionAggregator a, ComboPosition p)
  {
    a.add(p);
  }

}
