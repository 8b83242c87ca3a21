/*
 * A radio-button menu that chooses which slicer measure a Profile report shows: PnL, exposure,
 * delta, gamma, vega or theta. Each item's component name is set to a SlicerMeasure constant name.
 * actionPerformed turns the clicked item's name back into that constant, stores it in the profile
 * selection and calls updateView. onReport does the reverse: it shows the menu only for an
 * other-asset Profile and selects the item matching the profile's current measure. The constructor
 * calls onReport once so the menu starts in step with the host's report.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;

import ji18n.RiskNavLanguage;

/**
 * Menu component used to choose the slicer measure of a profile
 */
public class GreekColumnsMenu extends ReportTabMenu implements ActionListener {

	/**
	 * These items share a ButtonGroup, so selecting one in onReport clears the
	 * others.
	 */
	private JRadioButtonMenuItem pnlItem = null;
	private JRadioButtonMenuItem exposureItem = null;
	
    private JRadioButtonMenuItem deltaItem = null;
    private JRadioButtonMenuItem gammaItem = null;
    private JRadioButtonMenuItem vegaItem = null;
    private JRadioButtonMenuItem thetaItem = null;

	public GreekColumnsMenu(ReportView w) {
		super(w);
		setText(RiskNavLanguage.getInstance().getString("RiskNav.GreekColumnsLabel"));
		pnlItem = new JRadioButtonMenuItem();
		pnlItem.setText(RiskMeasure.PnL.getCaption());
		// The name must equal a SlicerMeasure constant name exactly, because actionPerformed maps
		// the clicked item back with SlicerMeasure.valueOf, which throws IllegalArgumentException
		// for an unknown name.
		pnlItem.setName(SlicerMeasure.PnL.name());
		pnlItem.addActionListener(this);
		exposureItem = new JRadioButtonMenuItem();
		// The shown text comes from RiskMeasure.DeltaDollars while the name is
		// SlicerMeasure.Exposure; only the name decides what a click selects.
		exposureItem.setText(RiskMeasure.DeltaDollars.getCaption());
		exposureItem.setName(SlicerMeasure.Exposure.name());
		exposureItem.addActionListener(this);
        // add Delta, Gamma, Vega Theta
                deltaItem = new JRadioButtonMenuItem();
                deltaItem.setText(RiskMeasure.Delta.getCaption());
                deltaItem.setName(SlicerMeasure.Delta.name());
                deltaItem.addActionListener(this);

                gammaItem = new JRadioButtonMenuItem();
                gammaItem.setText(RiskMeasure.Gamma.getCaption());
                gammaItem.setName(SlicerMeasure.Gamma.name());
                gammaItem.addActionListener(this);

                vegaItem = new JRadioButtonMenuItem();
                vegaItem.setText(RiskMeasure.Vega.getCaption());
                vegaItem.setName(SlicerMeasure.Vega.name());
                vegaItem.addActionListener(this);

                thetaItem = new JRadioButtonMenuItem();
                thetaItem.setText(RiskMeasure.Theta.getCaption());
                thetaItem.setName(SlicerMeasure.Theta.name());
		thetaItem.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(pnlItem);
		group.add(exposureItem);
		group.add(deltaItem);
		group.add(gammaItem);
		group.add(vegaItem);
		group.add(thetaItem);

		add(pnlItem);
		// The separator sets PnL apart from the sensitivity measures below it in the popup.
		addSeparator();
		add(exposureItem);
                add(deltaItem);
                add(gammaItem);
                add(vegaItem);
 		add(thetaItem);
		// Sets the starting visibility and selection from the host's current report.
		onReport(getReport());
 	}

	@Override
	public void onReport(Report r) {
            // A null report returns before any visibility change, so the menu keeps whatever
            // visibility it had.
            if (r == null) {
                return;
            }

            // The instanceof check guards the cast below; when either condition fails, control
            // falls through to hide the menu.
            if (isOtherAsset() && r instanceof Profile) {
                setVisible(true);

                SlicerMeasure m = ((Profile) r).getSelection().getSlicerMeasure();
                // A measure with no case here reaches default and leaves the previous radio
                // selection in place.
                switch (m) {
                    case PnL:
                        pnlItem.setSelected(true);
                        break;
                    case Delta:
                        deltaItem.setSelected(true);
                        break;
                    case Gamma:
                        gammaItem.setSelected(true);
                        break;
                    case Exposure:
                        exposureItem.setSelected(true);
                        break;
                    case Vega:
                        vegaItem.setSelected(true);
                        break;
                    case Theta:
                        thetaItem.setSelected(true);
                        break;
                    default:
                        break;
                }
                return;
            }
            setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Example: clicking the gamma item gives the source name "Gamma", so valueOf yields
		// SlicerMeasure.Gamma, which becomes the profile's slicer measure before updateView
		// redraws.
		getProfile().getSelection().setSlicerMeasure(SlicerMeasure.valueOf(((JComponent)e.getSource()).getName()));
		updateView();
	}

}
