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
		/**
		 * Order matters: each ordinal is a plot dataset index, and the value count is the main
		 * dataset's index.
		 */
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

		/** True for the datasets of price scans (all of them), which get labels in the plot. */
		public boolean isPricescanDataset()
		{
			return true;
		}

		/** True for the datasets of an OSA type's snapshot. */
		public boolean isOsa()
		{
			// Depends on the enum names; a renamed constant changes this result.
			return name().contains("Osa");
		}

		/**
		 * Number of labels in the plot: one per series of a closing dataset (default, value, scan,
		 * delta, total), one per scan type of a second vol. coordinated dataset, one for an OSA.
		 */
		public int getPlotLabelCount()
		{
			// The OSA check must come first, because OSA names such as PrimaryOsaClsVolCoord also
			// contain "Cls". Only the names ending in upper-case CLS get 5 labels; the
			// ClsVolCoord2 ids get one per scan type.
			if (isOsa())
				return 1;
			return name().endsWith("CLS") ? 5 : riskenv.ia.PriceScanIf.PriceScanType.values().length;
		}

		/** Font of the dataset's labels in the plot. */
		public Font getFont()
		{
			return XYTextAnnotation.DEFAULT_FONT;
		}
	}
}
