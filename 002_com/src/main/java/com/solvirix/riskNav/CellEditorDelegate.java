package com.solvirix.riskNav;

import com.solvirix.riskNav.view.menu.ReferenceContractDialog;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.riskNav.util.ComboKeyUtil;
import com.solvirix.riskNav.util.RiskNavUtil;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Bridges Swing's edit cycle to a ContractCellEditor, loading the cell into it and committing
 * edits on completion.
 */
class CellEditorDelegate extends DefaultCellEditor.EditorDelegate {
   final JTextField field;
   final ContractCellEditor owner;

   CellEditorDelegate(final ContractCellEditor editor, JTextField field) {
      editor.super();
      this.owner = editor;
      this.field = field;
   }

   @Override
   public void setValue(Object value) {
      boolean branchAn = ReferenceContractDialog.ReferenceContractCombo.branchAn();
      // A pending refresh is consumed here instead of adding another focus listener, so listeners
      // do not pile up across refreshes.
      if (branchAn && ContractCellEditor.getRefreshPending(this.owner)) {
         ContractCellEditor.setRefreshPending(this.owner, false);
      } else {
         this.field.addFocusListener(new OneShotFocusListener(this));
      }

      Object cellValue = value;
      if (branchAn) {
         // Non-cell values are treated as an empty cell.
         cellValue = value instanceof MyCell ? value : null;
      }

      this.owner.setCellValue((MyCell)cellValue);
   }

   private void scheduleRefresh() {
      final ContractCellEditor editor = this.owner;
      RiskNavUtil.runForTab(() -> {
         editor.selectEditorText();
      }, ContractCellEditor.getTabId(this.owner));
   }

   @Override
   public Object getCellEditorValue() {
      if (ReferenceContractDialog.ReferenceContractCombo.branchAm()) {
         return this.owner;
      }

      if (this.owner.supportsEditing()) {
         PivotModel pivotModel = ContractCellEditor.pivotModelFor(this.owner);
         if (pivotModel != null) {
            List members = pivotModel.getRowAxis().getMembers(this.owner.selectedRow);
            if (ComboKeyUtil.anyComboMember(this.owner.context.getAccountModel().getAccounts(), members)) {
               ContractCellEditor.refreshComboFor(this.owner, members);
            } else {
               ContractCellEditor.applyMemberEditsFor(this.owner);
            }
         }
      }

      return this.owner.createValue();
   }

   static void triggerRefresh(CellEditorDelegate p) {
      p.scheduleRefresh();
   }
}
