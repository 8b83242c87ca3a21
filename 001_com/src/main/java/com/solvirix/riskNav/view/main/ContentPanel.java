/*
 * Border-layout panel that, once told data has loaded, puts the owner MainView's report container
 * content in the center and each added PositionInsertPanel at the top.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.util.PositionInsertPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/*
 * Holds the main content in the center and inserted items on top
 */

public class ContentPanel extends JPanel implements DataChangeListener {
	final MainView owner;
	
	
	public ContentPanel(MainView owner) {
        super(new BorderLayout());
        this.owner = owner;
    }
	

	@Override
	public void onLoaded() {
	    ReportContainerPanel mp = MainView.contentOf(owner);
		add(mp.getContent(), BorderLayout.CENTER);
	}


    @Override
    public void onItemAdded(PositionInsertPanel item) {
        // BorderLayout lays out one component per region, so only the latest added item is
        // positioned in the north slot.
        add(item, BorderLayout.NORTH);
    }


    @Override
    public void onItemRemoved(PositionInsertPanel item) {
        // Nothing
    }


    @Override
    public void onCleared() {
        // Nothing
    }
	
	
}
