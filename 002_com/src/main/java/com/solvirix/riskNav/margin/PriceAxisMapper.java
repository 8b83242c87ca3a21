package com.solvirix.riskNav.margin;

import com.ib.jolt.math.Doubles;

import com.solvirix.riskNav.view.legend.DomainConverter;

/** Domain converter that maps values through the margin model's
    {@link MarginDataset2#toDomainValue(Double)}; the inverse direction is the identity. */
class PriceAxisMapper implements DomainConverter
{
    PriceAxisMapper(final MarginDataset2 model)
    {
        this.model = model;
    }

    @Override
    public double convertInverse(final double rawValue)
    {
        // The inverse direction returns its input unchanged, so convert followed by convertInverse
        // is not a round trip.
        return rawValue;
    }

    @Override
    public double convert(final double yAxisValue)
    {
        // A null domain value from the model is passed through Doubles.notNull before it is
        // returned as a primitive.
        return Doubles.notNull(model.toDomainValue(yAxisValue));
    }

    /** True unless the domain axis mode is Price. */
    @Override
    public boolean isDomainChanged()
    {
        // Reads the axis mode from the model's config on every call, so a mode change takes effect
        // without rebuilding this mapper.
        return MarginDataset2.getConfig(model).getAxisMode() != DomainAxisMode.Price;
    }

    final MarginDataset2 model;
}
