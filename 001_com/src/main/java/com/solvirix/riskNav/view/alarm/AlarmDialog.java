/*
 * A modeless dialog, parented to the topmost window, that hosts an AlarmPanel for one AlarmGroup,
 * with set and abandon buttons beneath it. Both buttons share one ButtonActionListener, and window
 * events go to DialogWindowListener and AlarmWindowListener. Those helper classes reach the
 * buttons, context and panel through the static accessors at the end. The dialog joins
 * MenuItemFactory's font listeners when it is built and leaves them in dispose. showFor loads an
 * alarm into the panel and then shows or raises the dialog.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;

public class AlarmDialog extends JDialog implements FontChangeListenerIf {
	private final AlarmContext alarmContext;
	private AlarmPanel alarmPanel;
	private JButton setButton = new JButton(Messages.text("Alarm.Set"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts_add.gif"));
	private JButton abandonButton = new JButton(Messages.text("Alarm.Abandon"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts_delete.gif"));
	/**
	 * A single listener instance is registered on both buttons, so it receives the events of each.
	 */
	private ActionListener buttonListener = new ButtonActionListener(this);

	public AlarmDialog(String title, AlarmContext alarmContext) {
		super(Directory.getInstance().getIaAdapter().getTopmostWindow(), title,
				  Dialog.ModalityType.MODELESS);
		setName("RN-AlarmDialog");
		// Closing from the window frame does nothing by itself, so any close handling comes from
		// the window listeners added in this constructor.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new DialogWindowListener(this));
		this.alarmContext = alarmContext;
		this.alarmPanel = new AlarmPanel(alarmContext);
		
		JPanel contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
		JPanel buttonpanel = new JPanel(new BorderLayout());
		
		// A 5-pixel vertical gap separates the buttons from the alarm panel above them.
		Component topBuffer = Box.createVerticalStrut(5);
		buttonpanel.add(topBuffer, BorderLayout.NORTH);
		
		buttonpanel.add(setButton, BorderLayout.WEST);
		setButton.addActionListener(buttonListener);
		
		buttonpanel.add(abandonButton, BorderLayout.EAST);
		abandonButton.addActionListener(buttonListener);
		
		contentPane.add(alarmPanel, BorderLayout.CENTER);
		contentPane.add(buttonpanel, BorderLayout.SOUTH);
		
		// This registration is undone only in dispose, so a dialog that is hidden but not disposed
		// keeps receiving font changes.
		MenuItemFactory.getInstance().addFontListener(this);
		
		addWindowListener(new AlarmWindowListener(this));
	}
	
	/**
	 * Update ourselves when our font changes.
	 */
	@Override
	public void onFontChanged(Font font) {
		// First set all fonts:
		Messages.applyFonts(this);
		alarmPanel.applyFonts();
		// Packing here gives every component its size under the new font before the table height
		// is recalculated.
		pack();
		
		// NOW do the rest, do after font scaling
		alarmPanel.setTableHeight();
		// Without this second pack, the dialog would keep the size from the first pack and ignore
		// the height that setTableHeight just set.
		pack();
	}
	
	public AlarmPanel getAlarmPanel() {
		return alarmPanel;
	}
	
	/**
	 * The panel always receives the alarm, but the dialog is made visible or raised only when
	 * AlarmPanel.getConstants() is non-null; otherwise the panel only asks for focus. A non-null
	 * point then overrides the placement: on a first call with (100, 200), the dialog is centred
	 * on masterTab and then moved to 100, 200.
	 */
	public void showFor(AlarmGroup alarm, PivotTable masterTab, Point point) {
		getAlarmPanel().setAlarm(alarm);
		if (AlarmPanel.getConstants() != null){
			if(!isVisible()) {
				this.setLocationRelativeTo(masterTab);
				this.setVisible(true);
			} else {
				toFront();
				alarmPanel.grabFocus();
			}
		} else {
			alarmPanel.grabFocus();
		}
		
		if (point != null){
			setLocation(point.x, point.y); 
		}
	}

	@Override
	public String toString() {
		// Gives, for example, "com.solvirix.riskNav.view.alarm.AlarmDialog[My title]".
		return getClass().getName() + "[" + getTitle() + "]";
	}

	/**
	 * Dispose of this frame and remove the font change listener.
	 */
	@Override
	public void dispose() {
		// Unregisters before the window resources are released, so a disposed dialog stops
		// receiving font changes.
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
	}

	// Accessors used by the helper classes of this dialog.
	static JButton getSetButton(AlarmDialog dialog) { return dialog.setButton; }
	static JButton getAbandonButton(AlarmDialog dialog) { return dialog.abandonButton; }
	static AlarmContext getAlarmModelOf(AlarmDialog dialog) { return dialog.alarmContext; }
	static AlarmPanel getAlarmPanelOf(AlarmDialog dialog) { return dialog.alarmPanel; }
}
