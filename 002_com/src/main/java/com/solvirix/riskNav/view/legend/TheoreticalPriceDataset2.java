package com.solvirix.riskNav.view.legend;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Lists;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.ScanCapabilities;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet.PlotType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ji18n.RiskNavLanguage;

import org.jfree.data.xy.AbstractXYDataset;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * A JFreeChart dataset for TheoreticalPriceSet data.
 */
public class TheoreticalPriceDataset2 extends AbstractXYDataset implements PriceScanDataset
{
	public static final int SERIES_DEFAULT		= 0; // determined from PlotType
	public static final int SERIES_VALUE		= 1;
	public static final int SERIES_SCAN			= 2;
	public static final int SERIES_DELTA		= 3;
	public static final int SERIES_TOTAL		= 4;

	private static final int MAX_KIND = SERIES_TOTAL + 1;

	private static final String TOTAL_LEGEND = "TotalLegend";

	private final Supplier<TheoreticalPriceSet> supplier;
	private final PriceScan deltaScan;
	private final ContractID contractId;

	private final PlotType plotType;

	private final DomainConverter transform;

	private final boolean percentage;

	private ScanCapabilities settings = null;

	private final List <PriceScanType> scanTypes;

	private final String seriesName;
	
	boolean warnAllowed = true;

	/**
	 * Returns the number of series in the dataset for a given chart.
	 * @param pltType plot type
	 * @param deltaScan input delta scan
	 * @param pSet price set
	 * @param settings scan settings
	 * @return series count
	 */
	public static int	seriesCount(PlotType pltType, PriceScan deltaScan, TheoreticalPriceSet pSet, ScanCapabilities settings) {
		// A custom delta scan replaces every other source: at most one series, and none when that
		// scan is empty.
		if (deltaScan != null) return deltaScan.isEmpty() ? 0 : 1;

		if (pSet == null) return 0;
		int count = 1;

		if (isRealPlot(pltType) && settings != null) {
			// With an external scan and price scanning on, all five kinds are drawn, so the count
			// jumps straight to MAX_KIND (5) and the exercisable check below is skipped.
			if (pSet.hasExtPscan() && settings.isPriceScanned())
				return MAX_KIND;

			// Otherwise one series, plus one more when the volcoord scan is valid, giving 1 or 2.
			if (settings.isExercisable() && pSet.hasValidScan(PriceScanType.PS_TYPE_VOLCOORD))
				++count;
		}

		return count;
	}

	/**
	 * Returns legend text for the values series.
	 * @return custom legend text
	 */
	public static String	seriesKey(int kind, PlotType pltType, String seriesName) {
		String key = "";
		switch (kind) {
			case SERIES_VALUE:
				key = PlotLegend.CLS_VOL_COORD_LEGEND_LABEL;
				break;

			case SERIES_DEFAULT:
				switch (pltType) {
					case PrimaryReal:						// real market value line
						key = PlotLegend.REAL_LABEL;
						break;

					case PrimaryWhatIf:						// what-if market value line
					case PrimaryChanges:					// changes
						key = PlotLegend.WHAT_IF_LABEL;
						break;

					case SecondaryTotal:					// sec total scan
					case SecondaryNetDelta:					// sec delta scan
					case SecondaryMargin:					// margin scan
						key = legendLabel(seriesName);
						break;

					default:
						break;
				}
				break;

			case SERIES_SCAN: // the scan
				key = PlotLegend.VOL_UP_LABEL;
				break;

			case SERIES_DELTA:
				key = PlotLegend.VOL_DOWN_LABEL;
				break;

			case SERIES_TOTAL:
				key = PlotLegend.ONE_DAY_BEFORE_LABEL;
				break;

			default:
				break;
		}
		return key;
	}

