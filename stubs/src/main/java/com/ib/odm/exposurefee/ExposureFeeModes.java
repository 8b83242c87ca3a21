// Stand-in for the host's on-demand report payloads: com.ib.odm.exposurefee.ExposureFeeModes, the exposure fee modes the server supports (or why it rejected the question).
package com.ib.odm.exposurefee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExposureFeeModes {

	/** One mode: its number (0: the standard mode), name and description. */
	public static class ExposureFeeMode {

		private final int value;
		private final String name;
		private final String description;

		public ExposureFeeMode(int value, String name, String description) {
			this.value = value;
			this.name = name;
			this.description = description;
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
	}

	private final List<ExposureFeeMode> modes;
	private final String rejectReason;

	public ExposureFeeModes(List<ExposureFeeMode> modes) {
		this.modes = new ArrayList<>(modes);
		this.rejectReason = null;
	}

	public ExposureFeeModes(String rejectReason) {
		this.modes = new ArrayList<>();
		this.rejectReason = rejectReason;
	}

	public List<ExposureFeeMode> getModes() {
		return Collections.unmodifiableList(modes);
	}

	/** The mode of that number, or null. */
	public ExposureFeeMode valueOf(int value) {
		for (ExposureFeeMode m : modes) {
			if (m.getValue() == value) return m;
		}
		return null;
	}

	public boolean isError() {
		return rejectReason != null;
	}

	public String getRejectReason() {
		return rejectReason;
	}
}
