/*
 * Maps five TabCategory constants to the nonzero codes 1 to 5 and leaves every other category at
 * 0. CalculatedMemberBuilder treats a nonzero entry as the sign to insert a formula when MDX
 * templates are disabled.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryOrdinals {
    static final int[] tabCategoryOrdinals = new int[TabCategory.values().length];
    static {
        // Catching NoSuchFieldError lets the static initializer finish if a constant is absent
        // from the TabCategory loaded at runtime, leaving that slot at 0.
        try {
            tabCategoryOrdinals[TabCategory.Bond.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {}
        try {
            tabCategoryOrdinals[TabCategory.PnL.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {}
        try {
            tabCategoryOrdinals[TabCategory.MarginNotes.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {}
        try {
            tabCategoryOrdinals[TabCategory.VAR.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {}
        try {
            tabCategoryOrdinals[TabCategory.MarginSensitivity.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {}
    }
}
