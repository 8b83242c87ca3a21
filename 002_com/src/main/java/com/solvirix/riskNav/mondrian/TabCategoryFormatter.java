/*
 * Translates a tab-category member key into its display caption. The lookup table is static, built
 * at class loading from seven TabCategory constants plus a Cash entry, and unknown keys pass
 * through unchanged.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.util.Maps;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.EnumSet;
import java.util.Map;

public class TabCategoryFormatter extends TranslatedMemberFormatter {
    /**
     * Declared above the static block, so it exists before the block fills it; its keys are enum
     * names such as "Bond".
     */
    private static final Map<String, String> captionByKey = Maps.newHashMap(8);

    @Override
    protected String translate(String key) {
        // On a miss, for example "PnL", the key itself comes back instead of null.
        String caption = captionByKey.get(key);
        return caption == null ? key : caption;
    }

    private static void registerCaption(TabCategory tabCategory) {
        captionByKey.put(tabCategory.name(), tabCategory.getCaption());
    }

    static {
        EnumSet.of(TabCategory.Equity, TabCategory.Bond, TabCategory.Forex, TabCategory.Commodity, TabCategory.MoneyMarket, TabCategory.StructuredProducts, TabCategory.VolatilityProducts).forEach(TabCategoryFormatter::registerCaption);
        captionByKey.put("Cash", RiskNavConstants.getAssetTypeCaption(AssetType.CASH));
    }
}
