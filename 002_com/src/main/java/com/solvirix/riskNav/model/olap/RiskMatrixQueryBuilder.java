/*
 * Builds MDX set expressions for a risk matrix. The row type and column type choose which change
 * dimension's children fill each axis, and an optional profile decides whether Clearing, Account
 * and Model sets are crossjoined around the contract level. Each build method reads the profile
 * and the two types when it is called, so setters affect only queries built after them. The three
 * row builders differ in how deep contracts are expanded and in how the optional dimensions nest.
 * resolveRowType names the change type that neither axis uses.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.riskNav.util.Messages;

/**
 *  A class to build MDX query strings for the risk matrix view.
 */
public class RiskMatrixQueryBuilder {

    /**
     * Stays null until setProfile is called. The builders then treat every profile flag as off.
     */
    private Profile profile = null;
    /**
     * With these defaults, rows hold price changes and columns hold volatility changes, so
     * resolveRowType yields INTERESTRATE until either setter runs.
     */
    private RiskMatrixModel.CT rowType = RiskMatrixModel.CT.PRICE;
    private RiskMatrixModel.CT colType = RiskMatrixModel.CT.VOLATILITY;


    private String interestRateMember = "[Interest Rate Change].[All Interest Rate Changes].[0]";



    public void setProfile(Profile p) {

        profile = p;

    }



    public RiskMatrixModel.CT getRowType() {

        return rowType;

    }



    public void setRowType(RiskMatrixModel.CT type) {

        rowType = type;

    }



    public RiskMatrixModel.CT getColumnType() {

        return colType;

    }



    public void setColumnType(RiskMatrixModel.CT type) {

        colType = type;

    }



    /**
     * @return the type used by neither the rows nor the columns, or UNKNOWN
     */
    public RiskMatrixModel.CT resolveRowType() {

        // Returns a third type only when rows and columns hold two different types out of PRICE,
        // VOLATILITY and INTERESTRATE; equal types or any other value reach a break and fall
        // through to UNKNOWN. A null type throws NullPointerException at a switch.
        switch (getColumnType()) {
            case PRICE:
                switch (getRowType()) {
                    case VOLATILITY:
                        return RiskMatrixModel.CT.INTERESTRATE;
                    case INTERESTRATE:
                        return RiskMatrixModel.CT.VOLATILITY;
                }
                break;
            case VOLATILITY:
                switch (getRowType()) {
                    case INTERESTRATE:
                        return RiskMatrixModel.CT.PRICE;
                    case PRICE:
                        return RiskMatrixModel.CT.INTERESTRATE;
                }
                break;
            case INTERESTRATE:
                switch (getRowType()) {
                    case VOLATILITY:
                        return RiskMatrixModel.CT.PRICE;
                    case PRICE:
                        return RiskMatrixModel.CT.VOLATILITY;
                }
                break;
        }

        //~--- fallthru ----------------------------------------
        return RiskMatrixModel.CT.UNKNOWN;

    }



    /**
     * @return the number of axes:  1 to 3
     */
    public int countEnabledFlags() {

        // Example: with clearing and account both on and model off, the count is 1 + 1 + 0 = 2,
        // because clearing and account share one slot; a null profile gives 1.
        int count = 1;    // Should be at least 1

        count += profile != null && (profile.isClearingEnabled() || profile.isAccountEnabled()) ? 1 : 0;

        return count + (profile != null && profile.isModelEnabled() ? 1 : 0);

    }



    /**
     * @return the interestRateMember
     */
    public String getInterestRateMember() {

        return interestRateMember;

    }



    /**
     * @param interestRateMember the interestRateMember to set
     */
    public void setInterestRateMember(String interestRateMember) {

        this.interestRateMember = interestRateMember;

    }



    public String buildHierarchizedQuery() {

        boolean clearing = profile != null && profile.isClearingEnabled();
        boolean accounts = profile != null && profile.isAccountEnabled();
        boolean model = profile != null && profile.isModelEnabled();

        // The innermost set pairs the contracts' all-level with the children of the change
        // dimension that belongs to the row type.
        String cjoin = "Crossjoin({" + Dimension.CONTRACTS.getAllLevel() + "}, " + membersFor(rowType) + ")";

        // Each enabled flag wraps the expression built so far, so the order of these checks fixes
        // the nesting: model is innermost, then account, then clearing outermost. Unlike in the
        // other builders, accounts and clearing can both appear here.
        if (model)
            cjoin = Messages.crossjoin("{[Model].[All]}", cjoin);
        if (accounts)
            cjoin = Messages.crossjoin("Union({[Account].[All]},[Account].[All].Children)", cjoin);

        if (clearing)
            cjoin = Messages.crossjoin("{[Clearing].[All]}", cjoin);
        // Like the checks above, a null profile adds nothing.
        cjoin = profile == null ? cjoin : profile.crossjoinExpiry(cjoin);
        return "Hierarchize(" + cjoin + ")";

    }



