package com.solvirix.riskNav.pie;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.XslTransformer;
import com.solvirix.riskNav.util.AggregationParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import ji18n.RiskNavLanguage;

import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/** Dataset supporting color-coded P&L PieChart. Maintains mappings between portfolio element keys,
 * their corresponding names and exposure values. Decorates the stock {@link DefaultPieDataset}
 * with a display order starting at the selected key and slice colors. */
public class RiskPieDataset extends AbstractDataset {
	private static final long serialVersionUID = 1L;
	
	/** Maintains the absolute equity values of all slices */
	private DefaultPieDataset sliceValues = null;
	/** Maintains the absolute P&L values of the slices in display order */
	private DefaultPieDataset visibleValues = null;
	
	/** Parameter currency */
	private Currency currency = null;
	
	/** Collection of slices */
	private transient TreeSet<PieSlice> slices = null;
	/** Quick access by slice key */
	private transient HashMap<String, PieSlice> slicesByKey = null;
	/** Cached slice colors */
	private transient Map<String, Color> colors = null;
	
	/** Key of choice */
	private String selectedKey = null;
	
	/** Notification for slice choice */
	private transient PieListener listener = null;

	private transient XslTransformer tooltipTemplate;
	
	public RiskPieDataset() {
		sliceValues = new DefaultPieDataset();
		visibleValues = new DefaultPieDataset();
		colors = new HashMap<>();
		slicesByKey = new HashMap<>();
		slices = new TreeSet<>();

		tooltipTemplate = createTemplate();
	}

	private XslTransformer createTemplate() {
		XslTransformer template = null;
		try {
			// Any failure is logged and leaves the template null, which disables tooltips without
			// stopping construction.
			template = XslTransformer.getCached("PieTooltipTemplate.xsl");
		} catch (Exception e) {
			LogWriter.Warn(AggregationParser.class, "Couldn't instantiate template processor", e);
		}
		return template;
	}
	
	/** @param symbol slice key
	 * @param caption slice name
	 * @param equity equity value
	 * @param pnl P&L value
	 * @param size position size */
	public void addSlice(String symbol, String caption, double equity, Double pnl, Double size) {
		PieSlice slice = new PieSlice(symbol, caption, pnl, size, equity);
		slices.add(slice);
		slicesByKey.put(symbol, slice);
		
		// Feed the slice's equity value to the underlying PieDataSet
		sliceValues.clear();
		for (PieSlice s : slices) {
			sliceValues.setValue(s.getSymbol(), Math.abs(s.getEquity()));
		}
		
		// Refresh the visible values starting from the selected key
		updateVisible(selectedKey);
		
		fireDatasetChanged();
	}
	
	/** Adds the provided slice collection to the dataset.
	 * @param currency currency of the values
	 * @param slices - collection of slices to add to the dataset */
	public void setSlices(Currency currency, List<PieSlice> slices) {
		this.currency = currency;
		for (PieSlice s : slices) {
			this.slices.add(s);
			this.slicesByKey.put(s.getSymbol(), s);
		}
		// Same rebuild as in addSlice. Slices already present stay, because the incoming list is
		// merged rather than replacing them.
		sliceValues.clear();
		for (PieSlice s : this.slices) {
			sliceValues.setValue(s.getSymbol(), Math.abs(s.getEquity()));
		}
		updateVisible(selectedKey);
		fireDatasetChanged();
	}
	
	/** Remove portfolio element with specified key */
	public void removeSlice(String key) {
		if (key == null) return;
		sliceValues.remove(key);
		// Removing the selected slice clears the selection and notifies the listener before the
		// slice leaves the maps.
		if (key.equals(selectedKey)) {
			selectedKey = null;
			if (listener != null) listener.selectionChanged(selectedKey);
			slices.remove(slicesByKey.get(key));
			slicesByKey.remove(key);
		} else {
			slices.remove(slicesByKey.get(key));
			slicesByKey.remove(key);
		}
		// Passes null rather than selectedKey, so the visible order restarts at the first slice
		// even when another key stays selected.
		updateVisible(null);
		fireDatasetChanged();
	}
	
