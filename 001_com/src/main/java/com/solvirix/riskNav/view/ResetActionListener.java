/*
 * Action listener for the scenario panel that switches the given OLAP model's equity selection
 * back to the real-time scenario through its selection helper.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

    final OlapModel target;
    final ScenarioPanel owner;
    
    ResetActionListener(ScenarioPanel inOwner,
                        OlapModel inModel){
        owner = inOwner;
        target = inModel;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Resets the scenario of the model.
    
    @Override
    public void actionPerformed(ActionEvent event) {
        // The model is fixed at construction, so this resets that model whichever one the panel
        // shows later.
        target.getSelectionHelper().getEquityHelper().selectRealtimeScenario();
    }
}

//----------------------------------------------------------------------------------------------------------------------
