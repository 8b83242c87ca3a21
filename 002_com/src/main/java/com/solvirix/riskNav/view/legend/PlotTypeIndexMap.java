/*
 * Maps each plot type's ordinal to a fixed index from 1 to 6, filled once when the class loads.
 * Plot types not assigned here keep 0.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.PriceDataSet;
class PlotTypeIndexMap {
	static final int plotTypeIndex[] = new int [PriceDataSet.PlotType.values().length];

	static {
		// Each assignment has its own catch, so a constant missing at run time leaves only that
		// entry at 0.
		try { plotTypeIndex[PriceDataSet.PlotType.PrimaryReal.ordinal()] = 1; } catch (NoSuchFieldError ex) { }
		try { plotTypeIndex[PriceDataSet.PlotType.PrimaryWhatIf.ordinal()] = 2; } catch (NoSuchFieldError ex) { }
		try { plotTypeIndex[PriceDataSet.PlotType.Secondary.ordinal()] = 3; } catch (NoSuchFieldError ex) { }
		try { plotTypeIndex[PriceDataSet.PlotType.PrimaryRealOsa.ordinal()] = 4; } catch (NoSuchFieldError ex) { }
		try { plotTypeIndex[PriceDataSet.PlotType.PrimaryWhatIfOsa.ordinal()] = 5; } catch (NoSuchFieldError ex) { }
		try { plotTypeIndex[PriceDataSet.PlotType.SecondaryOsa.ordinal()] = 6; } catch (NoSuchFieldError ex) { }
}
}
