/*
 * Maps each PortfolioTotalValueType ordinal to a fixed case number, from 1 for GROSS_VALUE to 11
 * for UNREALIZED_PNL_YTD, so a switch can branch on stable numbers even if the enum's order
 * changes. The array is filled once, when the class is first used.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.PortfolioTotalValueType;

/**
 * Ordinal lookup for switches on PortfolioTotalValueType.
 */
class PortfolioTotalValueTypeMap {
    /**
     * Sized from the enum present at run time, so every ordinal is in range; constants not listed
     * below keep 0.
     */
    static final int [] ordinals = new int [PortfolioTotalValueType.values().length];
    static {
        // Each entry has its own try, so a NoSuchFieldError from a constant absent at run time
        // leaves only that slot at 0.
        try {
            ordinals[PortfolioTotalValueType.GROSS_VALUE.ordinal()] = 1;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.NET_VALUE.ordinal()] = 2;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.NET_VALUE_WITH_AWAY.ordinal()] = 3;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.GROSS_EXPOSURE_VALUE.ordinal()] = 4;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.NET_EXPOSURE_VALUE.ordinal()] = 5;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.REALIZED_PNL_MTD.ordinal()] = 6;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.REALIZED_PNL_YTD.ordinal()] = 7;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.MTM_PNL_MTD.ordinal()] = 8;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.MTM_PNL_YTD.ordinal()] = 9;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.UNREALIZED_PNL_MTD.ordinal()] = 10;
        } catch (NoSuchFieldError x) {}
        try {
            ordinals[PortfolioTotalValueType.UNREALIZED_PNL_YTD.ordinal()] = 11;
        } catch (NoSuchFieldError x) {}
    }
}
