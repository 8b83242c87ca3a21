/*
 * Shows four exclusive radio buttons (1, 2, 3 and All) in one column under a titled border.
 * selectCount turns a number into a selection, treating any value other than 1 to 3 as All, and
 * getSelectedCount turns it back, giving -1 for All. setFont applies the base font and widens the
 * panel so the title fits.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Display a group of 4 radio buttons for selecting count values of 1 2 3 or all.
 * 
 */
public class CountSelectorPanel extends JPanel {

	private final JRadioButton oneButton = new JRadioButton( "1" );
	private final JRadioButton twoButton = new JRadioButton( "2" );
	private final JRadioButton threeButton = new JRadioButton( "3" );
	private final JRadioButton allButton = new JRadioButton( Messages.getText( "All" ) );

	/**
	 * A field initializer, so it is still null while the JPanel superclass calls setFont; the
	 * guard in setFont depends on that.
	 */
	private final TitledBorder titledBorder = BorderFactory.createTitledBorder( "" );

	private ButtonGroup buttonGroup = null;

	public CountSelectorPanel(String sTitle, int iCount) {

		// Four rows and zero columns means the column count is computed, which puts the four
		// buttons in a single column.
		setLayout( new GridLayout( 4 , 0 ) );
		this.titledBorder.setTitle( sTitle );

		this.buttonGroup = new ButtonGroup();
		this.buttonGroup.add( this.oneButton );
		this.buttonGroup.add( this.twoButton );
		this.buttonGroup.add( this.threeButton );
		this.buttonGroup.add( this.allButton );
		
		setBorder( this.titledBorder );
		add( this.oneButton );		
		add( this.twoButton );
		add( this.threeButton );
		add( this.allButton );
		
		// Every value other than 1, 2 or 3 selects All; for example 0, 4 and -1 all select it.
		selectCount( iCount );
	}

	public void selectCount(int iCount) {
		switch ( iCount ) {
			case 1:
				this.oneButton.setSelected( true );
				break;
			case 2:
				this.twoButton.setSelected( true );
				break;
			case 3:
				this.threeButton.setSelected( true );
				break;
			default:
				this.allButton.setSelected( true );
		}
	}

	public int getSelectedCount() {

		// Finds which button model the group has selected; it assumes the default JToggleButton
		// model.
		JToggleButton.ToggleButtonModel buttonModel = (JToggleButton.ToggleButtonModel) buttonGroup.getSelection();
		if ( this.oneButton.getModel().equals( buttonModel ) ) return 1;
		if ( this.twoButton.getModel().equals( buttonModel ) ) return 2;
		if ( this.threeButton.getModel().equals( buttonModel ) ) return 3;
		
		// -1 falls into selectCount's default branch, so selectCount(getSelectedCount()) keeps the
		// current choice.
		return -1; // for all
	}

	@Override
	public void setFont(Font font) {
		super.setFont( font );
		// Skips the work when setFont runs during superclass construction, before the border field
		// is set.
		if ( this.titledBorder == null ) return;
		
		JLabel label = new JLabel();
		// The measuring label gets the same base font as the buttons and the border title, so its
		// width matches what is drawn.
		FontApplier.apply(FontType.BASE , new Component[] { label ,
				this.oneButton, this.twoButton, this.threeButton, this.allButton } );
		
		this.titledBorder.setTitleFont( FontType.BASE.getFont() );
		
		// check spacing by calculating label size
		setPreferredSize( null ); // reset
		Dimension dim = getPreferredSize();
		// The extra "XX" leaves about two characters of margin next to the title text.
		label.setText( this.titledBorder.getTitle() + "XX" );
		int iWidth= label.getPreferredSize().width;
		// The width is the larger of the layout width and the title width; the height stays as the
		// layout gives it.
		setPreferredSize(new Dimension( (iWidth > dim.width ? iWidth : dim.width ), dim.height)); 
	}
}
