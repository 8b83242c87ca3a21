package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import ji18n.RiskNavLanguage;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * Formats dimension members whose names are contract ids, and cash members whose names start with "-".
  */
public class ContractMemberFormatter implements MemberFormatter {
	private TpsRegistry store;

	/**
	 * The host is read once here, so a formatter built before the host exists never sees a
	 * registry and returns names unchanged.
	 */
	public ContractMemberFormatter() {
		RiskNavHost host = Messages.getHost();
		store = host != null ? host.getPersonality() : null;
	}

	public String formatMember(Member m) {
		if (m == null) return null;
		String s = m.getName();
		// Cash members are named with a leading "-"; they are shown as the parent's name plus the
		// translated cash label.
		if (s != null && s.startsWith("-")) {
			try {
				return m.getParentMember().getName() + " " + RiskNavLanguage.getInstance().translate("RiskNav.cash");
			}
			catch (Exception e) {
				// If translation fails, the parent's name alone is still shown.
				return m.getParentMember().getName();
			}
		}
		try {
			// A name that is not a contract id throws here and falls to the catch, which returns
			// the name as is.
			ContractID cid = ContractID.valueOf(s);   // find if name looks like a conid 
			TpsContract tc = store != null ? store.findContract(cid) : null;
			if (tc == null)  return s;              // we found no contract with this id

			if (tc.getTabCategory() == RiskNavConstants.TabCategory.Bond)  // for bonds, we print the name of the instrument
				return tc.getLabel();
			else return tc.getDescriptor().getDisplayName();
		}
		catch (Exception e) {                                        // if not conid we just return the incoming name
			LogWriter.Warn(this, e);
			return m.getName();
		}
	}
}
