/*
 * Holds statistic values keyed by type or by integer in five separate maps, with getters that turn
 * any absent entry into zero so callers never get null back. PERIODS and TYPES list the keys 3, 5,
 * 10 and Long, Short, but the setters accept any key, so nothing ties the stored entries to these
 * lists.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.model.PfStockStatisticsBean.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsStore
{
   public static final List<Integer>                             PERIODS = Collections.unmodifiableList( Arrays.asList( 3, 5, 10));
   public static final List<Type>                                TYPES   = Collections.unmodifiableList( Arrays.asList( Type.Long, Type.Short));
   
   /**
    * These EnumMaps are keyed by Type; putting a null Type throws NullPointerException, while
    * getting one returns null and so reads as zero.
    */
   private final Map<Type, Integer>   intByType    = new EnumMap<>( Type.class);
   private final Map<Type, Double>    doubleByType = new EnumMap<>( Type.class);
   private final Map<Type, Integer>   rankByType   = new EnumMap<>( Type.class);
   private final Map<Integer, Double> doubleByInt  = new HashMap<>();
   private final Map<Integer, Double> altDoubleByInt  = new HashMap<>();
   
   public Integer getIntByType( Type key)
   {
      return orZeroInt( intByType.get( key));
   }
   
   public Double getDoubleByType( Type key)
   {
      return orZeroDouble( doubleByType.get( key));
   }
   
   public Integer getRankByType( Type key)
   {
      return orZeroInt( rankByType.get( key));
   }

   public Double getDoubleByInt( Integer key)
   {
      return orZeroDouble( doubleByInt.get( key));
   }

   public Double getAltDoubleByInt( Integer key)
   {
      return orZeroDouble( altDoubleByInt.get( key));
   }


   /**
    * Storing null is allowed and reads back as 0, the same as a key that was never set.
    */
   public void setIntByType( Type key, Integer val)
   {
      intByType.put( key, val);
   }
   
   public void setDoubleByType( Type key, Double val)
   {
      doubleByType.put( key, val);
   }
   
   public void setRankByType( Type key, Integer val)
   {
      rankByType.put( key, val);
   }
   
   /**
    * The int key is boxed, so a later getDoubleByInt with an equal Integer finds it by value.
    */
   public void setDoubleByInt( int key, Double val)
   {
      doubleByInt.put( key, val);
   }

   public void setAltDoubleByInt( int key, Double val)
   {
      altDoubleByInt.put( key, val);
   }

   private static Integer orZeroInt( Integer val)
   {
      return val == null ? 0 : val;
   }
   
   private static Double orZeroDouble( Double val)
   {
      return val == null ? 0d : val;
   }

}
