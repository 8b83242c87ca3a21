// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.MarginModes, the margin modes the server supports (or why it rejected the question).
package com.ib.risknav.odm.briefmargin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarginModes {

	/** One margin mode: its number, name and description; one mode is the default. */
	public static class MarginMode {

		private final int value;
		private final String name;
		private final String description;
		private final boolean isDefault;

		public MarginMode(int value, String name, String description, boolean isDefault) {
			this.value = value;
			this.name = name;
			this.description = description;
			this.isDefault = isDefault;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public boolean isDefault() {
			return isDefault;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final List<MarginMode> modes;
	private final String rejectReason;

	public MarginModes(List<MarginMode> modes) {
		this.modes = new ArrayList<>(modes);
		this.rejectReason = null;
	}

	public MarginModes(String rejectReason) {
		this.modes = new ArrayList<>();
		this.rejectReason = rejectReason;
	}

	public List<MarginMode> getModes() {
		return Collections.unmodifiableList(modes);
	}

	/** The mode of that number, or the default mode if there is none. */
	public MarginMode valueOf(int value) {
		MarginMode dflt = null;
		for (MarginMode m : modes) {
			if (m.getValue() == value) return m;
			if (m.isDefault()) dflt = m;
		}
		return dflt;
	}

	public boolean isError() {
		return rejectReason != null;
	}

	public String getRejectReason() {
		return rejectReason;
	}
}
