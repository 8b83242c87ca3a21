/*
 * Builds the MDX row-axis expression for the forex tab of the pivot report and the list of column
 * labels that goes with it. getRowSpec and applyQuery pick one of three sources for the rows: the
 * slicer's own axis, a default set from formatFilter, or an underlying-based set from
 * buildUnderlyingSet. On the last two paths, expiry may be crossjoined in. Those same two paths
 * wrap the core set in optional strategy, clearing, account, model and long/short "All" sets, with
 * strategy outermost. The primaryMember field decides whether each primary is broken out: while it
 * is null, isPrimaryAll is true and the sets are crossjoined with [Primary].[All].Children.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * The Risk Nav grid data query profile.
 */
public class ForexProfile extends Profile {
    /**
     * Null means every primary is shown. setPrimaryMember turns an "All" member into null, so any
     * non-null value here is one specific primary.
     */
    private Underlying primaryMember = null;

    protected ForexProfile(ReportId reportId, Set<? extends ReportColumnOption> selectedColumns) {
        super(RiskNavConstants.TabCategory.Forex, reportId, selectedColumns);
    }

    /**
     * Gets the row specification for the profile.
     * 
     * @return the row specification.
     */
    @Override
    protected String getRowSpec() {
        // With a slicer, a made slice selection uses the slicer's axis MDX. Otherwise no-greek
        // aggregation uses just the slicer hierarchy, and any other case uses the slicer
        // crossjoin. Without a slicer, the core set comes from the saved default set or from the
        // underlying set. Expiry is added unless hidden, and the result is wrapped as a row set.
        final String rowSpec;
        if (hasSlicer()) {
            if (getSliceFilters().getSelection()!=null) {
                rowSpec = getSlicer().buildAxisMdx();
            } else if (usesNoGreekAggregation()) {
                rowSpec = getSlicer().buildHierarchy();
            } else {
                rowSpec = getSlicer().buildCrossjoinMdx();
            }
        } else {
            String slicer;
            if (getPositionFilters().useDefaultSet()) {
                slicer = defaultSet();
            } else {
                slicer = buildUnderlyingSet();
            }
            if (!getGreekSettings().isExpiryHidden()) {
                slicer = crossjoinExpiry(slicer);
            }
            rowSpec = Messages.toRowSet(slicer);
        }
        return rowSpec;
    }

    @Override
    protected void appendDetails(StringBuilder info) {
        // The parent's details are written first. A primary fragment such as
        // [Primary].[All].[name], is appended only when one primary is selected, and nothing is
        // added while all primaries are shown.
        super.appendDetails(info);
        if (primaryMember!=null) {
            info.append("[Primary]")
                    .append(".[All]")
                    .append(".[")
                    .append(primaryMember.getName())
                    .append("],");
        }
    }

