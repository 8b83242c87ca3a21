/*
 * Shows one reference contract's beta values as a pivot table under an accordion header. Rows come
 * from the global blend for the contract plus the item's explicit values, minus excluded
 * contracts, with each row also holding a calculated and an adjusted beta. The editor set through
 * setEditor provides display names for the title and rows and handles removal, saving and import.
 * The header has import, export and remove tool buttons.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.expandable.ModernExpandableLabel;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import riskenv.Directory;

/**
 * View of a single reference contract,
 * containing a table with data columns and rows.
 */
class ManualBetaRefContractItem extends AccordionPanel<BetaValueModel> {
    /**
     * A single adapter instance is passed to both the table model and the table, so both report to
     * the same controller.
     */
    private ManualBetaController	       listener	  = new ContractViewAdapter(this);
    /**
     * Stays null until createContent runs, and reloadRows checks for that.
     */
    BetaPivotTable	       table;
    AccordionPanel2        editor;
    
    public ManualBetaRefContractItem(BetaValueModel item) {
        super(item);
    }
    
    @Override
    public void updateFonts() {
        super.updateFonts();
        ConfigurableFontsIf.update(table);
    }

    public void setEditor(AccordionPanel2 editor) {
        this.editor = editor;
        rebuild();
        updateFonts();
    }

    public void excludeContract(ContractID id) {
        item.excludeContract(id);
    }
    
    public void updateTitle() {
        // The title needs the editor's display names, so it is left unchanged until an editor is
        // set.
        if ( editor == null) {
            return;
        }
        ContractID refID = getContractId();
        String title = formatTitle( editor.getItemModel().getDisplayName(refID) );
        getTitleLabel().setText( title == null ? RiskNavConstants.DEFAULT_TITLE : title);
    }
    
    /**
     * Wraps plain text in html tags, so "Beta" becomes "<html>Beta</html>". The prefix check
     * ignores case, so "<HTML>Beta" is left as is; null passes through and the caller replaces it
     * with the default title.
     */
    private static String formatTitle(String title) {
        if (title != null) {
            String lowerCaseTitle =  title.toLowerCase();
            if ( !lowerCaseTitle.startsWith("<html>")) {
                return "<html>"  + title  + "</html>";
            }
        }
        return title;
    }
    
    @Override
    protected void prepareContent() {
        ModernExpandableLabel title = getTitleLabel();
        title.setName( "RN-Manualbeta-PerRefCon-Header" );

        // Run before the listeners and buttons are added, so the header shows the contract name as
        // soon as an editor exists.
        updateTitle();

        title.addMouseListener( new EditorClickListener( this ) );

        ImageIconLabel importButton 
            = Messages.createToolButton("RN-ManualBetaEditor-Import",
                                             "ImportFromCsv", 
                                             (ImageIcon) IconRegistry.getIconProvider( "ManualBetaImportIcon").getIconDefault(), 
                                             this::importCsv );

        ImageIconLabel exportButton 
            = Messages.createToolButton("RN-ManualBetaEditor-Export",
                                             "ExportToCsv", 
                                             (ImageIcon) IconRegistry.getIconProvider( "ManualBetaExportIcon").getIconDefault(), 
                                             this::exportCsv );

        ImageIconLabel removeButton 
            = Messages.createToolButton("RN-BetaAccordion-Remove",
                                             "RemoveBetaEntry", 
                                             IconRegistry.getIcon("com/solvirix/riskNav/icons/Delete16.gif"), 
                                             this::removeEntry );
         
        addToolButton( importButton );
        addToolButton( exportButton );
        addToolButton( removeButton );
    }

    @Override
    protected JComponent createContent() {
        table = createTable();
        return table;
    }

    private BetaPivotTable createTable() {
        ManualBetaTableModel tableModel 
            = new ManualBetaTableModel(this, 
                                                listener, 
                                                new BetaValueListener( this ));
        BetaPivotTable table 
            = new BetaPivotTable(tableModel, 
                                           listener);

        // install header renderer
        ManualBetaHeaderRenderer headerRenderer
            = new ManualBetaHeaderRenderer(table, 
                                                       tableModel);
        headerRenderer.installOn( table.getTableHeader() );
        
        return table;
    }
    
