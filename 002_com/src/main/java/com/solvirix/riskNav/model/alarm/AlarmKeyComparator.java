package com.solvirix.riskNav.model.alarm;

import java.util.Comparator;

/**
 * An alarm key sort, nulls last:<br>
 * <li>first by type ascending, then 
 * <li>by level descending.
 * 
 *
 */
final class AlarmKeyComparator implements Comparator<AlarmKey> {

	@Override
	public int compare(AlarmKey one, AlarmKey two) {
		if (one == null)
			return two == null ? 0 : 1;
		
		if (two == null)  //we already know one is not null
			return -1;
		
		// Subtracting ordinals cannot overflow, because ordinals are small and never negative.
		int compare = one.getType().ordinal() - two.getType().ordinal();
		if (compare == 0)
			compare = two.getLevel().ordinal() - one.getLevel().ordinal();
		
		return compare;
	}
}
