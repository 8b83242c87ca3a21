/*
 * Renders OLAP member captions and text as contract labels from the theoretical-price contract
 * registry, reading each member key as an integer contract id. The all member, keys that fail to
 * parse and ids with no contract fall back to the default renderer.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.DefaultMemberRenderer;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

public class ContractMemberRenderer extends DefaultMemberRenderer {

	private final TpsRegistry contracts = Messages.getTpsRegistry();

	public ContractMemberRenderer(Portfolio portfolio)
	{
		super(portfolio.getOlapContext());
	}

	@Override
	public String renderMemberCaption(MyMember member)
	{
		if (member.isAllMember())
		{
			return super.renderMemberCaption(member);
		}
		try
		{
			String conId = member.getKey();
			// A non-numeric key such as "ABC" throws here, and the empty catch sends it on to the
			// default caption.
			ContractID id = new ContractID(Integer.parseInt(conId));
			TpsContract contract = this.contracts.getContract(id);

			if (contract != null)
			{
				return contract.getLabel();
			}
		}
		catch (Exception e)
		{
		}

		return super.renderMemberCaption(member);
	}
	@Override
	public String renderMemberText(MyMember member)
	{
		// Text and caption are the same, so both show the contract label when one is found.
		return renderMemberCaption(member);
	}
}
