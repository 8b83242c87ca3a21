/*
 * Margin view that pairs the owner's data with a fixed study snapshot and counts as active when
 * the owner's reference source has any rule flag set.
 */
package com.solvirix.riskNav.margin;

import riskenv.ia.StudySnapshot;

/** Margin data backed by a study snapshot */
class PrimaryStudyView extends BaseMarginView
{
    final StudySnapshot        snapshot;


    /** Ctor */
    PrimaryStudyView( ClassGroupMargin owner, StudySnapshot snapshot)
    {
        super( owner);
        this.snapshot = snapshot;
    }
    
    @Override
    public boolean isActive()
    {
        return ClassGroupMargin.getReferenceSource( owner).hasAnyFlag();
    }

    @Override
    public StudySnapshot getSnapshot()
    {
        return snapshot;
    }
}
