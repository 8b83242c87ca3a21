/*
 * Second stage scheduled by OsaDataLoadTask: it reads the dataset id from that task, and on the
 * subscription model that task found it selects the matching OSA type. Primary and secondary ids
 * of the same kind map to one type; for example, both PrimaryOsaVolCoord and SecondaryOsaVolCoord
 * select VolCoordinated.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;

class OsaTypeSelectionTask
  implements Runnable
{
  final OsaSubscriptionModel result;
  final OsaDataLoadTask task;
  
  OsaTypeSelectionTask(OsaDataLoadTask task, OsaSubscriptionModel result)
  {
    this.task = task;
    this.result = result;
  }
  
  // Maps the primary or secondary dataset id to its OSA type
  @Override
  public void run()
  {
    // Ids outside the five pairs fall through every branch and leave the model's selection
    // unchanged; calling equals on the constant means a null id takes that path instead of
    // throwing.
    if ((PriceScanPlot.DatasetId.PrimaryOsaRecent
      .equals(this.task.datasetId)) || 
      (PriceScanPlot.DatasetId.SecondaryOsaRecent
      .equals(this.task.datasetId)))
    {
      this.result.selectOsaType(OsaType.MostRecent);
    }
    else if ((PriceScanPlot.DatasetId.PrimaryOsaRegular
      .equals(this.task.datasetId)) || 
      (PriceScanPlot.DatasetId.SecondaryOsaRegular
      .equals(this.task.datasetId)))
    {
      this.result.selectOsaType(OsaType.Regular);
    }
    else if ((PriceScanPlot.DatasetId.PrimaryOsaCustomDate
      .equals(this.task.datasetId)) || 
      (PriceScanPlot.DatasetId.SecondaryOsaCustomDate
      .equals(this.task.datasetId)))
    {
      this.result.selectOsaType(OsaType.CustomDate);
    }
    else if ((PriceScanPlot.DatasetId.PrimaryOsaVolCoord
      .equals(this.task.datasetId)) || 
      (PriceScanPlot.DatasetId.SecondaryOsaVolCoord
      .equals(this.task.datasetId)))
    {
      this.result.selectOsaType(OsaType.VolCoordinated);
    }
    else if ((PriceScanPlot.DatasetId.PrimaryOsaClsVolCoord
      .equals(this.task.datasetId)) || 
      (PriceScanPlot.DatasetId.SecondaryOsaClsVolCoord
      .equals(this.task.datasetId)))
    {
      this.result.selectOsaType(OsaType.ClsVolCoordinated);
    }
  }
}
