package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.ContractReceiverIf;
import com.solvirix.riskNav.model.Underlying;

/**
 * Callback receiving a contract requested by conId
 */
class ContractReceiver implements ContractReceiverIf
{
	private ReferenceContractDialogContent owner;

	/**
	 * Constructor
	 *
	 * @param owner instance of the {@link ReferenceContractDialogContent} that initiates searching of contract option
	 */
	public ContractReceiver(ReferenceContractDialogContent owner)
	{
		this.owner = owner;
	}

	@Override
	public void onContractReceived(ContractID conId, String contractInfo)
	{
		// Invalid contract IDs are ignored, and the dialog stays open.
		ReferenceContractDialogContent currentOwner = owner;
		if (currentOwner != null && ReferenceContractDialogContent.isContractValid(conId))
		{
			ContractOption rcOption = ContractOption.ofPosition(new Underlying(conId, contractInfo));
			currentOwner.selectContract2(rcOption);
			currentOwner.getDialog().dispose();
		}
	}

	/**
	 * After clear, a later callback is ignored.
	 */
	public void clear()
	{
		owner = null;
	}
}
