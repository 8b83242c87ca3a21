/*
 * Builds the row-axis MDX set for product-style risk reports, either listed by contract or grouped
 * by underlying. applyQuery marks the query non-empty and adds either the contract-level set from
 * formatFilter, crossjoined with expiry, or the set from getRowSpec, which itself picks
 * formatFilter or buildUnderlyingSet. Each builder starts from a core set and wraps it in
 * crossjoins with all members of long/short, model, account, clearing and strategy when the
 * inherited filter checks are on, so strategy ends up outermost. The productType field decides
 * whether rows are split by product type or the type is written into the details by appendDetails.
 * getFieldNames returns captions in the same outer-to-inner order as those crossjoins.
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

public class ProductProfile extends Profile {
    /**
     * Null means rows are broken out by [ProductType].[All].Children; a non-null value is written
     * into the details as a single member instead, and that breakout is dropped.
     */
    private String productType = null;

    protected ProductProfile(RiskNavConstants.TabCategory category, ReportId id, Set<? extends ReportColumnOption> columnOptions) {
        super(category, id, columnOptions);
    }

    @Override
    protected String getRowSpec() {
        // Contract-level reports go through formatFilter with a null flag, so the current contract
        // selection applies; otherwise rows are grouped by underlying.
        String expression = getOptions().isContractLevel() ? buildDefaultExpression() : buildUnderlyingSet();
        // Expiry is crossjoined only while the greek settings show it; the contract-level path in
        // applyQuery adds it without this check.
        if (!getGreekSettings().isExpiryHidden()) {
            expression = crossjoinExpiry(expression);
        }
        return Messages.toSet(expression);
    }

    @Override
    protected void appendDetails(StringBuilder sb) {
        // Adds the chosen type after the inherited details, so productType "Energy" appends
        // [ProductType].[All].[Energy], including the trailing comma.
        super.appendDetails(sb);
        if (productType != null) {
            sb.append("[ProductType]").append(".[All].[").append(productType).append("],");
        }
    }

    private String buildDefaultExpression() {
        return formatFilter(null);
    }

    @Override
    protected String formatFilter(Boolean expanded) {
        // A null flag, as passed by buildDefaultExpression, counts as not expanded.
        boolean isExpanded = expanded != null ? expanded : false;
        boolean filterByClearing = hasClearingFilter();
        boolean filterByHedgeModel = hasModelFilter();
        boolean filterByTradingAccount = hasAccountFilter();
        // True when no product type is pinned, so the rows have to be split by product type.
        boolean filterByProductType = productType == null;
        boolean filterByLongShort = hasLongShortFilter();
        boolean isVolatility = isVolatilityUnderlying();
        boolean startWithStrategy = hasStrategyFilter();

        String contracts = null;
        // Three cases: expanded passes -1 as the depth, no selected contract gives the all member
        // plus its children, and a selected contract expands to getContractDepth().
        if (isExpanded) {
            contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
        } else if (getSelection().getSelectedContract() == null) {
            contracts = "Union({" + Dimension.CONTRACTS.getAllLevel() + "}," + Dimension.CONTRACTS.getAllLevel() + ".Children)";
        } else {
            contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractDepth()).toString();
        }

        // Primary and product type wrap the contracts before the filter test, so both returned
        // shapes carry them.
        if (isVolatility) contracts = Messages.crossjoin(memberSet("[Primary].[All].Children"), contracts);
        if (filterByProductType) contracts = Messages.crossjoin("[ProductType].[All].Children", contracts);
        // With no further filter the set is returned as is; when product type is split, a total
        // tuple of the ProductType and contracts all members is united in front of it.
        if (!(filterByClearing || filterByHedgeModel || filterByTradingAccount || filterByLongShort || isVolatility || startWithStrategy)) {
            if (filterByProductType) {
                return Messages.union(Messages.crossjoin(memberSet("[ProductType].[All]"), memberSet(Dimension.CONTRACTS.getAllLevel())), contracts);
            }
            return contracts;
        }

        // The result takes the form Union(topLevel, contracts), where topLevel is the single total
        // row built from all members and contracts holds the detail rows.
        StringBuilder contractWithCondition = new StringBuilder();
        contractWithCondition.append("Union(");
        // Each crossjoin wraps the previous one, so the last applied ends outermost: strategy,
        // clearing, account, model, long/short, product type, primary, then contracts, the order
        // getFieldNames follows.
        String topLevel = memberSet(Dimension.CONTRACTS.getAllLevel());
        if (isVolatility) {
            topLevel = Messages.crossjoin(memberSet("[Primary].[All]"), topLevel);
        }
        if (filterByProductType) {
            topLevel = Messages.crossjoin(memberSet("[ProductType].[All]"), topLevel);
        }
        if (filterByLongShort) {
            topLevel = Messages.crossjoin(memberSet("[LongShort].[All]"), topLevel);
        }
        if (filterByHedgeModel) {
            topLevel = Messages.crossjoin(memberSet("[Model].[All]"), topLevel);
        }
        if (filterByTradingAccount) {
            topLevel = Messages.crossjoin(memberSet("[Account].[All]"), topLevel);
        }
        if (filterByClearing) {
            topLevel = Messages.crossjoin(memberSet("[Clearing].[All]"), topLevel);
        }
        if (startWithStrategy) {
            topLevel = Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), topLevel);
        }

        contractWithCondition.append(topLevel);
        contractWithCondition.append(",");
        // The detail side adds the same dimensions in the same order as topLevel so both halves of
        // the Union have the same tuple shape; product type and primary were already added above.
        if (filterByLongShort) {
            contracts = Messages.crossjoin(memberSet("[LongShort].[All]"), contracts);
        }
        if (filterByHedgeModel) {
            // When expanded, model rows list each child as well as the total; long/short, clearing
            // and strategy keep only their all member.
            if (isExpanded) {
                contracts = Messages.crossjoin(Messages.union(memberSet("[Model].[All]"), "[Model].[All].Children"), contracts);
            } else {
                contracts = Messages.crossjoin(memberSet("[Model].[All]"), contracts);
            }
        }

        if (filterByTradingAccount) {
            if (isExpanded) {
                contracts = Messages.crossjoin(Messages.union(memberSet("[Account].[All]"), "[Account].[All].Children"), contracts);
            } else {
                contracts = Messages.crossjoin(memberSet("[Account].[All]"), contracts);
            }
        }
        if (filterByClearing) {
            contracts = Messages.crossjoin(memberSet("[Clearing].[All]"), contracts);
        }
        if (startWithStrategy) {
            contracts = Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), contracts);
        }

        contractWithCondition.append(contracts);
        contractWithCondition.append(")");
        return contractWithCondition.toString();
    }

    private String buildUnderlyingSet() {
        StringBuilder result = new StringBuilder();
        // Null when no optional column is on; the code below treats null as no filter set.
        String expression = buildFilterSet();

        // With the all member selected at a level, the result is just the filter set, or an empty
        // string when there is none.
        if (getSelection().getSelectedLevel() != null && getSelection().getSelectedMember().isAll()) {
            // "All" member at the selected level: only the filter set is used
            if (expression != null)
                result.append(expression);
            expression = result.toString();
        } else {
            // This opening Crossjoin( pairs with the comma, filter set and ')' appended below,
            // giving Crossjoin([Underlying].[All Underlyings].Children,F) for a filter set F.
            if (expression != null)
                result.append("Crossjoin(");

            // The underlying total row takes precedence, and this branch adds neither product type
            // nor primary.
            if (getOptions().isShowUnderlyingTotal()) {
                result.append("Union({");
                result.append("[Underlying]").append(".[All Underlyings]");
                result.append("},");
                result.append("[Underlying]").append(".[All Underlyings]").append(".Children").append(")");
            } else if (productType == null) {
                // Product type goes outermost, then primary on volatility tabs, then the
                // underlyings; the extra ')' closes the primary Crossjoin.
                result.append("Crossjoin(" + "[ProductType].[All].Children" + ",");
                if (isVolatilityUnderlying()) result.append("Crossjoin(" + "[Primary].[All].Children" + ",");
                result.append("[Underlying]").append(".[All Underlyings]").append(".Children").append(")");
                if (isVolatilityUnderlying())
                    result.append(")");
            } else if (isVolatilityUnderlying()) {
                result.append("Crossjoin(" + "[Primary].[All].Children" + ",");
                result.append("[Underlying]").append(".[All Underlyings]").append(".Children");
                if (isVolatilityUnderlying())
                    result.append(")");
            } else {
                result.append("[Underlying]").append(".[All Underlyings]").append(".Children");
            }
            if (expression == null)
                expression = result.toString();
            else {
                result.append(",");
                result.append(expression);
                result.append(")");
                expression = result.toString();
            }
        }
        // Same wrapping order as formatFilter, leaving strategy outermost.
        if (hasLongShortFilter())
            expression = Messages.crossjoin(memberSet("[LongShort].[All]"), expression);
        if (hasModelFilter())
            expression = Messages.crossjoin(memberSet("[Model].[All]"), expression);
        if (hasAccountFilter())
            expression = Messages.crossjoin(memberSet("[Account].[All]"), expression);
        if (hasClearingFilter())
            expression = Messages.crossjoin(memberSet("[Clearing].[All]"), expression);
        if (hasStrategyFilter()) {
            expression = Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), expression);
        }
        return expression;
    }

    @Override
    protected void applyQuery(PivotQuery query, boolean expanded) {
        // Empty rows are suppressed on both paths.
        query.setNonEmpty(true);
        if (getOptions().isContractLevel()) {
            // The next call reads back the row set just added and crossjoins expiry onto it, so
            // the two calls must stay in this order; here expiry is added whatever isExpiryHidden
            // says.
            query.addRowSet(formatFilter(expanded));
            query.addRowSet(Messages.toSet(crossjoinExpiry(query.getRowSet())));
            return;
        }
        query.addRowSet(getRowSpec());
    }

    private String buildFilterSet() {
        // Nests description, strike, right and asset type from outer to inner; each option left
        // off passes null into Messages.crossjoin.
        return Messages.crossjoin(
                getOptions().isShowDescription() ? Dimension.DESCRIPTION.getChildren() : null,
                Messages.crossjoin(
                        getStrikeFilter(),
                        Messages.crossjoin(getOptions().isShowRight() ? "[Right].[All Rights].Children" : null,
                                getOptions().isShowAssetType() ? "[Asset Type].[All Asset Types].Children" : null)));
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Captions in the same order as the outermost-first row dimensions: strategy, clearing, account,
     * model, long/short, then the fixed product and underlying columns.
     */
    @Override
    public List<String> getFieldNames() {
        // With the strategy and long/short filters on at contract level, the list is the strategy
        // caption, the long/short caption, Product, Underlying.
        List<String> result = new ArrayList<String>();
        boolean filterByClearing = hasClearingFilter();
        boolean filterByHedgeModel = hasModelFilter();
        boolean filterByTradingAccount = hasAccountFilter();
        boolean startWithStrategy = hasStrategyFilter();
        if (startWithStrategy) {
            result.add(Dimension.STRATEGY.getCaptionLabel());
        }
        if (filterByClearing) {
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.ClearingBrokerage"));
        }
        if (filterByTradingAccount) {
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.Account"));
        }
        if (filterByHedgeModel) {
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.Model"));
        }
        if (hasLongShortFilter())
            result.add(Messages.getText("MDX.Caption.LongShortDimName"));
        if (getOptions().isShowIndustry())
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.Industry"));

        result.add(RiskNavLanguage.getInstance().translate("RiskNav.Product"));
        result.add(RiskNavLanguage.getInstance().translate("RiskNav.Underlying"));
        // Description gets a caption only in the layout grouped by underlying.
        if (!getOptions().isContractLevel() && getOptions().isShowDescription())
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));

        return result;
    }

    private boolean isVolatilityUnderlying() {
        // Primary is split only on the VolatilityProducts tab, and only when the primary option is
        // on.
        if (getTabCategory() != RiskNavConstants.TabCategory.VolatilityProducts) return false;
        return getOptions().isShowPrimary();
    }
}