	/** Empty all portfolio element structures */
	public void clear() {
		sliceValues.clear();
		// The color cache is emptied by fireDatasetChanged. The selected key and currency are
		// kept.
		visibleValues.clear();
		slices.clear();
		slicesByKey.clear();
		fireDatasetChanged();
	}
	
	 public String getTooltip(String key, MeasureFormatSettings format) {
		double pnl = getPnl(key);

		// A negligible P&L is shown as the localized NaN text instead of a formatted number.
		String pnlValue = isNegligible(pnl)
				? RiskNavLanguage.getInstance().getText("RiskNav.NaN")
				: format.formatValue(RiskMeasure.PnL, Double.valueOf(pnl));

		return buildTooltip(key, pnlValue, format);
	}

	String buildTooltip(String key, String pnl, MeasureFormatSettings format) {
		// The tooltip template is null when loading failed in the constructor, so no tooltip is
		// produced.
		if (tooltipTemplate == null) return null;

		Map<String, String> settings = new HashMap<>();
        // An empty string stands for false in the template flags below. The caption has any
        // "#null" removed.
        settings.put("Caption", null != getCaption(key) ? getCaption(key).replace("#null", "") : "");
        settings.put("EquityMinus", getEquitySign(key) == PfDataset.Sign.MINUS ? "true" : "");
        settings.put("Delta", format.formatValue(RiskMeasure.Delta, getDelta(key)));
        settings.put("DeltaSuffix", format.getScaleSuffix(RiskMeasure.Delta));
        settings.put("DeltaDollars", format.formatValue(RiskMeasure.DeltaDollars, getDeltaDollars(key)));
        // The currency is appended after the scale suffix; it is null until setSlices has run.
        settings.put("DeltaDollarsSuffix", format.getScaleSuffix(RiskMeasure.DeltaDollars) + " " + currency);
        settings.put("PnlMinus", getPnlSign(key) == PfDataset.Sign.MINUS ? "true" : "");
        settings.put("PnlValue", pnl);
        settings.put("PnlSuffix", format.getScaleSuffix(RiskMeasure.PnL) + " " + currency);
        settings.put("DeltaCaption", RiskNavLanguage.getInstance().getText("RiskNav.DeltaWithSign"));
        settings.put("DeltaDollarsCaption", RiskNavLanguage.getInstance().getText("RiskNav.DeltaDollars"));
        settings.put("PnLCaption", RiskNavLanguage.getInstance().getText("RiskNav.UnrealizedPnl"));
        settings.put("Short", RiskNavLanguage.getInstance().getText("RiskNav.Short"));
        settings.put("Long", RiskNavLanguage.getInstance().getText("RiskNav.Long"));

		try {
			return tooltipTemplate.transform(settings);
		} catch (Exception e) {
			LogWriter.Warn(this, "Couldn't generate tooltip", e);
			return null;
		}
	}

	public PieSlice getSlice(String key) {
		return slicesByKey.get(key);
	}
	
	/** @param key slice key
	 * @return name associated with slice with specified key
	 * @throws NullPointerException in case the parameter does not match existing key */
	public String getCaption(String key) {
		// This throws NullPointerException for an unknown key, as do the other slicesByKey lookups
		// below.
		return slicesByKey.get(key).getCaption();
	}

	public double getDelta(String key) {
		return slicesByKey.get(key).getSize();
	}

	public double getDeltaDollars(String key) {
		return slicesByKey.get(key).getEquity();
	}
	
	/** @param key slice key
	 * @return absolute P&L associated with slice with specified key */
	public double getPnl(String key) {
		// This reads visibleValues, not the slice map. JFreeChart's DefaultPieDataset throws
		// UnknownKeyException for a key it does not hold.
		return getVisibleValues().getValue(key).doubleValue();
	}

	public PfDataset.Sign getEquitySign(String key) {
		return slicesByKey.get(key).getEquitySign();
	}

	public PfDataset.Sign getPnlSign(String key) {
		return slicesByKey.get(key).getPnlSign();
	}
	
	/** @return all portfolio element equity values */
	public PieDataset getSliceValues() {
		return sliceValues;
	}
	
