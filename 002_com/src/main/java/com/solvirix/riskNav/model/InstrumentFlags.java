/*
 * Keeps the capability flags of one instrument in a BitSet of indices 0 to 8, plus the booleans
 * pending, resolved, enabled, active, visible and loaded. The ScanCapabilities getters read bits
 * and then filter them through those booleans. Two getters also depend on static switches:
 * RiskSubscriptionController.isRealPfCloned and FeatureFlags.isExpiryCheckEnabled. Setter and
 * getter names do not pair up; for example, setOpen writes bit 0, which both isTradable and
 * isCombo read. loadBits accepts the "{0, 3, 7}" text that toBitString produces, so flags can be
 * saved and restored as a string.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.BitSet;

public class InstrumentFlags implements ScanCapabilities{

	/**
	 * Each constant is the bit index that its digit names; the values run from 0 to 9.
	 */
	private static final byte BIT_0		= 0x00;
	private static final byte BIT_1		= 0x01;
	private static final byte BIT_2		= 0x02;
	private static final byte BIT_3		= 0x03;
	private static final byte BIT_4		= 0x04;
	private static final byte BIT_5		= 0x05;
	private static final byte BIT_6		= 0x06;
	private static final byte BIT_7		= 0x07;
	private static final byte BIT_8		= 0x08;
	private static final byte BIT_9		= 0x09; 	
	
	// flags
	private BitSet 		bits 			= null;			
	
	private boolean		pending 		= false;
	private boolean		resolved 		= false;

	private boolean		enabled 		= true;

	private boolean		active			= false; 

	private boolean	 	visible			= true; 

	private boolean		loaded			= true; 


	public InstrumentFlags(boolean ready) {

		super();

		// The 9 is only an initial size hint, because BitSet grows when a higher index is set.
		bits=new BitSet(9);

		// New instances start with bit 7 set, so isExercisable, and through it isLocked, are true
		// until setReadOnly(false) is called.
		bits.set(BIT_7);
		
		this.active = ready;
	}

	@Override
	public boolean isReadOnly() {
		return pending;
	}

	public void setPending(boolean isPending) {
		pending = isPending;
	}

	@Override
	public boolean isCombo() {
		// When active, this returns bit 0. Otherwise it returns bit 0 only while the real
		// portfolio is cloned, and false in all other cases.
		return active ? bits.get(BIT_0) : RiskSubscriptionController.isRealPfCloned() ? bits.get(BIT_0) : false;
	}

	public void setOpen(boolean is) {
		bits.set(BIT_0, is);
	}

	@Override
	public boolean isTradable() {
		return bits.get(BIT_0);
	}

	@Override
	public boolean isMarginable() {
		return bits.get(BIT_1);
	}

	public void setLocked(boolean is) {
		bits.set(BIT_1, is);
	}

	@Override
	public boolean isHedgeable() {
		// Resolved always forces false; otherwise bit 2 counts only while enabled.
		return resolved ? false : enabled ? bits.get(BIT_2) : false;
	}

	public void setReady(boolean is) {
		bits.set(BIT_2, is);
	}

	public boolean isSuspended() {
		// Reads the same bit 6 as showsAllScanTypes, so setSuspended changes both answers.
		return bits.get(BIT_6);
	}

	public void setSuspended(boolean is) {
		bits.set(BIT_6, is);
	}

	@Override
	public boolean isShortable() {		
		return active ? bits.get(BIT_3) : false;
	}

	public void setDirty(boolean is) {		
		bits.set(BIT_3, is);
	}

	@Override
	public boolean isSettled() {
		return active ? bits.get(BIT_4) : false;
	}

	public void setStale(boolean is) {		
		bits.set(BIT_4, is);
	}

	/** Bit 6 (the 001 twin's PM flag): every scan type of the row is labelled on the plot. */
	public boolean showsAllScanTypes() {
		return bits.get(BIT_6);
	}

	@Override
	public boolean isExercisable() {
		return bits.get(BIT_7);
	}

	public void setReadOnly(boolean is) {
		bits.set(BIT_7, is);
	}
	
	@Override
	public boolean isExpired() {
		// Bit 8 counts only while the expiry-check feature flag is on.
		return FeatureFlags.isExpiryCheckEnabled() ? bits.get(BIT_8) : false;
	}

	public void setBusy(boolean is) {		
		bits.set(BIT_8, is);
	}

	@Override
	public boolean isPriced() { 		
		// Resolved forces false; otherwise bit 5 counts only while active.
		return resolved ? false : active ? bits.get(BIT_5) : false;
	}
	
	public void setValid(boolean is) {		
		bits.set(BIT_5, is);
	}
	

	// When active, any of the shortable/settled/priced checks also counts; otherwise only the exercisable bit.
	@Override
	public boolean isLocked() {
			
		// Example: active with bits {7} gives false for shortable, settled and priced, so the
		// result falls through to isExercisable, which is true. Inactive with bits {3} gives
		// false, because bit 7 is clear.
		return active ? isShortable() ? true : isSettled() ? true : isPriced() ? true : isExercisable(): isExercisable();
	}

	@Override
	public boolean isPriceScanned() {
		return active;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	@Override
	public boolean isFrozen() {		
		return resolved;
	}

	@Override
	public boolean isDisplayed() {		
		return enabled ? !resolved : false;
	}

	public void setEnabled(boolean enabled) {		
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setVisible(boolean isVis) {
		this.visible = isVis;
	}

	public boolean isVisible() {
		return visible;
	}
	
	/**
	*	Returns  a representation of flags
	* */
	@Override
	public String toString() {
		return toBitString();	
	}
	
	public String toBitString() {
		return bits.toString();
	}

	/*
	 * Loads bit set in the form {0,3,7,8}
	 */
	public void loadBits(RiskNavConstants.TabCategory tabCategory, String bitSet) {

		// Null, empty and two-character input such as "{}" return early and keep the current bits;
		// an empty set therefore cannot be loaded.
		if (bitSet == null || bitSet.length() <= 2) {
			return;
		}

		String sBits = bitSet;

		if (!sBits.startsWith("{")) {
			return;
		}

		// Bits are cleared only after the format check passes, so from here on the old bits are
		// gone even if every entry fails to parse.
		bits.clear();

		// The last character is dropped without checking that it is "}".
		sBits = bitSet.substring(1, bitSet.length() - 1);

		for (String str : sBits.split(",")) {

			try {
				
				// trim removes the spaces that BitSet.toString puts after commas. A non-numeric
				// entry or a negative index throws, is printed and is skipped, and parsing
				// continues.
				bits.set(Integer.parseInt(str.trim()));				

			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		// bonds that are neither shortable, settled nor combo get bit 0 set
		if (tabCategory == RiskNavConstants.TabCategory.Bond) {

			// isShortable and isSettled are false whenever the flags are inactive, so in that case
			// only isCombo decides. Example: an inactive bond loaded from "{3}", with no cloned
			// real portfolio, ends with bits {0, 3}.
			if (!isShortable()) {
				if (!isSettled()) {

					if (!isCombo()) {
						bits.set(InstrumentFlags.BIT_0);
					}
				}
			}
		}
	}
	
	public void setLoadedFlag(boolean b) {
		loaded=b;
	}

	public boolean isLoadedFlag() {
		return loaded;
	}

}
