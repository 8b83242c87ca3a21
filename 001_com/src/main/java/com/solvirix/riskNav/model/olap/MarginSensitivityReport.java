/*
 * Describes a margin sensitivity report over the contract hierarchy and builds the MDX parts its
 * base class asks for. Columns always lead with the ConId measure and rows come from the query or
 * from the contract hierarchy. setContract stores a contract and its bracketed filter, which
 * appendQueryParts then adds as an Underlying member. On save the report writes a version number.
 * On load, settings written before version 1, or before version 2 when the margin rate flag is on,
 * get the newer measures forced on.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * A report that drives calculation of a detailed Margin Sensitivities.
 */
public class MarginSensitivityReport extends Report {

    /**
     * Set and cleared together with contractFilter by setContract; null means no contract
     * restriction.
     */
    private ContractID contractId;
    /**
     * Bracketed conid of contractId, for example "[123]", or null when no contract is set.
     */
    private String contractFilter;

    private static final String REPORT_VERSION_KEY = "MARGINSENS_REPORT_VERSION";
    // The version written with the report settings
    private static final int reportVersion = ((FeatureFlags.isMarginRateEnabled()) ? 2 : 1);
    // Indicates that no version was stored
    private static final int NO_VERSION = 0;

    /**
     * Fields are cleared before applyPersonality runs, so the personality is applied to a report
     * with no contract restriction.
     */
    protected MarginSensitivityReport(
            Set<? extends ReportColumnOption> contractIds,
            ReportId id,
            TraderPersonality personality) {
        super(RiskNavConstants.TabCategory.MarginSensitivity, id, contractIds);
        contractId = null;
        contractFilter = null;
        applyPersonality(personality, contractIds);
    }

    /**
     * Puts the {@code ConId} measure in front of the columns of the visible
     * measures.
     */
    @Override
    protected PivotQuery2 getBaseQuery() {
        // With visible measures giving column names A and B, this builds
        // "{[Measures].[ConId],A,B}".
        StringBuilder mdx = new StringBuilder();
        mdx.append("{");
        mdx.append("[Measures].[ConId]").append(",");

        for (RiskMeasure m : getVisibleMeasures()) {
            for (String mname : m.getColumnMeasures(suppressRefresh))
                mdx.append(mname).append(",");
        }
        // Drops the trailing comma; there is always one, since ConId is appended with a comma even
        // when no measure is visible.
        mdx.setLength(mdx.length() - 1);
        mdx.append("}");

        PivotQuery2 query = new PivotQuery2();
        query.setColumns(mdx.toString());
        query.setNonEmpty(false);
        return query;
    }

    /**
     * Uses the row expression of the query, or the children of
     * {@code [Contract].[All]} if the query has none.
     */
    @Override
    protected String getRowsExpr() {
        // A row expression stored by applyMdxFilter wins; setContract(null) clears it so the
        // default applies again.
        if (getQuery().getRows() != null)
            return getQuery().getRows();
        return buildHierarchyExpr(false);
    }

    /**
     * Builds the row expression over the contract hierarchy.
     *
     * @param stripped whether all descendants of {@code [Contract].[All]}
     * except the member itself are used instead of its children
     * @return the row expression
     */
    protected String buildHierarchyExpr(boolean stripped) {
        // stripped=false yields "Hierarchize([Contract].[All].Children)"; stripped=true yields
        // "Hierarchize(Except(Descendants([Contract].[All]), {[Contract].[All]}))".
        StringBuilder and = new StringBuilder();
        and.append("Hierarchize(");

        if (stripped)
            and.append("Except(Descendants([Contract].[All]), {[Contract].[All]})");
        else
            and.append("[Contract].[All].Children");

        and.append(")");
        return and.toString();
    }

    @Override
    protected void appendQueryParts(StringBuilder mdx) {
        // With contract conid 123 this appends "[Underlying].[All].[123],", so the
        // comma-terminated part joins whatever the caller adds next.
        if (this.getUnderlyingContract() != null) {
            mdx.append("[Underlying]").append(".[All]").append(".").append(this.getUnderlyingFilter()).append(",");
        }
    }

    @Override
    protected boolean hasSlicer() {
        return true;
    }

    /**
     * Sets the row expression of the query.
     */
    @Override
    protected void applyMdxFilter(PivotQuery2 query, boolean stripped) {
        query.setRows(buildHierarchyExpr(stripped));
    }

    @Override
    protected List<RiskMeasure> getDefaultMeasures() {
        return MeasureRegistry.getMarginSensitivityMeasures();
    }

    /**
     * The portfolio is the only row field.
     */
    @Override
    public List<String> getRowFields() {
        ArrayList<String> rows = new ArrayList<>();
        // Single localized caption, looked up on every call.
        rows.add(RiskNavLanguage.getInstance().getString("RiskNav.Portfolio"));
        return rows;
    }

    /**
     * Reads the stored report version. A missing or unreadable version is
     * read as {@link #NO_VERSION}.
     */
    private int readVersion(Properties settings) {
        // writeExtra stores an Integer, not a String, so the value is read through toString before
        // parsing; a stored 2 gives 2 and "abc" gives NO_VERSION.
        Object version = settings.get(REPORT_VERSION_KEY);
        try {
            return (null == version) ? NO_VERSION : Integer.parseInt(version.toString());
        } catch (NumberFormatException ex) {
            return NO_VERSION;
        }
    }

    /**
     * Nothing is read from the properties here; version handling happens in loadExtra.
     */
    @Override
    protected void loadQuery(Properties props) throws ReportException {
        // no-op
    }

    @Override
    public boolean isCustomized() {
        return true;
    }

    @Override
    public String getName() {
        return "MarginCube";
    }

    protected ContractID getUnderlyingContract() {
        return contractId;
    }

    protected String getUnderlyingFilter() {
        return contractFilter;
    }

    public ContractID getContractId() {
        // Returns null whenever no filter is set, even though setContract always sets both fields
        // together.
        if (contractFilter == null)
            return null;

        return contractId;
    }

    // persistence
    @Override
    protected void writeExtra(Properties map) {
        // Always the current class version, so a saved-then-loaded report skips the upgrade steps
        // in loadExtra.
        map.put(REPORT_VERSION_KEY, reportVersion);
    }

    // persistence
    @Override
    protected void loadExtra(Properties props) throws ReportException {
        // Version 0 (missing) gets both measure groups when the flag is on; version 1 gets only
        // MarginRate; version 2 or higher gets neither.
        int version = readVersion(props);
        // Settings older than version 1 get the value change measures
        if (version < 1)
            setRequiredMeasures(true, RiskMeasure.Value, RiskMeasure.MarginSensValueChangeBuy,
                    RiskMeasure.MarginSensValueChangeSell);
        // Settings older than version 2 get MarginRate when the feature is enabled
        if (FeatureFlags.isMarginRateEnabled() && version < 2)
            setRequiredMeasures(true, RiskMeasure.MarginRate);
    }

    /**
     * Sets the contract for which this report displays margin requirements.
     *
     * @param contract the contract to restrict calculations
     */
    public void setContract(ContractID contract) {
        if (contract != null) {
            // The filter is built once here, so appendQueryParts needs no later lookup of the
            // conid.
            this.contractFilter = "[" + contract.getConid() + "]";
            this.contractId = contract;
        } else {
            this.contractFilter = null;
            this.contractId = null;
            // Clearing the rows makes getRowsExpr fall back to the default contract hierarchy.
            getQuery().setRows(null);
        }
    }
}
