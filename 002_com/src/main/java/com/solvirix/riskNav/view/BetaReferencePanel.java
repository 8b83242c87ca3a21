/*
 * Keeps two labels in step: a fixed prefix caption and a clickable link whose text is a contract's
 * symbol. Visibility comes from two flags combined in updateVisibility. The link text comes from
 * updateText; when the symbol cannot be looked up yet, it shows a placeholder and remembers the
 * contract. scheduleRefresh queues a BetaReferenceRefresher after the configured delay, and that
 * refresher retries updateText with the remembered contract.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.fonts.HtmlTools;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Objects;

import javax.swing.JLabel;

class BetaReferencePanel {

    private final JLabel prefixLabel;
    private final JLabel referenceLabel;
    private final Long delayMillis;
    private transient boolean prefixVisible = true;
    private transient boolean referenceVisible = true;
    /**
     * The contract whose symbol was not found by the last updateText. It is null once a symbol has
     * been shown, and BetaReferenceRefresher reads it to decide whether a retry is needed.
     */
    private ContractID contractId;

    public BetaReferencePanel(WeakReference<Portfolio> portfolioReference, Long delayMillis) {
       this.prefixLabel = new JLabel(" | " + Messages.text("BetaReferenceLabel") + ": ");
       this.delayMillis = delayMillis;
       // The link starts out showing the placeholder, and a click opens the portfolio through
       // BetaReferenceClickListener.
       this.referenceLabel = new LinkLabel(RiskNavConstants.pivotEllipsis, new BetaReferenceClickListener(this, portfolioReference));
       // With the prefix flag false, both branches of updateVisibility hide both labels, so the
       // panel starts hidden.
       this.setPrefixVisible(false);
    }

    public JLabel getPrefixLabel() {
       return this.prefixLabel;
    }

    public JLabel getReferenceLabel() {
       return this.referenceLabel;
    }

    public void setPrefixVisible(boolean visible) {
       this.prefixVisible = visible;
       this.updateVisibility();
    }

    public void setReferenceVisible(boolean visible) {
       this.referenceVisible = visible;
       this.updateVisibility();
    }

    private void updateVisibility() {
       // Both labels always get the same visibility. With a non-null sentinel they show only when
       // both flags are true; with a null sentinel only the prefix flag counts.
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       boolean visible = this.prefixVisible;
       if(constants != null) {
          if(!visible) {
             this.prefixLabel.setVisible(false);
             this.referenceLabel.setVisible(false);
             return;
          }

          visible = this.referenceVisible;
       }

       this.prefixLabel.setVisible(visible);
       this.referenceLabel.setVisible(visible);
    }

    public void scheduleRefresh() {
       // The delay is unboxed here, so it must have been non-null when passed to the constructor.
       Messages.schedule(new BetaReferenceRefresher(this), this.delayMillis.longValue());
    }

    public void updateText(ContractID contractId) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       // A null lookup result means the symbol is not known yet.
       String text = Messages.getSession().getContracts().lookupSymbol(contractId);
       if(constants != null) {
          if(text == null) {
             // symbol not known yet: show a placeholder and remember the contract for a later retry
             text = RiskNavConstants.pivotEllipsis;
             this.contractId = contractId;
             if(constants == null) {
                text = HtmlTools.htmlize(Messages.resolveText(text));
                this.contractId = null;
             }
          } else {
             // A known symbol goes through resolveText and htmlize, and the remembered contract is
             // cleared so later refreshes do nothing.
             text = HtmlTools.htmlize(Messages.resolveText(text));
             this.contractId = null;
          }
       } else {
          // With a null sentinel the raw lookup result is shown as it is, and nothing is
          // remembered for a retry.
          this.contractId = null;
       }

       // The label is touched only when its text really changes. Its maximum size is then pinned
       // to the new preferred size, and layout and painting are redone.
       if(!Objects.equals(text, this.referenceLabel.getText())) {
          this.referenceLabel.setText(text);
          this.referenceLabel.setMaximumSize(this.referenceLabel.getPreferredSize());
          this.referenceLabel.revalidate();
          this.referenceLabel.repaint();
       }
    }

    public void applyFont() {
       LayoutConstants.fonts.applyFont(new Component[]{this.prefixLabel, this.referenceLabel});
    }

    static ContractID contractIdOf(BetaReferencePanel panel) {
       return panel.contractId;
    }
 }
