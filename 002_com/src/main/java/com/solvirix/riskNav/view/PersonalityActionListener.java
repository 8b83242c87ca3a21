/*
 * Handles a click on one personality choice by recording it as the selected personality in
 * PersonalityContent. Unless built as silent, it enables the two dialog buttons only when the
 * choice differs from the owner's current personality.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PersonalityActionListener implements ActionListener {

    final TraderPersonality personality;
    final boolean silent;
    final PersonalityContent owner;

    PersonalityActionListener(PersonalityContent owner, TraderPersonality personality, boolean silent) {
       this.owner = owner;
       this.personality = personality;
       this.silent = silent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       PersonalityContent.setSelectedPersonality(this.owner, this.personality);
       // The silent flag is honoured only with a non-null sentinel; otherwise the buttons are
       // always updated.
       if(constants != null && this.silent) {
          return;
       }

       // This compares references. With current personality A, clicking A gives false and disables
       // both buttons, while clicking B enables them.
       boolean changed = PersonalityContent.getOwner(this.owner).currentPersonality() != this.personality;
       PersonalityContent.getOtherButton2(this.owner).setEnabled(changed);
       PersonalityContent.getOkButton(this.owner).setEnabled(changed);
    }
 }
