package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.RegexComponent;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.math.Doubles;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.regex.Pattern;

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

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * Table for entry of manual beta values.
 */
public class BetaPivotTable extends JTable implements ConfigurableFontsIf {
	/**
	 * Currently unreferenced within this class.
	 */
	private static final Double unitValue = new Double( 1.0); // value for a unit
	private static final String pivotSymbol = RiskNavLanguage.getInstance().translate("Pivot.symbol");  // symbol used as prompt for table.
	                         
	private ManualBetaCellEditor numberCellEditor; // cell editor for display and entry of double values in table
	private DefaultCellEditor textCellEditor; // cell editor for text in table
	
	/**
	 * Define table with underlying table model.
	 * @param tableModel - table model
	 * @param controller - controller for table
	 */
	public BetaPivotTable( ManualBetaTableModel tableModel, ManualBetaController controller) {
		super( tableModel);
		setOpaque( false);
		
		// The listener receives this table, so model changes can drive table updates such as
		// column refreshes.
		tableModel.addTableModelListener( new ManualBetaTableListener( this));
		
		// configure table for selection
		setTableHeader( JoltGuiTools.createIgnoreUITableHeader( this, false));
		getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION);    // allow single selections
		setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		configureGrid();
		setBackground( DialogFactory.tableBackground);
		
