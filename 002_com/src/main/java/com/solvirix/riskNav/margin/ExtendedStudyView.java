/*
 * Margin view that pairs the owner's data with a fixed study snapshot and counts as active when
 * the owner's reference source reports isAllowed.
 */
package com.solvirix.riskNav.margin;

import riskenv.ia.StudySnapshot;

/** Margin data backed by a study snapshot */
class ExtendedStudyView extends BaseMarginView
{
    final StudySnapshot        snapshot;


    /** Ctor */
    ExtendedStudyView( ClassGroupMargin owner, StudySnapshot snapshot)
    {
        super( owner);
        this.snapshot = snapshot;
    }
    
    
    @Override
    public boolean isActive()
    {
        return ClassGroupMargin.getReferenceSource( owner).isAllowed();
    }
    
    @Override
    public StudySnapshot getSnapshot()
    {
        return snapshot;
    }
}
