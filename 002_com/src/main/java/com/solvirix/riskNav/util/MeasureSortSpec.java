package com.solvirix.riskNav.util;

import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Objects;

/**
 * A sort spec that describes a measure and axis.
 */
public class MeasureSortSpec implements SortSpec {

	private final RiskMeasure		measure;
	private final AxisModelIf.OS	axisModel;

	/**
	 * Returns EMPTY instead of a spec when either part is missing or the axis is NONE, so a
	 * MeasureSortSpec always holds a measure and a real axis.
	 */
	public static SortSpec create(RiskMeasure measure, AxisModelIf.OS axisModel) {
		if ((measure == null) || (axisModel == null) || (axisModel == AxisModelIf.OS.NONE))
			return SortSpec.EMPTY;
		return new MeasureSortSpec(measure, axisModel);
	}

	private MeasureSortSpec(RiskMeasure measure, AxisModelIf.OS axisModel) {
		this.measure = measure;
		this.axisModel = axisModel;
	}

	/**
	 * @return risk measure
	 */
	@Override
	public RiskMeasure getMeasure() {
		return measure;
	}

	/**
	 * @return sorting axis
	 */
	@Override
	public AxisModelIf.OS getAxisModel() {
		return axisModel;
	}

	@Override
	public String toString() {
		// Produces the measure@axis form that parse reads back, using the measure's export name
		// rather than its enum name.
		return measure.getExportName() + "@" + axisModel;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal specs can serve as map or set
		// keys.
		return Objects.hash(measure, axisModel);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		MeasureSortSpec other = (MeasureSortSpec) obj;
		return Objects.equals(measure, other.measure) && Objects.equals(axisModel, other.axisModel);
	}

	/**
	 * Attempt to resolve an encoded sort spec of the form <tt>measure@axis</tt>.
	 *
	 * @param encoded may be null
	 * @return parsed sort spec or
	 * {@link com.solvirix.riskNav.util.SortSpec#EMPTY} when parsing fails or the spec was null
	 */
	@SuppressWarnings("boxing")
	public static SortSpec parse(String encoded) {
		if ((encoded != null) && !encoded.trim().isEmpty()) {
			// Splitting on '@' means a measure name that itself contains '@' gives more than two
			// tokens, and parse then yields EMPTY.
			String[] tokens = encoded.split("@");
			if (tokens.length == 2) {
				String measureName = Strings.notNull(tokens[0]);
				// A first token that starts with this package name is the stored 'no sorting'
				// marker, not a measure name.
				boolean handleUpgradeNoSpecified = measureName.startsWith(SortSpec.class.getPackage().getName());
				if (handleUpgradeNoSpecified) {
					// older specs stored a class name here, meaning 'no sorting'
					LogWriter.Debug(MeasureSortSpec.class, "Handle upgrade, 'no sorting'", encoded);
					return SortSpec.EMPTY;
				}
				try {
					// An unknown export name gives a null measure, which create turns into EMPTY;
					// an unknown axis name makes valueOf throw IllegalArgumentException.
					return create(RiskMeasure.getRiskMeasureByExportName(tokens[0]), AxisModelIf.OS.valueOf(tokens[1]));
				}
				catch (NullPointerException | IllegalArgumentException e) {
					// Parse failures are logged and fall through to EMPTY, so a bad stored spec
					// never aborts the caller.
					logResolveProblem(encoded, e);
				}
			}
		}
		return SortSpec.EMPTY;
	}

	private static void logResolveProblem(String encoded, Exception e) {
		LogWriter.Warn(MeasureSortSpec.class, "Problem with resolving sorting: '" + encoded + "'", e);
	}

}
