package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.TableHelper;
import com.ib.jolt.gui.TableHelper.PackPolicy;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import ji18n.RiskNavLanguage;

import org.jfree.ui.SortButtonRenderer;
import org.jfree.ui.SortableTable;
import org.jfree.ui.SortableTableHeaderListener;

import riskenv.Directory;
import riskenv.IaAdapterIf;

import riskfeed.api.AccountITF;
import riskfeed.api.RiskPortfolioDescriptors.ExposureFeeMap;

/**
 * Content panel which shows a {@code JTable} with the charged exposure fees per account. Can be exported to a CSV file.
 * @see #createDialog(Portfolio)
 */
public class ChargedExposureFeeContent extends BasicDialogContent<ChargedExposureFeeContent> implements Destroyable {
	
	private static final Icon sortUpIcon 		= IconLoader.getIcon("com/solvirix/pivot/icons/sort-current-up.gif");
	private static final Icon sortDownIcon 		= IconLoader.getIcon("com/solvirix/pivot/icons/sort-current-down.gif");
	
	/** Subscription to the {@linkplain IaAdapterIf IA Adapter} which will deliver exposure fee updates. */
	private Destroyable feeSubscription = null;
	/** The database with the active portfolios. */
	private final Portfolio database;
	/** The table model which contains the content shown in the table. */
	private final ExposureTableModel tableModel = new ExposureTableModel(this);
	/** The table which shows the exposure fees. */
	private final SortableTable table;
	/** The scroll pane which contains the table. */
	private final JScrollPane scrollPane;
	/** The table header. */
	private JTableHeader tableHeader;
	/** The table header renderer used to paint the icons for the sorting columns. */
	private TableCellRenderer headerRenderer;
	
	/** The listener which updates the charged exposure values. */
	private final Consumer<Map<AccountITF, ExposureFeeMap>> feeListener = new ExposureFeeConsumer(this);
	
	/**
	 * Creates the charged exposure fee dialog.
	 * @param database the database which provides the owner of the dialog
	 * @return the dialog which shows the fees
	 */
	public static BasicDialog<ChargedExposureFeeContent> createDialog(final Portfolio database) {
		final ChargedExposureFeeContent content = new ChargedExposureFeeContent(database);
		// Holds the IA adapter across visibility callbacks, so the fee subscription is created
		// only once per dialog and not on every later show.
		final AtomicReference<IaAdapterIf> adapter = new AtomicReference<IaAdapterIf>();
		
		// The OK button is relabelled as Export and runs the CSV export; only the cancel button
		// disposes the dialog.
		final BasicDialog<ChargedExposureFeeContent> dialog = DialogFactory.createDialogBuilder(
				content, "ChargedExposureFee", null, e -> onExportAction(content, e))
				.cancelButtonWithDispose().okText(Messages.getText("ExportLabel")).cancelText(Messages.getText("Close"))
				.onVisibiltyChanged(v -> updateFeeSubscription(adapter, content, v)).build(database.getContext().getFrame());
		
		dialog.addWindowListener(new DisposeOnCloseAdapter(content));
		dialog.setResizable(true);
		return dialog;
	}

	/**
	 * Creates the content which shows a table with the exposure fees and allows to export the table content into a CSV file.
	 * @param database the portfolio database with the active accounts
	 */
	private ChargedExposureFeeContent(final Portfolio database) {
		super(MenuItemFactory.DIALOG_FONT, new BorderLayout());
		this.database = database;
		
		// create the table
		table = new SortableTable(tableModel);
		
		// create the scroll pane
		final JPanel glassPanelView = new JPanel(new BorderLayout());
		glassPanelView.setOpaque(true);
		glassPanelView.add(table, BorderLayout.CENTER);
		// The table sits inside a panel rather than directly in the viewport, so its header is not
		// placed automatically; initTable sets it as the column header view.
		scrollPane = new JScrollPane(glassPanelView);
		add(scrollPane, BorderLayout.CENTER);
		initTable();
	}
	
	@Override
	public void updateFonts() {
		updateFontsDeeply();
		MenuItemFactory.DIALOG_FONT.applyFont(tableHeader);
		table.setGridColor(DialogFactory.GRID_COLOR);
		TableHelper.pack(table, PackPolicy.MAXWIDTH, 4, 2, false);
		this.setPreferredSize(Messages.scaledSize(450, 350));
	}

