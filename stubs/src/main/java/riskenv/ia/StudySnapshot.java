// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.StudySnapshot, a saved what-if study with its margin report.
package riskenv.ia;

import java.util.HashMap;
import java.util.Map;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

public class StudySnapshot {

	/** A contract as the study saw it. */
	public static class Contract {

		private final ContractID conid;
		private final double price;

		public Contract(ContractID conid, double price) {
			this.conid = conid;
			this.price = price;
		}

		public ContractID getConid() {
			return conid;
		}

		public double getPrice() {
			return price;
		}
	}

	private final String timeStamp;
	private final BriefMarginReport marginReport;
	private final Map<ContractID, Contract> contracts = new HashMap<>();

	public StudySnapshot(String timeStamp, BriefMarginReport marginReport) {
		this.timeStamp = timeStamp;
		this.marginReport = marginReport;
	}

	public void addContract(Contract contract) {
		contracts.put(contract.getConid(), contract);
	}

	public String timeStamp() {
		return timeStamp;
	}

	public BriefMarginReport marginReport() {
		return marginReport;
	}

	public Contract contract(ContractID conid) {
		return contracts.get(conid);
	}
}