	private static PriceScanType	scanTypeAt(List <PriceScanType> scanTypes, int kind) {
		// Without an explicit type list, or past its end, each series index maps to a fixed scan
		// type; index 0 and any unknown index fall back to PS_TYPE_PS.
		if (scanTypes.isEmpty() || kind >= scanTypes.size()) {
			switch (kind) {
				case SERIES_VALUE:
					return PriceScanType.PS_TYPE_VOLCOORD;

				case SERIES_SCAN:
					return PriceScanType.PS_TYPE_PVU;

				case SERIES_DELTA:
					return PriceScanType.PS_TYPE_PVD;

				case SERIES_TOTAL:
					return PriceScanType.PS_TYPE_PVT;
			}
			return PriceScanType.PS_TYPE_PS;
		}
		// With an explicit list the series index is used directly as a list position.
		return scanTypes.get(kind);
	}

	public static String	resolveSeriesKey (int kind, String seriesName, PlotType pltType) {
		// A given series name wins over the kind-based key; otherwise the key comes from seriesKey
		// with no series name.
		return (seriesName != null ? seriesName : seriesKey(kind, pltType, null)).toString();
	}

	/**
	 * Builds the total legend label from the series name.
	 * @param seriesName series name
	 * @return chart legend label
	 */
	private static String legendLabel(String seriesName) {
		String key = PlotLegend.TOTAL_LABEL;
		if (seriesName != null) {
			// A name already holding the total label is formatted through the TotalLegend message;
			// a name with " (" keeps its last parenthesised suffix after the translated total
			// word, e.g. "Foo (ABC)" becomes total word plus " (ABC)".
			if (seriesName.contains(PlotLegend.TOTAL_LABEL))
				key = Messages.format(TOTAL_LEGEND, PlotLegend.TOTAL_LABEL);
			else if (seriesName.contains(" (")) {
				key = RiskNavLanguage.getInstance().translate("RiskNav.Total") + seriesName.substring(seriesName.lastIndexOf(" ("));
			} else {
				// Neither pattern matched, so the raw series name is used as the key.
				LogWriter.Warn(TheoreticalPriceDataset2.class, "Problem with determining series key");
				key = seriesName;
			}
		} else {
			// With no name the plain total label is used, and a warning is logged.
			LogWriter.Warn(TheoreticalPriceDataset2.class, "Problem with determining series key");
		}
		return key;
	}

	/**
	 * Returns primary-true if real or what if
	 * @param pltType plot type
	 * @return if plot type is primary
	 */
	private static boolean	isRealPlot(PlotType pltType) {
		return pltType == PlotType.PrimaryReal || pltType == PlotType.PrimaryWhatIf;
	}

	/**
	 * Constructor for a dataset supports only custom scan.
	 * @param customScan custom scan
	 * @param underlyingId dataset identification
	 * @param plotType for key and series mapping
	 * @param settings for series priority
	 * @param chart for domain conversion
	 * @param seriesName for scan mark
	 * @param percent passed to the domain converter
	 */
	public TheoreticalPriceDataset2(final PriceScan customScan, final ContractID underlyingId, final PlotType plotType, ScanCapabilities settings,
		final PriceScanChart chart, final String seriesName, boolean percent) {
		this.settings = settings;
		deltaScan = customScan;
		// The custom scan supplies all data, so the price set supplier always yields null.
		supplier = TheoreticalPriceDataset2::emptyPriceSet;
		scanTypes = Collections.emptyList();
		this.plotType = plotType;
		// The percent flag goes only to the domain converter here; x values from the custom scan
		// are not scaled by 100.
		this.percentage = false;

		this.contractId = underlyingId;

		// Domain type follows the contract, either percentage change or absolute price.
		final UnderDomainType domainType =
			PriceScanUtil.usesPercentageChange(contractId) ? UnderDomainType.PercentageChange : UnderDomainType.AbsolutePrice;
		transform = new UnderDomainConverter(chart, domainType, percent);
		this.seriesName = seriesName;
	}

	public TheoreticalPriceDataset2(final TheoreticalPriceSet pxSet, final PlotType plotType, ScanCapabilities settings,
		final boolean percentage, final PriceScanChart chart,
		final String seriesName, boolean uWarn)
	{
		// pxSet must not be null, since its domain type is read before delegating.
		this(pxSet, plotType, settings, percentage, new UnderDomainConverter(chart, pxSet.undDomainType(), uWarn), seriesName);
	}

