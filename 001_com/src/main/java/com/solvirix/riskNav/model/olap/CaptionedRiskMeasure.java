package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.MoreCollections.Adapter;
import com.ib.jolt.util.Objects;

import java.util.Collection;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.RiskMeasureGroupIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Decorator for {@code RiskMeasure} type where it is necessary to override its caption
 * with supplied custom text.
 * <p>
 * Hashing behavior depends entirely on the original measure. Two instances of this type
 * that wrap the same measure but with different adorned captions will hash to the same
 * location.
 * <p>
 * PRE: (1.) not null measure; (2.) valid screen caption.
 *
 */
class CaptionedRiskMeasure implements GuiToolsIf.RiskMeasureIf
{
	private final RiskMeasure  measure;

	private final String            caption, toolTip;


	public CaptionedRiskMeasure(RiskMeasure rm, String label, String description)
	{
		measure    = rm;
		caption    = label;
		toolTip    = description;
	}

	/**
	 * Equality ignores caption and tool tip, matching hashCode; two wrappers of one measure with
	 * different captions are equal.
	 */
	@Override
	public boolean equals(final Object obj)
	{ return (obj == this) || (obj != null) && getClass() == obj.getClass() && Objects.equals(measure, ((CaptionedRiskMeasure) obj).measure); }


	/**
	 * Throws NullPointerException if built with a null measure, per the precondition.
	 */
	@Override
	public int hashCode()
	{ return measure.hashCode(); }


	/**
	 * Arguments are ignored; the fixed caption is always returned.
	 */
	@Override
	public String getCaption(String... components)
	{ return caption; }


	@Override
	public GuiToolsIf.RiskMeasureGroupIf getGroup()
	{ return measure.getGroup(); }


	public String getToolTipText()
	{ return toolTip; }


	public boolean isAllowed()
	{ return measure.isAllowed(); }


	/**
	 * The placed entries are viewed through the reverse converter so the wrapped measure sees raw
	 * measures, not presentation entries.
	 */
	public boolean canBeRemoved(Collection<? extends GuiToolsIf.RiskMeasureIf> placed)
	{ return measure.canBeRemoved(new MoreCollections.Adapter((Collection) placed, MeasureRegistry.getReverseConverter())); }


	/**
	 * Retrieve the raw measure instance that this caption-decorated instance wraps.
	 *
	 * @param m      <i>not null</i>
	 * @return       measure instance within
	 */
	static RiskMeasure getMeasure(CaptionedRiskMeasure m)
	{ return m.measure; }


} // end CaptionedRiskMeasure