    /**
     * Generates an mdx formatted string using the saved position filter selections.
     *
     * @return The MDX String.
     */
    private String defaultSet() {
        // Passing null makes formatFilter use the saved selections: no stripping, and a contract
        // set that follows the range filter.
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
        // Null is treated as "don't strip" here, yet isStripFilter itself is checked again below,
        // so an explicit false still behaves differently from null.
        final boolean stripFilter;
        if (isStripFilter == null) {
            stripFilter = false;
        } else {
            stripFilter = isStripFilter;
        }
        final boolean clearing = isClearingSelected();
        final boolean model = isModelSelected();
        final boolean account = isAccountSelected();
        final boolean isPrimaryAll = isPrimaryAll();
        final boolean longShort = isLongShortSelected();
        final boolean strategy = isStrategySelected();

        // Without a range filter, this is the contracts All member unioned with its children. With
        // a range filter, the All member is expanded down to getContractDepth levels.
        final String movingFilter =
                getSliceFilters().getRangeFilter()==null ? "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS
                        .getAllLevel() + ".Children)" : MyExp.withDepth(
                        new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractDepth()).toString();

        // There are three cases. True expands contracts with depth -1. An explicit false always
        // gives the All member plus its children, whatever the range filter says. Null uses
        // movingFilter. For example, applyQuery(q, false) reaches the middle branch even when a
        // range filter is set.
        String slicerless;
        if (stripFilter) {
            slicerless = MyExp.withDepth(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1)
                    .toString();
        } else if (isStripFilter != null) {
            slicerless = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS.getAllLevel()
                    + ".Children)";
        } else {
            slicerless = movingFilter;
        }
        if (isPrimaryAll) {
            // With no single primary chosen, every primary child is crossjoined outside the
            // contract set, giving one row block per primary.
            slicerless = Messages.crossjoin("[Primary].[All].Children", slicerless);
        }

        final String spec;
        // When any grouping dimension is on, the spec becomes Union(left, right). Left is a single
        // total tuple made of each selected dimension's All member over the contracts All member.
        // Right is the detail built on slicerless. Both sides nest the dimensions in the same
        // order, so their tuples have the same shape, as MDX Union requires.
        if (clearing || model || account || longShort || strategy) {
            final StringBuilder filterBuilder = new StringBuilder();
            filterBuilder.append("Union(");

            String left = toSet(Dimension.CONTRACTS.getAllLevel());

            //Build strip filter

            if (isPrimaryAll) {
                // This mirrors the Primary children crossjoin already in slicerless, so the total
                // row carries a Primary member just as the detail rows do.
                left = Messages.crossjoin(toSet("[Primary].[All]"), left);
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
                // When stripping, model is widened to its All member plus its children, so each
                // model gets its own rows. Otherwise only the model total is kept.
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
            // With no grouping dimension but every primary shown, a total row of Primary All by
            // contracts All is put in front of the per-primary rows.
            spec = Messages.union(
                    Messages.crossjoin(toSet("[Primary].[All]"), toSet(Dimension.CONTRACTS.getAllLevel())),
                    slicerless);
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
        // Starts from the leaf set built by buildChildrenSet. If the slice has no selection, or
        // its selected member is not All, an underlying set is built and crossjoined outside the
        // leaf set. Otherwise only the leaf set is used.
        final StringBuilder builder = new StringBuilder();
        String result = buildChildrenSet();
        if (getSliceFilters().getSelection() == null || !getSliceFilters().getSelectedMember().isAll()) {
            if (result != null) {
                builder.append("Crossjoin(");
            }
            // The checks run in order. If "All Underlyings" is shown, the All member plus its
            // children is used and primaries are not expanded. Otherwise, with every primary
            // shown, Primary children are crossjoined with underlying children. Failing both, only
            // the underlying children are used.
            if (getPositionFilters().isUnderlyingAllShown()) {
                builder.append("Union(");
                builder.append("{").append("[Underlying]").append(".[All Underlyings]").append("},");
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
                builder.append(")");
            } else if (isPrimaryAll()) {
                builder.append("Crossjoin(");
                builder.append("[Primary]").append(".[All]").append(".Children").append(",");
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
                builder.append(")");
            } else {
                builder.append("[Underlying]").append(".[All Underlyings]").append(".Children");
            }
            // This closes the Crossjoin opened above, with the leaf set as its second argument.
            // For example, a leaf set X gives Crossjoin([Underlying].[All
            // Underlyings].Children,X).
            if (result == null) {
                result = builder.toString();
            } else {
                builder.append(",");
                builder.append(result);
                builder.append(")");
                result = builder.toString();
            }
        } else {
            // The selected slice member is All here. The result is the leaf set, or an empty
            // string when the leaf set is null.
            if (result != null) {
                builder.append(result);
            }
            result = builder.toString();
        }

        // Grouping dimensions are wrapped in the same order as in formatFilter, so strategy ends
        // up outermost.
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
        // On the slicer path, applyPositionFilter chooses the slicer's axis form or its crossjoin
        // form. On the default-set path, the boolean is passed to formatFilter, where true strips
        // and false gives the All-plus-children contract set. Expiry is then crossjoined without
        // checking isExpiryHidden.
        q.setRowsEnabled(true);
        if (hasSlicer()) {
            if (applyPositionFilter) {
                q.setRows(getSlicer().buildAxisMdx());
            } else {
                q.setRows(getSlicer().buildCrossjoinMdx());
            }
        } else if (getPositionFilters().useDefaultSet()) {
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
        // Each leaf dimension is included only when its position filter shows it. Right is
        // innermost, then asset type and the strike filter, with description outermost.
        String result = Messages.crossjoin(getPositionFilters().isRightShown() ? "[Right].[All Rights].Children" : null,
                getPositionFilters().isAssetTypeShown() ? "[Asset Type].[All Asset Types].Children" : null);
        result = Messages.crossjoin(getStrikeFilter(), result);
        result = Messages.crossjoin(getPositionFilters().isDescriptionShown() ? Dimension.DESCRIPTION.getChildren() : null, result);
        return result;
    }

    /**
     * @return the primaryMember
     */
    public Underlying getPrimaryMember() {
        return primaryMember;
    }

    /**
     * @param primaryMember the primaryMember to set; an "All" member clears the selection
     */
    public void setPrimaryMember(Underlying primaryMember) {
        // An "All" member is stored as null, so isPrimaryAll treats it the same as no selection.
        if (primaryMember == null) {
            this.primaryMember = primaryMember;
        } else if (primaryMember.isAll()) {
            this.primaryMember = null;
        } else {
            this.primaryMember = primaryMember;
        }
    }

    /**
     * @return true if no single primary member is selected
     */
    public boolean isPrimaryAll() {
        // Controls whether formatFilter and buildUnderlyingSet expand [Primary].[All].Children.
        return primaryMember == null;
    }

    @Override
    public List<String> getFieldNames() {
        // The labels follow the outer-to-inner order of the row set: strategy, clearing, account,
        // model, long/short. Primary and underlying are always listed.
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
        //Primary
        fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Primary"));
        //Underlying
        fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Underlying"));
        //Description
        if (!getPositionFilters().useDefaultSet()) {
            // The description label is added only outside the default set, because only
            // buildUnderlyingSet, through buildChildrenSet, puts description into the rows.
            if (getPositionFilters().isDescriptionShown()) {
                fieldNames.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));
            }
        }
        return fieldNames;
    }

}
