/*
 * A menu of radio items, one per SchemaProcessor.DecimalFormats constant in declaration order,
 * that forwards the user's choice to a listener and can mark a given format as selected. Each
 * item's name is set to its constant's name, and actionPerformed passes that name on as the action
 * command.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class DecimalFormatMenu extends JMenu implements ActionListener{

	JRadioButtonMenuItem[] radioItems = null;

	ActionListener listener = null;

	public DecimalFormatMenu( ActionListener listener, String text){
		super();

		this.listener = listener;
		setText(text);

		ButtonGroup bg = new ButtonGroup();      

		radioItems = new JRadioButtonMenuItem[SchemaProcessor.DecimalFormats.values().length];

		for (int i = 0; i < SchemaProcessor.DecimalFormats.values().length; i++){
			radioItems[i] = MenuItemFactory.createRadioButtonItem();
			radioItems[i].setText(SchemaProcessor.DecimalFormats.values()[i].getFormatName());
			radioItems[i].setName(SchemaProcessor.DecimalFormats.values()[i].name());
			radioItems[i].addActionListener(this);
			bg.add(radioItems[i]);
			this.add(radioItems[i]);
			// While the shared flags are set, only the first item is built.
			if( AbstractReportMenu.getFlags()!=null){
				break;
			}
		}
	}

	@Override
	public void actionPerformed( ActionEvent e){

		// The event is re-sent with this menu as its source and id 0. The listener reads the
		// chosen constant's name through getActionCommand and never sees the item itself.
		listener.actionPerformed(new ActionEvent(this, 0, ((JComponent)e.getSource()).getName()));		    										
	}

	public void select( SchemaProcessor.DecimalFormats format){

		if( AbstractReportMenu.getFlags()==null){
			// Index 1 is the fallback, so a format that matches no constant, such as null, selects
			// the second item.
			int index = 1;

			for (int i=0; i<SchemaProcessor.DecimalFormats.values().length; i++){
				if( AbstractReportMenu.getFlags()==null){
					if( SchemaProcessor.DecimalFormats.values()[i].equals(format) ){
						index = i;
						break;
					}
				}

				if( AbstractReportMenu.getFlags()!=null){
					break;
				}
			}
			radioItems[index].setSelected(true);
		}
	}
}
