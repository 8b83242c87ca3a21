package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.MoreCollections;

import java.util.Collection;
import java.util.Objects;

import riskenv.ia.GuiToolsIf.RiskMeasureGroupIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Decorated Risk Measure which carries the display name.
 */
class CaptionedRiskMeasure implements RiskMeasureIf {

    /** The stored measure. */
    private final RiskMeasure measure;

    /** The display name. */
    private final String caption;

    /** The tool tip for the display. */
    private final String toolTip;

    /**
     * @param measure
     *            the underlying {@code RiskMeasure type}
     * @param caption
     *            the measure type display name
     * @param toolTip
     *            the measure type tool tip string
     */
    public CaptionedRiskMeasure(final RiskMeasure measure, final String caption,
        final String toolTip) {
        this.measure = measure;
        this.caption = caption;
        this.toolTip = toolTip;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality requires the exact same class and compares only the wrapped measure; caption
        // and tooltip are ignored, so wrappers built at different times still match.
        return this == o ? true : (o == null || getClass() != o.getClass() ? false
            // Enforce strict type match
            : Objects.equals(this.measure, ((CaptionedRiskMeasure) o).measure));
    }

    @Override
    public int hashCode() {
        // Hashes on the measure alone, which keeps it consistent with equals when caption or
        // tooltip differ.
        return measure.hashCode();
    }

    @Override
    public String getCaption(final String... args) {
        // The arguments are ignored; the caption fixed at construction is always returned.
        return caption;
    }

    @Override
    public RiskMeasureGroupIf getGroup() {
        return measure.getGroup();
    }

    public String getToolTipText() {
        return toolTip;
    }

    public boolean isAllowed() {
        return measure.isAllowed();
    }

    public boolean canBeRemoved(final Collection<? extends RiskMeasureIf> list) {
        // The list may hold wrappers, so it is adapted through the unwrapper before the core
        // measure checks it; entries of other types arrive as null.
        return measure.canBeRemoved(new MoreCollections.Adapter((Collection) list,
            RiskMeasureMapper.getUnwrapper()));
    }

    /**
     * Accessor to unwrap the measure.
     *
     * @param measure
     *            The measure to unwrap.
     * @return The underlying measure.
     */
    static RiskMeasure getMeasure(final CaptionedRiskMeasure measure) {
        // This is a static accessor so that the unwrapper can reach the field without a public
        // getter.
        return measure.measure;
    }
}
