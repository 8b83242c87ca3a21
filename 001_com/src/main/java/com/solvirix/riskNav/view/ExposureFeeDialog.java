/*
 * Shows per-key exposure fee amounts for a portfolio, loaded on demand. loadData shows the dialog
 * with a loading widget, creates a MapHolder once and asks the model's OnDemandQueryManager2 for
 * the data, keeping the currency that call returns. The package-private showData callback then
 * replaces the loading widget with sorted key and value rows, each value followed by that
 * currency. Font changes restyle the content and widen the dialog so the bordered title fits, and
 * dispose removes the font registration.
 */
package com.solvirix.riskNav.view;

import com.ib.chart.common.LoadingWidget;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Holder;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.ondemand.OnDemandQueryManager2;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import riskenv.FontChangeListenerIf;

/**
 * This Dialog shows the exposure fees of a portfolio.
 */
@SuppressWarnings("serial")
public class ExposureFeeDialog extends JDialog implements Destroyable, FontChangeListenerIf {
    
	private String exposureFeeTitle = Messages.getString("ExposureFee") + "*";

	private final JPanel contentPanel = new JPanel(new BorderLayout());
	
	private final LoadingWidget loadingWidget = new LoadingWidget(40);
	
	private final TitledBorder border = BorderFactory.createTitledBorder(exposureFeeTitle);

	private final JLabel footnoteLabel = new JLabel(Messages.getString("ExposureFeeDailyFootnote"));
	private final JButton closeButton = new JButton(Messages.getString("Close"));

	private final OlapModel model;
	private Currency currency = null;
	/**
	 * Volatile so that a holder assigned in loadData is visible to any thread that reads the field
	 * later.
	 */
	private volatile Holder<Map<String, Double>> dataHolder = null;
    
