/*
 * Shows the expiries of an ExpiryListModel in a scrollable list and writes the user's choice to
 * the owner's tab model. Every list selection change is copied into the model at once through
 * valueChanged. OK sends the model's selection, or its default, to setExpirySelection, disposes
 * the dialog and then notifies an optional ActionListener. setVisible(true) first restores the
 * list selection from the model, adding the sentinel entry in multi-selection mode. Font changes
 * resize the scroll pane within fixed bounds, and release detaches all listeners and drops every
 * reference once the dialog is no longer needed.
 */
package com.solvirix.riskNav.view;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.ExpiryListModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import riskenv.FontChangeListenerIf;

/**
 * This class is a dialog which shows the available expiries for a given position list model.
 */
public class ExpirySelectionDialog extends JDialog implements ActionListener, ListSelectionListener, FontChangeListenerIf {

        private JButton okButton = new JButton( Messages.getString( "OK" ) );
        private JList<String> expiryList = new JList<String>();
        private JScrollPane listScroll;

        /**
         * Supplies the parent window and the tab model that receives the selection; set to null by
         * release.
         */
        private RiskNavContext owner = null;
        private ExpiryListModel expiryModel = null;

        /**
         * Optional callback fired after OK has stored the selection and disposed the dialog; null
         * means nobody is notified.
         */
        private ActionListener listener = null;

        /**
         * creates a new ExpirySelectionDialog for the given parent with the given ExpiryModel
         *
         * @param owner as the parent of this Dialog
         * @param model as the ExpiryModel of this Dialog's list window
         */
        public ExpirySelectionDialog( RiskNavContext owner, ExpiryListModel model ){
        	// The parent is the window that contains the owner's content component; if that
        	// component is in no window, getWindowAncestor yields null and the dialog has no
        	// owner.
        	super( SwingUtilities.getWindowAncestor( owner.getContentComponent() ), Messages.getString( "ExpirySelection" ) );

        	this.owner = owner;

        	this.expiryModel = model;

        	// The layout must exist before onFontChanged runs, because that method sizes
        	// listScroll.
        	this.buildLayout();
        	
            this.okButton.addActionListener( this );
            
            this.expiryList.setModel( this.expiryModel );
            // The listener sits on the selection model, so programmatic selections made in
            // setVisible reach valueChanged as well as user clicks.
            this.expiryList.getSelectionModel().addListSelectionListener( this );
            
            this.addWindowListener(new FontRefreshWindowListener(this));
            
            // update for font change
            MenuItemFactory.getInstance().addFontListener(this);
        }
        
        @Override
        public void onFontChanged(Font font) {
			FontApplier.applyFont(FontType.BASE, new Component[] { okButton, this.expiryList });
			// Width gains 20 pixels for a vertical scroll bar and is raised to at least 100 plus
			// twice the padding. Height is clamped between 4 and 10 base-font line heights: with a
			// line height of 15, a list preferring 300 gets 150 and one preferring 40 gets 60.
			Dimension size = this.expiryList.getPreferredSize();
			
			// take care of shown scroll bar
			size.width += 20;
			int mWidth = 100 + 2 * FontApplier.getPadding();
			int mHeight = 4 * FontType.BASE.getHeight();
			mHeight = Math.min(10 * FontType.BASE.getHeight(), Math.max(mHeight, size.height));
			size.height = mHeight;
	
			if (AppState.token() != null) {
				size.width = size.width < mWidth ? mWidth : size.width;
			}
			
			this.listScroll.setPreferredSize(size);
			pack();
		}

