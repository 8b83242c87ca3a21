// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.MarginResponse, the margin server's raw answer split into its status line and XML.
// Answer: first line "status=OK^info=[conid,conid,...]" (or status=ERROR^error=<message key>^value=<text>, status=TOO_LARGE), then the XML report.
package com.ib.risknav.odm.briefmargin;

import java.util.LinkedHashSet;
import java.util.Set;

import com.ib.jolt.ref.contract.ContractID;

public class MarginResponse {

	private final String origResponse;
	private final boolean canceled;
	private final String status;
	private final String errorMsgKey;
	private final String errorValue;
	private final Set<ContractID> conIds = new LinkedHashSet<>();
	private final String xml;

	private MarginResponse(boolean canceled, String raw, boolean concessive) {
		this.origResponse = raw;
		this.canceled = canceled;
		String head = raw == null ? "" : raw;
		String body = "";
		int eol = head.indexOf('\n');
		if (eol >= 0) {
			body = head.substring(eol + 1).trim();
			head = head.substring(0, eol).trim();
		} else if (head.trim().startsWith("<")) {
			body = head.trim();
			head = "";
		}
		String st = null, key = null, value = null;
		for (String item : head.split("\\^")) {
			if (item.startsWith("status=")) st = item.substring(7);
			else if (item.startsWith("error=")) key = item.substring(6);
			else if (item.startsWith("value=")) value = item.substring(6);
			else if (item.startsWith("info=")) {
				int s = item.indexOf('['), e = item.lastIndexOf(']');
				if (s >= 0 && e > s) {
					for (String id : item.substring(s + 1, e).split(",")) {
						if (!id.trim().isEmpty()) conIds.add(ContractID.valueOf(id.trim()));
					}
				}
			}
		}
		// a lenient reading takes an answer without a status line as good when it holds a report
		this.status = st != null ? st : concessive && !body.isEmpty() ? "OK" : raw == null ? "NONE" : "UNKNOWN";
		this.errorMsgKey = key;
		this.errorValue = value != null ? value : raw;
		this.xml = body;
	}

	public static MarginResponse create(boolean canceled, String raw, boolean concessive) {
		return new MarginResponse(canceled, raw, concessive);
	}

	public static MarginResponse createConcessive(String raw) {
		return new MarginResponse(false, raw, true);
	}

	/** The text shown for a status or error code of the server (the code itself: the host adds no text of its own). */
	public static String getDisplayText(String code) {
		return code;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isValid() {
		return "OK".equals(status);
	}

	/** Whether the answer holds a report the plug-in can read. */
	public boolean isTransferable() {
		return isValid() && hasXmlContent();
	}

	public boolean isPortfolioTooLarge() {
		return "TOO_LARGE".equals(status);
	}

	public String getErrorMsgKey() {
		return errorMsgKey;
	}

	public String getErrorValue() {
		return errorValue;
	}

	public String getOrigResponse() {
		return origResponse;
	}

	public Set<ContractID> getConIds() {
		return new LinkedHashSet<>(conIds);
	}

	public boolean hasXmlContent() {
		return !xml.isEmpty();
	}

	public String getXml() {
		return xml;
	}
}
