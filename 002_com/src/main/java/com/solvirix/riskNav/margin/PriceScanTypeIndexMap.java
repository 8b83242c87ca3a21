package com.solvirix.riskNav.margin;

import riskenv.ia.PriceScanIf;

/**
 * Switch table mapping {@link PriceScanIf.PriceScanType} ordinals to case numbers.
 */
class PriceScanTypeIndexMap
{
    /**
     * Sized from the enum's values at class load, so ordinals added later still index safely and
     * read 0.
     */
    static final int [] ordinalMap = new int[PriceScanIf.PriceScanType.values().length];

    static
    {
        // A constant missing from the enum leaves its entry at 0.
        try { ordinalMap[PriceScanIf.PriceScanType.PS_TYPE_PVU.ordinal()]             = 1; } catch(final NoSuchFieldError e) {}
        // Up and down variants are kept apart: PVU is 1, GRID_UP 2, PVD 3, GRID_DOWN 4, and plain
        // GRID 5.
        try { ordinalMap[PriceScanIf.PriceScanType.PS_TYPE_PRICE_GRID_UP.ordinal()]   = 2; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[PriceScanIf.PriceScanType.PS_TYPE_PVD.ordinal()]             = 3; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[PriceScanIf.PriceScanType.PS_TYPE_PRICE_GRID_DOWN.ordinal()] = 4; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[PriceScanIf.PriceScanType.PS_TYPE_PRICE_GRID.ordinal()]      = 5; } catch(final NoSuchFieldError e) {}
    }
}
