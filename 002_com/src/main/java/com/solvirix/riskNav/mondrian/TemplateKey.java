/*
 * Identifies a cached template by a type and a tab category, packed into one integer that serves
 * as both hash code and equality test; getTemplateName picks a template file name from the
 * category alone.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TemplateKey {
    static final TemplateKey MARGIN_SENSITIVITY = new TemplateKey(TempType.MarginChange, TabCategory.MarginSensitivity);
    private final TempType tempType;
    private final TabCategory tabCategory;
    private final int hash;

    /**
     * The hash is (type ordinal + 1) * 1000 + category ordinal; for example, type ordinal 0 with
     * category ordinal 3 gives 1003, and pairs stay distinct while category ordinals are below
     * 1000.
     */
    private TemplateKey(TempType tempType, TabCategory tabCategory) {
        this.tempType = tempType;
        this.tabCategory = tabCategory;
        // Unique per (type, category) pair; equality relies on it
        this.hash = (tempType.ordinal() + 1) * 1000 + tabCategory.ordinal();
    }

    static TemplateKey forPrice(TabCategory tabCategory) {
        return new TemplateKey(TempType.Price, tabCategory);
    }

    /**
     * The checks run in order: regular product tabs first, then portfolio reports, then Bond, and
     * any other category returns null.
     */
    static String getTemplateName(TabCategory tabCategory) {
        if (tabCategory.isRegularProductCategoryTab()) {
            return "TemplatePriceX.xml";
        }

        if (tabCategory.isPortfolioReport()) {
            return "TemplatePricePortfolio.xml";
        }

        return tabCategory == TabCategory.Bond ? "TemplatePriceBond.xml" : null;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateKey && ((TemplateKey) o).hash == this.hash;
    }

    @Override
    public String toString() {
        return String.format("TemplateKey(%s,%s)", this.tempType.name(), this.tabCategory.name());
    }
}
