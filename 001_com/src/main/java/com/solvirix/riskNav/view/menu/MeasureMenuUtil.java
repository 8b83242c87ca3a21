package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.PropertiesUtils;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Static helpers for the measure menu: building the callback that reorders measures after an
 * addition, and reading and writing a column order as XML properties.
 */
public class MeasureMenuUtil
{
   /**
    *
    * @param model the OlapModel involved in this transaction
    * @param orig the original set of measures, before the addition (not required to be sorted in any particular order)
    * @param targetMeasure The measure to try to add
    * @param report the Report whose measures are reordered
    * @param callback notified once the callback has run
    * @return a Callback that moves the added measures in front of the target measure
    */
   public static Callback create( OlapModel model, Collection<RiskMeasure> orig, RiskMeasure targetMeasure,
      Report report, DoneCallback callback)
   {
      return new UndoMeasureAddition( model, orig, targetMeasure, report, callback);
   }

   /**
    * Only static members; no instances.
    */
   private MeasureMenuUtil()
   {
   }

   /**
    * Writes the column index of each measure, keyed by the measure's export name; a missing index is written as 0.
    * @param mc the column index of each measure
    * @return an XML description of the column order
    */
   public static String writeColumnOrder( Map<RiskMeasure, Integer> mc)
   {
      Properties pr = new Properties();
      Iterator<Entry<RiskMeasure, Integer>> it = mc.entrySet().iterator();

      // Entry order does not matter here, since Properties keeps no order of its own.
      while( it.hasNext())
      {
         Entry<RiskMeasure, Integer> me = it.next();

         Integer colIndex = me.getValue();
         String s;

         // A null index is stored as "0", so readColumnOrder maps that measure to column 0 rather
         // than dropping it.
         if ( colIndex == null)
            s = "0";
         else
            s = Integer.toString( colIndex);
         // The key is the export name, which is what readColumnOrder passes to
         // getRiskMeasureByExportName.
         pr.put( me.getKey().getExportName(), s);
      }

      return PropertiesUtils.propsToXml( pr, "Column order merger");
   }

   /**
    * Reads a column order written by writeColumnOrder. The key is RiskMeasure and they are sorted by RiskMeasure
    * ordinal.
    * @param str the XML description of the column order; may be null or ""
    * @return an EnumMap, empty if str is null or empty.
    */
   public static Map<RiskMeasure, Integer> readColumnOrder( String str)
   {
      // Null and "" skip XML parsing and give an empty map.
      if (str == null || str.isEmpty())
         return new EnumMap<>(RiskMeasure.class);  // return defaults.

      Properties props = PropertiesUtils.xmlToProps( str);
      // An EnumMap iterates in RiskMeasure ordinal order, whatever order the properties came in.
      Map<RiskMeasure, Integer> ordered = new EnumMap<>(RiskMeasure.class);

      for ( Entry<Object, Object> entry : props.entrySet())
      {
         RiskMeasure rm = RiskMeasure.getRiskMeasureByExportName(entry.getKey().toString());
         // A value that is not a decimal integer makes parseInt throw NumberFormatException, and
         // the whole read fails.
         Integer colIndex = Integer.parseInt( entry.getValue().toString());

         ordered.put( rm, colIndex);
      }
      return ordered;
   }
}
