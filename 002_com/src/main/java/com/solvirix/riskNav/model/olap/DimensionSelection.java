/*
 * Keeps an on/off selection for dimensions and saves or loads it to Properties, keyed by each
 * dimension's export name. A dimension reads as selected only while it is enabled and in the
 * selected set. Saving and loading cover only the allowed dimensions.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Enums;

import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

public class DimensionSelection {
	
	/**
	 * Property value stored for a selected dimension
	 */
	private final static String ENABLED_VALUE = "1";
	
	/**
	 * Save and load go through only these dimensions, so properties stored for any other dimension
	 * are left untouched.
	 */
	private final Set<Dimension> allowedDimensions;
	
	private final Set<Dimension> selectedDimensions = EnumSet.noneOf(Dimension.class);
	
	public DimensionSelection(Set<Dimension> allowedDimensions) {
		this.allowedDimensions = Enums.copyOf(allowedDimensions, Dimension.class);
	}

	/**
	 * Allows to set selection state of a dimension.
	 * 
	 * @return true if selection state of the dimension has been actually changed
	 */
	public boolean setSelected(Dimension dimension, boolean selected) {
		// The comparison uses the effective state, which is false for a disabled dimension even if
		// it is in the set.
		boolean wasSelected = isSelected(dimension);
		if (wasSelected != selected) {
			if (selected) {
				selectedDimensions.add(dimension);
			} else {
				selectedDimensions.remove(dimension);				
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSelected(Dimension dimension) {
		// A dimension is enabled only when its own isAllowed() is true and it is among
		// allowedDimensions.
		if (isEnabled(dimension)) {
			return selectedDimensions.contains(dimension);
		}
		return false;
	}
	
	public boolean isEnabled(Dimension dimension) {
		if (dimension.isAllowed()) {
			return allowedDimensions.contains(dimension);
		}
		return false;
	}
	
	public void saveSelection(Properties properties) {
		for (Dimension dimension : allowedDimensions) {
			saveDimension(dimension, properties);
		}
	}

	public void loadSelection(Properties properties) {
		for (Dimension dimension : allowedDimensions) {
			loadDimension(dimension, properties);
		}
	}

	private void saveDimension(Dimension dimension, Properties properties) {
		boolean selected = isSelected(dimension);
		storeFlag(properties, dimension, selected);
	}

	private void loadDimension(Dimension dimension, Properties properties) {
		final boolean selected = isStored(properties, dimension);
		setSelected(dimension, selected);
	}

	public static void storeFlag(Properties properties, Dimension dimension, boolean selected) {
		// An unselected dimension has its key removed rather than rewritten, because isStored
		// checks only whether the key is present.
		if (!selected) {
			properties.remove(dimension.getExportName());
		} else {
			properties.setProperty(dimension.getExportName(), ENABLED_VALUE);
		}
	}


	public static boolean isStored(Properties properties, Dimension dimension) {
		// Any value under the key counts as selected, not just ENABLED_VALUE.
		return properties.containsKey(dimension.getExportName());
	}

}