	/**
	 * Sets the table renderer, header, default sorting and column header listener.
	 */
	private void initTable() {
		JoltGuiTools.setTransparent(scrollPane);

		table.setDefaultRenderer(String.class, new FormattedCellRenderer(this));
		// Double cells share the String renderer, so both column types are drawn by the same
		// FormattedCellRenderer.
		table.setDefaultRenderer(Double.class, table.getDefaultRenderer(String.class));

		// The old header's sort listeners are removed before the header is replaced, so clicks are
		// not handled twice if the old header is used again.
		final JTableHeader htableHeaddr = table.getTableHeader();
		// Remove mouse listeners from table header
		updateHeaderListeners(htableHeaddr, htableHeaddr.getMouseListeners(), false);
		// Remove mouse motion listeners from table header
		updateHeaderListeners(htableHeaddr, htableHeaddr.getMouseMotionListeners(), true);
		// use default mouse listener and mouse motion listener to sort columns
		final SortButtonRenderer sortButtonRenderer = (SortButtonRenderer) table.getColumnModel().getColumn(0).getHeaderRenderer();
		final SortableTableHeaderListener sortListener = new SortableTableHeaderListener(tableModel, sortButtonRenderer);
		// customize table header
		tableHeader = JoltGuiTools.createIgnoreUITableHeader(table, false);
		tableHeader.setBackground(DialogFactory.HEADER_BACKGROUND);
		tableHeader.setForeground(DialogFactory.HEADER_FOREGROUND);
		table.setTableHeader(tableHeader);
		table.setBackground(DialogFactory.TABLE_BACKGROUND);
		// add the sort listener to the new header
		tableHeader.addMouseListener(sortListener);
		tableHeader.addMouseMotionListener(sortListener);
		// Needed because the viewport holds the panel, not the table.
		scrollPane.setColumnHeaderView(tableHeader);
		headerRenderer = new SortButtonCellRenderer(this, sortButtonRenderer);
		applyHeaderRenderers();
	}
	
	/**
	 * Applies the {@linkplain #headerRenderer} to all columns of the {@linkplain #table}.
	 */
	private void applyHeaderRenderers() {
		// Covers only the columns present now; columns added later keep their own renderer.
		for(int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
		}
	}

	/**
	 * Removes the last sort listener of a certain type.
	 * @param header the header of the table
	 * @param listeners the mouse listeners or the mouse motion listeners of the header
	 * @param motionListener if <code>true</code> the passed listener type are mouse motion listeners, otherwise mouse listeners
	 */
	private void updateHeaderListeners(JTableHeader header, Object[] listeners, boolean motionListener) {
		// Scans from the end and stops after one removal, so only the most recently added
		// SortableTableHeaderListener of the requested kind is removed.
		for (int i = listeners.length - 1; i >= 0; --i) {
			if (listeners[i] instanceof SortableTableHeaderListener && (motionListener == true)) {
				header.removeMouseMotionListener((SortableTableHeaderListener) listeners[i]);
				break;
			}
			else if (listeners[i] instanceof SortableTableHeaderListener) {
				header.removeMouseListener((SortableTableHeaderListener) listeners[i]);
				break;
			}
		}
	}
	
	/**
	 * Exports the contents of the exposure table to a CSV file.
	 */
	private void exportCsv() {
		final File file = promptExportFile();
		
		if(file != null) {
			LogWriter.Info(ChargedExposureFeeContent.class, "Export charged exposure fee", file.getAbsoluteFile(), tableModel.getRowCount());
			BufferedWriter output = null;
			try {
				// FileWriter truncates an existing file; the overwrite prompt in chooseExportFile
				// is the only guard.
				output = new BufferedWriter(new FileWriter(file));
				
				// write the header
				output.write("#");
				for(int col = 0; col < tableModel.getColumnCount(); ++col){
				   output.write(" ");
				   output.write(tableModel.getColumnName(col));
				   output.write(";");
				}
				output.newLine();
				
				// write the rows
				for(int row = 0; row < tableModel.getRowCount(); ++row){
					for(int col = 0; col < tableModel.getColumnCount(); ++col){
						final Object value = tableModel.getValueAt(row, col);
						output.write(value == null ? "" : value.toString());
						output.write(";");
					}
					output.newLine();
				}
				
				output.flush();
			}
			catch (IOException e) {
				// A failed write is only logged; the user gets no message and the file may be
				// partly written.
				LogWriter.Warn(ChargedExposureFeeContent.class, e);
			}
			finally {
				// Runs on success and failure alike; output is still null if opening the file
				// failed.
				Destroyables.silentClose(output);
			}
		}
	}
	
