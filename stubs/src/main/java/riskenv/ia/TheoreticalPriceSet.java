// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.TheoreticalPriceSet, a set of price scans of one contract over one underlying domain.
package riskenv.ia;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.contract.ContractID;

public class TheoreticalPriceSet implements TheoreticalPriceSetIf {

	/** What the price a scan is built on is. */
	public enum BasePriceType { Close, Mid, VolCoord2 }

	/** What the x of the scans is: the underlying's price, or its move in percent. */
	public enum UnderDomainType { AbsolutePrice, PercentageChange }

	public static final PriceScan EMPTY_PRICESCAN = new PriceScan();

	private UnderDomainType domainType;
	private final BasePriceType basePriceType;
	private final Map<PriceScanIf.PriceScanType, PriceScan> scans = new EnumMap<>(PriceScanIf.PriceScanType.class);
	private ContractID conid = ContractID.INVALID_CONID;
	private ContractID underlyingConid = ContractID.INVALID_CONID;
	private Volatility volatility;
	private double underlyingMidPrice = Double.NaN;
	private double markedMarketValue = Double.NaN;
	private long timeStamp = System.currentTimeMillis();

	public TheoreticalPriceSet(UnderDomainType domainType, BasePriceType basePriceType) {
		this.domainType = domainType;
		this.basePriceType = basePriceType;
	}

	/** A set without scans for conid: what a failed price-scan request gives. */
	public static TheoreticalPriceSet INVALID_TPS(ContractID conid) {
		TheoreticalPriceSet tps = new TheoreticalPriceSet(UnderDomainType.PercentageChange, BasePriceType.Close);
		tps.conid = conid;
		return tps;
	}

	public void addScan(PriceScan scan) {
		scans.put(scan.getType(), scan);
	}

	public void setConid(ContractID conid) {
		this.conid = conid;
	}

	public void setUnderlyingConid(ContractID underlyingConid) {
		this.underlyingConid = underlyingConid;
	}

	public void setVolatility(Volatility volatility) {
		this.volatility = volatility;
	}

	public void setUnderlyingMidPrice(double price) {
		this.underlyingMidPrice = price;
	}

	public void setMarkedMarketValue(double value) {
		this.markedMarketValue = value;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public UnderDomainType undDomainType() {
		return domainType;
	}

	@Override
	public BasePriceType getBasePriceType() {
		return basePriceType;
	}

	@Override
	public ContractID getConid() {
		return conid;
	}

	@Override
	public ContractID getUnderlyingConid() {
		return underlyingConid;
	}

	@Override
	public Volatility getVolatility() {
		return volatility;
	}

	@Override
	public boolean isDerivativeTPS() {
		return underlyingConid != null && underlyingConid.isValid() && !underlyingConid.equals(conid);
	}

	@Override
	public boolean hasValidUndConid() {
		return underlyingConid != null && underlyingConid.isValid();
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public boolean isPriceBasedVolatility() {
		return basePriceType == BasePriceType.VolCoord2;
	}

	@Override
	public boolean hasValidScan(PriceScanIf.PriceScanType type) {
		PriceScan scan = scans.get(type);
		return scan != null && !scan.isEmpty();
	}

	/** The main scan (PS_TYPE_PS). */
	public PriceScan getPriceScan() {
		return getPriceScan(PriceScanIf.PriceScanType.PS_TYPE_PS);
	}

	@Override
	public PriceScan getPriceScan(PriceScanIf.PriceScanType type) {
		PriceScan scan = scans.get(type);
		return scan == null ? EMPTY_PRICESCAN : scan;
	}

	/** The types of the scans it holds, in the types' order. */
	public List<PriceScanIf.PriceScanType> getPriceScanTypes() {
		return new ArrayList<>(scans.keySet());
	}

	/** Whether it has more than the main scan. */
	public boolean hasExtPscan() {
		for (PriceScanIf.PriceScanType t : scans.keySet()) {
			if (t != PriceScanIf.PriceScanType.PS_TYPE_PS && hasValidScan(t)) return true;
		}
		return false;
	}

	/** A price set of a known contract with at least one scan that is not empty (not an INVALID_TPS). */
	public boolean isValid() {
		return conid != null && conid.isValid() && !isEmpty();
	}

	public boolean isEmpty() {
		for (PriceScan s : scans.values()) {
			if (!s.isEmpty()) return false;
		}
		return true;
	}

	@Override
	public double getUnderlyingMidPrice() {
		return underlyingMidPrice;
	}

	@Override
	public double getMarkedMarketValue() {
		return markedMarketValue;
	}

	/** The x of the scans that stands for the given underlying price. */
	public double getReferenceValue(double underlyingPrice) {
		return domainType == UnderDomainType.AbsolutePrice ? underlyingPrice : 0d;
	}

	/** The x of a relative move given in percent (the plot slicers' 3 for +3 %) from the reference x; a percentage change is a fraction on the scans. */
	public double getDomainValue(double reference, double move) {
		return domainType == UnderDomainType.AbsolutePrice ? reference * (1d + move / 100d) : reference + move / 100d;
	}

	/** Turns an absolute-price set into moves in percent of factor (the underlying's price): 200 over 182.5 is 9.59. */
	public void percentize(double factor) {
		for (PriceScan s : scans.values()) for (int i = 0; i < s.size(); i++) s.get(i).x = 100d * (s.get(i).x / factor - 1d);
		domainType = UnderDomainType.PercentageChange;
	}

	/** A copy over the underlying's price: each move (a fraction) as the price it moves to. */
	public TheoreticalPriceSet overUnderlyingPrice() {
		TheoreticalPriceSet copy = clone();
		for (PriceScan s : copy.scans.values()) for (int i = 0; i < s.size(); i++) s.get(i).x = underlyingMidPrice * (1d + s.get(i).x);
		copy.domainType = UnderDomainType.AbsolutePrice;
		return copy;
	}

	/** A copy with copies of the scans. */
	@Override
	public TheoreticalPriceSet clone() {
		TheoreticalPriceSet copy = new TheoreticalPriceSet(domainType, basePriceType);
		for (PriceScan s : scans.values()) copy.addScan(s.clone());
		copy.conid = conid;
		copy.underlyingConid = underlyingConid;
		copy.volatility = volatility;
		copy.underlyingMidPrice = underlyingMidPrice;
		copy.markedMarketValue = markedMarketValue;
		copy.timeStamp = timeStamp;
		return copy;
	}

	/** Puts every scan in ascending x. */
	public void reverseUnderlyingOrder() {
		for (PriceScan s : scans.values()) s.fixUnderlyingOrder();
	}
}
