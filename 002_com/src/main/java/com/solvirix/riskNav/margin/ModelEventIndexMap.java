/*
 * Builds, once when the class is initialised, a lookup from each Model.Event ordinal to a case
 * number from 1 to 11 in the order listed. A switch can then read ordinalMap[event.ordinal()] and
 * treat 0 as any event not listed.
 */
package com.solvirix.riskNav.margin;

/** Switch table mapping {@link Model.Event} ordinals to case numbers. */
class ModelEventIndexMap
{
    static final int [] ordinalMap;

    static
    {
        // The array is sized from values(), so every Event ordinal is a valid index, and any
        // constant not named below reads 0.
        ordinalMap = new int[Model.Event.values().length];

        // A constant missing from the enum leaves its entry at 0.
        try { ordinalMap[Model.Event.DataSource.ordinal()] = 1; } catch(final NoSuchFieldError e) {}
        // Each assignment has its own try, so one failing constant still lets the later entries be
        // filled.
        try { ordinalMap[Model.Event.SelectedClassGroup.ordinal()] = 2; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.SeriesSelection.ordinal()] = 3; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.RangeSelection.ordinal()] = 4; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.MarketData.ordinal()] = 5; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.PlotConfig.ordinal()] = 6; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.DomainAxisMode.ordinal()] = 7; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.LoadingState.ordinal()] = 8; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.ContractRisk.ordinal()] = 9; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.OsaResolved.ordinal()] = 10; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.PortfolioChanged.ordinal()] = 11; } catch(final NoSuchFieldError e) {}
    }
}
