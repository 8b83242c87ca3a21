/*
 * Gives the up and down price-grid scan types case numbers 1 and 2 by ordinal; every other type
 * keeps 0, as does either type if absent at run time.
 */
package com.solvirix.riskNav.view.legend;

import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;

// Ordinal lookup table for switches over the price scan type
class PriceScanTypeSwitchMap {
    static final int[] PRICE_SCAN_ORDINALS = new int[PriceScanIf.PriceScanType.values().length];
    
    static {
        try { PRICE_SCAN_ORDINALS[PriceScanIf.PriceScanType.PS_TYPE_PRICE_GRID_UP.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { PRICE_SCAN_ORDINALS[PriceScanIf.PriceScanType.PS_TYPE_PRICE_GRID_DOWN.ordinal()] = 2; } catch (NoSuchFieldError e) {}
    }
}
