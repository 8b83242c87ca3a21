package com.solvirix.riskNav.margin;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.legend.PlotLegend;
import com.solvirix.riskNav.view.legend.TheoreticalPriceDataset2;

import java.util.List;

import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.xy.XYDataset;

import riskenv.ia.PriceScanIf.PriceScanType;

/**
 * Series label generator for the VolCoord2 graph, labelling the price grid scans
 */
public class VolCoord2LabelGenerator implements XYSeriesLabelGenerator {
	/**
	 * Construct label generator
	 * @param tps underlying contract, or null for the equity labels
	 */
	public VolCoord2LabelGenerator(TpsContract tps) {
		// With no contract the shared equity notes are used; otherwise the index notes are
		// formatted with the contract symbol.
		if (tps == null) {
			upLabel = equityUpNote;
			downLabel = equityDownNote;
		} else {
			upLabel = Messages.format("MarginNotes.VolCoord2SPXUp", new Object[]{tps.symbol()});
			downLabel = Messages.format("MarginNotes.VolCoord2SPXDown", new Object[]{tps.symbol()});
		}
	}

	/**
	 * <p>Generates a label for the specified series.
	 *
	 * @param dataset the dataset.
	 * @param series  the series index (zero-based).
	 *
	 * @return The label.
	 */
	@Override
	public String generateLabel(XYDataset dataset, int series) {
		PriceScanType pst = PriceScanType.PS_TYPE_PS;
		// Other dataset types, or a series index past the known scan types, fall back to the
		// full-scan label.
		if (dataset instanceof TheoreticalPriceDataset2) {
			List<PriceScanType> pscTypes = ((TheoreticalPriceDataset2)dataset).getScanTypes();
			if (series < pscTypes.size())
				pst = pscTypes.get(series);
		}
		switch (pst) {
		case PS_TYPE_PRICE_GRID_UP:		return upLabel;
		case PS_TYPE_PRICE_GRID_DOWN:	return downLabel;
		// The plain price grid gets a single space so the legend entry shows no text.
		case PS_TYPE_PRICE_GRID:		return " ";	
		default:						return PlotLegend.EMPTY_TEXT;
		}
	}
	
    private String upLabel;
    private final String downLabel;
	
	/**
	 * Read once when the class loads, so later message changes are not picked up.
	 */
	public static final String equityDownNote = Messages.get("MarginNotes.VolCoord2EquityDown");
	public static final String equityUpNote = Messages.get("MarginNotes.VolCoord2EquityUp");
}