	/** @return visible P&L values */
	public PieDataset getVisibleValues() {
		return visibleValues;
	}
	
	/** @return <code>true</code> if this contains no portfolio elements */
	public boolean isEmpty() {
		return slices.isEmpty();
	}
	
	/** @return a list with all portfolio element keys */
	public List<String> listKeys() {
		List<String> keys = new ArrayList<>();
		// Keys come from the equity dataset, so they follow the TreeSet order of the slices.
		for (Object key : sliceValues.getKeys()) {
			keys.add(key.toString());
		}
		return keys;
	}

	public int getSliceCount() {
		return sliceValues.getItemCount();
	}

	/** Count items with neutral P&L
	 * @return count of items with no P&L sign or negligible P&L */
	public int countNeutral() {
		int result = 0;
		for (PieSlice slice : slices) {
			// A slice counts as neutral either by sign or by a negligible P&L value.
			if (slice.getPnlSign() == PfDataset.Sign.NONE || isNegligible(slice.getPnl())) {
				result++;
			}
		}
		return result;
	}

	/** Count items with neutral delta dollars
	 * @return count of items with neutral delta dollars */
	public int countEquityNeutral() {
		int result = 0;
		for (PieSlice slice : slices) {
			if (slice.getEquitySign() == PfDataset.Sign.NONE) {
				result++;
			}
		}
		return result;
	}

	// SELECTION
	
	/** @return selected slice key */
	public String getSelectedKey() {
		return selectedKey;
	}
	
	/** Choose a pie slice by key, notifies the listener in case of a new key
	 * @param key slice key to set as current */
	public void setSelectedKey(String key) {
		// This returns early when the key is unchanged, so the listener is only told about real
		// changes, including a change to or from null.
		if (key == null && selectedKey == null || key != null && key.equals(selectedKey)) return;
		selectedKey = key;
		if (listener != null) listener.selectionChanged(selectedKey);
		updateVisible(selectedKey);
		fireDatasetChanged();
	}
	
	// COLORS

	/** @param sliceKey
	 * @return slice color */
	public Color getColor(String sliceKey) {
		ensureColors();
		return colors.get(sliceKey);
	}

	// PRIVATE - SLICE VALUES
	
	/** Update the values and order of items in {@link #visibleValues}
	 * @param key portfolio element which to set to first in displayed order */
	private void updateVisible(String key) {
		// Nothing to show without slices
		if (slices.isEmpty()) {
			visibleValues.clear();
			return;
		}
		// A null or unknown key falls back to the first slice in TreeSet order, so a stale
		// selection still produces a full visible set.
		if (key == null) key = slices.first().getSymbol();
		else if (!slicesByKey.containsKey(key)) key = slices.first().getSymbol();
		if (key == null) return;
		List<String> order = sliceValues.getKeys();
		visibleValues.clear();
		// Rotate the order so that the chosen key comes first
		int insertIndex = Math.max(order.indexOf(key), 0);
		// Rotates the key order so the chosen key comes first and the rest keep their relative
		// order. Example: order [A, B, C, D] with key C gives C, D, A, B. If the key is not in the
		// order, indexOf returns -1 and the max keeps the original order.
		for (int i = insertIndex, ix = order.size(); i < ix; ++i) {
			String sliceKey = order.get(i);
			// Visible values hold absolute P&L, so slice size ignores sign; the sign survives only
			// in the colors and tooltip.
			visibleValues.setValue(sliceKey, Math.abs(slicesByKey.get(sliceKey).getPnl()));
		}
		for (int i = 0; i < insertIndex; ++i) {
			String sliceKey = order.get(i);
			visibleValues.setValue(sliceKey, Math.abs(slicesByKey.get(sliceKey).getPnl()));
		}
	}
	
	// PRIVATE - COLORS

	/** Drops the cached colors before notifying the dataset listeners */
	@Override
	protected void fireDatasetChanged() {
		// Clearing the cache here makes every data or selection change recolor lazily on the next
		// getColor call.
		colors.clear();
		super.fireDatasetChanged();
	}