		// table handles interactions with user
		addMouseListener( new TableCellClickListener( this));
		CellHoverListener hoverListener = new CellHoverListener( this, controller);
		addMouseListener( hoverListener);
		addMouseMotionListener( hoverListener);
		// Combined with SINGLE_SELECTION on rows, this allows selection of a single cell.
		setCellSelectionEnabled( true); 				// If this value is set to true, then both a column and a row selection may be held simultaneously.
	}

	@Override
	public void updateFonts() {
		LayoutConstants.tableFont.applyFont( new Component[] { this, getTableHeader()});
		// Packing is queued on the event thread so column widths are measured after the new font
		// has been applied.
		packTableLater();
		refreshEditorFonts();
	}
	/**
	 * Set fonts used for the cell editors. The main point of this method is to apply
	 * fonts set by the user to the table cell editors. 
	 */
	private void refreshEditorFonts() {
		// numberCellEditor is null until refreshColumns has run.
		ConfigurableFontsIf.update( new ConfigurableFontsIf[] { numberCellEditor}); // set this fields to current fonts defaults
		Object dce = textCellEditor;
		// textCellEditor is also created only in installEditors, so calls made before then only
		// update the number editor.
		if ( dce == null) {
			return;
		}
		
		((DefaultCellEditor) dce).getComponent().setFont( LayoutConstants.editorFont.getFont());
	}

	private void packTableLater() {
		EventQueue.invokeLater( this::packColumns);
	}

	
	/**
	 * Configure grid settings.
	 */
	private void configureGrid() {
		setShowGrid( true);
		setGridColor( DialogFactory.gridColor);
	}
	
	public ManualBetaTableModel getBetaModel() {
		TableModel tm = super.getModel();
		return (ManualBetaTableModel) tm;
	}

	/**
	 * Define table columns and headings.
	 */
	public void refreshColumns() {
		// Renderers for columns 1 and 2 are set first; installRenderers may then replace them for
		// the underlying and beta columns.
		installRightAlignRenderer();
		installRenderers();       // define cell renderers
		// Removal changes view column positions, so the renderers above must be installed while
		// the model indices still equal view indices.
		removeUnusedColumns();
		resetColumns();            // include editors
		configureGrid();
		revalidate();
		repaint();
	}

	/**
	 * Install renderers that right-align table model entries.
	 */
	private void installRightAlignRenderer() {
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment( SwingConstants.RIGHT);
		
		applyRenderer( r, 1);
		applyRenderer( r, 2);
	}

	/**
	 * Define renderer for specified column.
	 * @param r - renderer
	 * @param columnIndex - column index
	 */
	private void applyRenderer( TableCellRenderer r, int columnIndex) {
		getColumnModel().getColumn( columnIndex).setCellRenderer( r);
	}

	/**
	 * Install renderers for the underlying and beta columns.
	 */
	private void installRenderers() {
		setColumnRenderer( ManualBetaTableModel.getUnderlyingColumn(), new UnderlyingColumnRenderer( this));
		setColumnRenderer( ManualBetaTableModel.getBetaColumn(), new ManualBetaRenderer());
	}

	/**
	 * Install renderer for specified column.
	 * @param columnIndex - column index
	 * @param r - renderer
	 */
	private void setColumnRenderer( int columnIndex, TableCellRenderer r) {
		getColumnModel().getColumn( columnIndex).setCellRenderer( r);
	}

	/**
	 * Remove the following columns from the view.
	 * 
	 * @see ManualBetaTableModel#getTotalValueColumn()
	 * @see ManualBetaTableModel#getIBetaColumn()
	 * @see ManualBetaTableModel#getAmountColumn()
	 */
	private void removeUnusedColumns() {
		// Each index is looked up in the column model after earlier removals, so the order of
		// these removals matters if the indices shift.
		removeColumnAt( ManualBetaTableModel.getTotalValueColumn()); 
		removeColumnAt( ManualBetaTableModel.getIBetaColumn());
		removeColumnAt( ManualBetaTableModel.getAmountColumn());
	}

	/**
	 * Remove the specified column from the embedded column model.
	 * @param columnIndex - index to remove
	 */
	private void removeColumnAt( int columnIndex) {
		removeColumn( (TableColumn)getColumnModel().getColumn( columnIndex));
	}

	/**
	 * Install cell editors using the listener of the beta model. The beta model
	 * must be set before calling this method.
	 */
	private void resetColumns() {
		// Editors are installed after removal, so the beta and underlying indices must still point
		// at the correct view columns.
		installEditors( getBetaModel().getListener());
	}

	/**
	 * Install editors for the beta value and underlying columns.
	 * 
	 * @param m - listener for summary data
	 */
	private void installEditors( ManualBetaListener m) {
		int columnIndex = ManualBetaTableModel.getBetaColumn();
		TableColumn column = getColumnModel().getColumn( columnIndex);

		// Accepts signed decimal input as built by Doubles.createDoublePatternString with
		// arguments 14 and 4.
		Pattern p = Pattern.compile( Doubles.createDoublePatternString( true, 14, 4));
		JFormattedTextField field = (JFormattedTextField) RegexComponent.wrapToRegexField( new JFormattedTextField(), p);
		
		numberCellEditor = new ManualBetaCellEditor( field, m);    // cell editor for double values 
		column.setCellEditor( numberCellEditor);
		
		// Install text field for the underlying column
		columnIndex = ManualBetaTableModel.getUnderlyingColumn();
		column = getColumnModel().getColumn( columnIndex);

		JTextField textField = new JTextField();
		
		// Install prompt which shows if there is no text
		textField.setUI(new HintTextFieldUI(BetaPivotTable.this, textField));
		textCellEditor = new DefaultCellEditor( textField);
		column.setCellEditor( textCellEditor);
		

		refreshEditorFonts();
	}

	/**
	 * Commit editable value: stops editing of the beta value column if it has
	 * a cell editor.
	 */
	public void commitNumberEdit() {
		int columnIndex = ManualBetaTableModel.getBetaColumn();
		TableColumn column = getColumnModel().getColumn( columnIndex);
		Object o = column.getCellEditor();
		if( o == null) {
			return;
		}
		((TableCellEditor) o).stopCellEditing();
	}

	/**
	 * Start editing specified cell and give focus to the editor component.
	 * @param row - table row to edit
	 * @param column - table column to edit
	 */
	@Override
	public boolean editCellAt( int row, int column) {
		// The table takes focus first so the editor component can receive focus on the next step.
		requestFocus();
		
		boolean b = super.editCellAt( row, column);
		if( !b) {
			return b;
		}
		
        // Only reached when editing started, so the editor component is non-null here.
        super.getEditorComponent().requestFocus();

		return b;
	}
	
	/**
	 * The following override of setValueAt intercepts values set in the
	 * underlying column of the last row and launches contract selection for them
	 * instead of storing them.
	 * 
	 * @param value - value set by table
	 * @param row - the row being set
	 * @param col - the col being set
	 */
	@Override
	public void setValueAt( Object value, int row, int col) {
		// check we are setting the value of underlying field
		if( row != getRowCount()-1 || col != ManualBetaTableModel.getUnderlyingColumn()) {
			super.setValueAt( value, row, col);
			return;
		}

		// Values rejected by DbUtils.isValid are dropped without changing the model.
		if ( !DbUtils.isValid( value)){
			return;
		}
		
		selectBetaContract((String) value);
	}
	
	/**
	 * Launch Beta contract selection.
	 * @param contract - input contract details
	 */
	private void selectBetaContract( String contract) {
		Directory.getInstance().getIaAdapter().createContractSelector( this, "RISKNAV_BETA_SUPPORTED")
				.selectContract( this, contract, new ManualBetaContractReceiver( this));
	}

	@Override
	public TableModel getModel() {
		// Overridden so that the model is always returned as the beta model type.
		return getBetaModel();
	}

	/**
	 * @return symbol shown as prompt in the empty underlying field
	 */
	static String getPivotSymbol() {
		return pivotSymbol;
	}

	/**
	 * Pack table columns to ensure best visibilty of columns.
	 */
	private void packColumns() {
		JoltGuiTools.packTable( this);
	}
}
