// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.IaTraderIf, the host's order entry.
package riskenv;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskfeed.api.ComboKeyITF;

public interface IaTraderIf {

	enum HedgeOrderErrorCode { EMPTY_REQUEST, INVALID_ACCOUNT, INVALID_CONTRACT, INVALID_SIZE, NO_VALID_HEDGE_ACCOUNT, USER_ABORT,
		REGULAR_ORDER_NO_ORDERER, REGULAR_ORDER_NOT_CLEARED, REGULAR_ORDER_ALLOCATION, RULE80A_TWO_ACCOUNTS }

	/** A contract with a size (or price), optionally inside a combo. */
	class Pos {

		private final ComboKeyITF comboKey;
		private final ContractID conid;
		private final double size;

		public Pos(ContractID conid, double size) {
			this(ComboKeyITF.NULL, conid, size);
		}

		public Pos(ComboKeyITF comboKey, ContractID conid, double size) {
			this.comboKey = comboKey;
			this.conid = conid;
			this.size = size;
		}

		public ComboKeyITF getComboKey() {
			return comboKey;
		}

		public ContractID getConid() {
			return conid;
		}

		public ContractID getConId() {
			return conid;
		}

		public double getSize() {
			return size;
		}

		@Override
		public String toString() {
			return conid + ":" + size;
		}
	}

	void removeSelectedPosition(VirtualPortfolioIf portfolio, ContractID conid);

	void removeSelectedPosition(VirtualPortfolioIf portfolio, String comboConid);

	void addSelectedPosition(VirtualPortfolioIf portfolio, Pos position);

	void tradeSelectedPosition(PortfolioIf portfolio, ContractID conid, String account);

	void tradeAllPositions(PortfolioIf portfolio);

	boolean positionWithNonZeroSize(PortfolioIf portfolio, ContractID conid, String account);

	void tradeDifference(String account, PortfolioIf portfolio, Pos... targets);

	void hedgeBasket(String account, PortfolioIf portfolio, Pos... targets);

	void tradeComboPosition(String account, String orderType, String statePositionTimeStamp, double quantity, boolean reverseSides);
}
