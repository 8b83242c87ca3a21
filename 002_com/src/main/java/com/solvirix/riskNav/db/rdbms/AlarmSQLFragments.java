package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import static com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod.BW;
import static com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod.PC;
import static com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod.SA;
import static com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod.SPM;

 /**
 * This enum contains the SQL fragments used to calculate for the various portfolio-level risk measures 
 * relevant to risk alarms. 
 */
public enum AlarmSQLFragments {
    /**
     * An enum with no constants, used only as a holder for static members; it cannot be
     * instantiated.
     */
    ;
    /**
     * Risk measures supported for equity portfolios.
     */
    public static final EnumSet<RiskMeasure> EQ_PORTFOLIO_SUPPORTED_MEASURES =
            EnumSet.of(RiskMeasure.Delta, RiskMeasure.Gamma,
                    RiskMeasure.DeltaDollars, RiskMeasure.GammaDollars,
                    RiskMeasure.Vega, RiskMeasure.Theta);

    /**
     * Prevalent form of sum at the root of a portfolio-level risk measure SQL fragment.
     */
    private static final String BASIC_SUM_PREFIX = "SUM(CASEWHEN(SIZE = 0.0 OR CONVERSION IS NULL";

    /**
     * Stores SQL fragments keyed by a composite key containing risk measure name, greek aggregation method, and 
     * category.
     */
    private static final Map<String, String> BASIC_SQLS;
    static {
        BASIC_SQLS = new HashMap<>();
        
        // A null method means either that the measure has no aggregation method or that none was
        // given; for Delta, Gamma and Vega this gives the literal SQL NULL.
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, null, null), "NULL");
        // A Forex key adds FXPRIMBETA as the last factor of the product, on top of the columns
        // used for other categories.
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, PC, TabCategory.Forex), generateSql("DELTAPC", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, PC, null), generateSql("DELTAPC"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, SA, TabCategory.Forex), generateSql("DELTA", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, SA, null), generateSql("DELTA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, SPM, TabCategory.Forex), generateSql("DELTASPM", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, SPM, null), generateSql("DELTASPM"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, BW, TabCategory.Forex),
                generateSql("DELTASPM", "BETAPERCONTRACT", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Delta, BW, null), generateSql("DELTASPM", "BETAPERCONTRACT"));

        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, null, null), "NULL");
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, PC, TabCategory.Forex), generateSql("GAMMAPC", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, PC, null), generateSql("GAMMAPC"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, SA, TabCategory.Forex), generateSql("GAMMA", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, SA, null), generateSql("GAMMA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, SPM, TabCategory.Forex), generateSql("GAMMASPM", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, SPM, null), generateSql("GAMMASPM"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, BW, TabCategory.Forex), 
                generateSql("GAMMASPM", "BETAPERCONTRACT", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Gamma, BW, null), 
                generateSql("GAMMASPM", "BETAPERCONTRACT"));

        // Vega has no PC or BW entries, so getSqlFragment returns null for those methods.
        BASIC_SQLS.put(getKey(RiskMeasure.Vega, null, null), "NULL");
        BASIC_SQLS.put(getKey(RiskMeasure.Vega, SA, TabCategory.Forex), generateSql("VEGA", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Vega, SA, null), generateSql("VEGA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Vega, SPM, TabCategory.Forex), 
                generateSql("VEGA", "IMPLVOLATILITY", "FXPRIMBETA"));
        BASIC_SQLS.put(getKey(RiskMeasure.Vega, SPM, null), generateSql("VEGA", "IMPLVOLATILITY"));

        // Dollar measures and Theta have only a null-method, null-category entry, to match how
        // getSqlFragment builds their keys.
        BASIC_SQLS.put(getKey(RiskMeasure.DeltaDollars, null, null), "SUM(EXPOSURE * CONVERSION)");

        // Gives NULL for zero-size rows; 0.00005 times UNDERPRICE squared times GAMMA times
        // CONVERSION otherwise.
        BASIC_SQLS.put(getKey(RiskMeasure.GammaDollars, null, null), "SUM(CASEWHEN(SIZE = 0.0,NULL, "
                + "(0.00005 * UNDERPRICE * UNDERPRICE * GAMMA * CONVERSION)))");

        BASIC_SQLS.put(getKey(RiskMeasure.Theta, null, null), "SUM(THETA * CONVERSION)");
    }


    /**
     * @param rm
     * @return true if {@code rm} is supported and can be aggregated
     */
    public static boolean isMeasureSupported(final RiskMeasure rm) {
        return EQ_PORTFOLIO_SUPPORTED_MEASURES.contains(rm);
    }

    /**
     *
     * @param rm
     *  risk measure
     * @param aggMtd
     *  greek aggregation method associated with the risk measure
     * @param category
     *  category associated with the risk measure
     * @return a partial SQL statement of the format "SUM(&lt;...&gt;)" suitable for aggregating
     *         the risk measures into alarms, or null if the measure is not supported.
     */
    public static String getSqlFragment(final RiskMeasure rm, final GreekAggregationMethod aggMtd,
            final TabCategory category) {
        String returnString = null;

        // Measures outside the equity set give null before any lookup.
        if (!isMeasureSupported(rm)) return returnString;

        GreekAggregationMethod methodToUse;

        // The aggregation method does not apply to these risk measures.
        if (rm == RiskMeasure.DeltaDollars || rm == RiskMeasure.GammaDollars || rm == RiskMeasure.Theta) {
            methodToUse = null;
        } else {
            methodToUse = aggMtd;
        }

        returnString = (methodToUse != null)?
                BASIC_SQLS.get(getKey(rm, methodToUse, category == TabCategory.Forex? TabCategory.Forex: null)) :
                    BASIC_SQLS.get(getKey(rm, methodToUse, null));

        return returnString;
    }

    /**
     * Builds the composite lookup key.
     */
    private static String getKey(RiskMeasure rm, GreekAggregationMethod aggMtd, TabCategory category) {
        // The key joins the parts with no separator, and null parts become the text "null". For
        // example, Delta with SA and no category gives "DeltaSAnull", assuming those enums print
        // their constant names.
        return new StringBuilder(64).append(rm.toString()).append(aggMtd).append(category).toString();
    }

    /**
     *
     * @param divisors
     *  The names of the columns multiplied with CONVERSION; a null in any of them yields NULL
     * @return a SQL fragment in the format SUM(&lt;sum expression&gt;)
     */
    private static String generateSql(String... divisors) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(BASIC_SUM_PREFIX);

        for (String divisor : divisors) {
            sb.append(" OR ").append(divisor).append(" IS NULL");
        }
        sb.append(", NULL, (CONVERSION");

        for (String divisor : divisors) {
            sb.append(" * ").append(divisor);
        }
        sb.append(")))");
        return sb.toString();
    }
}
