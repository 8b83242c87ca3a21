/*
 * Builds the MDX row-axis expression for the money market tab and the column labels that match it,
 * with currency taking the place that Primary has on the forex tab. getRowSpec has no slicer
 * branch: it always builds either the saved default set from formatFilter or the underlying-based
 * set from buildUnderlyingSet, then may crossjoin expiry. When getCurrency() returns null, the
 * sets are broken out by [Currency].[All].Children. Both sets are wrapped in optional strategy,
 * clearing, account, model and long/short "All" sets, with strategy outermost, and getFieldNames
 * lists labels in that same order.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * The Risk Nav grid data query profile.
 */
public class MoneyMarketProfile extends Profile {

    protected MoneyMarketProfile(ReportId reportId, Set<? extends ReportColumnOption> selectedColumns) {
        super(RiskNavConstants.TabCategory.MoneyMarket, reportId, selectedColumns);
    }

    /**
     * Gets the row specification for the profile.
     * 
     * @return the row specification.
     */
    @Override
    protected String getRowSpec() {
        String slicer;
        if (getPositionFilters().useDefaultSet()) {
            // Passing null through defaultSet keeps the saved selections and means no stripping.
            slicer = defaultSet();
        } else {
            slicer = buildUnderlyingSet();
        }
        //Apply expiry population, if necessary
        if (!getGreekSettings().isExpiryHidden()) {
            // Expiry is crossjoined here only when the greek settings show it.
            slicer = crossjoinExpiry(slicer);
        }
        return Messages.toRowSet(slicer);
    }


    /**
     * Generates an mdx formatted string using the saved position filter selections.
     *
     * @return The MDX String.
     */
    private String defaultSet() {
        // Null makes formatFilter leave stripping off and let the range filter decide the contract
        // set.
        return formatFilter(null);
    }

    /**
     * Generates an mdx formatted string using the saved position filter selections.
     *
     * @param isStripFilter true to strip the slice filter, null to use the saved selections
     * @return The MDX String.
     */
    @Override
    protected String formatFilter(Boolean isStripFilter) {
        // A null argument counts as "don't strip".
        final boolean stripFilter;
        if (isStripFilter == null) {
            stripFilter = false;
        } else {
            stripFilter = isStripFilter;
        }
        final boolean clearing = isClearingSelected();
        final boolean model = isModelSelected();
        final boolean account = isAccountSelected();
        final String currency = getCurrency();
        // No chosen currency counts as "all currencies", and that causes the currency children to
        // be expanded below.
        final boolean isPrimaryAll = currency == null;
        final boolean longShort = isLongShortSelected();
        final boolean strategy = isStrategySelected();

        final String contracts = Dimension.CONTRACTS.getAllLevel();

        String slicerless;
        // Only true changes the contract set, by expanding it with depth -1. An explicit false and
        // null both fall through to the range filter choice. For example, applyQuery(q, false)
        // gives the All-plus-children set when no range filter is set, or the getContractDepth
        // expansion when one is.
        if (stripFilter) {
            slicerless = MyExp.withDepth(new MyExp(contracts, true), -1)
                    .toString();
        } else {
            slicerless = getSliceFilters().getRangeFilter()==null ? "Union({" + contracts + "}," + contracts + ".Children)" : MyExp.withDepth(
                        new MyExp(contracts, true), getContractDepth()).toString();
        }
        if (isPrimaryAll) {
            // With no currency chosen, every currency child is crossjoined outside the contract
            // set.
            slicerless = Messages.crossjoin("[Currency].[All].Children", slicerless);
        }

        final String spec;
        // When any grouping dimension is on, the spec is Union(left, right). Left is a single
        // total tuple of each selected dimension's All member over contracts All. Right is the
        // detail over slicerless. Both sides keep the same nesting order so their tuples match.
        if (clearing || model || account || longShort || strategy) {
            final StringBuilder filterBuilder = new StringBuilder();
            filterBuilder.append("Union(");

            String left = toSet(contracts);

            //Build strip filter

            if (isPrimaryAll) {
                // This matches the Currency children already in slicerless, so the total row has a
                // Currency member too.
                left = Messages.crossjoin(toSet("[Currency].[All]"), left);
            }
            if (longShort) {
                left = Messages.crossjoin(toSet("[LongShort].[All]"), left);
            }
            if (model) {
                left = Messages.crossjoin(toSet("[Model].[All]"), left);
            }
            if (account) {
                left = Messages.crossjoin(toSet("[Account].[All]"), left);
            }
            if (clearing) {
                left = Messages.crossjoin(toSet("[Clearing].[All]"), left);
            }
            if (strategy) {
                left = Messages.crossjoin(toSet(Dimension.STRATEGY.getAllLevel()), left);
            }
            filterBuilder.append(left).append(",");

            //Build default filter

            String right = slicerless;
            if (longShort) {
                right = Messages.crossjoin(toSet("[LongShort].[All]"), right);
            }
            if (model) {
                // Stripping widens model to its All member plus its children, and account works
                // the same way below. Without stripping, only the All member is kept.
                if (stripFilter) {
                    final String allStrategyWithoutFilter = Messages.union(toSet("[Model].[All]"), "[Model].[All].Children");
                    right = Messages.crossjoin(allStrategyWithoutFilter, right);
                } else {
                    right = Messages.crossjoin(toSet("[Model].[All]"), right);
                }
            }

            if (account) {
                if (stripFilter) {
                    final String allStrategyWithoutFilter =
                            Messages.union(toSet("[Account].[All]"), "[Account].[All].Children");
                    right = Messages.crossjoin(allStrategyWithoutFilter, right);
                } else {
                    right = Messages.crossjoin(toSet("[Account].[All]"), right);
                }
            }
            if (clearing) {
                right = Messages.crossjoin(toSet("[Clearing].[All]"), right);
            }
            if (strategy) {
                right = Messages.crossjoin(toSet(Dimension.STRATEGY.getAllLevel()), right);
            }
            filterBuilder.append(right).append(")");

            spec = filterBuilder.toString();
        } else if (isPrimaryAll) {
            // With no grouping dimension and no chosen currency, a Currency All by contracts All
            // total row is put before the per-currency rows.
            spec = Messages.union(Messages.crossjoin(toSet("[Currency].[All]"), toSet(contracts)), slicerless);
        } else {
            spec = slicerless;
        }
        return spec;
    }