	/** Ensure color for each slice in {@link #sliceValues}. Sort into P&L positive, negative, neutral and
	 * negligible sets and shade each set in its own color */
	private void ensureColors() {
		if (colors.isEmpty()) {
			LinkedHashSet<String> nonNeg = new LinkedHashSet<>();
			LinkedHashSet<String> neg = new LinkedHashSet<>();
			LinkedHashSet<String> neutral = new LinkedHashSet<>();
			LinkedHashSet<String> zero = new LinkedHashSet<>();
			boolean pnlZero = false;
			// This iterates in sliceValues key order, so shades grade along the same order the
			// slices are stored in.
			for (String key : sliceValues.getKeys()) {
				// The negligible check comes before the sign switch, so a negligible P&L is always
				// LavenderBlush whatever its sign.
				pnlZero = isNegligible(getPnl(key));
				if (pnlZero) {
					zero.add(key);
					continue;
				}
				switch (getPnlSign(key)) {
				case MINUS:
					neg.add(key);
					break;
				case PLUS:
					nonNeg.add(key);
					break;
				case NONE:
					neutral.add(key);
					break;
				}
			}
			assignColors(nonNeg, PfDataset.Sign.PLUS);
			assignColors(neg, PfDataset.Sign.MINUS);
			assignColors(neutral, PfDataset.Sign.NONE);
			for (String key : zero) {
				colors.put(key, PieColors.LavenderBlush);
			}
		}
	}

	private void assignColors(LinkedHashSet<String> collection, PfDataset.Sign base) {
		if (collection == null) return;
		if (collection.isEmpty()) return;
		// Integer division spreads the shades across 0..255 by group size. Example: 3 keys give
		// step 85. With more than 255 keys the step is 0 and every key gets the same shade.
		int step = 255 / collection.size();
		int base_v = base == PfDataset.Sign.PLUS ? 0 : 0xff;
		for (String key : collection) {
			// PLUS starts at 0 and increments before use, so green runs 85, 170, 255 for 3 keys.
			// MINUS and NONE start at 0xff and decrement after use, giving 255, 170, 85, floored
			// at 5.
			if (base == PfDataset.Sign.PLUS) base_v += step;
			colors.put(key, shade(base, base_v, true));
			if (base != PfDataset.Sign.PLUS) {
				base_v -= step;
				base_v = Math.max(5, base_v);
			}
		}
	}

	/** A factory method for {@link Color} instances
	 * @param s - sign to base the color on
	 * @param b - base component
	 * @param rgb - <code>true</code> to set the other components to a fifth of the base
	 * @return corresponding color instance, <code>null</code> for an unhandled sign */
	private Color shade(PfDataset.Sign s, int b, boolean rgb) {
		Color c = null;
		// The other two components are a fifth of the base. Example: base 170 gives tint 34.
		int tint = rgb ? b / 5 : 0;
		switch (s) {
		case MINUS:
			c = new Color(b, tint, tint);
			break;
		case PLUS:
			c = new Color(tint, b, tint);
			break;
		case NONE:
			c = new Color(tint, tint, b);
			break;
		}
		return c;
	}

	/** @param sliceKey
	 * @return slice color driven by the P&L sign; white while no colors are assigned */
	public Color getDisplayColor(String sliceKey) {
		boolean pnlZero = isNegligible(getPnl(sliceKey));
		if (pnlZero) return PieColors.LavenderBlush;
		// Colors stay empty after a change until getColor rebuilds them, so this reports white in
		// that window instead of triggering the rebuild.
		if (colors.isEmpty()) return new Color(255, 255, 255);
		return shade(slicesByKey.get(sliceKey).getPnlSign(), 0xff, false);
	}

	/** A listener setter
	 * @param c core pie listener instance */
	public void setListener(PieListener c) {
		listener = c;
	}

	/** @return whether the value is NaN or one of the special values whose sign is deemed meaningless */
	public boolean isNegligible(double pnl) {
		// These exact sentinel values are compared with ==, so nearby values are not treated as
		// negligible.
		return Double.isNaN(pnl) || pnl == Double.MAX_VALUE || pnl == Double.MIN_VALUE || pnl == 1.2345e-08;
	}

}
