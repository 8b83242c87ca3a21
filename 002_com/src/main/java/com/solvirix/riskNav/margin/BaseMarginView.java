/*
 * Shared base for margin views: exposure, position hierarchy and base price all come from the
 * owning ClassGroupMargin, so each subclass only adds its own isActive rule and, where needed, a
 * snapshot.
 */
package com.solvirix.riskNav.margin;

import psagg.PositionHierarchy;
import psagg.PositionIf;

/** Base class for margin data */
abstract class BaseMarginView implements PositionSource
{

    final ClassGroupMargin owner;

    BaseMarginView( ClassGroupMargin owner)
    {
        this.owner = owner;
    }

    @Override
    public double getExposure()
    {
        return owner.getPrimaryValue();
    }


    @Override
    public PositionHierarchy<PositionIf> getPositionHierarchy()
    {
        return ClassGroupMargin.getPositionHierarchy( owner);
    }


    @Override
    public double getBasePrice()
    {
        return ClassGroupMargin.getReferenceValue( owner);
    }    
}