		/**
         * builds the layout for this Dialog
         */
        private void buildLayout() {
            JPanel contentPanel = new JPanel( new BorderLayout() );

            // The scroll pane is kept in a field because onFontChanged sets the preferred size on
            // it rather than on the list.
            this.listScroll = new JScrollPane( expiryList );
            JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0,5 ) );
            contentPanel.add( this.listScroll, BorderLayout.CENTER );
            contentPanel.add( buttonPanel, BorderLayout.SOUTH );

            buttonPanel.add( this.okButton );

            this.setContentPane( contentPanel );
        }

        /**
         * the action Event handler for this GUI which considers the passed ActionEvent accordingly.
         *
         * @param e as the received ActionEvent.
         */
        @Override
        public void actionPerformed( ActionEvent e ){
            // Events from any source other than OK return without closing. OK passes the
            // multi-selection flag together with the model's selected-or-default expiries to the
            // owner's tab model.
            if ( AppState.token() != null ) {
                //only act, if it is the OK button
                if ( !e.getSource().equals( this.okButton ) ){
                    return;
                }
                //we got to set the selected indices to the data store.
            	this.owner.getTabModel().setExpirySelection( this.expiryModel.isMultiSelection(),
                		this.expiryModel.getSelectedOrDefault() );
            }

            // JDialog.dispose is not overridden here, so the font listener registration lasts
            // until release is called.
            this.dispose();

            if ( this.listener != null ){
                // The event's source is this dialog, so the listener can reach the chosen expiries
                // through getExpiryModel.
                this.listener.actionPerformed( new ActionEvent( this, 0, "Expiry selected" ) );
            }
        }

        /**
         * notifies this ExpirySelectionDialog on a changed selection:
         *
         * @param e as the event containing new data.
         */
        @Override
        public void valueChanged( ListSelectionEvent e ){
            // Copies the list's current indices into the model on every event, including
            // intermediate ones while a selection is still being adjusted.
            this.expiryModel.selectIndices( this.expiryList.getSelectedIndices() );
        }

        /**
         * returns the underlying ExpiryListModel.
         *
         * @return the ExpiryListModel of the expiryList model
         */
        public ExpiryListModel getExpiryModel(){
            return this.expiryModel;
        }

        /**
         * sets the given ActionListener for this class to be notified to in case this ExpirySelectionDialog is closed.
         *
         * @param listener as the ActionListener to be notified.
         */
        public void setActionListener( ActionListener listener ){
            this.listener = listener;
        }

        @Override
        public void setVisible( boolean flag ){
            if ( AppState.token() != null) {
                if ( flag ){
                    //set the selection of the expiryList corresponding to the model.
                    boolean multi = this.expiryModel.isMultiSelection();
                    List<String> selectedExpiries = this.expiryModel.getSelectedOrDefault();
                    // One slot per selected expiry plus one extra in multi-selection mode for the
                    // sentinel index. For example, three selected expiries in multi mode give an
                    // array of four whose last slot is the sentinel, while one expiry in single
                    // mode gives an array of one.
                    int[] selection = new int[multi?selectedExpiries.size()+1:selectedExpiries.size()];
                    if ( multi ){
                        //set MULTI_SELECT_ALL on last index.
                        selection[selection.length-1] = this.expiryModel.indexOfSentinel();
                    }
                    for ( int i = 0, j = selectedExpiries.size(); i < j; i++ ){
                        //fill the selection array with the selected indices:
                        selection[i] = this.expiryModel.indexOfItem( selectedExpiries.get( i ) );
                        
                        if (AppState.token() == null) {
                        	return;
                        }
                    }
                    // Setting the indices fires valueChanged, which writes the same indices back
                    // into the model.
                    this.expiryList.setSelectedIndices( selection );
                }
                // The selection is set before the dialog appears, so the user never sees the
                // previous list state.
                super.setVisible( flag );
            }
        }
        
        /**
         * release
         */
        public void release() {
            // Unregisters from font changes, detaches both listeners and swaps in an empty list
            // model so the list no longer refers to expiryModel. Fields are nulled afterwards, so
            // actionPerformed, valueChanged, setVisible and onFontChanged throw
            // NullPointerException after release; call it only when the dialog will not be used
            // again.
            MenuItemFactory.getInstance().removeFontListener(this);
        	
            this.owner = null;
            
            this.okButton.removeActionListener( this );
            this.okButton = null;
            
            this.expiryList.getSelectionModel().removeListSelectionListener( this );
            this.expiryList.setModel( new DefaultListModel<String>() );
            this.expiryList = null;
            
            this.expiryModel = null;
            
            this.listener = null;
        }

}
