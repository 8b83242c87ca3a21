package com.solvirix.riskNav.view.legend;

import java.awt.Font;

import org.jfree.chart.annotations.XYTextAnnotation;

/**
 * The price-scan plot of a chart; its datasets are identified by {@link DatasetId}.
 */
public class PriceScanPlot
{
	/**
	 * The datasets of a price-scan plot: the closing series (CLS) and the second volatility
	 * coordinated series of the primary (real) and secondary (what-if) side, and one series per
	 * OSA type on each side.
	 */
	public enum DatasetId
	{
		PrimaryCLS,
		PrimaryOsaClsVolCoord,
		PrimaryOsaRegular,
		PrimaryOsaRecent,
		PrimaryOsaVolCoord,
		PrimaryOsaCustomDate,
		PrimaryClsVolCoord2,
		SecondaryCLS,
		SecondaryOsaClsVolCoord,
		SecondaryOsaRegular,
		SecondaryOsaRecent,
		SecondaryOsaVolCoord,
		SecondaryOsaCustomDate,
		SecondaryClsVolCoord2;

		/** Font of the dataset's labels in the plot. */
		public Font getFont()
		{
			return XYTextAnnotation.DEFAULT_FONT;
		}
	}
}
