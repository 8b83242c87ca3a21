/*
 * Shows one radio button for each Confidence value in a titled, exclusive group, starting from the
 * controller's current confidence. Clicking a button turns its name back into the enum and passes
 * it to the controller through setConfidence. setFont applies the base font and widens the panel
 * so the border title always fits.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Panel with a radio button for each confidence level. Selecting one of these
 * sets the confidence on the corresponding model.
 * 
 */
public class ConfidencePanel extends JPanel implements ActionListener {

	/**
	 * Resolved once when the class loads, so it does not follow later changes of language.
	 */
	private static final String TITLE = Messages.getText( "SelectConfidenceLevel" );

	private RiskSubscriptionController confidenceModel = null;

	private Confidence confidence = null;

	private JRadioButton[] radioButtons = null;

	private TitledBorder titledBorder;

	public ConfidencePanel(RiskSubscriptionController model) {
		this.titledBorder = BorderFactory.createTitledBorder( TITLE );

		this.confidenceModel = model;
		// The starting selection is read from the controller, so the panel opens in line with it.
		this.confidence = this.confidenceModel.getConfidence();

		setBorder( this.titledBorder );

		// Add a radiobutton for each confidence value and track it for use by setFont
		ButtonGroup bG = new ButtonGroup();
		boolean isSelected = false;
		int count = 0;

		// Sized from the enum count and kept so setFont and setConfidence can reach every button.
		this.radioButtons = new JRadioButton[Confidence.values().length];
		for ( Confidence level : Confidence.values() ) {
			JRadioButton radioButton = new JRadioButton();
			this.radioButtons[count++] = radioButton;
			// The enum name is stored as the component name so actionPerformed can get the value
			// back with valueOf.
			radioButton.setName( level.name() );
			radioButton.setText( level.getCaption() );
			radioButton.addActionListener( this );

			// Only the button equal to the current confidence is selected; if that confidence is
			// null, none is selected.
			isSelected = this.confidence == level;
			radioButton.setSelected( isSelected );
			add( radioButton );
			bG.add( radioButton );
		}
	}

	@Override
	public void setFont(Font font) {

		// Swing calls setFont while the JPanel superclass is still being built, before this array
		// is set, so that call is skipped. The font argument is never used; the base font is
		// always applied.
		if ( this.radioButtons == null ) return;
		// check spacing by calculating label size

		JLabel panelLbl = new JLabel( TITLE );
		panelLbl.setFont( FontType.BASE.getFont() );
		FontApplier.apply( FontType.BASE, this.radioButtons );
		this.titledBorder.setTitleFont( FontType.BASE.getFont() );

		// now calculate the required size
		setPreferredSize( null ); // reset
		Dimension dim = getPreferredSize();
		int iWidth = dim.width;
		int iText = panelLbl.getPreferredSize().width;

		// The title needs 10 px to spare. For example, with a layout width of 120 and a title of
		// 140, 140 > 110, so the width becomes 150.
		if ( iText > iWidth - 10 ){
			iWidth = iText + 10;}

		setPreferredSize( new Dimension( iWidth, dim.height ) );
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() instanceof JRadioButton ) {
			Confidence confidence = Confidence.valueOf( ( (JRadioButton) e.getSource() ).getName() );
			setConfidence( confidence );
		}
	}

	public Confidence getConfidence() {
		return this.confidence;
	}

	/**
	 * Updates the field and the controller first, then selects the matching button; the
	 * ButtonGroup deselects the others. This also runs when the value has not changed.
	 */
	public void setConfidence(Confidence confidence) {
		this.confidence = confidence;

		this.confidenceModel.setConfidence( confidence );
		for ( JRadioButton radioButton : this.radioButtons ) {
			if ( confidence.name().equals( radioButton.getName() ) ) {
				radioButton.setSelected( true );
				break;
			}
		}
	}
}
