/*
 * Generates the Mondrian schema fragments and measure names for Vega and two adjusted Vega
 * variants, and installs the two SQL functions those fragments call. The static initializer builds
 * two templates from string pieces: fact-table measures that compute raw values in SQL, and
 * calculated members that scale them, fall back by hierarchy level and substitute NaN.
 * applyVegaPlaceholders splices these templates, plus a colored-formatting template, into a query
 * text in place of ${...} markers. getMdxMeasureName builds the same names from a measure, an
 * aggregation method and a NaN flag. The fragments call ib_vrt and vega_adjustment, so the
 * create*Function methods must have run on the database before such queries execute.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Helper class for MDX query generation.
 * Contains functions to generate all expressions involving Vega measures
 * or functions.
 */
public final class VegaMdxBuilder {
    /**
     * All members are static, so the class is never instantiated.
     */
    private VegaMdxBuilder() {}

    // Measure name.
    public static final String vegaMeasure = "Vega";
    public static final String vegaAdj1Measure = "VegaAdj1";
    public static final String vegaAdj2Measure = "VegaAdj2";
    /**
     * Appending " Handling NaN" gives the names of the NaN-substituting calculated members built
     * in the static initializer; getMdxMeasureName appends the same text.
     */
    public static final String vegaHandlingNaN = vegaMeasure + " Handling NaN";
    public static final String vegaAdj1HandlingNaN = vegaAdj1Measure + " Handling NaN";
    public static final String vegaAdj2HandlingNaN = vegaAdj2Measure + " Handling NaN";
    private static final String handlingNanSuffix = " Handling NaN";

    /**
     * Each Spm name is the base name plus the enum's MDX suffix, so getMdxMeasureName(measure,
     * SPM, …) yields exactly these strings, which are also the calculated member names used in
     * vegaCalculatedMembers.
     */
    public static final String vegaSpm = vegaMeasure + RiskNavConstants.GreekAggregationMethod.SPM.getMdxSuffix();
    public static final String vegaAdj1Spm = vegaAdj1Measure + RiskNavConstants.GreekAggregationMethod.SPM.getMdxSuffix();
    public static final String vegaAdj2Spm = vegaAdj2Measure + RiskNavConstants.GreekAggregationMethod.SPM.getMdxSuffix();
    public static final String vegaSpmHandlingNaN = vegaSpm + handlingNanSuffix;
    public static final String vegaAdj1SpmHandlingNaN = vegaAdj1Spm + handlingNanSuffix;
    public static final String vegaAdj2SpmHandlingNaN = vegaAdj2Spm + handlingNanSuffix;

    /**
     * Same construction as the Spm names, using the SA suffix.
     */
    public static final String vegaSa = vegaMeasure + RiskNavConstants.GreekAggregationMethod.SA.getMdxSuffix();
    public static final String vegaAdj1Sa = vegaAdj1Measure + RiskNavConstants.GreekAggregationMethod.SA.getMdxSuffix();
    public static final String vegaAdj2Sa = vegaAdj2Measure + RiskNavConstants.GreekAggregationMethod.SA.getMdxSuffix();
    public static final String vegaSaHandlingNaN = vegaSa + handlingNanSuffix;
    public static final String vegaAdj1SaHandlingNaN = vegaAdj1Sa + handlingNanSuffix;
    public static final String vegaAdj2SaHandlingNaN = vegaAdj2Sa + handlingNanSuffix;

    // This is logical measure that is used to replace invalid vega with 'NaN' value.
    public static final String vegaRawIsNaN = "Vega RAW Is NaN";

    // Vega adjustment functions name.
    private static final String ibVrtFunctionName = "ib_vrt";
    /**
     * The same constant names the function in CREATE FUNCTION and in the measure SQL built from
     * vegaAdjustmentValue, so a rename keeps both in step.
     */
    private static final String vegaAdjustmentFunctionName = "vega_adjustment";

    // Vega adjustment function expression.
    private static final String vegaAdjustmentFormula = "1/SQRT(dtm)";

