package com.solvirix.riskNav.margin;

/** Margin view backed by the owner itself */
class OwnerBackedView extends BaseMarginView
{
    /** Ctor */
    OwnerBackedView( ClassGroupMargin owner)
    {
        super( owner);
    }
    

    @Override
    public boolean isActive()
    {
        // Active only while the owner's reference source is compact.
        return ClassGroupMargin.getReferenceSource( owner).isCompact();
    }

}
