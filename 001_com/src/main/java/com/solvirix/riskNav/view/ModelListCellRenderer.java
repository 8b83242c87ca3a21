/*
 * Renders ContractMissingStatus entries with one reused DefaultListCellRenderer: each call resets
 * the delegate's orientation, colors, enabled state, font, border and icon from the list and the
 * cell state, then tints the cell by the contract's MISSING kind and sets its text. Since the same
 * component paints every cell, these properties are set on every call so one cell's look does not
 * leak into the next.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.GenericListCellRenderer;
import com.solvirix.riskNav.model.ContractMissingStatus;
import com.solvirix.riskNav.model.ResolvModel;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;

import ji18n.RiskNavLanguage;

//  Colors each contract by what it is missing.
class ModelListCellRenderer extends GenericListCellRenderer<ContractMissingStatus, DefaultListCellRenderer> {
    
    public ModelListCellRenderer(){
        super(new DefaultListCellRenderer());
        // This border only lasts until the first render, which sets a focus-dependent border that
        // may be null.
        getDelegateComponent().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends ContractMissingStatus> list,
                                                  ContractMissingStatus value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        String token = AppState.token();
        // Following the list's orientation keeps right-to-left lists aligned.
        getDelegateComponent().setComponentOrientation(list.getComponentOrientation());
        
        //  Selection colors.
        
        if(token != null) {
            if (isSelected) {
                getDelegateComponent().setBackground(list.getSelectionBackground());
                getDelegateComponent().setForeground(list.getSelectionForeground());
                if(token == null) {
                    getDelegateComponent().setBackground(list.getBackground());
                    getDelegateComponent().setForeground(list.getForeground());
                }
            } else {
                getDelegateComponent().setBackground(list.getBackground());
                getDelegateComponent().setForeground(list.getForeground());
            }
        } else {
            getDelegateComponent().setForeground(list.getForeground());
        }
        // Enabled state and font follow the list, so a disabled list paints its cells disabled.
        getDelegateComponent().setEnabled(list.isEnabled());
        getDelegateComponent().setFont(list.getFont());
        Border border = null;
        if(token != null && !cellHasFocus) {
            // Cells without focus get the shared no-focus border.
            border = NoFocusCellRenderer.getNoFocusBorder();
        } else {
            // A focused cell prefers List.focusSelectedCellHighlightBorder when selected;
            // List.focusCellHighlightBorder is the fallback when the cell is unselected or the
            // look and feel lacks the first key.
            if(token != null ? isSelected : cellHasFocus) {
                border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
            }
            if(token != null && border == null) {
                border = UIManager.getBorder("List.focusCellHighlightBorder");
            }
        }

        getDelegateComponent().setBorder(border);
        // Clears any icon so none carries over from an earlier cell.
        getDelegateComponent().setIcon(null);

        // A null value shows as empty text.
        String s = token != null ? value == null ? "" : value.toString() : value.toString();

        if(token != null) {
            if(value != null) {
                //  Highlight what the contract lacks.
                ResolvModel.MISSING missingType = value.getMissing();
                // The status colors override the selection colors set above, so a selected flagged
                // contract keeps its tint; a null MISSING value throws NullPointerException in
                // this switch.
                switch(missingType) {
                    case BOTH:
                        getDelegateComponent().setBackground(RiskNavConstants.blushColor);
                        getDelegateComponent().setForeground(RiskNavConstants.blackTextColor);
                    break;
                    case PLOT_CLS:
                    case PLOT_BOTH:
                        getDelegateComponent().setBackground(RiskNavConstants.butterColor);
                        getDelegateComponent().setForeground(RiskNavConstants.blackValueColor);
                    break;
                    // PLOT_DYN uses the same butter colors as PLOT_CLS and PLOT_BOTH and also
                    // appends the localized RiskNav.DYNCurve text after two spaces.
                    case PLOT_DYN:
                        getDelegateComponent().setBackground(RiskNavConstants.butterColor);
                        getDelegateComponent().setForeground(RiskNavConstants.blackValueColor);
                        s = s + "  "+RiskNavLanguage.getInstance().getString("RiskNav.DYNCurve");
                    break;
                    case REPORT:
                        getDelegateComponent().setBackground(RiskNavConstants.peachLightColor);
                        getDelegateComponent().setForeground(RiskNavConstants.blackLabelColor);
                    break;
                    // Other kinds keep the list or selection colors set earlier.
                    default:
                    break;
                }
            }

            getDelegateComponent().setText(s);
        }

        return getDelegateComponent();
    }
}
//----------------------------------------------------------------------------------------------------------------------