    // Tabs where any Vega measures are applicable.
    private static final Set<RiskNavConstants.TabCategory> vegaTabCategories = Collections.unmodifiableSet(
            EnumSet.of(
                    RiskNavConstants.TabCategory.Equity,
                    RiskNavConstants.TabCategory.Forex,
                    RiskNavConstants.TabCategory.Commodity,
                    RiskNavConstants.TabCategory.MoneyMarket,
                    RiskNavConstants.TabCategory.VolatilityProducts
            )
    );

    /**
     * Registers ib_vrt, which multiplies raw Vega in the VegaAdj1 measures; the boolean from
     * createSqlFunction is dropped, so a failure shows only in the log.
     */
    public static void createIbVrtFunction(Connection dbConn) {
        // Below dtm 55.7 the first exponential applies, otherwise the second; GREATEST keeps the
        // result at 0.2 or more. A dtm of 0 or NULL never reaches this formula because of the
        // CASEWHEN wrapper in createSqlFunction.
        createSqlFunction(dbConn, ibVrtFunctionName,
                "GREATEST(CASEWHEN(dtm < 55.7, EXP(-0.0180611 * dtm), 0.358049 * EXP(-0.00482976 * (dtm - 60))), 0.2)");
    }

    /**
     * Registers vega_adjustment for the VegaAdj2 measures. Example: dtm = 4 gives 1/SQRT(4) = 0.5,
     * so a VEGA of 10 becomes 5.
     */
    public static void createVegaAdjustmentFunction(Connection dbConn) {
        createSqlFunction(dbConn, vegaAdjustmentFunctionName, vegaAdjustmentFormula);
    }

    /**
     * Returns true only when both the drop and the create statements succeed; any SQLException is
     * logged and turns into false.
     */
    private static boolean createSqlFunction(Connection dbConn, String functionName, String formula) {
        boolean result = false;
        try {
            // The same Statement runs both commands in sequence.
            Statement stmt = dbConn.createStatement();
            // Dropping first lets the method be called again on a database where the function
            // already exists, replacing its body instead of failing on a duplicate name.
            stmt.execute(String.format(
                    "DROP FUNCTION %s IF EXISTS",
                    functionName));
            // The formula is placed inside a CASEWHEN that returns NULL for dtm NULL or 0.0, so
            // 1/SQRT(dtm) never divides by zero; with RETURNS NULL ON NULL INPUT a NULL argument
            // also yields NULL.
            stmt.execute(String.format(
                    "CREATE FUNCTION %s(dtm DOUBLE) " +
                            "RETURNS DOUBLE " +
                            "LANGUAGE SQL DETERMINISTIC CONTAINS SQL " +
                            "RETURNS NULL ON NULL INPUT " +
                            "RETURN CASEWHEN(dtm is NULL OR dtm = 0.0 , NULL, %s)",
                    functionName, formula));
            // Set only after the create statement, so a failed drop or create leaves the result
            // false.
            result = true;
        } catch (SQLException ex) {
            LogWriter.Error(RiskDatabase.class, "Can't create custom vega adj functinon", functionName, ex);
        }
        // Callers in this class ignore this value.
        return result;
    }

    /**
     * Measure placeholder intended to be used in models that are covered by this helper class.
     */
    private static final String vegaRawPlaceholder = "${VegaRAW}";
    /**
     * Replaced with vegaCalculatedMembers by applyVegaPlaceholders.
     */
    private static final String calculatedMemberVegaPlaceholder = "${CalculatedMemberVega}";
    /**
     * Replaced with coloredVegaCalculatedMembers, only for the Equity tab.
     */
    private static final String coloredVegaPlaceholder = "${CalculatedMemberVegaColored}";

