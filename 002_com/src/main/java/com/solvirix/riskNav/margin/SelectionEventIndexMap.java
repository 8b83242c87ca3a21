/*
 * Builds the same kind of ordinal-to-case lookup for a different switch, numbering seven events
 * from 1 to 7. Shared events get other numbers here than in ModelEventIndexMap: SeriesSelection is
 * 4 here and 3 there. The two tables are therefore not interchangeable.
 */
package com.solvirix.riskNav.margin;

/** Switch table mapping {@link Model.Event} ordinals to case numbers. */
class SelectionEventIndexMap
{
    static final int [] ordinalMap;

    static
    {
        // Sized from values(), so any Event ordinal is a valid index and unlisted events read 0.
        ordinalMap = new int[Model.Event.values().length];

        // A constant missing from the enum leaves its entry at 0.
        try { ordinalMap[Model.Event.DataSource.ordinal()] = 1; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.SelectedUnderlying.ordinal()] = 2; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.SelectedClassGroup.ordinal()] = 3; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.SeriesSelection.ordinal()] = 4; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.DomainAxisMode.ordinal()] = 5; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.PortfolioChanged.ordinal()] = 6; } catch(final NoSuchFieldError e) {}
        try { ordinalMap[Model.Event.PositionsDisplay.ordinal()] = 7; } catch(final NoSuchFieldError e) {}
    }
}
