/*
 * Connects a ContractCellEditor to Swing's DefaultCellEditor editing cycle. setValue hands the
 * cell to the owner, and getCellEditorValue applies a changed value before returning the owner's
 * value. A changed value goes either to the row's combo members or to the virtual portfolio. The
 * owner's edited flag decides whether setValue adds a focus listener. requestFocusLater schedules
 * a PanelRefreshTask after the context's timeout.
 */
package com.solvirix.riskNav;

import com.solvirix.pivot.model.PivotGrid;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.ComboUtils;
import com.solvirix.riskNav.util.Messages;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class RiskNavCellEditorDelegate extends DefaultCellEditor.EditorDelegate {
  final JTextField textField;
  final ContractCellEditor owner;


  RiskNavCellEditorDelegate(ContractCellEditor contractCellEditor, JTextField field) {
    // Qualified superclass construction binds this inner-class delegate to the given editor
    // instance.
    contractCellEditor.super();
    owner = contractCellEditor;
    textField = field;
  }

  @Override
  public void setValue(Object value) {
    // After an edit the flag is cleared and no listener is added. Otherwise each call adds one
    // more focus listener to the field.
    if (ContractCellEditor.isEdited(owner)) {
      ContractCellEditor.setEdited(owner, false);
    } else {
      textField.addFocusListener(new EditorFocusListener(this));
    }

    // Anything that is not a MyCell is passed as null, which PerContractBetaCellEditor treats as
    // an empty cell.
    owner.updateCell(value instanceof MyCell ? (MyCell) value : null);
  }


  private void scheduleEditorFocus() {
    RiskNavCellEditorDelegate self = this;
    Long timeout = owner.context.getTimeoutMillis();
    // A missing timeout schedules the task with zero delay.
    Messages.schedule(new PanelRefreshTask(self), timeout != null ? timeout.longValue() : 0L);
  }

  @Override public Object getCellEditorValue() {
    // For PerContractBetaCellEditor this call also stores the entered value, so it must run before
    // getValue. Nothing is applied when the pivot model is null.
    if (owner.allowsEditing()) {
      PivotGrid pivotModel = ContractCellEditor.pivotModelOf(owner);
      if (pivotModel != null) {
        List<MyMember> members = pivotModel.getRowAxis().getMembers(owner.row);
        if (ComboUtils.anyComboMember(owner.context.getTrade().getTabCategory(), members)) {
          ContractCellEditor.editMembers(owner, members);
        } else {
          ContractCellEditor.applyVirtual(owner);
        }
      }
    }

    return owner.getValue();
  }

  static void requestFocusLater(RiskNavCellEditorDelegate delegate) {
    delegate.scheduleEditorFocus();
  }
}
