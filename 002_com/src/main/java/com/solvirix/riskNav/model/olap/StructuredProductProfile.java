/*
 * Builds the row-axis MDX set for structured-product reports, with industry taking the place of
 * product type and primary and with more optional descriptive columns. applyQuery marks the query
 * non-empty and adds either the contract-level set from formatFilter, crossjoined with expiry, or
 * the set from getRowSpec, which picks formatFilter or buildUnderlyingSet. Both builders wrap a
 * core set in crossjoins with all members of industry, long/short, model, account, clearing and
 * strategy as the inherited filter checks allow, leaving strategy outermost. getFieldNames lists
 * captions in that same order and has no product column.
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

public class StructuredProductProfile extends Profile {
    protected StructuredProductProfile(ReportId id, Set<? extends ReportColumnOption> columnOptions) {
        super(RiskNavConstants.TabCategory.StructuredProducts, id, columnOptions);
    }

    @Override
    protected String getRowSpec() {
        // Contract-level reports go through formatFilter with a null flag, so the contract
        // selection applies; otherwise rows are grouped by underlying, and expiry is added unless
        // hidden.
        String expression = getOptions().isContractLevel() ? buildDefaultExpression() : buildUnderlyingSet();
        if (!getGreekSettings().isExpiryHidden()) {
            expression = crossjoinExpiry(expression);
        }
        return Messages.toSet(expression);
    }

    private String buildDefaultExpression() {
        return formatFilter(null);
    }

    @Override
    protected String formatFilter(Boolean expanded) {
        boolean isExpanded = expanded != null ? expanded : false;
        boolean filterByClearing = hasClearingFilter();
        boolean filterByHedgeModel = hasModelFilter();
        boolean filterByTradingAccount = hasAccountFilter();
        // Industry counts as a filter here, so turning it on forces the Union form below.
        boolean filterByIndustry = getOptions().isShowIndustry();
        boolean filterByLongShort = hasLongShortFilter();
        boolean startWithStrategy = hasStrategyFilter();

        String contracts = null;
        // Starts from the selection: with no selected contract the set is the all member alone
        // when industry is on, and otherwise the all member plus its children; with a selected
        // contract it expands to getContractDepth().
        if (getSelection().getSelectedContract() == null) {
            contracts = filterByIndustry ? "{" + Dimension.CONTRACTS.getAllLevel() + "}"
                    : "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)";
        } else
            contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), getContractDepth()).toString();
        // A non-null flag overrides the selection: true passes -1 as the depth and false rebuilds
        // the unselected form. The flag from applyQuery is always non-null, so only getRowSpec's
        // null call keeps the selection.
        if (expanded != null) {
            if (isExpanded)
                contracts = MyExp.expand(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString();
            else
                contracts = filterByIndustry ? "{" + Dimension.CONTRACTS.getAllLevel() + "}" : "Union({" + Dimension.CONTRACTS.getAllLevel() + "}, " + Dimension.CONTRACTS.getAllLevel() + ".Children)";
        }

        if (!(filterByClearing || filterByHedgeModel || filterByTradingAccount || filterByIndustry || filterByLongShort || startWithStrategy)) {
            return contracts;
        }

        StringBuilder contractWithCondition = new StringBuilder();
        // The total row is one literal tuple of the enabled all members in the same outer-to-inner
        // order as the crossjoins below. With only industry on, the tuple is ([Industry].[All
        // Industries], contracts all level), united with the industry children crossjoined with
        // contracts.
        contractWithCondition.append("Union({(");
        if (startWithStrategy) contractWithCondition.append(Dimension.STRATEGY.getAllLevel()).append(",");
        if (filterByClearing) contractWithCondition.append("[Clearing].[All]").append(",");
        if (filterByTradingAccount) contractWithCondition.append("[Account].[All]").append(",");
        if (filterByHedgeModel) contractWithCondition.append("[Model].[All]").append(",");
        if (filterByLongShort) contractWithCondition.append("[LongShort].[All]").append(",");
        if (filterByIndustry) contractWithCondition.append("[Industry].[All Industries]").append(",");
        contractWithCondition.append(Dimension.CONTRACTS.getAllLevel());
        contractWithCondition.append(")},");

        if (filterByIndustry)
            contracts = Messages.crossjoin("[Industry].[All Industries].Children", contracts);
        if (filterByLongShort) {
            contracts = Messages.crossjoin("[LongShort].[All]", contracts);
        }
        if (filterByHedgeModel) {
            // When expanded, model and account rows list their children as well as the total.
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
        if (filterByClearing)
            contracts = Messages.crossjoin(memberSet("[Clearing].[All]"), contracts);
        if (startWithStrategy) {
            contracts = Messages.crossjoin(memberSet(Dimension.STRATEGY.getAllLevel()), contracts);
        }

        contractWithCondition.append(contracts);
        contractWithCondition.append(")");
        return contractWithCondition.toString();
    }

    private String buildUnderlyingSet() {
        StringBuilder result = new StringBuilder();
        // Null when no optional column is on.
        String expression = buildFilterSet();

        // With the all member selected, the result is only the filter set, or an empty string when
        // there is none.
        if (getSelection().getSelectedLevel() != null && getSelection().getSelectedMember().isAll()) {
            // "All" member at the selected level: only the filter set is used
            if (expression != null)
                result.append(expression);
            expression = result.toString();
        } else {
            // The Crossjoin( opened here is closed after the filter set is appended, for example
            // Crossjoin([Underlying].[All Underlyings].Children,F).
            if (expression != null)
                result.append("Crossjoin(");
            if (getOptions().isShowUnderlyingTotal()) {
                result.append("Union({");
                result.append("[Underlying]").append(".[All Underlyings]");
                result.append("},");
                result.append("[Underlying]").append(".[All Underlyings]").append(".Children").append(")");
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
        // Industry goes innermost of the wrappers and strategy outermost, matching formatFilter
        // and getFieldNames.
        if (getOptions().isShowIndustry())
            expression = Messages.crossjoin(memberSet("[Industry].[All Industries]"), expression);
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
        // At contract level the second call reads back the set just added to crossjoin expiry onto
        // it, so the order matters; expiry is added regardless of isExpiryHidden.
        query.setNonEmpty(true);
        if (getOptions().isContractLevel()) {
            query.addRowSet(formatFilter(expanded));
            query.addRowSet(Messages.toSet(crossjoinExpiry(query.getRowSet())));
            return;
        }
        query.addRowSet(getRowSpec());
    }

    private String buildFilterSet() {
        // Each option left off puts null in the array; the order is description, issuer, marketing
        // name, strike, knock-out, right, rebate, asset type.
        return Messages.combine(new String[] {
                getOptions().isShowDescription() ? Dimension.DESCRIPTION.getChildren() : null,
                (getOptions().isShowIssuer() ? "[Issuer].[All].Children" : null),
                (getOptions().isShowMarketingName() ? "[MarketingName].[All].Children" : null),
                getStrikeFilter(),
                getOptions().isShowKnockOutPrice() ? "[KnockOut].[All].Children" : null,
                getOptions().isShowRight() ? "[Right].[All Rights].Children" : null,
                getOptions().isShowRebate() ? "[Rebate].[All].Children" : null,
                (getOptions().isShowAssetType() ? "[Asset Type].[All Asset Types].Children" : null)
        });
    }

    @Override
    public List<String> getFieldNames() {
        // Same captions as ProductProfile minus Product: strategy, clearing, account, model,
        // long/short, industry, underlying, then description outside contract level.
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
        result.add(RiskNavLanguage.getInstance().translate("RiskNav.Underlying"));
        if (!getOptions().isContractLevel() && getOptions().isShowDescription())
            result.add(RiskNavLanguage.getInstance().translate("RiskNav.Description"));

        return result;
    }
}
