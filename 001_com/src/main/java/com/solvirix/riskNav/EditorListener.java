/*
 * Relays cell editor events from a ContractCellEditor to the OLAP model of its context. A stopped
 * edit commits the pivot table row at the editor's row index, and a cancelled edit cancels.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.olap.OlapModel;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

class EditorListener implements CellEditorListener
{
  final ContractCellEditor owner;

  EditorListener(ContractCellEditor aOwner)
  {
    owner = aOwner;
  }

  @Override
  public void editingStopped(ChangeEvent e)
  {
    OlapModel olapModel = currentModel();
    if (olapModel == null) return;
    olapModel.commitEdit(olapModel.getPivotView().getTable().getRowModel().getRow(owner.row));
  }

  @Override
  public void editingCanceled(ChangeEvent e)
  {
    OlapModel olapModel = currentModel();
    if (olapModel == null) return;
    olapModel.cancelEdit();
  }

  private OlapModel currentModel()
  {
    // A null context or a null model makes both handlers do nothing.
    if (owner.context == null) return null;
    return owner.context.getOlapModel();
  }
}