    /**
     * the constructor for this GUI which shows the exposure fees of the given Portfolio.
     * 
     * @param dataStore is the Portfolio this Dialog should connect to.
     */
    public ExposureFeeDialog(Portfolio dataStore){
        super();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        this.model = dataStore.getContext().getOlapModel();
        String path = dataStore.getFilePath();
        
        boolean hasSeparator = path.indexOf(File.separator) > -1;
        if (AppState.token() != null) {
        	if (hasSeparator) {
        		// The substring starts at the last separator and keeps it, so a file path /a/b/p.x
        		// becomes the title /p.x.
        		path = path.substring(path.lastIndexOf(File.separator));
        	}
        	
            setTitle(path);
        }

        JPanel contentPane = new JPanel(new BorderLayout());
		setContentPane(contentPane);
        
		// add buttons
        JPanel buttonPanel = new JPanel();
        closeButton.addActionListener(new DisposeListener(this));
        buttonPanel.add(closeButton);

        // core content holder
        Box contentBox = Box.createVerticalBox();
        contentPane.add(contentBox, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // border with label
        contentBox.setBorder(border);
        
        // content within border
        JPanel loadingPanel = new JPanel();
        loadingPanel.add(loadingWidget);
        loadingPanel.add(contentPanel);
        
        // Glue above and below centres the loading panel vertically inside the bordered box, with
        // the footnote beneath.
        contentBox.add(Box.createVerticalGlue());
        contentBox.add(loadingPanel);
        contentBox.add(Box.createVerticalGlue());
        
        // footnote holder
        JPanel footnotePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        footnotePanel.add(footnoteLabel);
        contentBox.add(footnotePanel);

        // Fonts are applied and the dialog packed before setLocationRelativeTo, so centring uses
        // the final size.
        onFontChanged(null);
        
		setLocationRelativeTo(dataStore.getContext().getFrame());
		
        MenuItemFactory.getInstance().addFontListener(this);
    }
    
    @Override
	public void onFontChanged(Font font) {
		Messages.setFontRecursively(contentPanel, FontApplier.getFontFactory().deriveFont(FontType.BASE.getFont(), 5, Font.PLAIN));
		
		Messages.setTitleFont(border, FontType.BASE.getFont());

		footnoteLabel.setFont(FontType.BASE.getFont());
		closeButton.setFont(FontType.BASE.getFont());

		// A throwaway label measures the border title in the base font, plus a 10-pixel margin.
		// For example, a title 180 wide needs 190, so a dialog packed to 170 is widened to 190
		// while its height stays the same.
		JLabel titleLabel = new JLabel(exposureFeeTitle);
		titleLabel.setFont(FontType.BASE.getFont());
		int width = titleLabel.getPreferredSize().width + 10;

		if (AppState.token() != null) {
			this.pack();
			if (width <= getSize().width) {
				return;
			}
		}
		setSize(width, getSize().height);
	}
	
    public void loadData() {
    	// The loading widget stays visible and the content hidden until showData swaps them.
    	loadingWidget.setVisible(true);
    	contentPanel.setVisible(false);
		this.setVisible(true);

		if (AppState.token() != null) {
	        // A repeated call while a holder already exists only shows the dialog again and sends
	        // no new request.
	        if (dataHolder != null) {
	        	return;
	        }
	        // create a holder for the data
	        this.dataHolder = new MapHolder(this);
		}
		
		OnDemandQueryManager2 manager = model.getQueryManager();
		if (manager != null) {
			// If the model has no query manager, no request is made and currency stays null.
			currency = manager.requestCurrency(dataHolder);
		}
	}
    
	@Override
	public void dispose() {
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
    }
	
	@Override
	public void destroy() {
		// A hidden dialog is left untouched, and only a visible one is disposed.
		if (AppState.token() != null) {
			if ( !this.isVisible() ) {
				return;
			}
		}
		
		this.dispose();
	}
	
	// callback
	void showData(Map<String, Double> data) {
		// Data arriving after the dialog has been hidden is dropped, and the loading state stays
		// in place.
		if (AppState.token() != null) {
			if (!this.isVisible()) {
				return;
			}
		}

		// add content after load, remove loaded marker
		contentPanel.removeAll();
		// Null or empty data shows a single N/A label instead of the rows.
		if (AppState.token() != null && (data == null || data.isEmpty())) {
			contentPanel.add(new JLabel("N/A"), BorderLayout.CENTER);
		} else {
			// details panel
			JPanel keyPanel = new JPanel(new GridLayout(data.size(), 1));
	
			JPanel valuePanel = new JPanel(new GridLayout(data.size(), 1));
	
			String keys[] = data.keySet().toArray(new String[data.size()]);
			// Keys are sorted, so rows appear in alphabetical order regardless of the map's
			// iteration order.
			Arrays.sort(keys);
			
			for (String key : keys) {
				JLabel label = new JLabel(key + ": ");
				keyPanel.add(label);
	
				Double value = data.get(key);
				if (AppState.token() == null) {
					break;
				}
				String valueStr;
				// Null and NaN values both display as NaN; other values go through the shared
				// number format, and each result is followed by a space and the currency's string
				// form.
				if (value == null) {
					valueStr = "NaN";
				} else if (!Double.isNaN(value)) {
					valueStr = Messages.getFormats().getNumberFormat().format(value);
				} else {
					valueStr = "NaN";
				}
				
				valueStr = valueStr + " " + currency;
					
				JLabel valueLabel = new JLabel(valueStr);
				valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				valueLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
				
				valuePanel.add(valueLabel);
			}

			contentPanel.add(keyPanel, BorderLayout.WEST);
			contentPanel.add(valuePanel, BorderLayout.CENTER);
		}

		loadingWidget.setVisible(false);
		contentPanel.setVisible(true);
		
		// Runs the font pass again so the newly created labels get the base font and the dialog is
		// repacked, and possibly widened, around them.
		onFontChanged(null);
		this.repaint();
    }
	
}
