/*
 * Builds one aggregate SQL query per alarm group, runs it and decides whether the alarm fires.
 * evaluateAlarm picks an evaluator from the alarm context type; each evaluator chooses the source
 * view or table, the WHERE restrictions and one column per rule. All of them nest the portfolio
 * subquery from appendPortfolioFilter and hand the text to executeAndEvaluate. Every query has the
 * same shape: the rule columns in rule order, then an aggregated value, then a side marker, read
 * back strictly by position. The caller owns the connection; only the statement and result set
 * opened here are closed.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.alarm.AlarmRule;
import com.solvirix.riskNav.model.alarm.PositionAlarm;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

import riskfeed.api.IssuerITF;

/**
 * Builds task specific sql queries
 */
public class AlarmQueryBuilder {

   /**
    * Evaluates an alarm according to the given alarm definition
    * @param dbConnection the connection, must NOT be null
    * @param alarm the alarm object
    * @param rootFilter the root portfolio filter
    * @param alarmedMeasuresToFill if this parameter is NOT null then the risk measures of all rules that
    *           triggered will be added to it
    * @return true if the alarm is triggered
    */
   public static boolean evaluateAlarm(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      // The context decides which evaluator runs and also supplies every restriction used later:
      // ids, expiry, combo, clearing, account, model and tab category.
      AlarmKey key = alarm.getContext();

      // Each case returns the result of exactly one evaluator, so a context type with no case here
      // never reaches the database.
      switch(key.getType()) {
      case Individual:
         // An Individual context is either a single bond, read from the bond table, or a single
         // contract, read from the tab's risk view.
         if (key.isFixedIncome()) {
            return evaluateFixedIncome(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
         }
         return evaluateUnderlyingSingle(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
      case Futures:
      case ETF:
         return evaluateFutures(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
      case IssuerObj:
      case IssuerType:
         return evaluateIssuer(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
      case Portfolio:
         // Portfolio contexts split the same way: fixed income rules use the bond condition
         // columns and all others use the converted greeks.
         if (key.isFixedIncome()) {
            return evaluateFixedIncomePortfolio(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
         }
         return evaluateGreeks(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
      case Underlying:
      case Combo:
         return evaluateUnderlying(dbConnection, alarm, rootFilter, alarmedMeasuresToFill);
      default:
         // Unsupported types are logged with the key and count as not triggered.
         LogWriter.Error(AlarmQueryBuilder.class, new Object[]{"Not supported alarm type!", key.getType(), key});
         return false;
      }
   }

   /**
    * Evaluates a fixed income alarm restricted to an issuer or to an issuer type
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateIssuer(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      // Built from either the issuer id or the issuer type of the context.
      String issuerFilter = null;
      if (alarm.getContext().isIssuerObj()) {
         String issuerId = alarm.getContext().getIssuerId();
         // Without an issuer id there is nothing to restrict on, so the alarm is reported as not
         // triggered and no query runs.
         if (issuerId == null) {
            LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing issuerId", rootFilter, alarm});
            return false;
         }
         issuerFilter = "ISSUERID = '" + escapeSql(issuerId) + "'";
      } else if (alarm.getContext().isIssuerType()) {
         IssuerITF.IssuerType issuerType = alarm.getContext().getIssuerType();
         if (issuerType == null) {
            LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing issuer type!", rootFilter, alarm});
            return false;
         }
         // The type restriction becomes a subquery listing every issuer of that type in the Issuer
         // table, matched by the enum constant's name.
         issuerFilter = "ISSUERID IN (SELECT ISSUERID FROM Issuer WHERE TYPE = '" + issuerType.name() + "')";
      }

      AlarmRule[] rules = alarm.getRules();
      // Fixed income condition columns, one per rule, each already followed by a comma.
      appendConditionColumns(sb, rules);
      // Constant aggregated value, so the threshold set on the criteria is 0 for issuer alarms.
      sb.append("0,");
      // Side marker: -1 when any matched row has a positive SIZE, else 0. For example rows with
      // sizes 5 and -3 give MIN(-1, 0) = -1, which executeAndEvaluate reads as Long; sizes -3 and
      // 0 give 0, read as Short.
      sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
      sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarm.getContext().getTabCategory()));
      sb.append(" WHERE ").append(issuerFilter).append(" AND pfId IN (");
      appendPortfolioFilter(sb, rootFilter, alarm.getContext());
      sb.append(")");
      return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
   }

   /**
    * Evaluates an alarm on the contracts of an underlying, optionally restricted to a future underlying and an expiry
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateFutures(Connection dbConnection, AlarmGroup alarm, String rootFilter,
                  Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");

      AlarmKey alarmKey = alarm.getContext();
      // The underlying contract is required; every other restriction below is optional or has a
      // fallback.
      ContractID underIdContractID = alarmKey.getUnderId();

      if (underIdContractID != null) {
         AlarmRule[] rules = alarm.getRules();
         // Greek columns for the rules; this path uses plain sums with no currency conversion.
         appendMeasureColumns(sb, alarmKey, rules);
         boolean showFutureDeltaSum = alarm.getContext().showFutureDelta();

         // This column is the aggregated value passed to PositionAlarm.setThreshold. It is either
         // the summed future delta or a constant 0.
         if (showFutureDeltaSum) {
            sb.append("SUM(FUTDELTA),");
         } else {
            sb.append("0,");
         }
         sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
         // The risk view is aliased R and joined to the contract view C on CONID, so the future
         // underlying and expiry of each contract can be filtered.
         sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarmKey.getTabCategory())).append(" R ");
         sb.append(" JOIN ").append(RiskDatabase.getContractViewName(alarmKey.getTabCategory())).append(" C ON (R.CONID = C.CONID) ");
         sb.append(" WHERE R.UNDERID = ").append(underIdContractID);

         ContractID futUnderId = alarmKey.getFutUnderId();
         // A missing or invalid future underlying restricts to contracts that have none, rather
         // than dropping the restriction.
         if (futUnderId != null && !ContractID.INVALID_CONID.equals(futUnderId)) {
            sb.append(" AND C.FUTUNDERID = ").append(futUnderId).append(" ");
         } else {
            sb.append(" AND C.FUTUNDERID IS NULL ");
         }

         // A null expiry leaves expiries unrestricted; the literal "spot" selects contracts
         // without an expiry; any other value must match exactly.
         String expiryDate = alarmKey.getExpiry();
         if (expiryDate != null) {
            if (("spot").equals(expiryDate)) {
               sb.append(" AND C.EXPIRY IS NULL ");
            } else {
               sb.append(" AND C.EXPIRY = '").append(escapeSql(expiryDate)).append("' ");
            }
         }

         // The portfolio column is qualified with R because both joined views are in scope.
         sb.append(" AND R.pfId IN (");
         appendPortfolioFilter(sb, rootFilter, alarm.getContext());
         sb.append(")");

         return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
      }
      LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing underId", rootFilter, alarm});
      return false;
   }

   /**
    * Evaluates an alarm on an underlying, optionally restricted to a combo
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateUnderlying( Connection dbConnection, AlarmGroup alarm, String rootFilter,
            Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");

      ContractID underIdContractID = alarm.getContext().getUnderId();

      if (underIdContractID != null) {
         AlarmRule[] rules = alarm.getRules();
         appendMeasureColumns(sb, alarm.getContext(), rules);
         // The summed delta of the underlying is the aggregated value handed to the alarm criteria
         // as its threshold.
         sb.append("SUM(DELTA),");
         sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
         sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarm.getContext().getTabCategory()));
         sb.append(" WHERE UNDERID = ").append(underIdContractID);

         boolean bCombo = alarm.getContext().isCombo();
         // For Combo contexts only rows carrying the context's combo value are summed.
         if (bCombo){
            sb.append(" AND combo = '").append(escapeSql(alarm.getContext().getCombo())).append("'");
         }
         sb.append(" AND pfId IN (");
         appendPortfolioFilter(sb, rootFilter, alarm.getContext());
         sb.append(")");

         return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
      }
      // Without an underlying the alarm is logged and counts as not triggered.
      LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing underId", rootFilter, alarm});
      return false;
   }

   /**
    * Evaluates a fixed income alarm on a single bond
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateFixedIncome(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      ContractID conid = alarm.getContext().getConid();
      if (conid != null) {
         AlarmRule[] rules = alarm.getRules();
         appendConditionColumns(sb, rules);
         sb.append("0,");
         sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
         // Single bonds always read from BondRisk, whatever the tab category.
         sb.append(" FROM ").append("BondRisk");
         sb.append(" WHERE CONID = ").append(conid).append(" AND pfId IN (");
         appendPortfolioFilter(sb, rootFilter, alarm.getContext());
         sb.append(")");

         return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
      }
      LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing conid", rootFilter, alarm});
      return false;
   }

   /**
    * Evaluates an alarm on a single contract
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateUnderlyingSingle(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");

      ContractID conid = alarm.getContext().getConid();
      if (conid != null) {
         AlarmRule[] rules = alarm.getRules();
         // Measure columns over the rows of this one contract, restricted to the selected
         // portfolios.
         appendMeasureColumns(sb, alarm.getContext(), rules);
         // No aggregated value is computed for a single contract, so the threshold becomes 0.
         sb.append("0,");
         sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
         sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarm.getContext().getTabCategory()));
         sb.append(" WHERE CONID = ").append(conid).append(" AND pfId IN (");
         appendPortfolioFilter(sb, rootFilter, alarm.getContext());
         sb.append(")");

         return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
      }
      LogWriter.Warn(PortfolioRiskDao.class, new Object[]{"Missing conid", rootFilter, alarm});
      return false;
   }

   /**
    * Appends one aggregated column per rule, followed by a comma
    */
   private static void appendMeasureColumns(StringBuilder sb, AlarmKey key, AlarmRule[] rules) {
      // Column order follows the rules array; executeAndEvaluate relies on rule i landing in
      // column i + 1.
      for (AlarmRule rule : rules) {
         switch(rule.getRiskMeasure()) {
         case delta:
            sb.append("SUM(DELTA)");
            break;
         case fdelta:
            sb.append("SUM(FUTDELTA)");
            break;
         case gamma:
            sb.append("SUM(GAMMA)");
            break;
         case exposure:
            sb.append("SUM(EXPOSURE)");
            break;
         case gammaPercentage:
            // Rows of zero size yield NULL, which SUM ignores. Example: UNDERPRICE 100 and GAMMA 2
            // give 0.00005 * 100 * 100 * 2 = 1.
            sb.append("SUM((CASEWHEN(SIZE = 0.0,NULL, (0.00005 * UNDERPRICE * UNDERPRICE * GAMMA))))");
            break;
         case vega:
            sb.append("SUM(VEGA)");
            break;
         case theta:
            sb.append("SUM(THETA)");
            break;
         // An unsupported measure still takes its place as a constant 0, so later columns stay
         // aligned; the rule is then evaluated against 0.
         default:
            sb.append("0");
            LogWriter.Warn(AlarmQueryBuilder.class, new Object[]{"Not supported risk measure", rule.getRiskMeasure(), key});
         }

         sb.append(",");
      }

   }

   /**
    * Appends one fixed income column per rule, followed by a comma
    */
   private static void appendConditionColumns(StringBuilder sb, AlarmRule[] rules) {
      for (AlarmRule rule : rules) {
         switch(rule.getRiskMeasure()) {
         case dv01:
            sb.append("SUM(DV01)");
            break;
         case yearsToMaturityDuration:
            sb.append("SUM(CASEWHEN(");
            // A Long rule sums duration over positive sizes only; any other side, null included,
            // sums over negative sizes.
            if (AlarmCondition.Side.Long.equals(rule.getSide())) {
               sb.append("SIZE > 0");
            } else {
               sb.append("SIZE < 0");
            }

            sb.append(",DURATION,0))");
            break;
         case convexity:
            sb.append("SUM(CASEWHEN(");
            // Same side split as duration, applied to convexity.
            if (AlarmCondition.Side.Long.equals(rule.getSide())) {
               sb.append("SIZE > 0");
            } else {
               sb.append("SIZE < 0");
            }

            sb.append(",CONVEXITY,0))");
            break;
         case treasuryHedgeRatio:
            // The hedge ratio is scaled by 0.1, so rows with HEDGERATIO10YR of 30 and 20 sum to 5.
            sb.append("SUM(HEDGERATIO10YR * 0.1)");
            break;
         default:
            // A constant 0 keeps the column count equal to the rule count.
            sb.append("0");
            LogWriter.Warn(AlarmQueryBuilder.class, new Object[]{"Not supported condition!", rule.getRiskMeasure(), rule});
         }

         sb.append(",");
      }

   }

   /**
    * Evaluates a fixed income alarm on the whole portfolio
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateFixedIncomePortfolio(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      AlarmRule[] rules = alarm.getRules();
      appendConditionColumns(sb, rules);
      sb.append("0,");
      sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
      sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarm.getContext().getTabCategory()));
      sb.append(" WHERE pfId IN (");
      appendPortfolioFilter(sb, rootFilter, alarm.getContext());
      sb.append(")");
      return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
   }

   /**
    * Evaluates a greeks alarm on the whole portfolio, converted and aggregated as each rule requests
    * @return true if alarm evaluated to true
    */
   private static boolean evaluateGreeks(Connection dbConnection, AlarmGroup alarm, String rootFilter, Set<RiskMeasure> alarmedMeasuresToFill) {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ");
      AlarmRule[] rules = alarm.getRules();

      // Each rule must contribute exactly one column even when it yields nothing; NULL is appended
      // so that positions stay aligned. Note that the default branches of the delta and gamma inner
      // switches and the outer default append nothing, leaving only the comma.
      for (AlarmRule rule : rules) {
         // The aggregation method selects which delta, gamma or vega column is summed; exposure,
         // gammaPercentage and theta ignore it apart from NONE.
         GreekAggregationMethod gam = rule.getAggregationMethod();
         // NONE yields a NULL column, which reads back as 0 when the rule is evaluated.
         if (gam == GreekAggregationMethod.NONE) {
            sb.append("NULL");
         } else {
            boolean isForex;
            switch(rule.getRiskMeasure()) {
            case delta:
               if (gam == null) {
                  sb.append("NULL");
                  break;
               }

               switch(gam) {
               case PERCENT:
                  // On the Forex tab each converted delta is also multiplied by FXPRIMBETA; other
                  // tabs use the converted delta alone.
                  isForex = alarm.getContext().getTabCategory() == TabCategory.Forex;
                  if (isForex) {
                     // Rows with zero size or no conversion become NULL and drop out of the sum,
                     // so if every row drops out the column is NULL.
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTAPC * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTAPC)))");
                  }
                  break;
               case UNIT:
                  isForex = alarm.getContext().getTabCategory() == TabCategory.Forex;
                  if (isForex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTA * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTA)))");
                  }
                  break;
               case SPM:
                  isForex = alarm.getContext().getTabCategory() == TabCategory.Forex;
                  if (isForex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTASPM * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTASPM)))");
                  }
                  break;
               case BETA:
                  isForex = alarm.getContext().getTabCategory() == TabCategory.Forex;
                  if (isForex) {
                     // BETA uses the SPM delta scaled by the per-contract beta.
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTASPM * BETAPERCONTRACT * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * DELTASPM * BETAPERCONTRACT)))");
                  }
                  break;
               default:
                  break;
               }
               break;
            case gamma:
               // Gamma treats a null method and NONE alike as a NULL column.
               if (gam == null || GreekAggregationMethod.NONE.equals(gam)) {
                  sb.append("NULL");
                  break;
               }

               switch(gam) {
               case PERCENT:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     // Gamma mirrors the delta branches: the percent, unit and SPM gamma columns,
                     // the same Forex multiplier and the same null guard.
                     sb.append("SUM((CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMAPC * FXPRIMBETA))))");
                  } else {
                     sb.append("SUM((CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMAPC))))");
                  }
                  break;
               case UNIT:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMA * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMA)))");
                  }
                  break;
               case SPM:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMASPM * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMASPM)))");
                  }
                  break;
               case BETA:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMASPM * BETAPERCONTRACT * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * GAMMASPM * BETAPERCONTRACT)))");
                  }
                  break;
               default:
                  break;
               }
               break;
            case exposure:
               // Exposure and theta have no null guard; a NULL conversion makes the product NULL,
               // which SUM skips.
               sb.append("SUM(EXPOSURE * CONVERSION)");
               break;
            case gammaPercentage:
               // Same formula as the unconverted gammaPercentage column, multiplied by the
               // conversion.
               sb.append("SUM(CASEWHEN(SIZE = 0.0,NULL, (0.00005 * UNDERPRICE * UNDERPRICE * GAMMA * CONVERSION)))");
               break;
            case vega:
               if (gam == null) {
                  sb.append("NULL");
                  break;
               }

               // Vega supports only UNIT and SPM; every other method gives a NULL column.
               switch(gam) {
               case UNIT:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * VEGA * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * VEGA)))");
                  }
                  break;
               case SPM:
                  if (alarm.getContext().getTabCategory() == TabCategory.Forex) {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * VEGASPM * FXPRIMBETA)))");
                  } else {
                     sb.append("SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL, NULL, (CONVERSION * VEGASPM)))");
                  }
                  break;
               default:
                  sb.append("NULL");
                  break;
               }
               break;
            case theta:
               sb.append("SUM(THETA * CONVERSION)");
               break;
            default:
               // An unsupported measure is logged.
               LogWriter.Warn(AlarmQueryBuilder.class, new Object[]{"Not supported risk measure in alarm query", rule.getRiskMeasure()});
            }
         }

         sb.append(",");
      }

      // Portfolio greeks pass a constant 0 as the aggregated value, followed by the usual side
      // marker.
      sb.append("0,");
      sb.append("MIN(CASEWHEN(SIZE > 0 ,-1,0))");
      sb.append(" FROM ").append(RiskDatabase.getRiskViewName(alarm.getContext().getTabCategory()));
      sb.append(" WHERE pfId IN (");
      appendPortfolioFilter(sb, rootFilter, alarm.getContext());
      sb.append(")");
      return executeAndEvaluate(dbConnection, sb.toString(), rules, alarmedMeasuresToFill, alarm.getCriteria());
   }

   /**
    * Appends filter to the given query
    * @param sb the query builder
    * @param filter filter
    * @param alarmKey the alarm context that may restrict clearing, account and model
    */
   static void appendPortfolioFilter(StringBuilder sb, String filter, AlarmKey alarmKey) {
      // Produces a subquery listing the Portfolio ids that every caller wraps in pfId IN ( ... ).
      sb.append("SELECT id FROM ").append("Portfolio");
      // The root filter is compared against the PORTFOLIO column as a quoted literal.
      sb.append(" WHERE PORTFOLIO = '").append(escapeSql(filter)).append("'");

      // Clearing, account and model each narrow the portfolio set only when the context has them,
      // and they combine with AND.
      boolean eval = alarmKey.hasClearing();

      if (eval) {
         sb.append(" AND CLEARING = '").append(escapeSql(alarmKey.getClearing())).append("'");
      }

      eval = alarmKey.hasAccount();
      if (eval) {
         sb.append(" AND ACCOUNT = '").append(escapeSql(alarmKey.getAccount())).append("'");
      }

      eval = alarmKey.hasModel();
      // if db does not have it, the query fails and executeAndEvaluate returns false
      if (eval) {
         sb.append(" AND MODEL = '").append(escapeSql(alarmKey.getModel())).append("'");
      }

   }

   /**
    * Doubles single quotes so a value cannot end the SQL string literal it is placed in
    */
   private static String escapeSql(Object value) {
      // String.valueOf turns null into the text "null", so a null value is compared as that text,
      // not as SQL NULL.
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * Runs the query and evaluates each rule against its column
    * @param dbConnection the connection
    * @param sql the query: one column per rule, then the aggregated value, then the side marker
    * @param rules the rules to evaluate
    * @param alarmedMeasuresToFill receives the risk measures of the triggered rules, may be null
    * @param portfFilter receives the aggregated value and the side, may be null
    * @return true if triggered
    */
   private static boolean executeAndEvaluate(Connection dbConnection, String sql, AlarmRule[] rules,
                  Set<RiskMeasure> alarmedMeasuresToFill, PositionAlarm portfFilter) {
      boolean triggered = false;
      Statement pstQuery = null;
      ResultSet rsQuery = null;
      try {
         try {
            // A plain Statement is used because the whole query text is built before this call.
            pstQuery = dbConnection.createStatement();
            rsQuery = pstQuery.executeQuery(sql);

            // Every select list built in this class is aggregated and has no GROUP BY, so a
            // successful query returns one row even when no positions match.
            if (rsQuery.next()) {
               int pos = 1;

               double value;
               for(AlarmRule rule : rules) {
                  // getDouble returns 0 for SQL NULL, so a NULL rule column is evaluated as 0.
                  value = rsQuery.getDouble(pos);
                  // All rules are evaluated, not just the first that fires, so every triggered
                  // measure is collected.
                  if (rule.evaluate(value)) {
                     triggered = true;
                     if (alarmedMeasuresToFill != null) {
                        alarmedMeasuresToFill.add(rule.getRiskMeasure());
                     }
                  }

                  ++pos;
               }

               if (portfFilter != null) {
                  // With two rules the aggregated value sits in column 3 and the side marker in
                  // column 4.
                  value = rsQuery.getDouble(rules.length + 1);
                  portfFilter.setThreshold(value);
                  value = rsQuery.getDouble(rules.length + 2);
                  // A negative marker means some row had a positive size (Long); 0, including the
                  // 0 read for a NULL marker, means Short.
                  AlarmCondition.Side side = Double.isNaN(value) ? null : (value < 0.0D ? AlarmCondition.Side.Long : AlarmCondition.Side.Short);
                  portfFilter.setSide(side);
               }
            }
         } catch (Exception e) {
            // Any failure, such as an unknown column, is logged and swallowed; the result is
            // whatever was triggered before the failure.
            LogWriter.Warn(PortfolioRiskDao.class, new Object[]{e});
         }

      } finally {
         // Closed in the finally block whether or not the query succeeded; the connection itself
         // stays open.
         DbUtils.close(rsQuery);
         DbUtils.close(pstQuery);
      }
      return triggered;
   }
}