	/** Construct dataset for one contract */
	public TheoreticalPriceDataset2(final TheoreticalPriceSet pxSet, final PlotType plotType, ScanCapabilities settings,
		final boolean percentage, final DomainConverter transform,
		final String seriesName)
	{
		// The supplier always hands back this same set; the contract id is read from it, so pxSet
		// must not be null.
		this(() -> wrapSet(pxSet), null, pxSet.getConid(), plotType, settings, percentage, transform, seriesName);
	}

	/**
	 * Constructs a new dataset, associating it with a contract.
	 * @param supplier set to produce series and values
	 * @param types null for default set
	 * @param underlyingId dataset identification
	 * @param plotType for key and series mapping
	 * @param settings for series priority
	 * @param percentage for x value
	 * @param transform for domain conversion
	 * @param seriesName for scan mark
	 */
	public TheoreticalPriceDataset2(final Supplier <TheoreticalPriceSet> supplier,
		final List <PriceScanType> types, final ContractID underlyingId, final PlotType plotType, ScanCapabilities settings,
		final boolean percentage, final DomainConverter transform,
		final String seriesName)
	{
		this.settings = settings;

		this.supplier = supplier;
		this.deltaScan = null;
		this.plotType = plotType;
		this.percentage = percentage;

		this.contractId = underlyingId;
		this.transform = transform;
		this.seriesName = seriesName;

		// The supplier is called once here to pick the type list.
		final TheoreticalPriceSet      tps = supplier.get();
		// Types are taken from the set only when none were given and the set has no single main
		// price scan; otherwise a null list becomes an empty one, which selects the default
		// per-kind mapping.
		if (types == null && tps != null && tps.getPriceScan() == null)
			this.scanTypes = tps.getPriceScanTypes();
		else
			this.scanTypes = Lists.notNull(types);
	}

	/** @return types list; when no types are set, the default type of every series */
	public List <PriceScanType> getScanTypes() {
		if (!scanTypes.isEmpty())
			return scanTypes;
		// Default types are built fresh on each call and are not stored.
		List <PriceScanType> types = new ArrayList<>(getSeriesCount());
		for (int i = 0, len = getSeriesCount(); i < len; i++)
			types.add(scanTypeAt(scanTypes, i));
		return types;
	}

	/**
	 * @return true if primary plot
	 */
	public boolean	isPrimary() {	return isRealPlot(plotType); }

	@Override
	public int	getSeriesCount()
	{
		// Without explicit types the count is recomputed from the current price set on every call,
		// so it can change between calls.
		if (scanTypes.isEmpty())
			return seriesCount(plotType, deltaScan, supplier.get(), settings); // how many series to draw

		return scanTypes.size();
	}

	/**
	 * Returns the y-value that is to used for the dataset's 'marked' value, if applicable. If there is no marked value,
	 * returns {@link Double#NaN}.
	 *
	 * @return The marked value.
	 */
	public double getMarkedValue()
	{
		final TheoreticalPriceSet pSet = supplier.get();
		if (pSet == null)
			return Double.NaN;
		return pSet.getMarkedMarketValue();
	}

	@Override
	public Comparable <String> getSeriesKey(final int bySeries)	{	return seriesKey(bySeries, plotType, seriesName);	}

	/**
	 * @param series series index
	 * @return custom key for a series
	 */
	public String resolveSeriesName(final int series) {	return resolveSeriesKey(series, seriesName, plotType); }

