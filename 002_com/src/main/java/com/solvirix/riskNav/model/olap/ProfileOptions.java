/*
 * Holds the per-profile display options: two aggregation methods that both start at SA, and
 * whether expiry is shown as a column. loadProperties reads only whether keys are present in a
 * Properties object and splits risk measures into two sets, which it passes to the owning profile
 * through setExpiries(true, ...) and setExpiries(false, ...). setExpiryInColumn tells the profile
 * to re-slice when the flag actually changes, while loadProperties sets the same flag directly and
 * does not re-slice.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class ProfileOptions
{
   private final Profile profile;

   /**
    * Primary aggregation method; the setter accepts any value and triggers no profile update.
    */
   private GreekAggregationMethod aggregationMethod = 
      GreekAggregationMethod.SA;

   private GreekAggregationMethod secondaryAggregationMethod = 
      GreekAggregationMethod.SA;

   /**
    * Starts false and stays false until loadProperties finds the incolumn key or the setter
    * changes it.
    */
   private boolean expiryInColumn = false;

   public ProfileOptions(Profile p)
   {
      this.profile = p;
   }
   
   // Set default columns. Each measure goes to the first set when its key is
   // present and to the second set otherwise.
   public void loadProperties(Properties p) throws OlapException
   {
      // Only key presence matters, never the value, so "size=false" still puts Size in the first
      // set; a null Properties fails at the first containsKey.
      final Set<RiskMeasure> rowMeasures    = new HashSet<>();
      final Set<RiskMeasure> columnMeasures = new HashSet<>();
      
      (p.containsKey("size")                  ? rowMeasures : columnMeasures).add(RiskMeasure.Size);
      (p.containsKey("greeks.exposure")       ? rowMeasures : columnMeasures).add(RiskMeasure.DeltaDollars);
      (p.containsKey("greeks.delta")          ? rowMeasures : columnMeasures).add(RiskMeasure.Delta);
      (p.containsKey("greeks.futdelta")       ? rowMeasures : columnMeasures).add(RiskMeasure.FuturesDelta);
      (p.containsKey("greeks.gamma")          ? rowMeasures : columnMeasures).add(RiskMeasure.Gamma);
      (p.containsKey("greeks.gammadollar")    ? rowMeasures : columnMeasures).add(RiskMeasure.GammaDollars);
      (p.containsKey("greeks.vega")           ? rowMeasures : columnMeasures).add(RiskMeasure.Vega);
      (p.containsKey("greeks.theta")          ? rowMeasures : columnMeasures).add(RiskMeasure.Theta);
      
      (p.containsKey("value.pnl")             ? rowMeasures : columnMeasures).add(RiskMeasure.PnL);
      (p.containsKey("value.var")             ? rowMeasures : columnMeasures).add(RiskMeasure.Var);
      (p.containsKey("value.price")           ? rowMeasures : columnMeasures).add(RiskMeasure.Price);
      (p.containsKey("value.closePrice")      ? rowMeasures : columnMeasures).add(RiskMeasure.ClosePrice);
      (p.containsKey("value.lastPrice")       ? rowMeasures : columnMeasures).add(RiskMeasure.LastPrice);
      (p.containsKey("value.midPrice")        ? rowMeasures : columnMeasures).add(RiskMeasure.MidPrice);
      (p.containsKey("value.bidPrice")        ? rowMeasures : columnMeasures).add(RiskMeasure.BidPrice);
      (p.containsKey("value.askPrice")        ? rowMeasures : columnMeasures).add(RiskMeasure.AskPrice);
      (p.containsKey("value.priceChange")     ? rowMeasures : columnMeasures).add(RiskMeasure.PriceChange);
      (p.containsKey("value.priceChangePerc") ? rowMeasures : columnMeasures).add(RiskMeasure.PriceChangePerc);
      (p.containsKey("value.underprice")      ? rowMeasures : columnMeasures).add(RiskMeasure.UnderlyingPrice);
      (p.containsKey("value.conversion")      ? rowMeasures : columnMeasures).add(RiskMeasure.Conversion);
      (p.containsKey("value.value")           ? rowMeasures : columnMeasures).add(RiskMeasure.Value);
      (p.containsKey("value.AvgCost")         ? rowMeasures : columnMeasures).add(RiskMeasure.AvgCost);

      // Each per-contract measure is checked under "col." plus its exact enum name, so a measure
      // named Foo needs the key col.Foo, matched case-sensitively.
      for (RiskMeasure rm : RiskMeasure.PERCONTRACT_RISK_MEASURES)
      {
         if (p.containsKey("col." + rm.name()))
         {
            rowMeasures.add(rm);
         }
         else
         {                  
            columnMeasures.add(rm);
         }
      }
      
      // HashSet.toArray gives no particular order, so the arrays do not follow the order in which
      // measures were added above.
      profile.setExpiries(true, rowMeasures.toArray(new RiskMeasure[rowMeasures.size()]));
      profile.setExpiries(false, columnMeasures.toArray(new RiskMeasure[columnMeasures.size()]));
      
      // Assigned directly rather than through setExpiryInColumn, so loading never triggers
      // profile.slicer().
      this.expiryInColumn = p.containsKey("dimension.expiry.incolumn");
   }
   
   public GreekAggregationMethod getAggregationMethod()
   {
      return this.aggregationMethod;
   }
   
   public void setAggregationMethod(GreekAggregationMethod model)
   {
      this.aggregationMethod = model;
   }
   
   public GreekAggregationMethod getSecondaryAggregationMethod()
   {
      return this.secondaryAggregationMethod;
   }
   
   public void setSecondaryAggregationMethod(GreekAggregationMethod model)
   {
      this.secondaryAggregationMethod = model;
   }
   
   public boolean isExpiryInColumn()
   {
      return this.expiryInColumn;
   }

   public void setExpiryInColumn(boolean b)
   {
      // Returning early when nothing changes keeps the profile from re-slicing on a repeated call
      // with the same value.
      if (b == this.expiryInColumn)
            return;
      
      this.expiryInColumn = b;
      // Runs after the field is updated, so the profile sees the new flag when it re-slices.
      profile.slicer();
   }
}
