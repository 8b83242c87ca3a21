/*
 * Accordion item holding a contract picker: a header with a toggle and a titled label, and a body
 * with a ContractSelectPanel inside a scroll pane. It starts collapsed, and it has no children
 * until setParent builds the layout. A selection listener on the picker and the static accessors
 * let helpers in the package read and set the chosen contract in newContract. fireRemoved reloads
 * the picker.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontAware;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.HeightLimitedPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf;

class NewRefContractItem extends AccordionPanel2<BooleanStateModel> {
	
	/**
	 * Built and filled in the constructor, before any layout exists, so createBody can place it.
	 */
	private ContractSelectPanel table;
	private ContractID newContract;
	
	private BetaAccordion parent;
	
	private final JScrollPane scrollPane = new JScrollPane();
	private final JPanel bodyPanel =  new HeightLimitedPanel(new BorderLayout(0, 0));
	private final ManualBetaRowPanel headerPanel = new ManualBetaRowPanel(new BorderLayout(0, 0));
		
	public NewRefContractItem(ContractLabelCache model) {
		// The enabled flag, which the panel reads as expanded, starts false.
		super(new BooleanStateModel(false, true));
		
		table = new ContractSelectPanel(model, false);
		table.refresh();			
		table.setSelectionListener(new RemoveActionListener(this));
	}
	
	/**
	 * Fonts are applied first and the table is measured afterwards, so the scroll pane and body
	 * follow the table's preferred size under the new font.
	 */
	@Override public void updateFonts() {
		super.updateFonts();

		FontApplier.apply(new FontAware[] { table });
			
		headerPanel.recalculateMinHeight();
		Dimension size = table.getPreferredSize();
		
		scrollPane.setPreferredSize(size);
		scrollPane.setMinimumSize(size);
		
		bodyPanel.setPreferredSize(size);
		bodyPanel.setMinimumSize(size);
	}	
	
	/**
	 * buildLayout already applies fonts once; the second call sizes the body again to the table.
	 */
	public void setParent(BetaAccordion parent) {
		this.parent = parent;
				
		buildLayout();
		updateFonts();
	}
	
	@Override protected JComponent createHeader(){
		AccordionToggleLabel toggle = new AccordionToggleLabel(this);
		// The toggle is registered with the row panel and is also placed on its west side.
		headerPanel.addComponent(toggle);	

			headerPanel.add(toggle, BorderLayout.WEST);			
		
			JLabel nameLabel = new JLabel();
		
				GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools(); 
				nameLabel.setName("RN-Manualbeta-Refcontract-Header");
				nameLabel.setBorder(guiTools.createSmartLineBorder(Messages.getText("ManualBeta.AddNewReferenceContract")));		
		
		headerPanel.add(nameLabel, BorderLayout.CENTER);
		nameLabel.addMouseListener(new ActionClickListener(this));
		// Keeps the toggle in step with later changes to the expanded flag.
		item.addChangeListener(new ChangeSyncListener(this, toggle));
		
			headerPanel.setMinimumSize(BetaAccordion.HEADER_SIZE);
			headerPanel.setPreferredSize(BetaAccordion.HEADER_SIZE);
		headerPanel.addComponentListener(new ShownListener(this));

		return headerPanel;		
	}
		
	@Override protected JComponent createBody() {	
		Component spacer = Box.createHorizontalStrut(20);
		bodyPanel.add(spacer, BorderLayout.WEST);		
	
		spacer = Box.createHorizontalStrut(4);
		bodyPanel.add(spacer, BorderLayout.EAST);		
	
		scrollPane.setViewportView(table);  		
		bodyPanel.add(scrollPane, BorderLayout.CENTER);
		// The body starts hidden, because a new filler's enabled flag is false.
		bodyPanel.setVisible(item.isEnabled());
		
		return bodyPanel;
	}
	
	static ContractSelectPanel getTable(NewRefContractItem p) {
		return p.table;
	}
	
	static BetaAccordion getParent(NewRefContractItem p) {
		return p.parent;
	}

	static ContractID getNewContract(NewRefContractItem p) {
		return p.newContract;
	}

	/**
	 * Returns the ID just stored.
	 */
	static ContractID setNewContract(NewRefContractItem p, ContractID id) {
		return p.newContract = id; 
	}

	/** A picked contract left the picker's list (added, or restored from pending): the picker reloads. */
	void fireRemoved() {
		table.refresh();
	}

	/** A click on the name opens or closes the item, as its toggle does. */
	void handleClick() {
		toggle();
	}
}
