package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmTrading.OptionPortfolioAlarmState;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;

import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * This class holds info about open position and about what to do
 * with this position when alarm fires.
 */
public class PositionAlarm {
	private final AlarmKey position; //The position.
	/**
	 * Holds the size that closes the position, i.e. the original size negated; null means no
	 * usable size, which disables matching and hedging.
	 */
	private Double  size = null; //Negated original size, i.e. the size that closes the position. Null if unknown.
    private AlarmCondition.Side side = AlarmCondition.Side.Long;
	private OptionPortfolioAlarmState alarmState = OptionPortfolioAlarmState.NORMAL;
	/**
	 * Flag indicating that the alarm has been notified.
	 */
	private boolean notified;
	/** True while the size or side changed since the alarm panel last showed them. */
	private boolean dirty;
	
	public PositionAlarm(AlarmKey position) {
		this.position = position;
	}
	
	/**
	 * Stores the negated position size; a zero or NaN size clears it.
	 * @param posSize the original position size
	 */
	public void setSize(final double posSize) {
		// Stores the negation so hedgePosition can add it unchanged; a size of 5 is stored as -5,
		// and NaN or zero leave it null.
		size = posSize == 0.0 || Double.isNaN(posSize) ? null : -posSize;
		dirty = true;
    }

    /**
     * @param newSide the side to store
     */
    public void setSide(final AlarmCondition.Side newSide) {
        side = newSide;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

	/**
	 * @param alarmModel
	 * @return true if the position contract (<b>conId</b> or <b>undConId</b>)
	 * is still present in portfolio.
	 */
	public boolean matchesContract(AlarmContext alarmModel) {
		// Without a known size the position is treated as gone.
		if(size == null) {
			return false;
		}
		// Bonds never match here, and neither does a position with neither a conId nor an
		// undConId.
		if(TabCategory.Bond != position.getCategory()) {
			ContractID conid = null;
		    
			if (position.hasConId()) {
				conid = position.getConId();
			} else if (position.hasUndConId()) {
				conid = position.getUndConId();
			}
			if (conid != null) {
				OsaPortfolio contracts = alarmModel.getDbPortfolio().getCategoryData().
						getContracts(position.getCategory());
				// A category without a contract set counts as no match.
				return contracts != null && contracts.contains(conid);
			}
		}
		//TODO: where is bond candidate?
		return false;
	}

	/**
	 * @param alarmModel
	 * @return true if the combo position is still open
	 */
	public boolean hasOpenPosition(AlarmContext alarmModel) {
	    
		if (side == null) {
			return false;
		}
	    
        // A leg with a combo conId, or a combo position itself, counts as a combo; single
        // positions are checked by matchesContract instead.
        boolean isCombo =    position.isLeg() && position.getComboConId()!=null
                          || position.isComboPosition();
        if (!isCombo) {
            return false; //for single position we use matchesContract
        }
        NavContext nc = alarmModel.getDbPortfolio().getCategoryData().getContext(position.getCategory());
        // A missing context for the category means no open position.
        return nc != null && !nc.getPortfolioStore().getLegs(position).isEmpty();
	}
	
	/**
	 * @return side derived from size
	 */
	public AlarmCondition.Side getSideFromSize() {
	    // Throws NullPointerException when size is null, so callers must know a size was set; the
	    // stored value is negated, so a short original position reports Long.
	    return size < 0 ? AlarmCondition.Side.Short : AlarmCondition.Side.Long;
	}
	
	public AlarmCondition.Side getSide() {
	    return side;
	    
	}
	
	/**
	 * Closes the position; with a virtual portfolio the position is only removed from it.
	 * @param alarmModel
	 */
	public void closePosition(AlarmContext alarmModel) {
        final Portfolio dbPortfolio = alarmModel.getDbPortfolio();
        RiskNavContext riskNav = dbPortfolio.getRiskNav();
        if(riskNav != null) {
            NavContext nc = dbPortfolio.getCategoryData().getContext(position.getCategory());
            if(nc != null) {
    			PortfolioIf portfolio = riskNav.getPortfolioAnalysis().getPortfolio();
    			VirtualPortfolioIf vpi = 
    				(portfolio instanceof VirtualPortfolioIf) ? (VirtualPortfolioIf) portfolio : null;
    			IaTraderIf ti = Messages.getTrader();
    			// With a virtual portfolio positions are only removed from it; otherwise they are
    			// traded to close.
    			if (position.isComboPosition()) {//combo position with legs
    				String comboConId = position.getComboConId();
    				AccountScope as = position.getAccountScope();
    				if(vpi != null) {
    					ti.removeSelectedPosition(vpi, comboConId);
    				} else {
    					// The alarm is reset and the context refreshed before reading the ratio,
    					// so the ratio reflects current data.
    					alarmModel.resetAlarm(position);
    					AlarmContext.refresh(nc);
    					// The ratio is read after the refresh and is passed with the combo trade.
    					double ratio = nc.getPortfolioStore().getRatio(as, position.getCombo());
    					ti.tradeComboPosition(
    							as.getAccount().account(), 
    							as.getAccountFilter().getName(), 
    							comboConId, ratio, true);
    				}
    			} else { //single legs are inside combo position
    				// Each non-empty leg is closed per account; the alarm reset and refresh run
    				// again for every leg traded.
    				Map<AccountScope, List<ScenarioPosition>> legs = nc.getPortfolioStore().getLegs(position);
    				for(Map.Entry<AccountScope, List<ScenarioPosition>> e : legs.entrySet()) {
    					for(ScenarioPosition upl : e.getValue()) {
    						if(ScenarioPosition.isNonEmpty(upl)) {
    							if(vpi != null) {
    								ti.removeSelectedPosition(vpi, upl.getConid());
    							} else {
    								alarmModel.resetAlarm(position);
    								AlarmContext.refresh(nc);
    								ti.tradeSelectedPosition(portfolio, upl.getConid(),
    										e.getKey().getAccount().account());
    							}
    						}
    					}
    				}
    			}
            }
        }
	}
	
    /**
     * Hedge the portfolio by adding the position contract with the stored
     * (negated) size.
     * @param alarmModel
     */
    public void hedgePosition(AlarmContext alarmModel) {
        if(size != null){
    		RiskNavContext riskNav = alarmModel.getDbPortfolio().getRiskNav();
    		if(riskNav == null) {
    			return;
    		}
    		PortfolioIf portfolio = riskNav.getPortfolioAnalysis().getPortfolio();
    		if(portfolio == null) {
    			return;
    		}
			VirtualPortfolioIf vpi = 
				(portfolio instanceof VirtualPortfolioIf) ? (VirtualPortfolioIf) portfolio : null;
			IaTraderIf ti = Messages.getTrader();
			// The underlying takes priority, so an option position is hedged with its underlying
			// contract.
			ContractID conId = position.hasUndConId() ?
					position.getUndConId() : position.getConId();
			if (conId != null) {
                if (vpi != null) {
                    // A virtual portfolio gets the position added directly, while a real portfolio
                    // gets a hedge basket order for the account.
                    vpi.addPosition(conId.getConid(), size);
                } else {
                    ti.hedgeBasket(
                        position.getAccountId(),
                        portfolio,
                        new Pos[] { new Pos(conId, size) });
                }
			}
		}
	}
    	
	public boolean isFiredAndPosted() {
		return OptionPortfolioAlarmState.FIRED_AND_POSTED.equals(alarmState);
	}
	
	public void resetAlarmState() {
		alarmState = OptionPortfolioAlarmState.NORMAL;
	}
	
	public boolean isNormal() {
		return OptionPortfolioAlarmState.NORMAL.equals(alarmState);
	}

	public void markFiredAndPosted() {
		alarmState = OptionPortfolioAlarmState.FIRED_AND_POSTED;
	}
	
	public boolean isNotified() {
		return notified;
	}
	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	// The names the 001 callers use for the same members

	public boolean matchesPortfolio(AlarmContext alarmModel) { return matchesContract(alarmModel); }
	public boolean isAlarmActive(AlarmContext alarmModel) { return hasOpenPosition(alarmModel); }
	public void closePositions(AlarmContext alarmModel) { closePosition(alarmModel); }
	public AlarmCondition.Side getThresholdSide() { return getSideFromSize(); }
}
