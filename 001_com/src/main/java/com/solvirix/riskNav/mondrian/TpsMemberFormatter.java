package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import ji18n.RiskNavLanguage;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/** 
 *	will format cash to 'USD cash', bonds to their label and other positions to their model key
 */
public class TpsMemberFormatter implements MemberFormatter {


	private ContractLookup contractLookup;
	
	public TpsMemberFormatter() {
		this.contractLookup = Messages.getRiskNav().getTpsModel();
	}
	
    public String formatMember( Member member ) {
    	
    	if (member == null) return null;
    	
        String name = member.getName();
        
        // Names starting with "-" denote cash positions and are shown under the parent member's
        // name.
        if (name != null && name.startsWith("-")) {
			try {
				// cash positions: parent name followed by the translated cash label
				return member.getParentMember().getName() + " " + RiskNavLanguage.getInstance().getString("RiskNav.cash");
			} catch (Exception e1) {
				// Used when the cash label lookup throws; a null parent still throws here.
				return member.getParentMember().getName(); // fallback
			}
		}
        
		// get the position from the contractLookup 
		try {
			// Non-numeric names throw and are logged; the member's own name is then returned.
			ContractID id = ContractID.valueOf(name);
			ContractPosition pos = contractLookup.getPositionById(id);
			if (pos != null) {
				// Bonds show their label, every other category its model key text.
				if (pos.getTabCategory() == TabCategory.Bond)
					return pos.getLabel();
				else 
					return pos.getModelKey().getText();
			}
		} catch (Exception e) {
			LogWriter.Warn(this, e);
		}
    return member.getName(); // default to standard defined name if can't obtain the position 
    }
    
}
