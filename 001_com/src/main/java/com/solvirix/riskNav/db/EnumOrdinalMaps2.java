/*
 * Builds static int tables indexed by enum ordinal that map selected tab categories and asset
 * types to small case numbers; any other constant stays 0.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Ordinal lookup tables for asset types and tab categories
 */
class EnumOrdinalMaps2 {

    static final int[] assetTypeMap;
    /**
     * Sized from values() at class load, so every ordinal of the loaded enum is a valid index.
     */
    static final int[] tabCategoryMap = new int[TabCategory.values().length];

    static {
        // constants missing at runtime are skipped
        try {
            tabCategoryMap[TabCategory.Forex.ordinal()] = 1;
        } catch ( NoSuchFieldError e ) {}
        try {
            tabCategoryMap[TabCategory.MoneyMarket.ordinal()] = 2;
        } catch ( NoSuchFieldError e ) {}
        // Created after the category entries because this final field is assigned once, inside the
        // same static block; FUT maps to 1, CFD to 2, OPT to 3.
        assetTypeMap = new int[AssetType.values().length];
        try {
            assetTypeMap[AssetType.FUT.ordinal()] = 1;
        } catch ( NoSuchFieldError e ) {}
        try {
            assetTypeMap[AssetType.CFD.ordinal()] = 2;
        } catch ( NoSuchFieldError e ) {}
        try {
            assetTypeMap[AssetType.OPT.ordinal()] = 3;
        } catch ( NoSuchFieldError e ) {}
    }
}
