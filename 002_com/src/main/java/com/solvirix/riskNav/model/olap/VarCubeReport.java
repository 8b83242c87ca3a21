/*
 * Report for the VAR tab that always uses the id ODM_VAR_SUMMARY. Its pivot query takes the
 * visible risk measures as columns and a hierarchy over [VarSubpf] as rows. getRowSpec uses rows
 * already set on the query or else the All member with its children. applyQuery sets the rows and
 * uses full expansion when unassigned entries are shown. A positive varId adds a [VarID] member to
 * the details, and applyState maps saved "column." properties to enabled and disabled measures.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

public class VarCubeReport extends Report
{
   /**
    * -1 means no VaR id. appendDetails writes only values above zero, so 0 is also omitted.
    */
   private long varId = -1;

   protected VarCubeReport(TraderPersonality traderPersonality, Set<? extends ReportColumnOption> columnSettings)
   {
      super(TabCategory.VAR, ReportId.ODM_VAR_SUMMARY, columnSettings);
      
      // Applies the personality in the constructor; ReportFactory does not call applyPersonality
      // for this report type.
      applyPersonality(traderPersonality, columnSettings);
   }

   @Override
   protected PivotQuery buildQuery()
   {
      StringBuilder measures = new StringBuilder(); 

      measures.append("{");
      
      // With visible measures A and B, the builder holds "{A,B," and the trim below gives "{A,B}".
      for (RiskMeasure measure : getVisibleOrder())
      {
         measures.append(measure.getBasicOlapMeasure(false)).append(",");
      }
      
      // Remove trailing comma
      measures.setLength(measures.length() - 1);
      measures.append("}");
      
      PivotQuery query = new PivotQuery();
      query.setColumns(measures.toString());
      query.setNonEmpty(false);
      
      return query;
   }

   @Override
   protected String getRowSpec()
   {
      String rowSpec;

      // With no rows on the query, the default is the All member plus its immediate children, the
      // unexpanded form.
      if (getQuery().getRows() == null)
      {
         rowSpec = buildHierarchy(false);
      }
      else
      {
         rowSpec = getQuery().getRows();
      }

      return rowSpec;
   }

   private String buildHierarchy(boolean lowLevelAttribute)
   {
      StringBuilder hierarchy = new StringBuilder();

      hierarchy.append("Hierarchize(");
      
      // true expands from the All member through MyExp.expand; false lists only All and its direct
      // children.
      if (lowLevelAttribute)
      {
         hierarchy.append(MyExp.expand(new MyExp("[VarSubpf].[All]", true), -1).toString());
      }
      else
      {
         hierarchy.append("Union({[VarSubpf].[All]},[VarSubpf].[All].Children)");
      }
      
      hierarchy.append(")");

      return hierarchy.toString();
   }

   @Override
   protected void appendDetails(StringBuilder details)
   {
      if (getVarId() > 0)
      {
         // For varId 42 this appends "[VarID].[All].[42]," including the trailing comma.
         details.append("[VarID]").append(".[All].[").append(Long.toString(getVarId())).append("],");
      }
   }

   @Override
   protected boolean hasPortfolioFilter() 
   {
      return true;
   }

   @Override
   protected void applyQuery(PivotQuery query, boolean showUnassigned)
   {
      // showUnassigned picks the expanded hierarchy when true.
      query.setRows(buildHierarchy(showUnassigned));
   }
   
   @Override
   protected List<RiskMeasure> getDefaultMeasures()
   {
      return MeasureRegistry.getVarMeasures();
   }

   @Override
   public List<String> getFieldNames()
   {
      List<String> list = new ArrayList<String>();
      
      // Only one field name is returned: the translated portfolio label.
      list.add(RiskNavLanguage.getInstance().translate("RiskNav.Portfolio"));
      
      return list;
   }

   @Override
   protected void applyState(Properties props) throws OlapException
   {
      // A null props leaves the measure settings unchanged and throws nothing.
      if (props == null)
      {
         return;
      }

      Set<RiskMeasure> enableMeasures = new HashSet<RiskMeasure>();
      Set<RiskMeasure> disableMeasures = new HashSet<RiskMeasure>();
      // Stays true until at least one measure key, full or shortened, is found.
      boolean missingFlag = true;

      for (RiskMeasure measure : OlapViewDefaults.getMeasures(getTabCategory()))
      {
         // The full-name key enables the measure by its presence alone; its value is not checked.
         String key = "column." + measure.name();
         if (props.containsKey(key))
         {
            enableMeasures.add(measure);
            missingFlag = false;
            continue;
         }

         // Fall back to the key without the three-character prefix of the measure name.
         key = "column." + measure.name().substring(3);
         // The shortened key drops the first three characters, so every measure name must have at
         // least three characters or substring throws.
         String value = props.getProperty(key);

         if (value != null)
         {
            missingFlag = false;
            // Only the exact string "true" enables; "TRUE" or "yes" disable the measure.
            if ("true".equals(value))
            {
               enableMeasures.add(measure);
            }
            else
            {
               disableMeasures.add(measure);
            }
         }
         else
         {
            // A measure with neither key is disabled.
            disableMeasures.add(measure);
         }
      }

      // An exception is thrown when none of the keys was found. If props holds at least one of
      // them, the enable and disable sets are applied.
      if (missingFlag)
      {
         throw new OlapException();
      }

      // Each measure lands in one set only, so the two calls never conflict.
      setRequiredMeasuresEnabled(true, enableMeasures.toArray(new RiskMeasure[enableMeasures.size()]));
      setRequiredMeasuresEnabled(false, disableMeasures.toArray(new RiskMeasure[disableMeasures.size()]));
   }

   /**
    * Nothing beyond the base report state is written or read for this report.
    */
   @Override
   protected void writeExtra(Properties props)
   {
   }

   @Override
   protected void readExtra(Properties props)
   {
   }
   
   @Override
   public boolean supportsCustomization()
   {
      return true;
   }
   
   @Override
   public String getReportName()
   {
      return "VarCube";
   }
   
   /**
    * Only stores the value. reload is the method here that calls refreshQueries afterwards.
    */
   public void setVarId(long varId)
   {
      this.varId = varId;
   }
   
   public long getVarId()
   {
      return varId;
   }

   /** Rebuilds the query for the current VaR id. */
   public void reload()
   {
      refreshQueries();
   }
}
