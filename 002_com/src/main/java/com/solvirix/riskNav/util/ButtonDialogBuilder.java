/*
 * Dialog builder that passes every constructor argument except the compact flag up to
 * DialogBuilder. It routes button creation to DialogFactory.createButtons, so each dialog built
 * here gets its buttons from that factory with the stored flag.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.components.MappedButtonPanel.ButtonType;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.ib.jolt.gui.fonts.FontTypeIf;

import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JButton;

import riskenv.ia.gui.ComponentFactoryIf;
import riskenv.ia.gui.DialogBuilder;

final class ButtonDialogBuilder extends DialogBuilder
{
	final boolean compact;

	ButtonDialogBuilder(
			Supplier owner,
			ComponentFactoryIf componentFactory,
			FontMgrIf fontMgr,
			FontTypeIf fontType,
			boolean			compact)
	{
		super(owner, componentFactory, fontMgr, fontType);
		this.compact = compact;
	}

	/**
	 * Returns a map keyed by the requested button types, passing along the compact flag chosen at
	 * construction on every call.
	 */
	@Override public Map<ButtonType, JButton> createButtons(ButtonType... buttons)
	{
		return DialogFactory.createButtons(compact, buttons);
	}
}