	@Override
	public int getItemCount(final int series)
	{
		// The custom scan has one length for any series index.
		if (deltaScan != null)
			return deltaScan.size();
		int count = 0;
		final TheoreticalPriceSet pSet = supplier.get();
		if (pSet == null)
			return 0;

		// Starts from the size of the series' scan; without explicit types and with settings, the
		// switch below overrides it.
		count = scanSize(pSet, scanTypeAt(scanTypes, series));
		
		if (scanTypes.isEmpty() && settings != null)
			switch (series) {
				case SERIES_DEFAULT:
					switch (plotType) {
						case PrimaryReal:
						case PrimaryWhatIf:
							// The default series on a real or what-if plot shows only for combo
							// settings, and on a changes plot only for marginable settings.
							if (!settings.isCombo())
								count = 0;
							break;
						case PrimaryChanges:
							if (!settings.isMarginable())
								count = 0;
							break;
						default:
							break;
					}
					break;
				case SERIES_VALUE:
					count = settings.isExercisable() ? scanSize(pSet, PriceScanType.PS_TYPE_VOLCOORD) : 0;
					break;
				case SERIES_SCAN:
					count = settings.isShortable() ? scanSize(pSet, PriceScanType.PS_TYPE_PVU) : 0;
					break;
				case SERIES_DELTA:
					count = settings.isSettled() ? scanSize(pSet, PriceScanType.PS_TYPE_PVD) : 0;
					break;
				case SERIES_TOTAL:
					count = settings.isPriced() ? scanSize(pSet, PriceScanType.PS_TYPE_PVT) : 0;
					break;
			}
		return count;
	}

	private static int scanSize(TheoreticalPriceSet pSet, PriceScanType type) {
		final PriceScan ps = pSet.getPriceScan(type);
		return ps == null ? 0 : ps.size();
	}

	@Override
	public Number getX(final int series, final int item)
	{
		final double x = xValue(series, item);
		return transform.convert(x);
	}

	private double xValue(final int series, final int item) {
		if (deltaScan != null)
			return deltaScan.getX(item);

		final PriceScanType type = scanTypeAt(scanTypes, series);
		TheoreticalPriceSet pSet = supplier.get();
		PriceScan scan = pSet == null ? null : pSet.getPriceScan(type);
		final double x = scan == null ? 0d : scan.getX(item);
		// Scaling by 100 when percentage is set, e.g. 0.05 becomes 5; a missing scan gives x = 0.
		return percentage ? x * 100 : x;
	}

	protected void notifyChanged() {	fireDatasetChanged();		}

	@Override
	public Number getY(int series, int item) {
		if (deltaScan != null)
			return deltaScan.getY(item);

		PriceScanIf psi = getScanForSeries(series);
		if (psi == null)
			return Doubles.NAN;

		// Indices past the scan's length give NaN; the warning is logged once per dataset, after
		// which warnAllowed stays false.
		if (item >= psi.size()) {
			if (warnAllowed)
				LogWriter.Warn(this, "Bad series length: " + series + ", " + item + " of " + getItemCount(series));
			warnAllowed = false;
			return Doubles.NAN;
		}
		
		return psi.getY(item);
	}

	/**
	 * @param series series index
	 * @param value domain axis value
	 * @return y-value for x-value using the current scan of the series
	 */
	@Override
	public Number valueAt(int series, double value) {
		// Undoes getX: the domain transform is inverted, then the percent scaling, e.g. 5 becomes
		// 0.05.
		final double x = transform.convertInverse(value);
		final double x2 = percentage ? x / 100 : x;
		PriceScanIf psi = deltaScan != null ? deltaScan : getScanForSeries(series);
		return PriceScanUtil.yValueAt(psi, x2);
	}

	private PriceScanIf getScanForSeries(int series) {
		TheoreticalPriceSet pSet = supplier.get();
		final PriceScanType type = scanTypeAt(scanTypes, series);
		PriceScan scan = pSet == null ? null : pSet.getPriceScan(type);
		// Wrapped in notNull, so the null check in getY relies on what that helper returns for a
		// missing scan.
		return PriceScanIf.notNull(scan);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PriceDataSet[").append(plotType)
			.append(deltaScan != null ? ";delta" : ";value").append(";");
		int ser = getSeriesCount();
		sb.append(ser).append(" series; ");
		if (ser > 0)
			for (int i = 0; i < ser; i++) {
				// Item counts per series, e.g. "PriceDataSet[PrimaryReal;value;2 series;
				// 0=10,1=10, items]".
				sb.append(i).append("=").append(getItemCount(i)).append(",");
			}
		else
			sb.append("NaN");
		sb.append(" items]");
		return sb.toString();
	}

	private static TheoreticalPriceSet wrapSet(final TheoreticalPriceSet pxSet) { return pxSet; }

	private static TheoreticalPriceSet emptyPriceSet() {
		return null;
	}

}
