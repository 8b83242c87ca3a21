/*
 * A radio-button menu that picks which slicer measure a profile report shows: PnL, delta dollars,
 * delta, gamma, vega or theta. Each item's component name holds the name of a
 * ProfileSlicer.SlicerMeasure constant. actionPerformed turns a click back into that measure,
 * writes it into the profile's slice filters and calls notifyChanged. update works the other way:
 * it reads the report's current measure and selects the matching item, so the menu follows changes
 * made elsewhere. The constructor calls update once, so the first selection and visibility match
 * the current report.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.ProfileSlicer;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;

public class GreekColumnsMenu extends AbstractReportMenu implements ActionListener {

   private JRadioButtonMenuItem pnlItem = null;
   private JRadioButtonMenuItem deltaDollarsItem = null;
   private JRadioButtonMenuItem deltaItem = null;
   private JRadioButtonMenuItem gammaItem = null;
   private JRadioButtonMenuItem vegaItem = null;
   private JRadioButtonMenuItem thetaItem = null;

   public GreekColumnsMenu(ReportView context) {
      super(context);
      this.setText(Messages.getString("GreekColumnsLabel"));

      pnlItem = MenuItemFactory.createRadioButtonMenuItem();
      pnlItem.setText(RiskMeasure.PnL.getCaption());
      // The name, not the caption, is what actionPerformed parses with valueOf, so it must match a
      // SlicerMeasure constant exactly.
      pnlItem.setName(ProfileSlicer.SlicerMeasure.PnL.name());
      pnlItem.addActionListener(this);

      deltaDollarsItem = MenuItemFactory.createRadioButtonMenuItem();  // store reference as we have to know which is selected when the selection changes through other means
      deltaDollarsItem.setText(RiskMeasure.DeltaDollars.getCaption());
      // This item carries the DeltaDollars caption but maps to the Exposure slicer measure, so
      // update selects it when the measure is Exposure.
      deltaDollarsItem.setName(ProfileSlicer.SlicerMeasure.Exposure.name());
      deltaDollarsItem.addActionListener(this);

      deltaItem = MenuItemFactory.createRadioButtonMenuItem();
      deltaItem.setText(RiskMeasure.Delta.getCaption());
      deltaItem.setName(ProfileSlicer.SlicerMeasure.Delta.name());
      deltaItem.addActionListener(this);

      gammaItem = MenuItemFactory.createRadioButtonMenuItem();
      gammaItem.setText(RiskMeasure.Gamma.getCaption());
      gammaItem.setName(ProfileSlicer.SlicerMeasure.Gamma.name());
      gammaItem.addActionListener(this);

      vegaItem = MenuItemFactory.createRadioButtonMenuItem();
      vegaItem.setText(RiskMeasure.Vega.getCaption());
      vegaItem.setName(ProfileSlicer.SlicerMeasure.Vega.name());
      vegaItem.addActionListener(this);

      thetaItem = MenuItemFactory.createRadioButtonMenuItem();
      thetaItem.setText(RiskMeasure.Theta.getCaption());
      thetaItem.setName(ProfileSlicer.SlicerMeasure.Theta.name());
      thetaItem.addActionListener(this);

      // The group makes the six items mutually exclusive, so selecting one in update clears the
      // one selected before.
      ButtonGroup group = new ButtonGroup();
      group.add(pnlItem);
      group.add(deltaDollarsItem);
      group.add(deltaItem);
      group.add(gammaItem);
      group.add(vegaItem);
      group.add(thetaItem);

      add(pnlItem);
      addSeparator();
      add(deltaDollarsItem);
      add(deltaItem);
      add(gammaItem);
      add(vegaItem);
      add(thetaItem);

      // Syncs the initial selection and visibility with the report that is current when the menu
      // is built.
      update(getCurrentReport());
   }

   @Override
   public void update(Report report) {
      // A null report leaves both visibility and selection as they were.
      if (report == null) return;
      // The menu stays hidden unless isDerivative() is true and the report is a Profile, since
      // only a Profile has the slice filters read below.
      if (!isDerivative() || !(report instanceof Profile)) {
         setVisible(false);
         return;
      }
      this.setVisible(true);
      Profile profileReport = (Profile) report;
      ProfileSlicer.SlicerMeasure measure = profileReport.getSliceFilters().getMeasure();

      // Swing's setSelected fires no ActionEvent, so selecting an item here does not loop back
      // into actionPerformed and notifyChanged.
      switch (measure) {
         case PnL:
            this.pnlItem.setSelected(true);
            break;
         case Delta:
            this.deltaItem.setSelected(true);
            break;
         case Gamma:
            this.gammaItem.setSelected(true);
            break;
         case Exposure:
            this.deltaDollarsItem.setSelected(true);
            break;
         case Vega:
            this.vegaItem.setSelected(true);
            break;
         case Theta:
            this.thetaItem.setSelected(true);
            break;
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      JComponent source = (JComponent) event.getSource();
      // Each registered source is one of the six items, and each item's name was set to a constant
      // name, so valueOf finds a match; for example, clicking the delta dollars item yields
      // Exposure.
      ProfileSlicer.SlicerMeasure measure = ProfileSlicer.SlicerMeasure.valueOf(source.getName());
      // The measure is stored before notifyChanged so that listeners reading the profile see the
      // new value.
      getProfile().getSliceFilters().setSlicerMeasure(measure);
      notifyChanged();
   }
}
