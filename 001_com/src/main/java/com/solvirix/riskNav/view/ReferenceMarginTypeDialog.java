/*
 * Lets the user pick a reference margin trading type and hands it to a Portfolio on OK. The
 * constructor fills a combo with one entry per TradingType, showing Invalid as the default account
 * type with no type behind it. It then adds a TradingTypeWindowListener and sizes the dialog
 * through onFontChanged. Both buttons go to actionPerformed, which disposes the dialog either way,
 * and every dispose also removes the dialog from MenuItemFactory's font listeners. Package-level
 * static accessors expose the ready flag, the combo and the owner.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyable;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.TradingType;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import riskenv.FontChangeListenerIf;

public class ReferenceMarginTypeDialog extends JDialog implements Destroyable, ActionListener, FontChangeListenerIf{
	private static String TITLE = Messages.get("SelectReferenceMarginType");

	private final JButton okButton = new JButton(Messages.get("OK"));
	private final JButton cancelButton = new JButton(Messages.get("Cancel"));
	private final TitledBorder titleBorder = BorderFactory.createTitledBorder(TITLE);
	private JComboBox<TradingTypeItem> typeCombo = null;	
	private final Portfolio owner;
	/**
	 * Starts true; this class changes it only through setReady.
	 */
	private boolean ready = true;

	public ReferenceMarginTypeDialog(Portfolio owner) {
		super(owner.getContext().getWindow(), Messages.get("MarginTypeSettings"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		this.owner = owner;

		JPanel contentPanel = new JPanel(new BorderLayout());
		setContentPane(contentPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel typePanel = new JPanel();		
		contentPanel.add(typePanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		typePanel.setBorder(titleBorder);

		TradingType[] typeValues = TradingType.values();
		TradingTypeItem[] typeNames = new TradingTypeItem[typeValues.length];
		for (int i = 0; i < typeValues.length; ++i) {
			// Invalid maps to a null trading type, so choosing the default entry sends null to the
			// portfolio; every other type is labelled with its enum name.
			if (typeValues[i] == TradingType.Invalid) typeNames[i] = new TradingTypeItem(null,  Messages.get("DefaultAccountType"));
			else typeNames[i] = new TradingTypeItem(typeValues[i], typeValues[i].name());
		}
		// The model starts on its first item, so the combo does not show the portfolio's current
		// type.
		typeCombo = new JComboBox<TradingTypeItem>(new DefaultComboBoxModel<TradingTypeItem>(typeNames));
		// This fixed size lasts only until onFontChanged below replaces it.
		typeCombo.setPreferredSize(new Dimension(210, 20));
		typePanel.add(typeCombo);
		addWindowListener(new TradingTypeWindowListener(this));

		onFontChanged(null);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okButton)) {
			final TradingTypeItem selectedTradingType = (TradingTypeItem) typeCombo.getSelectedItem();
			TradingType tradingType = selectedTradingType.getTradingType();
			// The default entry gives null and a real type gives its toString value; the second
			// argument to setTradingType is always false here.
			String typeName = (tradingType == null) ? null : selectedTradingType.getTradingType().toString();
			owner.setTradingType(typeName, false);

		}
		// Both OK and Cancel close the dialog; Cancel changes nothing.
		dispose();
	}

	@Override
	public void onFontChanged(Font font) {
	    // A throwaway label gets the base font so the title can be measured in that font.
	    JLabel l = new JLabel();
	    FontApplier.applyFont(FontType.BASE, new Component[]{l, okButton, cancelButton, typeCombo});
		
		titleBorder.setTitleFont(FontType.BASE.getFont());

		Dimension textSize = Messages.getComboSize(typeCombo.getModel());
		int width = textSize.width;
		
   		l.setText(TITLE);
   		int labelWidth = l.getPreferredSize().width;
   		// The combo width is the larger of its widest entry and the title width, so the titled
   		// border's text is not cut off.
   		width = (labelWidth > width) ? labelWidth : width;
        textSize = new Dimension(width, textSize.height);	

		typeCombo.setPreferredSize(textSize);

		pack();
	}

	@Override
	public void dispose() {
		// Window closing under DISPOSE_ON_CLOSE, both buttons and destroy all end in this
		// override, so the font listener is removed on each of those paths.
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
	}

	/** Destroys this object to free/release allocated resources */
	@Override
	public void destroy() {
		if (this.isVisible()) this.dispose();
	}


	static boolean isReady(ReferenceMarginTypeDialog dialog) {
		return dialog.ready;
	}

	static void setReady(ReferenceMarginTypeDialog dialog, boolean ready) {
		dialog.ready = ready;
	}

	static JComboBox<TradingTypeItem> getTypeCombo(ReferenceMarginTypeDialog dialog) {
		return dialog.typeCombo;
	}

	static Portfolio getOwner(ReferenceMarginTypeDialog dialog) {
		return dialog.owner;
	}
}
