package com.solvirix.riskNav.view.color;

/**
 * The named colours of the charts; their values come from PlotColors.properties next to
 * {@link ChartColors} (keys are the lower-case names, "dark." keys for the dark theme).
 */
public class PlotColors
{
	public enum PlotColor 
	{
		/**
		 * The names are the property keys. PLOT_BG, for example, reads "plot_bg", and
		 * "dark.plot_bg" for the dark theme, so renaming a constant changes its keys.
		 */
		BACKGROUND, FOREGROUND, PLOT_BG, PLOTCOLUMN, CHART_BG, CHART_FG, LEGEND_BG, LEGENDTITLE_BG, LEGENDTITLE_FG, COMMENTLABEL, 
		AXISX, AXISY, YLABEL, GRIDCOLOR, CONFIDENCE, CROSSHAIR, ZEROLEVEL, CONTRACT, CATEGORY, MARKER_REF, MARKER_CLOSE,
		HISTORICAL, MONTECARLO, REAL, REAL_OSA, REAL_OSA2, WHATIF, WHATIF_OSA,  WHATIF_OSA2, 
		VOLCOORD2, VOLCOORD2UP, VOLCOORD2DOWN, TDOWN, VOLDOWN, VOLUP,
		PIE_CHART_BG, PIE_LEGEND_OUTLINE, PIE_PNL_ZERO, PIE_PNL_MINUS, PIE_PNL_PLUS, PIE_PNL_NAN,
		MARGIN_SETTLEMENT_MARKER, MARGIN_MARK_MARKER;
	
		/**
		 * Lower-case form of the constant name, computed once so toString() can return it without
		 * allocating on every call.
		 */
		private final String lower_;
	
		private PlotColor() {
		
			// Computed once for each constant when the enum is loaded.
			lower_ = name().toLowerCase();
		}
	
		/**
		 * Returns the lower-case name, so callers that key colours by string see e.g. "plot_bg" rather
		 * than "PLOT_BG".
		 */
		@Override public String toString() {
		
			return lower_;
		}
	}
}
