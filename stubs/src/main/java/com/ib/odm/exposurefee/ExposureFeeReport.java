// Stand-in for the host's on-demand report payloads: com.ib.odm.exposurefee.ExposureFeeReport, the exposure fee details of a portfolio per account.
package com.ib.odm.exposurefee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExposureFeeReport {

	private final int requestId;
	private final Map<String, List<ExposureFeeDetailsDescriptor>> byAccount = new LinkedHashMap<>();

	public ExposureFeeReport(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	public void add(String account, ExposureFeeDetailsDescriptor details) {
		byAccount.computeIfAbsent(account, a -> new ArrayList<>()).add(details);
	}

	public Map<String, List<ExposureFeeDetailsDescriptor>> getExposuresByaccount() {
		return Collections.unmodifiableMap(byAccount);
	}
}
