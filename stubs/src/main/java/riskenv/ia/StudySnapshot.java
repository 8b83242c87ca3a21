// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.StudySnapshot, a saved what-if study: its contracts, their price scans and its margin report.
package riskenv.ia;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.contract.OptionContract;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;

public class StudySnapshot {

	/** A contract as the study saw it. */
	public static class Contract {

		private final ContractID conid;
		private final AssetType type;
		private final String label;
		private final Currency currency;
		private final BigDecimal multiplier;
		private final double price;
		private final BigDecimal strike;
		private final OptionContract.Right right;
		private final Expiry lastTradingDate;
		private final ContractID underid;

		public Contract(ContractID conid, AssetType type, String label, Currency currency, BigDecimal multiplier, double price,
				BigDecimal strike, OptionContract.Right right, Expiry lastTradingDate, ContractID underid) {
			this.conid = conid;
			this.type = type;
			this.label = label;
			this.currency = currency;
			this.multiplier = multiplier;
			this.price = price;
			this.strike = strike;
			this.right = right;
			this.lastTradingDate = lastTradingDate;
			this.underid = underid;
		}

		public ContractID conid() {
			return conid;
		}

		public AssetType type() {
			return type;
		}

		public String label() {
			return label;
		}

		public Currency currency() {
			return currency;
		}

		public BigDecimal multiplier() {
			return multiplier;
		}

		public double price() {
			return price;
		}

		public BigDecimal strike() {
			return strike;
		}

		public OptionContract.Right right() {
			return right;
		}

		public Expiry lastTradingDate() {
			return lastTradingDate;
		}

		public ContractID underid() {
			return underid;
		}
	}

	private final String timeStamp;
	private final BriefMarginReport marginReport;
	private final Map<ContractID, Contract> contracts = new HashMap<>();
	private final Map<ContractID, Map<TheoreticalPriceSet.BasePriceType, TheoreticalPriceSetIf>> priceSets = new HashMap<>();

	public StudySnapshot(String timeStamp, BriefMarginReport marginReport) {
		this.timeStamp = timeStamp;
		this.marginReport = marginReport;
	}

	public void addContract(Contract contract) {
		contracts.put(contract.conid(), contract);
	}

	public void addPriceSet(ContractID conid, TheoreticalPriceSet tps) {
		priceSets.computeIfAbsent(conid, k -> new HashMap<>()).put(tps.getBasePriceType(), tps);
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

	/** The price scans the study saved for a contract, by the price they were taken around (null if none). */
	public Map<TheoreticalPriceSet.BasePriceType, TheoreticalPriceSetIf> tpsBySid(ContractID conid) {
		return priceSets.get(conid);
	}
}