	/**
	 * Creates and shows the file chooser used to choose in which file the CSV will be exported.
	 * @return {@code File objekt} if a file has be selected, otherwise {@code null}.
	 */
	private File promptExportFile() {
		final JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new CsvFileFilter(this));
		Messages.applyFonts(fc, MenuItemFactory.DEFAULT_FONT.getFont(), MenuItemFactory.DEFAULT_FONT.getFont());

		return chooseExportFile(fc);
	}
	
	/**
	 * Checks if a file is already selected and asks for a new file if necessary.
	 * @param fileChooser
	 *            the current file chooser
	 * @return <code>null</code> if no files have been selected or the respective {@code File} object
	 */
	private File chooseExportFile(final JFileChooser fileChooser) {
		File saveFile = null;
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			saveFile = fileChooser.getSelectedFile();
			// The check is case-sensitive: "fees" becomes "fees.csv", and "fees.CSV" becomes
			// "fees.CSV.csv".
			if (!saveFile.getName().endsWith(".csv")) {
				saveFile = new File(saveFile.getAbsolutePath() + ".csv");
			}
			// Checked after the extension is added, so the prompt refers to the file that will
			// actually be written.
			if (saveFile.exists()) {
				final String message =
						RiskNavLanguage.getInstance().translate("Pivot.SelectedFileAlreadyExists");
				final int result = DialogFactory.showConfirmDialog(this, message, null, JOptionPane.YES_NO_CANCEL_OPTION);
				// YES keeps saveFile and the file is overwritten. NO asks again through recursion,
				// and each further conflict adds a level. Cancel or closing the prompt aborts the
				// export with null.
				switch (result) {
				case JOptionPane.NO_OPTION: {
					saveFile = chooseExportFile(fileChooser);
					break;
				}
				case JOptionPane.CANCEL_OPTION: {
					saveFile = null;
					break;
				}
				case JOptionPane.CLOSED_OPTION: {
					saveFile = null;
					break;
				}
				}
			}
		}
		return saveFile;
	}
	
	/**
	 * Creates the subscription for the exposure fees.
	 * @param provider the provider with the IA adapter
	 * @param content the fee content dialog itself
	 * @param created whether the dialog has been shown
	 */
	private static void updateFeeSubscription(final AtomicReference<IaAdapterIf> provider, final ChargedExposureFeeContent content,
	final Boolean created) {
		// create the subscription on the first show only
		if(created == true) {
			// If no adapter is available yet, the reference stays null, so a later show tries
			// again.
			if(provider.get() == null) {
				provider.set(Directory.getInstance().getIaAdapter());
				// Without an adapter no subscription exists and the table keeps whatever the model
				// already holds.
				if(provider.get() != null) {
					content.feeSubscription = provider.get().subscribeChargedExposureFee(content.feeListener);
				}
			}
		}
	}
	
	/**
	 * Called when the export button is clicked. Asks for a file name and exports the fee data to a CSV.
	 * @param content the content dialog
	 * @param event the action event
	 */
	private static void onExportAction(final ChargedExposureFeeContent content, final ActionEvent event) {
		// The event is not used; the export depends only on the current table model.
		content.exportCsv();
	}
	
	static Portfolio getPortfolio(final ChargedExposureFeeContent content) {
		return content.database;
	}

	static ExposureTableModel getTableModel(final ChargedExposureFeeContent content) {
		return content.tableModel;
	}

	static SortableTable getTable(final ChargedExposureFeeContent content) {
		return content.table;
	}

	static void refreshHeaders(final ChargedExposureFeeContent content) {
		content.applyHeaderRenderers();
	}

	static Icon getSortUpIcon() {
		return sortUpIcon;
	}

	static Icon getSortDownIcon() {
		return sortDownIcon;
	}

	static void invokeExport(final ChargedExposureFeeContent content) {
		content.exportCsv();
	}

	static Destroyable getSubscription(final ChargedExposureFeeContent content) {
		return content.feeSubscription;
	}

	static void setSubscription(final ChargedExposureFeeContent content, final Destroyable subscription) {
		content.feeSubscription = subscription;
	}

	/** Closes the dialog showing this content. */
	void dispose() {
		getDialog().dispose();
	}

	@Override
	public void destroy() {
		dispose();
	}

}
