package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Enums;

import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

/**
 * Manager for the set of included/excluded dimensions.
 */
public class DimensionSelection {
	private static final String ON_VALUE = "1";

	/** All the dimensions available for selection */
	private final Set <Dimension> allowedDimensions;
	/** Dimensions which are explicitly selected */
	private final Set <Dimension> selectedDimensions = EnumSet.noneOf(Dimension.class);


	public DimensionSelection(Set <Dimension> dimensionSet) {
		allowedDimensions = Enums.copyOf(dimensionSet, Dimension.class);	// defensive copy
	}


	/**
	 * Returns true only when the stored state changed; a dimension that is not available always
	 * reads as unselected, so selecting it reports a change every call.
	 */
	public boolean setSelected(Dimension dim, boolean on) {
		boolean oldOn = isSelected(dim);
		if (oldOn == on) {
			return false;
		}

		if (on) {
			selectedDimensions.add(dim);
		}
		else {
			selectedDimensions.remove(dim);
		}

		return true;
	}

	/**
	 * A dimension must be both allowed by itself and in the allowed set; otherwise it reads as
	 * unselected even if stored.
	 */
	public boolean isSelected(Dimension dim) {
		return isAvailable(dim)
				? selectedDimensions.contains(dim)
				: false;
	}

	public boolean isAvailable(Dimension dim) {
		return dim.isAllowed()
				? allowedDimensions.contains(dim)
				: false;
	}


	public void saveTo(Properties props) {
		for (Dimension dim : allowedDimensions) {
			saveDimension(dim, props);
		}
	}

	/**
	 * Only allowed dimensions are read; a missing flag clears the selection, so loading replaces
	 * rather than merges.
	 */
	public void loadFrom(Properties props) {
		for (Dimension dim : allowedDimensions) {
			loadDimension(dim, props);
		}
	}

	/** read/write dimension states in properties */
	private void saveDimension(Dimension dim, Properties props) {
		setExportFlag(props, dim, isSelected(dim));
	}

	private void loadDimension(Dimension dim, Properties props) {
		setSelected(dim, hasExportFlag(props, dim));
	}

	/**
	 * Set or clear the flag for the dimension
	 */
	public static void setExportFlag(Properties props, Dimension dim, boolean on) {
		// Presence of the key is the flag; the value is never read back, and clearing removes the
		// key entirely.
		if (on) {
			props.setProperty(dim.getExportName(), ON_VALUE);
		}
		else {
			props.remove(dim.getExportName());
		}
	}

	/**
	 * @returns true if properties contains the flag for the selected dimension
	 */
	public static boolean hasExportFlag(Properties props, Dimension dim) {
		return props.containsKey(dim.getExportName());
	}

}
