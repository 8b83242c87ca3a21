/*
 * Accordion entry whose header adds reference contracts: a contract selector panel is its content,
 * and listeners on the header and on being shown handle its interaction. Its editor is set after
 * construction, which triggers a rebuild.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.expandable.ModernExpandableLabel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import javax.swing.JComponent;

/**
 * Accordion entry for adding new reference contracts.
 */
class ManualBetaAddRefContractItem extends AccordionPanel<ToggleStateModel> {
    private ContractSelectorPanel selectionPanel;
    private ContractID			  contractToAdd;
    private AccordionPanel2         editor;

    public ManualBetaAddRefContractItem(TpsData tpsData) {
        super(new ToggleStateModel(false, true));

        // The selector is built and loaded in the constructor, so createContent can return the
        // existing panel instead of building a new one.
        selectionPanel = new ContractSelectorPanel(tpsData, false);
        selectionPanel.reload();
        selectionPanel.setActionListener(new ContractToggleListener(this));
    }

    @Override
    public void updateFonts() {
        super.updateFonts();
        ConfigurableFontsIf.update(selectionPanel);
    }

    /**
     * Setting the editor rebuilds the panel and then reapplies fonts, so the new content picks up
     * the configured fonts.
     */
    public void setEditor(AccordionPanel2 editor) {
        this.editor = editor;
        rebuild();
        updateFonts();
    }
    
    @Override
    protected void prepareContent() {
        ModernExpandableLabel title = getTitleLabel();
        title.setName( "RN-Manualbeta-Refcontract-Header" );
        title.setText( Messages.getText("ManualBeta.AddNewReferenceContract") );

        // The click listener and the shown listener both receive this item, so they act on the
        // same entry.
        title.addMouseListener(new CommandClickListener( this ) );

        addComponentListener( new ShownListener( this ) );
    }

    @Override
    protected JComponent createContent() {
        return selectionPanel;
    }
}
