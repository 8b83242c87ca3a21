/*
 * Swing panel with a drill row on the left, showing a "DrillLabel" caption, and after refresh the
 * OLAP model's pivot table in the centre plus the model's leading and trailing icon labels. In dev
 * builds with dev mode switched on, an XML check box on the right toggles the owning MarginView's
 * XML view. refresh must be called before the table and labels appear, since the constructor only
 * builds the caption and optional check box.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.gui.components.FontTypePanel;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DrillPanel extends FontTypePanel
{
    private final OlapModel     model;
    private final JPanel        drillPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 2));

    /**
     * Null unless both FeatureFlags.DEV_FEATURES and dev mode are on, so any new use must check
     * for null first.
     */
    private final JCheckBox xmlCheckBox;

    DrillPanel( OlapModel model, MarginView outer)
    {
        super( LayoutConstants.PANEL_FONT_TYPE, new BorderLayout());
        this.model = model;

        setOpaque( false);
        add( drillPanel, BorderLayout.WEST);
        drillPanel.add( new JLabel( Messages.getText( "DrillLabel") + ": "));

        drillPanel.setOpaque( false);
        if ( FeatureFlags.DEV_FEATURES && FeatureFlags.isDevMode())
        {
            xmlCheckBox = DialogFactory.getInstance().onOfFlatBox( "XML", DialogFactory.FLAT_BOX_STYLE).build();

            xmlCheckBox.setFocusable( false);
            xmlCheckBox.setSelected( false);
            // The event carries nothing used; each click just flips the outer view's XML state, so
            // box and view stay in step only because both start unselected.
            xmlCheckBox.addActionListener( e -> DrillPanel.onXmlToggled( outer, e));
            add( MarginView.createCheckPanel( xmlCheckBox), BorderLayout.EAST);
        }
        else
            xmlCheckBox = null;

        updateFonts();
    }


    private static void onXmlToggled( MarginView marginView, ActionEvent e)
    {
            // toggle state
        marginView.toggleXmlView();
    }


    /** Adds the model's view and the drill labels */
    public void refresh()
    {
        ComponentFactory icons = model.getIconLabelFactory();
        // The pivot table fills the BorderLayout centre, between the drill row on the west and the
        // optional check box on the east.
        add( model.getPivotTable(), BorderLayout.CENTER);
        drillPanel.add( icons.getLeadingLabel());
        drillPanel.add( icons.getTrailingLabel());
    }

}
