/*
 * Reorders a report's visible measure columns around a followed measure and repeats the move on
 * that report's reference report. The constructor picks the followed measure through
 * MeasureRegistry and snapshots the selection. execute computes the measures to move, reorders the
 * report and its reference, notifies the model, and runs the callback on both the normal and the
 * throwing path.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Non public: created through ColumnOrderUtils as a MoveAction. */
class MoveReferenceAction implements MoveAction
{
	private final Collection<RiskMeasure> selectedMeasures;
	private final RiskMeasure measure;
	private final Report report;
	private final OlapModel model;
	private final DoneCallback callback;


	/**
	 * @param model - to modify
	 * @param selectedMeasures - measures what we move
	 * @param measure - measure what we follow
	 * @param report - tab for these measures
	 * @param callback - notified when the move is done
	 */
	public MoveReferenceAction(
		OlapModel model,
		Collection<RiskMeasure> selectedMeasures,
		RiskMeasure measure,
		Report report,
		DoneCallback callback)
	{
		int[] flags = AbstractReportMenu.getFlags();
		this.model = model;
		RiskMeasure canonical = MeasureRegistry.canonical(measure);
		RiskMeasure followed;

		// Without flags, a measure with no canonical form is followed as given, else its
		// alternate; with flags, the alternate of the canonical form is followed.
		if (flags == null)
		{
			if (canonical == null)
				followed = measure;
			else
				followed = MeasureRegistry.alternate(measure);
		}
		else
			followed = MeasureRegistry.alternate(canonical);

		this.measure = followed;
		// The snapshot keeps later changes to the caller's collection from affecting execute.
		this.selectedMeasures = Collections.unmodifiableList(new ArrayList<RiskMeasure>(selectedMeasures));
		this.report = report;
		this.callback = callback;
	}


	@Override
	public void execute()
	{
		int[] flags = AbstractReportMenu.getFlags();

		try
		{
			List<RiskMeasure> ordered = report.getVisibleOrder();

			if (flags != null)
				return;

			// Nothing moves unless some visible column is outside the selection; e.g. 3 visible
			// and 3 selected leaves the order unchanged.
			if (ordered.size() > selectedMeasures.size())
			{
				// The removals work on a copy, leaving every visible measure except the selection
				// and the followed one.
				List<RiskMeasure> restMeasures = new LinkedList<RiskMeasure>(ordered);
				restMeasures.removeAll(selectedMeasures);
				restMeasures.remove(measure);

				report.moveMeasuresInFrontOf(measure, restMeasures);

				// A failure on the reference report is only logged, so notifyChanged still runs.
				try
				{
					Report reference = model.getReports().getReference(report);

					// A reference that is the same report is skipped, so it is not reordered
					// twice.
					if (flags != null || reference != report)
						reference.moveMeasuresInFrontOf(measure, restMeasures);
				}
				catch (Exception e)
				{
					LogWriter.Warn(this, new Object[] {
						"Can't move reference error"
					});
				}

				model.notifyChanged();
			}
		}
		catch (Throwable throwable)
		{
			// The callback runs before the rethrow, so the caller is still told the action ended.
			callback.onComplete();
			throw exception(throwable);
		}

		callback.onComplete();
	}


	/**
	 * Rethrows any throwable unchecked through generic erasure, so execute needs no throws clause;
	 * the return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException exception(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