    /**
     * Applies placeholders for vega measures.
     */
    public static String applyVegaPlaceholders(String mdxQuery, RiskNavConstants.TabCategory tabCategory) {
        // When templates are disabled, the ${VegaRAW} and ${CalculatedMemberVega} markers stay in
        // the text as they are.
        if (MdxMeasureTemplates.isEnabled()) {
            // Tabs outside vegaTabCategories return here with nothing replaced.
            if (!vegaTabCategories.contains(tabCategory))
                return mdxQuery;
            // String.replace substitutes every occurrence of each marker, so a template that
            // repeats a marker gets the measures each time.
            mdxQuery = mdxQuery.replace(vegaRawPlaceholder, vegaRawMeasures)
                    .replace(calculatedMemberVegaPlaceholder, vegaCalculatedMembers);
        }

        // This runs whether templates are enabled or not. Example: Forex with templates enabled
        // gets raw and calculated members, but its colored marker stays; Equity with templates
        // disabled gets only the colored members.
        if (tabCategory == RiskNavConstants.TabCategory.Equity)
            mdxQuery = mdxQuery.replace(coloredVegaPlaceholder, coloredVegaCalculatedMembers);

        return mdxQuery;
    }

    /**
     * Template for raw vega and vega adjustments measures.
     */
    private static final String vegaRawMeasures;

    /**
     * Template for final vega (vega + different aggregation methods).
     */
    private static final String vegaCalculatedMembers;

    /**
     * Template for colored vega.
     */
    private static final String coloredVegaCalculatedMembers =
                    "<CalculatedMember name=\"Colored Vega\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVega}\"" +
                    " formula=\"[Measures].[Vega]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif(IsEmpty([Measures].[Vega RAW])" +
                    "                         OR [Contract].CurrentMember.Level.Ordinal &#62; 0" +
                    "                         OR [Underlying].CurrentMember.Level.Ordinal = 1," +
                    "                          Iif([Measures].[Vega RAW] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;), &#39; &#39;)\"" +
                    "/>" +
                    "</CalculatedMember>" +

                    "<CalculatedMember name=\"Colored Vega Handling NaN\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVegaHandlingNaN}\"" +
                    " formula=\"[Measures].[Vega Handling NaN]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif" +
                    "         (" +
                    "             IsEmpty([Measures].[Vega RAW])" +
                    "             OR [Contract].CurrentMember.Level.Ordinal &#62;= 0" +
                    "             OR [Underlying].CurrentMember.Level.Ordinal = 1" +
                    "         ," +
                    "                      Iif" +
                    "                      (" +
                    "                          Cast([Measures].[Vega RAW Is NaN] as String) = 'T'" +
                    "                      ," +
                    "                          &#39;|RISK_FRMT_VEGA|style=matrixViolet&#39;" +
                    "                      ," +
                    "                         Iif([Measures].[Vega RAW] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;)" +
                    "                      )" +
                    "         ," +
                    "              &#39; &#39;" +
                    "         )\"" +
                    "/>" +
                    "</CalculatedMember>" +

                    "        <CalculatedMember name=\"Colored Vega Spm\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVegaSpm}\"" +
                    " formula=\"[Measures].[Vega Spm]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif([Measures].[Vega Spm] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;)\"" +
                    "/>" +
                    "</CalculatedMember>" +

                    "<CalculatedMember name=\"Colored Vega Spm Handling NaN\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVegaSpmHandlingNaN}\"" +
                    " formula=\"[Measures].[Vega Spm Handling NaN]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif" +
                    "                      (" +
                    "                          Cast([Measures].[Vega RAW Is NaN] as String) = 'T'" +
                    "                      ," +
                    "                          &#39;|RISK_FRMT_VEGA|style=matrixViolet&#39;" +
                    "                      ," +
                    "                 Iif([Measures].[Vega Spm] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;)" +
                    "             )\"" +
                    "/>" +
                    "</CalculatedMember>" +

                    "        <CalculatedMember name=\"Colored Vega Sa\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVegaSa}\"" +
                    " formula=\"[Measures].[Vega Sa]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif([Measures].[Vega Sa] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;)\"" +
                    "/>" +
                    "</CalculatedMember>" +

