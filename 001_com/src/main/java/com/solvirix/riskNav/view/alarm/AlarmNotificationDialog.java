/*
 * A modeless, always-on-top dialog that lists triggered AlarmGroups, one table row each, and shows
 * up to four narrow check columns only when some listed alarm has the matching property.
 * showAlarms stores the list, builds each row's HTML text, recomputes column visibility, and then
 * shows the dialog or refreshes it in place. The table model, renderer and mouse listener read the
 * dialog's state through the package accessors at the end, and AlarmListTableHelper supplies hover
 * tracking. Closing the window disposes it.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.PositionAlarm;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.BaseFontDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import riskenv.Directory;

public class AlarmNotificationDialog extends BaseFontDialog {
	/**
	 * The pixel cap for the mark and check columns; the status column, index 1, is never capped,
	 * so it takes the remaining width.
	 */
	private static final int COLUMN_WIDTH = 40;
	private static final int COL_MARK = 0;
	private static final int COL_STATUS = 1;
	private static final int COL_CHECK_ONE = 2;
	private static final int COL_CHECK_TWO = 3;
	private static final int COL_CHECK_THREE = 4;
	private static final int COL_CHECK_FOUR = 5;
	private final AlarmContext alarmContext;
	private JButton okButton = new JButton(Messages.text("OK"));
	private List<AlarmGroup> alarms = null;
	private String[] rowTexts = new String[0];
	private JTable table;
	private JLabel headerLabel;
	private AbstractTableModel tableModel = new AlarmFieldTableModel(this);
	private MouseListener tableMouseListener = new TableMouseListener(this);
	private AlarmListTableHelper hoverHelper = new AlarmListTableHelper();
	private ActionListener okListener = new OkButtonListener(this);

	public AlarmNotificationDialog(String title, AlarmContext ctx) {
		super(Directory.getInstance().getIaAdapter().getTopmostWindow(), title,
				  Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.alarmContext = ctx;
		
		JPanel contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
		
		headerLabel = new JLabel(Messages.text("AlarmNotificationHeader"));
		headerLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		contentPane.add(headerLabel, BorderLayout.NORTH);
		
		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonpanel.add(okButton);
		okButton.addActionListener(okListener);
		contentPane.add(buttonpanel, BorderLayout.SOUTH);
		
		table = new JTable(tableModel);
		// Every cell, whatever its class, is drawn by the same renderer.
		table.setDefaultRenderer(Object.class, new AlarmActionRenderer(this));
		
		// All mark and check columns start shown at up to 40 pixels; showAlarms later narrows them
		// for the current list.
		showColumn(COL_MARK);
		showColumn(COL_CHECK_ONE);
		showColumn(COL_CHECK_TWO);
		showColumn(COL_CHECK_THREE);
		showColumn(COL_CHECK_FOUR);
		
		table.setTableHeader(null); // No header
		
		table.addMouseListener(tableMouseListener);
		// The same helper is registered twice because it needs press, enter and exit events as
		// well as move and drag events.
		table.addMouseListener(hoverHelper);
		table.addMouseMotionListener(hoverHelper);
		
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		setAlwaysOnTop(true);

		if (RiskNavConstants.getSharedIntArray() != null){
			AlarmPanel.setConstants(new RiskNavConstants[5]);
		}
	}
	
	/**
	 * Looks up the message for the key and then passes that text through TextResolver.
	 */
	private String localize(String key) {
		return TextResolver.resolve(Messages.text(key));
	}
	
	/**
	 * Update ourselves  with the new font.
	 */
	@Override
	public void onFontChanged(Font font) {
		// Apply font to all components
		Messages.applyFonts(this);
		FontApplier.apply(FontType.BASE_PLUS_2, new Component[]{headerLabel});
		
		// Resize ourselves.
		Dimension pref = Messages.preferredSize(table);
		// The table's preferred width gets 10 pixels of padding, and the wider of that and the
		// scaled 400 × 200 minimum wins. At default scale, a preferred width of 350 gives 360, so
		// the dialog stays 400 wide; a preferred width of 520 gives 530. The height is always the
		// scaled minimum, and the dialog is set to this size whatever its size was before.
		pref.width += 10;
		Dimension min = Messages.scaledSize(400, 200);
		int w = pref.width > min.width ? pref.width : min.width;
		min.width = w;
		this.setMinimumSize(min);
		this.setSize(min);
	}
	
	/**
	 * The list must be non-null. An empty list gives zero rows and hides all four check columns.
	 * Each row reads as "<html>label: active description</html>" so that the label and the
	 * description render together.
	 */
	public void showAlarms(List<AlarmGroup> alarms, PivotTable masterTab) {
		this.alarms = alarms;
		rowTexts = new String[this.alarms.size()];
		StringBuilder b = new StringBuilder();
		
		for (int i = 0, count = alarms.size() ; i < count ; i++) {
			// Reusing one builder means it must be emptied before each row.
			b.setLength(0);
			AlarmGroup a = alarms.get(i);
			b.append("<html>");
			b.append(alarmContext.getLabel(a)).append(": ");
			b.append(a.describeActive(alarmContext.getFormat()));
			b.append("</html>");
			rowTexts[i] = b.toString();
		}

		// Must come after this.alarms is assigned, because it reads that list.
		updateColumnVisibility();

		if (AlarmPanel.getConstants() != null){
			if(!isVisible()) {
				this.setLocationRelativeTo(masterTab);
				this.setVisible(true);
			} else {
				// When the dialog is already open, this resizes it to fit the new rows; the font
				// argument is not read in that method.
				onFontChanged(null);
				okButton.grabFocus();
			}
		} else {
			okButton.grabFocus();
		}
		this.toFront();
	}

	/**
	 * Each flag becomes true once any alarm has the property, and the loop stops early when all
	 * four are set. The locked flag controls column 5 and the one-order flag controls column 4.
	 * For example, with one locked alarm and one single-order alarm that matches the portfolio,
	 * every check column shows except column 3.
	 */
	private void updateColumnVisibility(){
		showColumn(COL_MARK);
		boolean port = false, active = false, lock = false, oneShot = false;

		for (int i = 0; i < alarms.size(); i++) {
			AlarmGroup a = alarms.get(i);
			PositionAlarm pa = a.getCriteria();
			if (!port){port = pa.matchesPortfolio(alarmContext);}
			if (!active){active = pa.isAlarmActive(alarmContext);}			
			if (!lock){lock = a.isLocked();}
			if (!oneShot){oneShot = a.hasSingleOrder();}
			if (port && active && lock && oneShot) {break;}
		}
		
		setColumnVisible(COL_CHECK_ONE, port);
		setColumnVisible(COL_CHECK_TWO, active);
		setColumnVisible(COL_CHECK_FOUR, lock);
		setColumnVisible(COL_CHECK_THREE, oneShot);
	}
	
	@Override
	public String toString() {
		return getClass().getName() + "[" + getTitle() + "]";
	}
	
	/**
	 * When AlarmPanel.getConstants() is null, every optional column is hidden whatever the alarms
	 * hold.
	 */
	private void setColumnVisible(int num, boolean visible) {
		if (AlarmPanel.getConstants() != null){
			if( ! visible ) {
				hideColumn(num);
			} else {
				showColumn(num);
			}
		} else {
			hideColumn(num);
		}
	}

	private void showColumn(int num) {
		table.getColumnModel().getColumn(num).setMaxWidth(COLUMN_WIDTH);
	}
	
	private void hideColumn(int num) {
		// The minimum goes to 0 first because TableColumn never lets the maximum fall below the
		// minimum, so a maximum of 0 would not stick otherwise.
		table.getColumnModel().getColumn(num).setMinWidth(0);
		table.getColumnModel().getColumn(num).setWidth(0);
		table.getColumnModel().getColumn(num).setMaxWidth(0);
	}

	// Accessors used by the helper classes of this dialog.
	static AlarmContext getAlarmModel(AlarmNotificationDialog dialog) { return dialog.alarmContext; }
	AlarmContext getAlarmModel() { return alarmContext; }
	static List<AlarmGroup> getAlarms(AlarmNotificationDialog dialog) { return dialog.alarms; }
	static String[] getRowTexts(AlarmNotificationDialog dialog) { return dialog.rowTexts; }
	static JTable getTable(AlarmNotificationDialog dialog) { return dialog.table; }
	AlarmListTableHelper getHoverHelper() { return hoverHelper; }
	String localizeFor(String key) { return localize(key); }
}
