package com.solvirix.riskNav.pie;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.pie.PfDataset.Sign;
import com.solvirix.riskNav.util.AggregationParser;
import com.solvirix.riskNav.util.XslTransformer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ji18n.RiskNavLanguage;

import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class RiskPieDataset extends AbstractDataset {

	private static final long serialVersionUID = 1L;

	// main dataset - absolute equity values, for slices sizes
	private DefaultPieDataset 	absValues 		= null;
	private DefaultPieDataset 	selectionValues = null; // selection dataset - absolute PnL values, starting from the selected slice
	private Currency 			currency 		= null;
	// all positions, sorted
	private transient TreeSet<PieSlice> 			positions;
	// all positions, indexed by name
	private transient HashMap<String, PieSlice> 	positionsByKey;

	private transient Map<String, Color> 			colors;					// color for each slice
	private String 									selectedKey = null; 	// key of currently selected value
	private transient PieSelectionListener 			selectionListener = null;

	private transient XslTransformer 			tooltipTemplate; 		// template for the tooltip

	// Constructor
	public RiskPieDataset() {
		absValues = new DefaultPieDataset();
		selectionValues = new DefaultPieDataset();
		colors = new HashMap<String, Color>();
		positionsByKey = new HashMap<String, PieSlice>();
		positions = new TreeSet<PieSlice>();
		tooltipTemplate = createTooltipTemplate();
	}

	// Create template processor and load the template from resource file
	private XslTransformer createTooltipTemplate() {

		// Stays null if loading fails, and renderTooltip then returns null for every slice.
		XslTransformer tmp = null;
		try {
			tmp = XslTransformer.getCached("PieTooltipTemplate.xsl");
		} catch (Exception e) {
			LogWriter.Warn(AggregationParser.class, "Couldn't instantiate template processor", e);
		}
		return tmp;
	}

	// Add a single position to the dataset
	public void addPosition(String key, String caption, double equity, Double pnl, Double delta) {

		PieSlice p = new PieSlice(key, caption, pnl, delta, equity);
		positions.add(p);
		positionsByKey.put(key, p);

		// Rebuilt from the whole sorted set rather than appended, so slice order always follows
		// the PieSlice ordering.
		absValues.clear();
		for (PieSlice ps : positions) {
			absValues.setValue(ps.getSymbol(), Math.abs(ps.getEquity()));
		}

		// rebuild the selection dataset

		rebuildSelection(selectedKey);

		fireDatasetChanged();
	}

	// Add a group of positions to the dataset
	public void setPositions(Currency ccy, List<PieSlice> slices) {

		this.currency = ccy;

		// A slice with an existing symbol replaces the map entry. Whether the TreeSet keeps both
		// depends on how PieSlice compares.
		for (PieSlice ps : slices) {
			positions.add(ps);
			positionsByKey.put(ps.getSymbol(), ps);
		}

		// rebuild the main dataset

		absValues.clear();
		for (PieSlice ps : positions) {
			absValues.setValue(ps.getSymbol(), Math.abs(ps.getEquity()));
		}

		rebuildSelection(selectedKey);

		fireDatasetChanged();
	}

	// Remove a position from the dataset
	public void removePosition(String key) {

		if (key == null) {
			return;
		}

		absValues.remove(key);

		boolean removedCurrent = key.equals(selectedKey);
		// The listener hears about the cleared selection before the position is removed from the
		// collections.
		if (removedCurrent) {
			selectedKey = null;
			if (selectionListener != null) {
				selectionListener.selectKey(selectedKey);
			}

			positions.remove(positionsByKey.get(key));
			positionsByKey.remove(key);
		} else {
			positions.remove(positionsByKey.get(key));
			positionsByKey.remove(key);
		}

		// Passing null restarts the selection order from the first slice, even when a different
		// key stays selected.
		rebuildSelection(null);

		fireDatasetChanged();
	}

	// Remove all the positions from the dataset
	public void clear() {
		absValues.clear();
		selectionValues.clear();
		positions.clear();
		positionsByKey.clear();
		fireDatasetChanged();
	}

	// Build the tooltip for a slice
	public String buildTooltip(String key, MeasureFormatSettings fmt) {

		double pnl = getPnl(key);

		// Values flagged by isNegligible show the translated NaN text instead of a formatted
		// number.
		return renderTooltip(key, isNegligible(pnl) ? RiskNavLanguage.getInstance().translate("RiskNav.NaN") : fmt.formatValue(RiskMeasure.PnL, pnl), fmt);
	}

	// Render the tooltip for a slice
	String renderTooltip(String key, String pnlValue, MeasureFormatSettings fmt) {

		// No template means no tooltip; the caller receives null.
		if (tooltipTemplate == null) {
			return null;
		}

		Map<String, String> input = new HashMap<>();
		String caption = getLabel(key);
		// Removes "#null" markers from the caption. A missing caption becomes an empty string.
		input.put("Caption", caption != null ? caption.replace("#null", "") : "");
		// The template treats an empty string as false, so only "true" or "" is passed.
		input.put("EquityMinus", getDeltaSign(key) == Sign.MINUS ? "true" : "");
		input.put("Delta", fmt.formatValue(RiskMeasure.Delta, getDelta(key)));
		input.put("DeltaSuffix", fmt.getScaleSuffix(RiskMeasure.Delta));
		input.put("DeltaDollars", fmt.formatValue(RiskMeasure.DeltaDollars,  getDollarDelta(key)));
		input.put("DeltaDollarsSuffix", fmt.getScaleSuffix(RiskMeasure.DeltaDollars) + " " + currency);
		input.put("PnlMinus", getPnlSign(key) == Sign.MINUS ? "true" : "");
		input.put("PnlValue", pnlValue);
		input.put("PnlSuffix", fmt.getScaleSuffix(RiskMeasure.PnL) + " " + currency);
		// Obtain translations
		input.put("DeltaCaption", RiskNavLanguage.getInstance().translate("RiskNav.DeltaWithSign"));
		input.put("DeltaDollarsCaption", RiskNavLanguage.getInstance().translate("RiskNav.DeltaDollars"));
		input.put("PnLCaption", RiskNavLanguage.getInstance().translate("RiskNav.UnrealizedPnl"));
		// Obtain translations for long/short, which might be used as the sign of the tooltip
		input.put("Short", RiskNavLanguage.getInstance().translate("RiskNav.Short"));
		input.put("Long", RiskNavLanguage.getInstance().translate("RiskNav.Long"));

		String tooltip;
		try {
			tooltip = tooltipTemplate.transform(input);
		} catch (Exception e) {
			tooltip = null;
			LogWriter.Warn(this, "Couldn't generate tooltip", e);
		}
		return tooltip;
	}

	// Accessors

	public PieSlice getPosition(String key) {
		return positionsByKey.get(key);
	}

	public String getLabel(String key) {
		return positionsByKey.get(key).getCaption();
	}

	public double getDelta(String key) {
		return positionsByKey.get(key).getSize();
	}

	public double getDollarDelta(String key) {
		return positionsByKey.get(key).getEquity();
	}

	public double getPnl(String key) {
		return getSelectionDataset().getValue(key).doubleValue();
	}

	public Sign getDeltaSign(String key) {
		return positionsByKey.get(key).equitySign();
	}

	public Sign getPnlSign(String key) {
		return positionsByKey.get(key).pnlSign();
	}

	// absolute value based dataset
	public PieDataset getPieDataset() {
		return absValues;
	}

	// PnL based dataset - starting from the selected slice
	public PieDataset getSelectionDataset() {
		return selectionValues;
	}

	public boolean isEmpty() {
		return positions.isEmpty();
	}

	public List<String> getKeys() {
		List<String> keys = new ArrayList<>();
		// Keys are stored as Comparable, so each is converted to a String here.
		for (Object o : absValues.getKeys()) {
			keys.add(o.toString());
		}
		return keys;
	}

	// Gets the number of slices
	public int getSliceCount() {
		return absValues.getItemCount();
	}

	// Count the positions without a PnL sign or with an insignificant PnL
	public int countUnsigned() {

		int count = 0;
		for (PieSlice slice : positions) {
			// A slice counts here when it has no PnL sign or when its PnL is one of the values
			// flagged by isNegligible.
			if (slice.pnlSign() == Sign.NONE || isNegligible(slice.getPnl())) {
				count++;
			}
		}
		return count;
	}

	// Count the neutral positions: with neither long nor short risk
	public int countNeutral() {

		int count = 0;
		for (PieSlice slice : positions) {
			if (slice.equitySign() == Sign.NONE) {
				count++;
			}
		}
		return count;
	}

	// Gets the key that is selected
	public String getSelectedKey() {
		return selectedKey;
	}

	// Mark a particular key as selected - rebuild the entire selection data set
	public void setSelectedKey(String key) {

		// Ignore repeated selection of the same key (including null)
		if (key == null) {
			if (selectedKey == null) {
				return;
			}
		} else if (key.equals(selectedKey)) {
			return;
		}

		selectedKey = key;
		if (selectionListener != null) {
			selectionListener.selectKey(key);
		}

		rebuildSelection(key);
		fireDatasetChanged();
	}

	// Get the color for a particular slice
	public Color getColor(String key) {
		computeColors();
		return colors.get(key);
	}

	// Rebuild selection
	private void rebuildSelection(String pk) {
		if (positions.isEmpty()) {
			selectionValues.clear();
			return;
		}

		// Falls back to the first position in sorted order when no key is given or the key is no
		// longer present, so the selection dataset is never left empty while positions exist.
		String symbol = (pk != null && positionsByKey.containsKey(pk)) ? pk : positions.first().getSymbol();

		if (symbol != null) {
			// the selected key comes first: current and following keys, then the preceding ones
			List<String> keys = absValues.getKeys();
			selectionValues.clear();
			// indexOf returns -1 for an unknown symbol; clamping it to 0 keeps the original order
			// instead of failing.
			int currentPos = Math.max(keys.indexOf(symbol), 0);
			// current and following keys
			for (int i = currentPos, size = keys.size(); i < size; ++i) {
				String k = keys.get(i);
				// getPnl is a Double, so every position reached here needs a non-null PnL, or the
				// unboxing throws.
				selectionValues.setValue(k, Math.abs(positionsByKey.get(k).getPnl()));
			}

			// preceding keys
			for (int i = 0; i < currentPos; ++i) {
				String k = keys.get(i);
				selectionValues.setValue(k, Math.abs(positionsByKey.get(k).getPnl()));
			}
		}
	}

	@Override
	protected void fireDatasetChanged() {
		// invalidate colors
		colors.clear();
		super.fireDatasetChanged();
	}

	// Compute the colors of all slices, if not done yet
	private void computeColors() {

		// An empty map means the colors are not computed yet. fireDatasetChanged clears it, so any
		// change to the data triggers a recompute on the next getColor.
		if (colors.isEmpty()) {
			// compute gradient shades
			LinkedHashSet<String> positiveKeys = new LinkedHashSet<>();
			LinkedHashSet<String> negativeKeys = new LinkedHashSet<>();
			LinkedHashSet<String> neutralKeys = new LinkedHashSet<>();
			LinkedHashSet<String> nanKeys = new LinkedHashSet<>();

 			for (Object o : absValues.getKeys()) {
				String k = (String) o;

				// getPnl reads the selection dataset, so every key in absValues must also be
				// present there, which rebuildSelection ensures.
				if (isNegligible(getPnl(k))) {
					 nanKeys.add(k);
				} else {
					 switch (getPnlSign(k)) {
					 case PLUS:
						 positiveKeys.add(k);
						 break;
					 case MINUS:
						 negativeKeys.add(k);
						 break;
					 case NONE:
							 neutralKeys.add(k);
					 }
				 }
			 }
			assignColorRange(positiveKeys, Sign.PLUS);
			assignColorRange(negativeKeys, Sign.MINUS);
			assignColorRange(neutralKeys, Sign.NONE);

			for (Iterator<String> iter = nanKeys.iterator(); iter.hasNext();) {
				String k = iter.next();
				colors.put(k, PieChartPanel.nanColor);
			}
		}
	}

	// Determine the range of shades for positive, negative and neutral keys.
	private void assignColorRange(LinkedHashSet<String> keys, Sign c) {
		if (keys == null || keys.isEmpty()) {
			return;
		}

		// Integer division spreads the shades over 0..255. For 3 keys the step is 85: plus gets
		// 85,170,255 and minus or neutral get 255,170,85. With more than 255 keys the step is 0
		// and all keys share one shade.
		int step = 255 / keys.size();
		int vec = c == Sign.PLUS ? 0 : 255; // plus starts from 0 and grows, minus and neutral start from 255 and shrink

		for (String k : keys) {

			if (c == Sign.PLUS) {
				vec += step;
			}
			colors.put(k, shadeColor(c, vec, true));
			if (c != Sign.PLUS) {
				vec -= step;
				// Keeps minus and neutral shades at 5 or above so the main channel never drops to
				// black.
				vec = Math.max(5, vec);
			}
		}
	}

	// Produces a shaded color for the slice: the main channel (red for minus, green for plus,
	// blue for neutral) gets the given value, the others a fifth of it when shaded
	private Color shadeColor(Sign c, int vec, boolean rng) {
		Color clr = null;
		// The secondary channels get a fifth of the main one, for example 170 gives 34. When
		// unshaded they are 0, which yields a pure red, green or blue.
		int avec = rng ? (vec / 5) : 0;
		switch (c) {
		case MINUS:
			clr = new Color(vec, avec, avec);
			break;
		case PLUS:
			clr = new Color(avec, vec, avec);
			break;
		case NONE:
			clr = new Color(avec, avec, vec);
			break;
		}
		return clr;
	}

	// Get the color for the slice name.
	public Color getSliceColor(String name) {

		// Slices flagged by isNegligible get the NaN color whatever their PnL sign.
		boolean nan = isNegligible(getPnl(name));
		if (nan) {return PieChartPanel.nanColor;}

		// Returns white until getColor has filled the color map at least once.
		if (colors.isEmpty()) {return new Color(255, 255, 255);}

		return shadeColor(positionsByKey.get(name).pnlSign(), 255, false);
	}

	// Register an instance of the class called upon selection change.
	public void setSelectionListener(PieSelectionListener listener) {
		selectionListener = listener;
	}

	// Check if value is NaN or one of the special marker values
	public boolean isNegligible(double d) {
		// Returns true for NaN, the two double extremes and the fixed value 1.2345e-8, each
		// compared exactly.
		return Double.isNaN(d) || d == Double.MAX_VALUE || d == Double.MIN_VALUE || d == 1.2345e-8;
	}
}