                    "<CalculatedMember name=\"Colored Vega Sa Handling NaN\"" +
                    " caption=\"@{RiskNav.MDX.Caption.ColoredVegaSaHandlingNaN}\"" +
                    " formula=\"[Measures].[Vega Sa Handling NaN]\"" +
                    " dimension=\"Measures\"" +
                    " visible=\"true\">" +

                    "<CalculatedMemberProperty" +
                    " name=\"FORMAT_STRING\"" +
                    " expression=\"Iif" +
                    "                      (" +
                    "                          Cast([Measures].[Vega RAW Is NaN] as String) = 'T'" +
                    "                      ," +
                    "                          &#39;|RISK_FRMT_VEGA|style=matrixViolet&#39;" +
                    "                      ," +
                    "                 Iif([Measures].[Vega Sa] &#62;= 0, &#39;|RISK_FRMT_VEGA|style=matrixGreen&#39;, &#39;|RISK_FRMT_VEGA|style=matrixRed&#39;)" +
                    "             )\"" +
                    "/>" +
                    "</CalculatedMember>";

    static {
        // Vega fact measure
        String rawVegaMeasure = "<Measure name=\"" + vegaRawIsNaN + "\""
                + " column=\"VEGAISNAN\""
                + " datatype=\"String\""
                + " aggregator=\"max\""
                + " visible=\"false\"/>"

                + "<Measure name=\"" + vegaMeasure + " RAW\""
                + " column=\"VEGA\""
                + " datatype=\"Numeric\""
                + " formatString=\"RISK_FRMT_VEGA\""
                + " aggregator=\"sum\""
                + " visible=\"false\"/>";

        // Template for RAW vega adjustments
        String rawVegaAdjMeasureTemplate =
                "<Measure name=\"%s\" " +
                        "datatype=\"Numeric\" " +
                        "formatString=\"%s\" " +
                        "aggregator=\"sum\" " +
                        "visible=\"true\"" +
                        ">" +
                        "<MeasureExpression>" +
                        "<SQL dialect=\"generic\">%s</SQL>" +
                        "</MeasureExpression>" +
                        "</Measure>";

        // Template for spm vega
        String vegaRawGreekMeasureTemplate =
                "<Measure name=\"%s\" " +
                        "aggregator=\"sum\" " +
                        "formatString=\"%s\" " +
                        "visible=\"false\"" +
                        ">" +
                        "<MeasureExpression>" +
                        "<SQL dialect=\"generic\">" +
                        "(CASEWHEN(" +
                        "FACT_TABLE.SIZE = 0.0 OR FACT_TABLE.CONVERSION IS NULL OR FACT_TABLE.VEGA IS NULL" +
                        ", " +
                        "NULL" +
                        ", " +
                        "(FACT_TABLE.CONVERSION * %s * FACT_TABLE.IMPLVOLATILITY)" +
                        "))" +
                        "</SQL>" +
                        "</MeasureExpression>" +
                        "</Measure>";

        // Template for sa vega
        String saMeasureTemplate =
                "<Measure name=\"%s\" " +
                        "aggregator=\"sum\" " +
                        "formatString=\"%s\" " +
                        "visible=\"false\"" +
                        ">" +
                        "<MeasureExpression>" +
                        "<SQL dialect=\"generic\">" +
                        "(CASEWHEN(" +
                        "FACT_TABLE.SIZE = 0.0 OR FACT_TABLE.CONVERSION IS NULL OR FACT_TABLE.VEGA IS NULL" +
                        ", " +
                        "NULL" +
                        ", " +
                        "(FACT_TABLE.CONVERSION * %s)" +
                        "))" +
                        "</SQL>" +
                        "</MeasureExpression>" +
                        "</Measure>";

        // Calls the SQL function registered by createIbVrtFunction on the TTM column, which
        // becomes dtm inside the function.
        String ibVrtValue = ibVrtFunctionName + "(FACT_TABLE.TTM)";
        // A non-NULL skipVegaAdj makes the factor NULL, so the row's adjusted Vega is NULL and the
        // sum aggregator leaves it out.
        String skipVegaAdjValue = "CASEWHEN(FACT_TABLE.skipVegaAdj is NULL, " + ibVrtValue + ", NULL)";
        // Raw VegaAdj1 per row is VEGA times the ib_vrt factor; this text is also substituted into
        // the Spm and Sa templates below.
        String ibVrtRawMeasure =
                "FACT_TABLE.VEGA * " + skipVegaAdjValue;

        // Same pattern for VegaAdj2 using vega_adjustment. Example: VEGA 10, TTM 4, skipVegaAdj
        // NULL gives 10 * 0.5 = 5.
        String vegaAdjustmentValue = vegaAdjustmentFunctionName + "(FACT_TABLE.TTM)";
        String vegaAdjustmentRawMeasure =
                "FACT_TABLE.VEGA * CASEWHEN(FACT_TABLE.skipVegaAdj is NULL, " + vegaAdjustmentValue + ", NULL)";

        // The measure names written here ("Vega RAW", "VegaAdj1 Spm RAW", …) are the names the
        // calculated members refer to in [Measures].[...], so both sides must change together. The
        // Spm template computes CONVERSION * value * IMPLVOLATILITY and the Sa template computes
        // CONVERSION * value; both give NULL when SIZE is 0.0 or CONVERSION or VEGA is NULL.
        // Example: CONVERSION 2, VEGA 3, IMPLVOLATILITY 0.25 gives a Vega Spm RAW row of 1.5.
        vegaRawMeasures = rawVegaMeasure
                + String.format(rawVegaAdjMeasureTemplate, vegaAdj1Measure + " RAW", "RISK_FRMT_ADJ1_VEGA", ibVrtRawMeasure)
                + String.format(rawVegaAdjMeasureTemplate, vegaAdj2Measure + " RAW", "RISK_FRMT_ADJ2_VEGA", vegaAdjustmentRawMeasure)
                + String.format(vegaRawGreekMeasureTemplate, "Vega Spm RAW", "RISK_FRMT_VEGA", "FACT_TABLE.VEGA")
                + String.format(vegaRawGreekMeasureTemplate, "VegaAdj1 Spm RAW", "RISK_FRMT_ADJ1_VEGA", ibVrtRawMeasure)
                + String.format(vegaRawGreekMeasureTemplate, "VegaAdj2 Spm RAW", "RISK_FRMT_ADJ2_VEGA", vegaAdjustmentRawMeasure)
                + String.format(saMeasureTemplate, "Vega Sa RAW", "RISK_FRMT_VEGA", "FACT_TABLE.VEGA")
                + String.format(saMeasureTemplate, "VegaAdj1 Sa RAW", "RISK_FRMT_ADJ1_VEGA", ibVrtRawMeasure)
                + String.format(saMeasureTemplate, "VegaAdj2 Sa RAW", "RISK_FRMT_ADJ2_VEGA", vegaAdjustmentRawMeasure);

        // Vega calculated members template - divide RAW value by the scale factor, cleanup null
        String rawVegaCalculatedMember =
                "<CalculatedMember name=\"%s\""
                + " caption=\"%s\""
                + " formula=\"Iif(IsEmpty([Measures].[Vega RAW])"
                + " OR [Contract].CurrentMember.Level.Ordinal &#62; 0"
                + "  OR [Underlying].CurrentMember.Level.Ordinal = 1, [Measures].[%s] / %s, NULL)\""
                + " dimension=\"Measures\""
                + " visible=\"true\">" +
                "<CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;%s&#39;\"/>" +
                "</CalculatedMember>";

        // Returns GetDoubleNaN() when Vega RAW has no value but the max-aggregated VEGAISNAN flag
        // does, and the named base measure otherwise. The test reads Vega RAW and the flag for all
        // three variants built from this template.
        String nanHandlingCalculatedMember =
                "<CalculatedMember name=\"%s\""
                        + " caption=\"%s\""
                        + " formula=\"Iif([Measures].[Vega RAW] IS EMPTY"
                        + " AND NOT [Measures].[Vega RAW Is NaN] IS EMPTY,"
                        + "GetDoubleNaN(), [Measures].[%s])\""
                        + " dimension=\"Measures\""
                        + " visible=\"true\">" +
                        "<CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;%s&#39;\"/>" +
                        "</CalculatedMember>";

        // At the top level of both Contract and Underlying (ordinal 0 on each) the Spm or Sa RAW
        // sum is divided by the scale token; at any other level the plain measure is returned.
        // Example: Vega Spm at both top levels is [Vega Spm RAW] / RISK_SCALE_VEGA, while at a
        // Contract member it is [Vega].
        String greekCalculatedMember =
                "<CalculatedMember name=\"%s\" caption=\"%s\"" +
                        " formula=\"Iif([Contract].CurrentMember.Level.Ordinal = 0 AND " +
                        " [Underlying].CurrentMember.Level.Ordinal = 0," +
                        "[Measures].[%s] / %s, [Measures].[%s])\" dimension=\"Measures\" visible=\"true\"/>";

        // Checks the named Spm or Sa RAW measure for emptiness, with the shared VEGAISNAN flag,
        // before substituting NaN; otherwise it returns the corresponding greek calculated member.
        String nanHandlingGreekCalculatedMember =
                "<CalculatedMember name=\"%s\" caption=\"%s\" " +
                        "formula=\"Iif([Measures].[%s] IS EMPTY AND NOT [Measures].[Vega RAW Is NaN] IS EMPTY, GetDoubleNaN(), [Measures].[%s])\" " +
                        "dimension=\"Measures\" " +
                        "visible=\"true\"/>";

        // Builds 18 members: for each of Vega, VegaAdj1 and VegaAdj2 a base member, its NaN
        // variant, an Spm member, its NaN variant, an Sa member and its NaN variant. Each format
        // call supplies the member name, caption, referenced RAW or base measure, scale token and
        // format token, in the order the template's %s markers expect.
        vegaCalculatedMembers =
                String.format(rawVegaCalculatedMember, vegaMeasure, "@{RiskNav.MDX.Caption.Vega}", vegaMeasure + " RAW", "RISK_SCALE_VEGA", "RISK_FRMT_VEGA") +
                        String.format(rawVegaCalculatedMember, vegaAdj1Measure, "@{RiskNav.MDX.Caption.VegaAdj1}", vegaAdj1Measure + " RAW", "RISK_SCALE_ADJ1_VEGA", "RISK_FRMT_ADJ1_VEGA") +
                        String.format(rawVegaCalculatedMember, vegaAdj2Measure, "@{RiskNav.MDX.Caption.VegaAdj2}", vegaAdj2Measure + " RAW", "RISK_SCALE_ADJ2_VEGA", "RISK_FRMT_ADJ2_VEGA") +

                        String.format(nanHandlingCalculatedMember, vegaHandlingNaN, "@{RiskNav.MDX.Caption.VegaHandlingNaN}", vegaMeasure, "RISK_FRMT_VEGA") +
                        String.format(nanHandlingCalculatedMember, vegaAdj1HandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj1}", vegaAdj1Measure, "RISK_FRMT_ADJ1_VEGA") +
                        String.format(nanHandlingCalculatedMember, vegaAdj2HandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj2}", vegaAdj2Measure, "RISK_FRMT_ADJ2_VEGA") +

                        String.format(greekCalculatedMember, vegaSpm, "@{RiskNav.MDX.Caption.VegaSpm}", "Vega Spm RAW", "RISK_SCALE_VEGA", vegaMeasure) +
                        String.format(greekCalculatedMember, vegaAdj1Spm, "@{RiskNav.MDX.Caption.VegaAdj1}", "VegaAdj1 Spm RAW", "RISK_SCALE_ADJ1_VEGA", vegaAdj1Measure) +
                        String.format(greekCalculatedMember, vegaAdj2Spm, "@{RiskNav.MDX.Caption.VegaAdj2}", "VegaAdj2 Spm RAW", "RISK_SCALE_ADJ2_VEGA", vegaAdj2Measure) +

                        String.format(nanHandlingGreekCalculatedMember, vegaSpmHandlingNaN, "@{RiskNav.MDX.Caption.VegaSpmHandlingNaN}", "Vega Spm RAW", vegaSpm) +
                        String.format(nanHandlingGreekCalculatedMember, vegaAdj1SpmHandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj1}", "VegaAdj1 Spm RAW", vegaAdj1Spm) +
                        String.format(nanHandlingGreekCalculatedMember, vegaAdj2SpmHandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj2}", "VegaAdj2 Spm RAW", vegaAdj2Spm) +

                        String.format(greekCalculatedMember, vegaSa, "@{RiskNav.MDX.Caption.VegaSa}", "Vega Sa RAW", "RISK_SCALE_VEGA", vegaMeasure) +
                        String.format(greekCalculatedMember, vegaAdj1Sa, "@{RiskNav.MDX.Caption.VegaAdj1}", "VegaAdj1 Sa RAW", "RISK_SCALE_ADJ1_VEGA", vegaAdj1Measure) +
                        String.format(greekCalculatedMember, vegaAdj2Sa, "@{RiskNav.MDX.Caption.VegaAdj2}", "VegaAdj2 Sa RAW", "RISK_SCALE_ADJ2_VEGA", vegaAdj2Measure) +

                        String.format(nanHandlingGreekCalculatedMember, vegaSaHandlingNaN, "@{RiskNav.MDX.Caption.VegaSaHandlingNaN}", "Vega Sa RAW", vegaSa) +
                        String.format(nanHandlingGreekCalculatedMember, vegaAdj1SaHandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj1}", "VegaAdj1 Sa RAW", vegaAdj1Sa) +
                        String.format(nanHandlingGreekCalculatedMember, vegaAdj2SaHandlingNaN, "@{RiskNav.MDX.Caption.VegaAdj2}", "VegaAdj2 Sa RAW", vegaAdj2Sa);
    }

