/*
 * Shows a portfolio's underlyings in a scrollable list and turns the user's selection into
 * restrictions on the OSA subscription model for one tab category, with a check box that switches
 * editor restriction on or off. The panel listens to three sources: portfolio events (reload on
 * RESOLVED, detach when the real portfolio closes), its own list selection (pushed to
 * setRestrictions), and OSA change events (reload on reset, re-enable the check box).
 * positionItems holds the rows in list order, and reloadPositions rebuilds it and restores the
 * selection with the selection listener muted. The static helpers expose the row list and selected
 * set to same-package code.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ji18n.RiskNavLanguage;

/**
 * A JPanel that displays the list of positions and a check box option to filter the positions in the table by the
 * selected position
 */
public class PositionFilterPanel extends JPanel implements PortfolioListenerIf, ListSelectionListener, OsaChangeListener,
      ActionListener
{
   private static final String filterLabel = RiskNavLanguage.getInstance().getString( "RiskNav.FilterPositionsInCustomScenarioTable");
   private Portfolio portfolio = null;
   private final Long ownerId;
   private final JScrollPane scrollPane;
   private JList<Underlying> positionList = null;
   private Color defaultForeground = null;
   private JCheckBox filterCheckBox = null;
   private ArrayList<Underlying> positionItems = null;
   private ItemListModel listModel = null;
   private Set<Underlying> selectedPositions = null;

   // Suppresses selection events while the selection is restored programmatically
   private boolean listenerActive = true;
   private final TabCategory tabCategory;

   /**
    * Registers with the portfolio and schedules a RefreshRunnable for ownerId before the widgets
    * exist. The check box starts with the model's current editor-restricted state but stays
    * disabled until an OSA change event enables it.
    */
   public PositionFilterPanel(Portfolio inPort, TabCategory tabCategory, Long ownerId)
   {
      super( new BorderLayout());
      this.tabCategory = tabCategory;
      this.portfolio = inPort;
      listModel = new ItemListModel(this, null);
      positionList = new JList<>(listModel);
      selectedPositions = new HashSet<>();
      positionItems = new ArrayList<>();
      this.ownerId = ownerId;
      inPort.addListener( this);
      Messages.schedule( new RefreshRunnable( this), this.ownerId);
      final OsaSubscriptionModel osa = portfolio.getTabbedRiskData().getPanel( tabCategory);

      scrollPane = new JScrollPane( positionList);
      add( scrollPane, BorderLayout.CENTER);

      JPanel checkBoxPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 1, 1));
      filterCheckBox = new JCheckBox( filterLabel, osa.isEditorRestricted());
      filterCheckBox.setEnabled( false);
      filterCheckBox.addActionListener( this);
      defaultForeground = filterCheckBox.getForeground();
      checkBoxPanel.add( filterCheckBox);
      add( checkBoxPanel, BorderLayout.SOUTH);
      positionList.getSelectionModel().addListSelectionListener( this);
      osa.addListener( this);
      positionList.setCellRenderer( new OsaListCellRenderer( this, new DefaultListCellRenderer()));
      updateListHeight();
   }

   public void updateListHeight()
   {
      FontApplier.applyFont( FontType.BASE, new Component[]{ positionList });
      Dimension size = Messages.cellSize( listModel, FontType.BASE);
      int cellH = size.height;
      positionList.setFixedCellHeight( cellH);
      // Height fits every row plus 5 pixels, capped at 150; with 16-pixel cells, 8 rows give 133,
      // while 12 rows would give 197 and are capped so the list scrolls.
      size.height = Math.min(listModel.getSize() * cellH + 5, 150);
      scrollPane.setPreferredSize( size);
   }

   @Override
   public void onPortfolioEvents(Portfolio inPort, Set<PoEvent> events)
   {
      // Once the real portfolio is closed the panel stops listening and drops its reference; later
      // handlers that read portfolio then do nothing.
      if(PoEvent.isRealPfClosed(inPort, events)) {
         inPort.removeListener(this);
         portfolio = null;
         return;
      }
      if(events.contains(PoEvent.RESOLVED))
      {
         reloadPositions();
      }

   }

   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      // Ignores intermediate drag events, the programmatic restore in reloadPositions, and
      // everything after the portfolio has closed.
      if (e.getValueIsAdjusting()  || !listenerActive || portfolio == null)
         return;

      OsaSubscriptionModel osa = portfolio.getTabbedRiskData().getPanel( tabCategory);
      int[] idx = positionList.getSelectedIndices();
      List<Underlying> restrictedPositions = new ArrayList<>();

      // Each selection replaces the previous set entirely; an empty selection sends an empty
      // restriction list to the model.
      selectedPositions.clear();

      for (int i : idx)
      {
         restrictedPositions.add( positionItems.get( i));
         selectedPositions.add( positionItems.get( i));
      }

      osa.setRestrictions( restrictedPositions);

   }

   @Override
   public void actionPerformed( ActionEvent e)
   {
      if( portfolio != null && filterCheckBox.equals( e.getSource()))
      {
         OsaSubscriptionModel osa = portfolio.getTabbedRiskData().getPanel( tabCategory);
        // The text turns alert red only when setEditorRestricted returns true; it goes back to the
        // default colour on the next reset, subscribe or unsubscribe event.
        if ( osa.setEditorRestricted( filterCheckBox.isSelected()))
            filterCheckBox.setForeground( RiskNavConstants.alertRedColor);

      }
   }

   private void reloadPositions() {
      // A missing portfolio, tab data or volatility tab yields an empty row list rather than an
      // error.
      CategoryTabs trd = (portfolio == null) ? null: portfolio.getTabbedRiskData();
      OsaPortfolio op = (trd == null) ? null : trd.findVolatilityTab( tabCategory);
      Underlying[] positions = (op == null) ? new Underlying[0] :
         op.getUnderlyings(Account.ALL_ACCOUNTS).toArray( new Underlying[0]);

      // Rows follow the natural ordering of Underlying, and an underlying whose isAll() is true is
      // followed by the ALL_UNDERLYING entry, so [A, B] with B.isAll() becomes [A, B,
      // ALL_UNDERLYING].
      Arrays.sort( positions);
      positionItems.clear();
      for (Underlying u : positions)
      {
         positionItems.add( u);
         if (u.isAll())
            positionItems.add( Underlying.ALL_UNDERLYING);
      }
      // Listeners are notified before the selection is restored so the restored indices refer to
      // the new rows.
      listModel.notifyChanged();
      try {
         // With the listener muted, restoring the selection does not call setRestrictions again;
         // the finally block re-enables it even if the lookup throws.
         listenerActive = false;
         OsaSubscriptionModel osa = (trd == null) ? null : trd.getPanel( tabCategory);
         List<Underlying> selectedRestrictions = (osa == null)
               ? Collections.<Underlying> emptyList()
               : osa.getRestrictions();

         int[] filterPositions = new int[selectedRestrictions.size()];
         for (int i = 0; i < filterPositions.length; i++)
         {
            // A restriction absent from the new rows gives -1, which JList.setSelectedIndices
            // ignores as out of range.
            filterPositions[i] = positionItems.indexOf( selectedRestrictions.get( i));
         }
         positionList.setSelectedIndices( filterPositions);
      } finally {
         listenerActive = true;
      }
      // The row count may have changed, so the preferred height is recomputed.
      updateListHeight();
   }

   public boolean isFilterSelected()
   {
      return filterCheckBox.isSelected();

   }

   @Override
   public void onOsaChanged(OsaSubscriptionModel source, OsaChangeEvent event)
   {
      // On a reset the rows are reloaded first, then the block below clears the selected set and
      // resets the check box.
      if( event == OsaChangeEvent.Reseted)
      {
         reloadPositions();
      }
      if (event == OsaChangeEvent.Reseted || event == OsaChangeEvent.Subscribed || event == OsaChangeEvent.Unsubscribed)
      {
         selectedPositions.clear();
         positionList.revalidate();
         positionList.repaint();
         filterCheckBox.setForeground( defaultForeground);
         // The check box can be used only when the model has neither a lock restriction nor a
         // default restriction.
         filterCheckBox.setEnabled( ! (source.hasLockRestriction() || source.hasDefaultRestriction()));
      }
      if(event == OsaChangeEvent.PfEditorRestriction)
      {
         filterCheckBox.setEnabled( ! (source.hasLockRestriction() || source.hasDefaultRestriction()));
      }
   }

   static void refreshPositions(PositionFilterPanel panel)
   {
      panel.reloadPositions();
   }

   static List<Underlying> getPositionItems(PositionFilterPanel panel)
   {
      return panel.positionItems;
   }

   static Set<Underlying> getSelectedPositions(PositionFilterPanel panel)
   {
      return panel.selectedPositions;
   }
}