    /**
     * Builds a single line MDX statement to return a set of members of the underlying hierarchy, with
     * the "All" member exploded if selected.
     * 
     * @return The MDX String.
     */
    private String buildUnderlyingSet() {
        final StringBuilder builder = new StringBuilder();
        // The leaf set comes from buildChildrenSet. An underlying set is crossjoined outside it
        // unless the slice's selected member is All. In that case the result is the leaf set, or
        // an empty string when there is none.
        String result = buildChildrenSet();
        if (getSliceFilters().getSelection() == null || !getSliceFilters().getSelectedMember().isAll()) {
            if (result != null) {
                builder.append("Crossjoin(");
            }
            // If "All Underlyings" is shown, it wins over the currency check and currencies are
            // not expanded. Otherwise, a chosen currency gives only the underlying children, and
            // no chosen currency gives Currency children crossjoined with underlying children.
            if (getPositionFilters().isUnderlyingAllShown()) {
                builder.append("Union(");
                builder.append("{").append("[Underlying]").append(".[All Underlyings]").append("},");
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
                builder.append(")");
            } else if (getCurrency() != null) {
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
            } else {
                builder.append("Crossjoin(");
                builder.append("[Currency]").append(".[All]").append(".Children").append(",");
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
                builder.append(")");
            }
            // This closes the Crossjoin opened above. With a leaf set X, the result is
            // Crossjoin(<underlying part>,X).
            if (result == null) {
                result = builder.toString();
            } else {
                builder.append(",");
                builder.append(result);
                builder.append(")");
                result = builder.toString();
            }
        } else {
            if (result != null) {
                builder.append(result);
            }
            result = builder.toString();
        }
        // The order is the same as in formatFilter: long/short innermost and strategy outermost.
        if (isLongShortSelected()) {
            result = Messages.crossjoin(toSet("[LongShort].[All]"), result);
        }
        if (isModelSelected()) {
            result = Messages.crossjoin(toSet("[Model].[All]"), result);
        }
        if (isAccountSelected()) {
            result = Messages.crossjoin(toSet("[Account].[All]"), result);
        }
        if (isClearingSelected()) {
            result = Messages.crossjoin(toSet("[Clearing].[All]"), result);
        }
        if (isStrategySelected()) {
            result = Messages.crossjoin(toSet(Dimension.STRATEGY.getAllLevel()), result);
        }
        return result;
    }

    /**
     * Populate the query with values from the user settings and selected filters.
     */
    @Override
    protected void applyQuery(PivotQuery q, boolean applyPositionFilter) {
        q.setRowsEnabled(true);
        // The boolean goes to formatFilter, where true strips and false follows the range filter.
        // The rows are then crossjoined with expiry without checking isExpiryHidden and wrapped as
        // a row set.
        if (getPositionFilters().useDefaultSet()) {
            q.setRows(formatFilter(applyPositionFilter));
            q.setRows(Messages.toRowSet(crossjoinExpiry(q.getRows())));
        } else {
            q.setRows(getRowSpec());
        }
    }

    /**
     * Returns the leaf level axis of the report.
     *
     * @return String Mdx.
     */
    private String buildChildrenSet() {
        // Right, asset type, the strike filter and description are each added only when shown,
        // with description outermost.
        String result = Messages.crossjoin(getPositionFilters().isRightShown() ? "[Right].[All Rights].Children" : null,
                getPositionFilters().isAssetTypeShown() ? "[Asset Type].[All Asset Types].Children" : null);
        result = Messages.crossjoin(getStrikeFilter(), result);
        result = Messages.crossjoin(getPositionFilters().isDescriptionShown() ? Dimension.DESCRIPTION.getChildren() : null, result);
        return result;
    }

    /**
     * Labels follow the row nesting from strategy inward. Currency and Underlying are always
     * added, and industry is added when its filter is shown.
     */
    @Override
    public List<String> getFieldNames() {
        List<String> fieldNames = new ArrayList();
        //Strategy
        if (isStrategySelected()) {
            fieldNames.add(Dimension.STRATEGY.getCaptionLabel());
        }
        //ClearingBrokerage
        if (isClearingSelected()) {
            fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));
        }
        //Account
        if (isAccountSelected()) {
            fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Account"));
        }
        //Model
        if (isModelSelected()) {
            fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Model"));
        }
        //Long Short
        if (isLongShortSelected()) {
            fieldNames.add(Messages.getString("MDX.Caption.LongShortDimName"));
        }
        //Industry
        if (getPositionFilters().isIndustryShown()) {
            fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Industry"));
        }
        //Currency
        fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Currency"));
        //Underlying
        fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Underlying"));
        //Description
        if (!getPositionFilters().useDefaultSet()) {
            // The description label is added only on the underlying path, the one path where
            // buildChildrenSet can put description into the rows.
            if (getPositionFilters().isDescriptionShown()) {
                fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));
            }
        }
        return fieldNames;
    }

}