    /**
     * Returns MDX measure name.
     *
     * @param measure       Desired measure
     * @param greekMethod   Greek aggregation method (spm, sa)
     * @param handlingNaN   whether the NaN handling variant is requested
     * @return Mdx qualified measure name
     */
    public static String getMdxMeasureName(RiskMeasure measure, RiskNavConstants.GreekAggregationMethod greekMethod, boolean handlingNaN) {
        // Starts empty, so an unmatched measure with templates enabled produces a name made only
        // of the suffixes.
        String measureName = "";
        // Only the three Vega measures map to a name; anything else is logged.
        if (MdxMeasureTemplates.isEnabled()) {
            switch (measure) {
                case Vega:
                    measureName = vegaMeasure;
                    break;
                case VegaAdj1:
                    measureName = vegaAdj1Measure;
                    break;
                case VegaAdj2:
                    measureName = vegaAdj2Measure;
                    break;
                // The measure is logged and measureName stays empty.
                default:
                    LogWriter.Error(VegaMdxBuilder.class, "Unknown measure", measure);
                    break;
            }
        } else {
            // With templates disabled, this branch sets the VegaAdj2 name for any measure and logs
            // it.
            measureName = vegaAdj2Measure;
            LogWriter.Error(VegaMdxBuilder.class, "Unknown measure", measure);
        }
        // This text equals handlingNanSuffix, so the result lines up with the *HandlingNaN
        // constants.
        String suffix = handlingNaN ? " Handling NaN" : "";
        // Example: Vega with SPM and handlingNaN true builds the same string as
        // vegaSpmHandlingNaN, which MdxExpressionBuilder.measureRef turns into the measure
        // reference.
        return MdxExpressionBuilder.measureRef(measureName + greekMethod.getMdxSuffix() + suffix);
    }
}