    public String buildCrossjoinQuery() {

        boolean clearing = profile != null && profile.isClearingEnabled();
        boolean accounts = profile != null && profile.isAccountEnabled();
        boolean model = profile != null && profile.isModelEnabled();
        // Either flag adds one Crossjoin around the contract part, and the closing-bracket count
        // below has to account for it.
        boolean axisSwapped = clearing || accounts;

        StringBuilder b = new StringBuilder();

        b.append("Hierarchize(");

        if (axisSwapped) {
            b.append("Crossjoin(");
            // with clearing enabled the account level is left out
            if (clearing)
                b.append("{[Clearing].[All]}").append(model ? ",Crossjoin({[Model].[All]}" : "");
            else {
                // Without clearing, the model Crossjoin sits outside the account union; with
                // clearing, it sits inside, after the clearing set.
                if (model)
                    b.append("{[Model].[All]},Crossjoin(");
                b.append("Union({[Account].[All]},[Account].[All].Children)");
            }

            b.append(",");
        } else if (model)
            b.append("Crossjoin({[Model].[All]},");

        // Here contracts come from the all-level through MyExp.withDepth with 1, while
        // buildMemberQuery passes -1.
        b.append("Crossjoin(").append(MyExp.withDepth(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), 1).toString()).append(", ").append(
            membersFor(rowType));

        // Closing brackets must equal the openings: two for Hierarchize and the contract
        // Crossjoin, one more when axisSwapped, and one more below when model is on. Example with
        // clearing and model:
        // Hierarchize(Crossjoin({[Clearing].[All]},Crossjoin({[Model].[All]},Crossjoin(C, R))))
        // opens four, closes three here and one below.
        b.append(axisSwapped ? ")))" : "))");

        if (model)
            b.append(")");

        return b.toString();

    }



    public String buildMemberQuery() {

        boolean clearing = profile != null && profile.isClearingEnabled();
        boolean accounts = profile != null && profile.isAccountEnabled();
        boolean model = profile != null && profile.isModelEnabled();
        boolean axisSwapped = clearing || accounts;

        // When clearing is on, the clearing all-member takes the account slot and the account
        // dimension is not used, even if accounts are enabled.
        String account = clearing ? "[Clearing].[All]" : "[Account].[All]";

        StringBuilder b = new StringBuilder();

        b.append("Hierarchize(");

        // Model always wraps outermost here, outside the clearing or account Crossjoin, which
        // differs from buildCrossjoinQuery when clearing is on.
        if (model)
            b.append("Crossjoin({[Model].[All]},");
        if (axisSwapped)
            b.append("Crossjoin(").append(MyExp.withDepth(new MyExp(account, true), -1).toString()).append(",");

        // Both the account-or-clearing member and the contracts level pass through MyExp.withDepth
        // with -1.
        b.append("Crossjoin(").append(MyExp.withDepth(new MyExp(Dimension.CONTRACTS.getAllLevel(), true), -1).toString()).append(", ").append(
            membersFor(rowType));

        b.append(axisSwapped ? ")))" : "))");

        if (model)
            b.append(")");

        return b.toString();

    }



    public String getColumnMembers() {

        // The column set depends only on colType; the profile never adds dimensions to the
        // columns.
        return membersFor(colType);

    }



    /**
     * Returns the children of the change dimension that belongs to the given type.
     * @param ct the type
     * @return the member set, or an empty string for other types
     */
    private String membersFor(RiskMatrixModel.CT ct) {

        switch (ct) {
            case PRICE:
                return "[Price Change].[All Price Changes].Children";
            case VOLATILITY:
                return "[Volatility Change].[All Volatility Changes].Children";
            case INTERESTRATE:
                return "[Interest Rate Change].[All Interest Rate Changes].Children";
            default:
                return "";

        }

    }

}
