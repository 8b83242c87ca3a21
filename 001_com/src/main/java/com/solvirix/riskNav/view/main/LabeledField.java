/*
 * Pairs a caption label with its formatted text field, so a form row can be enabled, disabled,
 * shown or hidden as one unit; only the field is exposed to callers.
 */
package com.solvirix.riskNav.view.main;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

class LabeledField {
        
        private final JLabel label;
        private final JFormattedTextField field;
        
        public LabeledField(JLabel label, JFormattedTextField field) {
            this.label = label;
            this.field = field;
        }
        
        public JFormattedTextField getField() {
            return field;
        }
        
        public void setEnabled(boolean value) {
            label.setEnabled(value);
            field.setEnabled(value);
        }

        public void setRowVisible(boolean value) {
            label.setVisible(value);
            field.setVisible(value);
        }
    }
