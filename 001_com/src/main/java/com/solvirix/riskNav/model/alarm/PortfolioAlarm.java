package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.model.tps.ComboPosition;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.List;
import java.util.Map;

import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * Portfolio alarm for a node of the alarm tree.
 * When fired it can close the node's positions or hedge the node's contract.
 */
public class PortfolioAlarm {
	/*
	 * The alarm tree node this portfolio alarm belongs to.
	 */
	private final AlarmKey node;
	
	/*
	 * Hedge quantity, stored with the sign inverted from the entered value.
	 * Null when no threshold is set.
	 */
	private Double threshold = null;
	/*
	 * Side selected for firing.
	 */
	private AlarmCondition.Side side = AlarmCondition.Side.Long;
	
	/*
	 * Tracks whether the alarm has been "FIRED_AND_POSTED"
	 * or whether the condition is currently "NORMAL".
	 */
	private AlarmTrading.OptionPortfolioAlarmState state = AlarmTrading.OptionPortfolioAlarmState.NORMAL;
	/**
	 * Set and read only through setPending and isPending; nothing in this class changes it on its
	 * own.
	 */
	private boolean pending;

	public PortfolioAlarm(AlarmKey node) {
		this.node = node;
	}
	
	
	/**
	 * Example: entering 5 stores -5.0, so getThresholdSide reports Short and a hedge adds -5 of
	 * the contract.
	 */
	public void setThreshold(double threshold) {
		// Zero and NaN clear the threshold, any other value is stored negated.
		if (threshold == 0.0 || Double.isNaN(threshold)) {
			this.threshold = null;
		} else {
			this.threshold = threshold * -1.0;
		}
	}

	public void setSide(AlarmCondition.Side side) {
		this.side = side;
	}
	
	/**
	 * @return true if the OSA portfolio of this alarm's tab holds the node's contract.
	 */
	public boolean matchesPortfolio(AlarmContext context) {
		/*
		 * Without a threshold the alarm never matches.
		 */
		if (threshold==null) return false;
		final boolean result;
		// Bond tabs never match, whatever the node's contract.
		if (node.getTabCategory()==TabCategory.Bond) {
			result = false;
		} else {
			// The node's own contract wins over its underlying here, while hedgePosition prefers
			// the underlying.
			final ContractID cid;
			if (node.hasContract()) {
				cid = node.getContract();
			} else if (node.hasUnderlying()) {
				cid = node.getUnderlying();
			} else {
				cid = null;
			}
			if (cid!=null) {
				OsaPortfolio op = context.getPortfolio().getTabs().getOsaPortfolio(node.getTabCategory());
				
				result = op != null && op.containsContract(cid);
			} else {
				result = false;
			}
		}
		return result;
	}
	   

	
	/**
	 * Returns true if a side is set and the positions of this alarm's tab contain the node.
	 */
	public boolean isAlarmActive(AlarmContext context) {
		// A null side disables the alarm even when the node has positions.
		if (side == null) return false;
		
		// Stays false when the node has no positions or the tab has no data source.
		boolean flat = false;
		if (node.hasPositions()) {
			TabDataSource tabName = context.getPortfolio().getTabs().getTabDataSource(node.getTabCategory());
			if (tabName!=null) {
				flat = tabName.getPositionIndex().contains(node);				
			}
		}
		return flat;
	}

	/**
	 * @return Short if the threshold is negative, else Long.
	 */
	public AlarmCondition.Side getThresholdSide() {
		// Unboxes the threshold, so calling this while no threshold is set throws
		// NullPointerException.
		return threshold < 0
				? AlarmCondition.Side.Short
				: AlarmCondition.Side.Long;
	}
	
	/**
	 * @return the side selected for firing.
	 */
	public AlarmCondition.Side getSide() {
		return side;
	}
	

	public void closePositions(AlarmContext context) {
		Portfolio destination = context.getPortfolio();
		RiskNavContext portfolioContext = destination.getRiskNavContext();
		TabDataSource tabName;
		PortfolioIf portfolio;
		VirtualPortfolioIf vport;
		IaTraderIf trader;
		
		
		// Does nothing without a context or a data source for the node's tab category.
		if (portfolioContext !=null && (tabName = destination.getTabs().getTabDataSource(node.getTabCategory()))!=null) {
			portfolio = portfolioContext.getPortfolioAnalysis().getPortfolio();
			vport = (VirtualPortfolioIf) (
					portfolio instanceof VirtualPortfolioIf 
					? (VirtualPortfolioIf)portfolio
					: null
					);
			// The trader is fetched once and used for every position in the loop.
			trader = Messages.getTrader();
				
			for (Map.Entry<AccountKey, List<ComboPosition>> position : tabName.getPositionIndex().getPositionsByAccount(node).entrySet()) {
				for (ComboPosition position2 : position.getValue()) {
					// Empty positions are skipped so nothing is removed or traded for them.
					if (ComboPosition.isNonEmpty(position2)) {
						// A virtual portfolio only drops the position, a real one trades it.
						if (vport!=null) {
							trader.removeSelectedPosition(vport, position2.getConid());
						} else {
							trader.tradeSelectedPosition(portfolio, position2.getConid(), position.getKey().getAccount().account());
						}
					}
				}
			}
		}
	}
	

	/**
	 * Adds the threshold quantity of the node's contract to a virtual portfolio,
	 * or sends it as a hedge basket for any other portfolio.
	 */
	public void hedgePosition(AlarmContext context) {
		Portfolio destination;
		final RiskNavContext portfolioContext;
		PortfolioIf portfolio;
		VirtualPortfolioIf vport;
		IaTraderIf trader;
		ContractID cid;
		
		// Without a threshold there is no quantity to hedge.
		if (this.threshold ==null) return; // sanity
		destination = context.getPortfolio();
		if ((portfolioContext = destination.getRiskNavContext())!=null) {
			portfolio = portfolioContext.getPortfolioAnalysis().getPortfolio();
			if (portfolio!=null) {
				vport = (VirtualPortfolioIf) (
						portfolio instanceof VirtualPortfolioIf 
						? (VirtualPortfolioIf)portfolio
						: null
						);
				trader = Messages.getTrader();

				// The underlying is preferred over the contract, the reverse of matchesPortfolio.
				if (node.hasUnderlying()) {
					cid = node.getUnderlying();
				} else {
					cid = node.getContract();
				}
				
				if (cid!=null) {
					if (vport!=null) {
						// The stored threshold is already negated, so this adds the opposite of
						// the entered quantity.
						vport.addPosition(cid.getConid(), this.threshold);
					} else {
						trader.hedgeBasket(node.getHedgeTarget(), portfolio, 
								new Pos[] {
										new Pos(cid, this.threshold)
								});
					}
				}
			}
		}
	}


	public boolean isFiredAndPosted() {
		// Comparing against the constant also gives false if the state were null.
		return AlarmTrading.OptionPortfolioAlarmState.FIRED_AND_POSTED.equals(state);
	}
	
	public void resetState() {
		state = AlarmTrading.OptionPortfolioAlarmState.NORMAL;
	}
	
	public boolean isNormal() {
		return AlarmTrading.OptionPortfolioAlarmState.NORMAL.equals(state);
	}
	
	public void markFiredAndPosted() {
		this.state = AlarmTrading.OptionPortfolioAlarmState.FIRED_AND_POSTED;
	}


	public boolean isPending() {
		return this.pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
}
