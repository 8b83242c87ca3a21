/*
 * Table view of a BetaTableModel with single-cell selection, a gray grid, hover and click
 * listeners, and custom renderers and editors. rebuildColumns must be called after a model is
 * installed: it sets renderers, removes three model columns from the view and creates fresh
 * editors bound to the model's source. setValueAt passes edits through except for the underlying
 * column of the last row, where a contract identifier opens a contract selector instead of being
 * stored. updateFont re-applies fonts to the table, its header and the editors.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.pivot.view.FontAware;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import riskenv.Directory;

/**
 * Table view of beta correlation table.
 */
@SuppressWarnings( "serial" )
public class ScenarioTable extends JTable implements FontAware {

    /**
     * Value returned by defaultValue().
     */
    private static final Double UNIT_VALUE = new Double( 1.0 );

    /**
     * Both editors stay null until rebuildColumns runs setupEditors.
     */
    private ManualBetaCellEditor valueEditor;
    private DefaultCellEditor nameEditor;

    public ScenarioTable( BetaTableModel model, ContractDataListener descriptionProvider ) {
        super( model);

        model.addTableModelListener( new TableChangeListener(this));

        setTableHeader( Messages.createTableHeader( this, false));
        getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        configureGrid();
        setBackground( RiskNavConstants.offWhiteColor );
        addMouseListener( new CellEditClickListener(this) );
        CellHoverHandler hndl = new CellHoverHandler( this, descriptionProvider);
        addMouseListener( hndl);
        addMouseMotionListener( hndl);

        // Selection is by single cell rather than whole rows.
        setCellSelectionEnabled( true);
    }

    @Override
    public void updateFont() {
        FontApplier.applyFont( FontMgr.FontType.PIVOT_ROW_HEIGHT, new Component[] { this, getTableHeader() } );
        growHeightForMargins();

        applyEditorFont();
    }

    private void applyEditorFont() {
        FontApplier.applyFont( new FontAware[] { valueEditor } );
        // Only nameEditor is checked for null here; valueEditor is passed to FontApplier as it is.
        if ( nameEditor != null) { // this can be called before editors are set up
            nameEditor.getComponent().setFont( FontMgr.FontType.BASE.getFont());
        }
    }

    private void growHeightForMargins() {
        // Raises the height of the Dimension that getTableSize returns in place, by one row plus
        // the margin, e.g. 20 + 1 = 21 pixels for a 20-pixel row.
        Messages.getTableSize( this).height += getRowHeight() + getRowMargin();
    }

    private void configureGrid() {
        setShowGrid( true);
        setShowHorizontalLines( true);
        setShowVerticalLines( true);
        setGridColor( RiskNavConstants.grayColor);
    }

    public BetaTableModel getScenarioModel() {
        // The installed model must be a BetaTableModel, or this cast fails.
        return (BetaTableModel) super.getModel();
    }


    /** Rebuilds column renderers and editors after a new model is installed to the table */
    public void rebuildColumns() {
        // Renderers are set before columns are removed, so their indices refer to the view while
        // every model column is still shown.
        installRenderers();
        installColumnRenderers();
        removeUnusedColumns();
        installEditors();
        configureGrid();
        revalidate();
        repaint();
    }

    private void installRenderers() {
        DefaultTableCellRenderer numberRenderer = new DefaultTableCellRenderer();
        numberRenderer.setHorizontalAlignment( SwingConstants.RIGHT);
        setColumnRenderer(numberRenderer, 1 );
        setColumnRenderer(numberRenderer, 2 );
    }

    private void setColumnRenderer(TableCellRenderer renderer, int i) {
        getColumnModel().getColumn( i ).setCellRenderer( renderer);
    }

    private void installColumnRenderers() {
        setRendererAt( BetaTableModel.getUnderlyingColumn(), new UnderlyingColumnRenderer(this) );
        setRendererAt( BetaTableModel.getManualBetaColumn(), new BetaTooltipRenderer() );
    }

    private void setRendererAt( int column, TableCellRenderer r) {
        getColumnModel().getColumn( column).setCellRenderer( r);
    }

    private void removeUnusedColumns() {
        // Each column is looked up by its current view position, so each removal shifts the
        // positions used by the ones after it.
        removeColumnAt( BetaTableModel.getNotAppliedBetaColumn() );
        removeColumnAt( BetaTableModel.getConidColumn() );
        removeColumnAt( BetaTableModel.getCalculatedBetaColumn() );
    }

    private void removeColumnAt(int i) {
        removeColumn( getColumnModel().getColumn( i));
    }

    private void installEditors() {
        BetaTableModel tableModel = getScenarioModel();
        // The value editor reports to the model's source, so each rebuild binds the editors to the
        // current model.
        setupEditors( tableModel.getSource() );
    }

    private void setupEditors( ValueListener listener) {
        TableColumn beta = getColumnModel().getColumn( BetaTableModel.getManualBetaColumn() );
        valueEditor = new ManualBetaCellEditor( new JFormattedTextField(), listener);
        beta.setCellEditor( valueEditor);

        TableColumn column = getColumnModel().getColumn( BetaTableModel.getUnderlyingColumn() );
        nameEditor = new DefaultCellEditor( new JTextField() );
        column.setCellEditor( nameEditor);

        // The editors are new, so the current font has to be applied to them again.
        applyEditorFont();
    }


    
    /**
     * Commits or ends any pending edit in the manual beta column; other columns are left alone.
     */
    public void stopEditing() {
        TableColumn beta = getColumnModel().getColumn( BetaTableModel.getManualBetaColumn() );
        TableCellEditor betaEditor = beta.getCellEditor();
        if ( betaEditor == null) {
            return;
        }
        betaEditor.stopCellEditing();
    }


    @Override
    public boolean editCellAt( int row, int column ) {
        // The table takes focus first, then the editor component, so typed keys go straight into
        // the editor.
        requestFocus();
        boolean edit = super.editCellAt( row, column );
        if ( edit) {
            super.getEditorComponent().requestFocus();
        }
        return edit;
    }


    @Override
    public void setValueAt( final Object value, int row, int col) {
        // Only the last row's underlying column gets special handling; every other cell is stored
        // normally.
        if ( row != getRowCount() - 1) {
            super.setValueAt( value, row, col );
            return;
        }
        if ( col != BetaTableModel.getUnderlyingColumn()) {
            super.setValueAt( value, row, col );
            return;
        }

        // A value that is not a contract identifier is dropped without being stored.
        if ( !DbUtils.isContractIdentifier( value ))
            return;

        // show contract selection dialog
        openContractSelector( (String) value );
    }

    private void openContractSelector( String symbol) {
        // The selector is created with this table as parent, and ContractSelectionHandler receives
        // its result.
        Directory.getInstance().getIaAdapter().createReferenceContractSelector( this )
                .selectContract( this, symbol, new ContractSelectionHandler(this) );
    }

    @Override
    public TableModel getModel() {
        return getScenarioModel();
    }

    static Double defaultValue() {
        return UNIT_VALUE;
    }

    /**
     * Static entry point for growHeightForMargins, usable by other classes in this package.
     */
    static void growHeight(ScenarioTable table) {
        table.growHeightForMargins();
    }
}
