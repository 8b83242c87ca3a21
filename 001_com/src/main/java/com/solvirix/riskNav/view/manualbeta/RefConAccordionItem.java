/*
 * Accordion item for one reference contract. The header shows the contract's label from the
 * parent's label cache, with a toggle and export, import and remove icon buttons. The body holds a
 * sortable ScenarioTable of beta rows. The rows combine betas kept in the contract store with
 * values held in the item's ContractValueModel, plus position data and display names. Only
 * setParent builds the layout, so refreshBorder and refreshTable do nothing before it runs; the
 * parent calls both after it inserts, opens or re-targets an item.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontAware;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.SizeAdjustingScrollPane;
import com.solvirix.riskNav.view.SizerPanel;
import com.solvirix.riskNav.view.TableHeightSizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf;

class RefConAccordionItem extends AccordionPanel2<ContractValueModel> implements FontAware {

	private final ManualBetaRowPanel headerPanel = new ManualBetaRowPanel(new BorderLayout(0, 0));
	
	private JLabel nameLabel;
	
	/**
	 * Set by setParent before buildLayout, since refreshBorder and getName read labels through it.
	 */
	BetaAccordion parent;
	ScenarioTable table;
		
	/**
	 * The same listener instance is given to both the table model and the table.
	 */
	private ContractDataListener tableListener = new BetaRowController(this);

	public RefConAccordionItem(ContractValueModel item) {
		super(item);
	}
	
	@Override public void updateFonts() {
		super.updateFonts();

		headerPanel.recalculateMinHeight();
		FontApplier.apply(new FontAware[] { table });
	}		
	
	public void setParent(BetaAccordion handler) {
		this.parent = handler;
		
		buildLayout();
		updateFonts();
	}
	
	/**
	 * Only resets the model; callers refresh the border and table afterwards.
	 */
	public void setContract(ContractID contract) {
		item.reset(contract);
	}
	
	/**
	 * Skipped until createHeader has made the label; a contract with no cached label shows the
	 * ellipsis text.
	 */
	public void refreshBorder() {
		if(nameLabel != null){

			GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools();

			ContractID contract = getContract();
			String text = parent.getItemModel().getLabel(contract);

			text = formatTitle(text);

			nameLabel.setBorder(guiTools.createSmartLineBorder(text == null ? RiskNavConstants.ellipsisText : text));
		}
	}
	
	/**
	 * Wraps the text in html tags unless it already starts with <html> in any letter case; null is
	 * returned as it is. Example: "ABC" becomes "<html>ABC</html>", while "<HTML>ABC" stays
	 * unchanged.
	 */
	private String formatTitle(String text) {
		if (text != null) {
			String lower = text.toLowerCase();
			if (!lower.startsWith("<html>"))
				return "<html>" + text + "</html>";
		}
		return text;				
	}
	
	@Override protected JComponent createHeader() {
		AccordionToggleLabel toggle = new AccordionToggleLabel(this);
		headerPanel.add(toggle, BorderLayout.WEST);
			
		nameLabel = new JLabel();
		nameLabel.setName("RN-Manualbeta-PerRefCon-Header");
	
	        // Called once nameLabel exists, so the header gets its title right away.
	        refreshBorder();			
	        headerPanel.add(nameLabel, BorderLayout.CENTER);
		
			nameLabel.addMouseListener(new PanelClickListener(this));
			item.addChangeListener(new StateChangeListener(this, toggle));
			
			// Each icon button is registered with the row panel and also placed in the decorator
			// panel on the east side, in the order export, import, remove, with 2-pixel gaps.
			JLabel importBtn = Messages.createIconLabel(IconRegistry.getPivotIcon("ManualBetaImportIcon").getIcon(), new ImportTask(this));
			importBtn.setToolTipText(Messages.getText("ImportFromCsv"));
			importBtn.setName("RN-ManualBetaEditor-Import");
				
		headerPanel.addComponent(importBtn);
		
			JLabel exportBtn = Messages.createIconLabel(IconRegistry.getPivotIcon("ManualBetaExportIcon").getIcon(), new ExportTask(this));
			exportBtn.setToolTipText(Messages.getText("ExportToCsv"));
			exportBtn.setName("RN-ManualBetaEditor-Export");	
			
		headerPanel.addComponent(exportBtn);		

            JLabel removeBtn = Messages.createIconLabel(BetaAccordion.deleteIcon, new ReloadTask(this));
            removeBtn.setName("RN-BetaAccordion-Remove");
            
        headerPanel.addComponent(removeBtn);	
		
			JPanel decoratorPanel = new JPanel();		
			decoratorPanel.setLayout(new BoxLayout(decoratorPanel, BoxLayout.X_AXIS));
			
				decoratorPanel.add(Box.createHorizontalStrut(2));
				decoratorPanel.add(exportBtn);
				decoratorPanel.add(Box.createHorizontalStrut(2));
				decoratorPanel.add(importBtn);
				decoratorPanel.add(Box.createHorizontalStrut(2));
                decoratorPanel.add(removeBtn);
			
		headerPanel.add(decoratorPanel, BorderLayout.EAST);
		headerPanel.setMinimumSize(BetaAccordion.HEADER_SIZE);
		headerPanel.setPreferredSize(BetaAccordion.HEADER_SIZE);
		return headerPanel;
	}
	
	@Override protected JComponent createBody() {
		SizerPanel panel = new SizerPanel(new BorderLayout(0, 0));
			
		Component spacer = Box.createHorizontalStrut(20);
		panel.add(spacer, BorderLayout.WEST);

		spacer = Box.createHorizontalStrut(4);
		panel.add(spacer, BorderLayout.EAST);
		
		table = createTable();

		SizeAdjustingScrollPane scroller = new SizeAdjustingScrollPane(table);
		// The scroller and the body panel each get a TableHeightSizer over the same table, given
		// HEIGHT and WIDTH respectively.
		scroller.setSizer(new TableHeightSizer(table, 10, BetaAccordion.HEIGHT));

			panel.add(scroller, BorderLayout.CENTER);
		
		panel.setSizer(new TableHeightSizer(table, 10, BetaAccordion.WIDTH));		
		// Collapsed items start with their body hidden.
		panel.setVisible(item.isEnabled());
			
		return panel;
	}
	
	private ScenarioTable createTable() {
		BetaTableModel model = new BetaTableModel(this, tableListener, new BetaEditListener(this));
		ScenarioTable table = new ScenarioTable(model, tableListener);
		
		SortableHeaderRenderer sorter = new SortableHeaderRenderer(table, model);
		sorter.install(table.getTableHeader());
		return table;
	}

	ContractID getContract() {
		return item.getCurrentContractId();
	}

	/**
	 * Does nothing before createBody has made the table.
	 */
	public void refreshTable() {
		ContractID contract = getContract();
		
		ScenarioTable t = table;
		
		if(t == null) return;
		loadRows(t, contract);

		t.rebuildColumns();
		Messages.schedule(new RepaintTask(this), -100L);
	}

	private void loadRows(ScenarioTable table, ContractID contract) { 
		List<BetaTableRow> rows = buildRows(contract);
        
		table.getScenarioModel().setRows(rows);
	}
	
	/**
	 * Builds the rows in two passes, and both skip any ID the model reports dirty. The first pass
	 * makes a row for each stored beta. The second adds model values only for IDs missing from the
	 * store, so a stored value wins over a model value for the same ID. Example: store {X: 1.2, Y:
	 * 0.8}, model {Y: 0.9, Z: 1.5}, with X dirty, gives rows Y at 0.8 and Z at 1.5. The flag cfu
	 * is reused for each test.
	 */
	private List<BetaTableRow> buildRows(ContractID contract) {
        Iterator i = null;
        ContractID id = null;
        boolean cfu = false;
        Map.Entry entry = null;
        
		List<BetaTableRow> model = new ArrayList<BetaTableRow>();
		BetaStore source = Messages.getContractStore().getEntry(contract);
		Map<ContractID, Double> betas = source.asMap();

		i = betas.entrySet().iterator();
		cfu = i.hasNext();
		for (;;) {
			if (!cfu)
				break;
			entry = (Map.Entry) i.next();
			
			id = (ContractID) entry.getKey();
			cfu = item.isDirty(id);
			if (!cfu) {
				BetaTableRow row = createRow(contract, (Double) entry.getValue(), id);
				model.add(row);
			}
			cfu = i.hasNext();
		}
			i = item.getValues().entrySet().iterator();

			cfu = i.hasNext();
			for (;;) {
				if (!cfu)
					break;
				entry = (Map.Entry) i.next();
				
				id = (ContractID) entry.getKey();
                cfu = item.isDirty(id);
                if (!cfu) {
                    cfu = betas.containsKey(id);
                    if (!cfu) {
                        BetaTableRow row = createRow(contract, (Double) entry.getValue(), id); 
                        model.add(row);
                    }           
                }
                cfu = i.hasNext();
            }       

		return model;
	}
	
	private BetaTableRow createRow(ContractID contract, Double beta, ContractID id) {
		
		// NaN when the traded contract has no position.
		Double pos = getValue(contract, id);
		
		// Falls back to the ID's string form when the cache has no label.
		String label = getName(id);
		return new BetaTableRow(id, beta, pos, item.getOverride(id), label);		
	}
	
	private double getValue(ContractID refContract, ContractID tradedContract) {
		ContractPosition pos = ContractLookup.findPosition(tradedContract);
		return pos == null ? Double.NaN : pos.getBetaOf(refContract);
	}
	
	private String getName(ContractID id) {
		String label = parent.getItemModel().getLabel(id);
		return label == null ? id.toString() : label;
	}
	
	public ContractID[] getContracts() {
		return item.getPendingIds();		
	}

	/** A click on the contract's name opens or closes the item, as its toggle does. */
	void handleClick() {
		toggle();
	}
}