    /**
     * The id of referenced contract, this view represents.
     */
    ContractID getContractId() {
        return item.getModelId();
    }
    
    /**
     * Recreates GUI representations (columns and rows).
     */
    public void reloadRows() {
        ContractID refID = getContractId();
        
        if ( table == null) {
            return;
        }
        populateTable(table,  refID); 
        
        // Columns are refreshed after the rows are set, so they follow the new row data.
        table.refreshColumns();
        
        Messages.runLater(new RepaintTask(this), -100L);
    }
    
    private void populateTable(BetaPivotTable table, ContractID refID) {
        List<BetaRow> rows = buildRows(refID);
        table.getBetaModel().setRows( rows );
    }
    
    /**
     * Blend values come first, then explicit values only for contracts the blend does not have.
     * Example: blend {A, B}, explicit {B, C}, C excluded gives rows A and B with blend values and
     * no row for C; without the exclusion, C would follow from its explicit value.
     */
    private List<BetaRow> buildRows(ContractID refID) {
        List<BetaRow> rows = new ArrayList<>();

        Map<ContractID, Double> valuesFromBlend 
            = Messages.getBlendModel().getBlend(refID).getBetaValues();
        
        boolean excluded; 
        
        for ( Map.Entry<ContractID, Double> entry : valuesFromBlend.entrySet() ) {
            ContractID cid  = entry.getKey();
            Double blendVal = entry.getValue();

            // Exclusion is checked per contract on the item, so an excluded contract is dropped
            // whether its value comes from the blend or is set explicitly.
            excluded = item.isExcluded( cid );

            if ( !excluded) 
                rows.add( createRow(refID, blendVal, cid ) ); 
        }
        
        // explicit values only add rows not already taken from the blend
        for ( Map.Entry<ContractID, Double> entry : item.getExplicitValues().entrySet() ) {
            ContractID id = entry.getKey();
            Double value = entry.getValue();
            
            excluded = item.isExcluded( id );

            if ( !excluded) {
                excluded = valuesFromBlend.containsKey( id );
                if ( !excluded ) 
                    rows.add( createRow( refID, value, id ));
            }
        }
        
        return rows;
    }
    
    private BetaRow createRow(ContractID refID, Double valueBeta, ContractID contract) {
        Double betaCalculated = computeValue(refID, contract);
        String rowName = describeContract(contract);
        // Each row holds the supplied beta, the beta calculated from the pricing contract and the
        // item's adjusted value for that contract.
        return new BetaRow( contract, valueBeta, betaCalculated, item.getAdjustedValue( contract ), rowName);
    }
    
    // NaN when no pricing contract exists for the row
    private static double computeValue(ContractID refID, ContractID rowID) {
        TpsContract rowCon = TpsRegistry.getContract(rowID);

        if ( rowCon == null) {
            return Double.NaN;
        }
        
        return rowCon.calculateBeta(refID);
    }

    private String describeContract(ContractID contract) {
        // Dereferences the editor, so rows can only be built after setEditor. A missing display
        // name falls back to the contract's toString.
        String result = editor.getItemModel().getDisplayName(contract);
        
        if ( result == null) {
            result = contract.toString();
        }
        
        return result;
    }
    
    /**
     * Get all ids of contracts interpreted as columns in contained table.
     */
    public ContractID[] getContractIds() {
        return item.getOrderedIds();
    }

    private void removeEntry() {
        // The entry is deactivated and marked pending in the editor, then the editor reloads and
        // updates, which is what removes it from the view.
        getItem().setActive(false);
        editor.markPending( getItem().getModelId() );
        editor.reload().update();
    }

    private void exportCsv() {
        // Editor changes are saved before the export reads all values from the item.
        editor.saveChanges();
        
        Directory.getInstance().getIaAdapter().exportManualBetaToCsv(this, item.getAllValues(), item.getModelId());
    }

    private void importCsv() {
        // The import goes through the editor, and the listener built around this item receives the
        // result.
        Directory.getInstance().getIaAdapter().importManualBetaFromCsv(editor, new BetaImportListener(this));
    }
}
