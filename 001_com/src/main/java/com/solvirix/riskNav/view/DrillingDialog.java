/*
 * Lets the user pick three counts in side-by-side CountSelectorPanels, which start from the
 * portfolio's RiskNavSettings. OK pushes the counts into the ReportView and writes them back to
 * the settings; Cancel only hides the dialog. The constructor builds the layout and then registers
 * for font changes. onFontChanged restyles every component, gives the three panels one common size
 * and packs the dialog, and dispose unregisters it. The ReportView passed in must also be an
 * OlapModel, because the settings are reached through that cast.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyable;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import riskenv.FontChangeListenerIf;

/**
 * This Dialog allows its user to select how many levels the user wants to drill down.
 */
public class DrillingDialog extends JDialog implements ActionListener, Destroyable, FontChangeListenerIf {
    
    /**
     * Receives the three chosen counts on OK and, cast to OlapModel, is the route to the portfolio
     * settings.
     */
    private ReportView reportView = null;
    private CountSelectorPanel generalPanel = null;
    private CountSelectorPanel underlyingPanel = null;
    private CountSelectorPanel riskMatrixPanel = null;
    
    /**
     * Holds the same three panels in general, underlying, risk matrix order; onFontChanged
     * iterates it, so it must be filled before the first onFontChanged call.
     */
    private CountSelectorPanel[] panels;
    
    private final JButton okButton = new JButton( Messages.getString( "OK" ) );
    private final JButton cancelButton = new JButton( Messages.getString( "Cancel" ) );
    private final JLabel levelCountLabel = new JLabel( Messages.getString( "LevelNumberOfDrillPositions" ) + ": " );
    
    /**
     * the constructor for this GUI which connects this Dialog to the given ReportView.
     * 
     * @param reportView is the ReportView this Dialog should connect to.
     */
    public DrillingDialog(ReportView reportView, Window window){
        super( window, Messages.getString( "Drilling" ) );
        setResizable(false);
        this.reportView = reportView;
        
        JPanel contentPane = new JPanel();
		setContentPane(contentPane);
        contentPane.setLayout( new BorderLayout() );

        //add the buttons and their listeners:
        JPanel buttonPanel = new JPanel();
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );
        contentPane.add( buttonPanel, BorderLayout.SOUTH );
        
        //add additional top text
        JPanel topPanel = new JPanel();
        ( (FlowLayout) topPanel.getLayout() ).setAlignment( FlowLayout.LEFT );
        topPanel.add( this.levelCountLabel );
        contentPane.add( topPanel, BorderLayout.NORTH );
        
        //add center panels:
		RiskNavSettings settings = this.getSettings();
		// The three panels start from the settings' page index, page size and page count; OK
		// writes the chosen counts back through setSplitSizes in the same general, underlying,
		// risk matrix order.
		this.generalPanel = new CountSelectorPanel(Messages.getString("General"), settings.getPageIndex());
		this.underlyingPanel = new CountSelectorPanel(Messages.getString("Underlying"), settings.getPageSize());
		this.riskMatrixPanel = new CountSelectorPanel(Messages.getString("RiskMatrix"), settings.getPageCount());

		this.panels = new CountSelectorPanel[] {this.generalPanel, this.underlyingPanel, this.riskMatrixPanel};

		JPanel centerPanel = new JPanel();
		// Zero rows and three columns makes GridLayout place the three panels in one row of equal
		// cells.
		centerPanel.setLayout( new GridLayout( 0, 3 ) );
		centerPanel.add( this.generalPanel );
		centerPanel.add( this.underlyingPanel );
		centerPanel.add( this.riskMatrixPanel );
		contentPane.add( centerPanel, BorderLayout.CENTER );
		
		// Registration and the first font pass come last because onFontChanged touches every panel
		// through the panels array and calls pack.
		MenuItemFactory.getInstance().addFontListener(this);
		onFontChanged(null);
    }
    
    @Override
	public void onFontChanged(Font font) {
		FontApplier.applyFont(FontType.BASE, new Component[] { levelCountLabel, okButton, cancelButton,
				this.riskMatrixPanel, this.generalPanel, this.underlyingPanel });

		// Finds the largest preferred width and height over all panels independently, for example
		// panels preferring 120x80, 150x60 and 100x90 yield a common size of 150x90.
		int maxWidth = 0;
		int maxHeight = 0;
		
		Dimension derived;
		
		if (AppState.token() != null) {
			for (CountSelectorPanel panel : this.panels) {
				derived = panel.getPreferredSize();

				int width = derived.width;
				maxWidth = width > maxWidth ? width : maxWidth;

				int height = panel.getPreferredSize().height;
				maxHeight = height > maxHeight ? height : maxHeight;			
			}
	
			// make the panels the same size
			derived = new Dimension(maxWidth, maxHeight);
			// Setting both preferred and minimum size keeps the layout from shrinking any panel
			// below the common size.
			for (CountSelectorPanel panel : this.panels) {
				panel.setPreferredSize(derived);
				panel.setMinimumSize(derived);

				if (AppState.token() == null) {
					break;
				}
			}
	
			// The dialog is not user-resizable, so pack is what adapts its size to the new font
			// metrics.
			pack();
		}
	}	

	/**
	 * the action Event handler for this GUI which considers the passed ActionEvent accordingly.
	 * 
	 * @param e as the received ActionEvent.
	 */
	@Override
	public void actionPerformed( ActionEvent e ){
		if (AppState.token() != null) {
			// Any source other than OK, such as Cancel, skips the update and only hides the
			// dialog, leaving the report view and settings untouched.
			if ( e.getSource().equals( this.okButton ) ){
				int level = this.generalPanel.getSelectedCount();
				int position = this.underlyingPanel.getSelectedCount();
				int country = this.riskMatrixPanel.getSelectedCount();
				
				// store the option
				this.reportView.setTabIndex( level );
				this.reportView.setSortColumn( position );
				this.reportView.setGroupLevel( country );
				// The same three counts are also stored in the portfolio settings, so they outlive
				// this dialog.
				this.getSettings().setSplitSizes(level, position, country);
			}
	
			// Hiding rather than disposing keeps the dialog and its font registration for reuse;
			// only dispose or destroy release it.
			this.setVisible( false );
		}
	}
	
	/**
	 * getSettings.
	 */
	private RiskNavSettings getSettings(){
		// Throws ClassCastException if the ReportView given to the constructor is not an
		// OlapModel.
		return ((OlapModel) this.reportView).getPortfolio().getSettings();
	}
	
	@Override
	public void dispose() {
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
    }
	
	@Override
	public void destroy() {
		// Both paths end in dispose, so a destroyed dialog is always unregistered from font
		// changes whether it was visible or not.
		if (AppState.token() != null) {
			if ( !this.isVisible() ) {
				this.dispose();
				return;
			}
		}
		
		this.dispose();
	}
}
