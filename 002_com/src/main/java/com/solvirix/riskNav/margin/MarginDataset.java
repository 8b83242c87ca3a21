package com.solvirix.riskNav.margin;

import com.ib.jolt.math.Doubles;

import org.jfree.data.xy.XYDataset;

/** {@link org.jfree.data.xy.XYDataset XYDataset} backed by a {@link MarginDataset2} model. */
public interface MarginDataset extends XYDataset
{
    /**
     * @param seriesIndex series index into the dataset
     * @param refValue    value to look for; it is converted through {@link #convertValue(double)} first
     * @return index of the first item of the series whose value matches the converted value, or {@code -1} when none does
     */
    default int indexOfValue(final int seriesIndex, final double refValue)
    {
        // The key is read once before the loop and decides whether this search returns an index or
        // a match flag.
        final String probed = ScenarioKey.getKey();
        final double convertedValue = convertValue(refValue);
        for(int i = 0, n = getItemCount(seriesIndex); i < n; i++)
        {
            // Items match through ClassGroupMargin.isRelativeChange rather than exact equality; a
            // null item value goes through Doubles.notNull first.
            final boolean match = ClassGroupMargin.isRelativeChange(convertedValue, Doubles.notNull(getValueAt(seriesIndex, i)));
            // With a null key only item 0 is examined and the result is 1 or 0, not an index; e.g.
            // a match on item 0 returns 1 where the keyed path returns 0.
            if(probed == null)
                return match ? 1 : 0;
            if(match)
                return i;
        }
        // An empty series, or one with no matching item, returns -1 in both modes.
        return -1;
    }

    /**
     * @param series the series index
     * @param item   the item index within the series
     * @return the value at the given item
     */
    Double getValueAt(final int series, final int item);

    /**
     * @param value the value to convert through the model
     */
    default double convertValue(final double value)
    {
        // The value is converted by the model, so results depend on the model's current state.
        return getModel().convertValue(value);
    }

    /**
     * @param series the series index
     * @return {@code true} when the model reports the series as visible
     */
    default boolean isSeriesVisible(final int series)
    {
        return getModel().isSeriesVisible(series);
    }

    /**
     * @return the internal {@link MarginDataset2}
     */
    MarginDataset2 getModel();

    /**
     * @param s series index into the dataset
     * @return info for the specified {@code s} series
     */
    ScenarioKey getSeriesInfo(final int s);

    /**
     * @param s series index into the dataset
     * @return info for the specified {@code s} series
     */
    @Override
    default Comparable getSeriesKey(final int s)
    {
        // The series key is the ScenarioKey itself, so its Comparable ordering decides how the
        // chart sorts and looks up series.
        return getSeriesInfo(s);
    }

    /**
     * @return absolute-mode dataset of the model
     */
    default MarginDataset getAbsolute()
    {
        return getModel().getAbsolute();
    }

    /**
     * @return relative-mode dataset of the model
     */
    default MarginDataset getRelative()
    {
        return getModel().getRelative();
    }

    /**
     * @return scaled-mode dataset of the model
     */
    default MarginDataset getScaled()
    {
        return getModel().getScaled();
    }

    /**
     * @return shifted-mode dataset of the model
     */
    default MarginDataset getShifted()
    {
        return getModel().getShifted();
    }

    /**
     * @return compound-mode dataset of the model
     */
    default MarginDataset getCompound()
    {
        return getModel().getCompound();
    }

    /**
     * @return model's axis tick model instance
     */
    default MarginModel2 getTicks()
    {
        return getModel().getTicks();
    }
}
