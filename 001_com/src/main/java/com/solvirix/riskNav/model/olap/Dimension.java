/*
 * Enumerates the OLAP dimensions a report can use as columns and exposes each through
 * ReportColumnOption. Each constant is built from a DimensionDef chain, and the constructor copies
 * the definition into final fields once, when the enum class initialises. It derives the bracketed
 * dimension name from the schema name and the all-level member from that name plus the
 * definition's suffix. Caption and menu labels are not stored; they are resolved through Messages
 * on every call.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

/**
 * OLAP dimension.
 */
public enum Dimension implements ReportColumnOption {

    //                    name, captionTag, exportName, menuItemTag, allLevelSuffix, allowed
    CONTRACTS(DimensionDef.create("Contract")
                    .caption("contracts")
                    .allLevel("[All]")),

    /**
     * Built by the no-argument constructor, so it sets no caption, export name, menu item or
     * all-level suffix here.
     */
    COMPACT_CONTRACT,

    DESCRIPTION(DimensionDef.create("Description")
                    .caption("dimension.description")
                    .allLevel("[All]")),

    EXPIRY(DimensionDef.create("Expiry")
                    .caption("dimension.expiry")
                    .allLevel("[All Expiry]")),

    STRIKE(DimensionDef.create("Strike")
                    .caption("dimension.strike")),

    RIGHT(DimensionDef.create("Right")
                    .caption("dimension.right")
                    .allLevel("[All Rights]")),

    ASSET_TYPE(DimensionDef.create("AssetType")
                    .caption("dimension.assettype")
                    .allLevel("[All Asset Types]")),

    INDUSTRY(DimensionDef.create("Industry")
                    .caption("dimension.industrygroup")
                    .allLevel("[All Industries]")),

    /**
     * The feature flag is read only once, when the enum class loads, so later changes to the flag
     * do not alter this constant's allowed state.
     */
    COUNTRY(DimensionDef.create("Country")
                    .caption("dimension.country")
                    .allLevel("[All Countries]")
                    .allowed(FeatureFlags.isCountryEnabled())),

    RATING(DimensionDef.create("Rating")),

    KNOCK_OUT(DimensionDef.create("KnockOut")
                    .caption("dimension.knockout")
                    .exportName("KnockOutPrice")),      // saved in exports as KnockOutPrice

    REBATE(DimensionDef.create("Rebate")
                    .caption("dimension.rebate")),

    MARKETING_NAME(DimensionDef.create("MarketingName")
                    .caption("dimension.marketingname")),

    ISSUER(DimensionDef.create("Issuer")
                    .caption("dimension.issuer")),

    MUNI_STATE,

    POSITION,

    PRIMARY(DimensionDef.create("Primary")
                    .caption("dimension.primary")),

    ACCOUNT(DimensionDef.create("Account")
                    .caption("dimension.account")),

    MODEL(DimensionDef.create("Model")
                    .caption("dimension.model")),

    CLEARING(DimensionDef.create("Clearing")
                    .caption("dimension.clearingbrokerage")
                    .exportName("ClearingBrokerage")),

    STRATEGY(DimensionDef.create("Strategy")
                    .caption("dimension.strategy")),

    LONG_SHORT(DimensionDef.create("LongShort")
                    .caption("dim.ls")
                    .exportName("Menu.Caption.LongShort")
                    .menuItem("MDX.Caption.LongShortDimName")),

    PRODUCT_TYPE(DimensionDef.create("ProductType")
                    .menuItem("Product")),

    CURRENCY(DimensionDef.create("Currency"));

    private final String allLevel_;
    private final String captionTag_;
    private final String dimensionName_;
    private final String exportName_;
    private final String menuItemTag_;
    private final String schemaName_;

    // flags
    private final boolean allowed_;

    /**
     * Used by the constants declared without arguments; they get a definition holding only the
     * given name and nothing else.
     */
    Dimension() {
        this(DimensionDef.create("???"));
    }

    /**
     * The static helpers decide the export name, schema name and allowed flag from the definition,
     * presumably falling back to defaults when a builder step was skipped.
     */
    Dimension(DimensionDef def) {
        captionTag_ = def.getCaption();
        exportName_ = DimensionDef.exportNameOf(def);
        menuItemTag_ = def.getMenuItem();
        schemaName_ = DimensionDef.schemaNameOf(def);
        allowed_ = DimensionDef.isAllowedOf(def);

        // The order matters: schemaName_ must be assigned before it is wrapped in brackets, and
        // dimensionName_ before allLevel_ is built from it.
        dimensionName_ = '[' + schemaName_ + ']';
        allLevel_ = dimensionName_ + def.getAllLevelSuffix();
    }

    @Override
    public String getAllLevel() {
        return allLevel_;
    }

    @Override
    public String getChildren() {
        // Names the children of the all-level member, so a query can expand the dimension one
        // level down.
        return allLevel_ + ".Children";
    }

    @Override
    public String getCaptionLabel() {
        // Resolved on each call rather than cached, so a constant with no caption tag passes
        // whatever getCaption returned to the lookup.
        return Messages.getLabel(captionTag_);
    }

    @Override
    public String getExportName() {
        return exportName_;
    }

    @Override
    public String getSchemaName() {
        return schemaName_;
    }

    @Override
    public String getDimensionName() {
        return dimensionName_;
    }

    public boolean isAllowed() {
        return allowed_;
    }

    @Override
    public String getMenuItemLabel() {
        return Messages.getLabel(menuItemTag_);
    }

} // Dimension
