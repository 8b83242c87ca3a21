/*
 * Round-trips the margin sensitivity panel's settings through toXml and fromXml: request type,
 * position increment, per-asset-type sizes and the contract edit registry. It also covers the
 * default settings and a null input.
 */
package com.solvirix.riskNav.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;

/** Saved settings of the margin sensitivity panel, with the user's size edits, read back. */
public class PanelSettingsTest {
   @Test
   public void savedSettingsReadBack() {
      ContractID a = new ContractID(1), b = new ContractID(2);
      ContractEdits edits = new ContractEdits();
      // loadEdits sets the base values and putLocalEdit overrides b. The effective values become a
      // = 100 and b = -5, and only b counts as edited.
      edits.loadEdits(Map.of(a, 100, b, 7));
      edits.putLocalEdit(b, -5);
      PanelSettings saved = new PanelSettings(OnDemandMarginSensControlPanel.RequestType.AssetType, 10,
            Map.of(AssetType.OPT, 2, AssetType.STK, 100), edits);

      PanelSettings read = PanelSettings.fromXml(saved.toXml());
      assertEquals(OnDemandMarginSensControlPanel.RequestType.AssetType, read.getRequestType());
      assertEquals(10, read.getPositionIncrement());
      assertEquals(Map.of(AssetType.OPT, 2, AssetType.STK, 100), read.getAssetTypeToVaryBy());
      assertEquals(Map.of(a, 100, b, -5), ((ContractEdits) read.getRegistry()).getEffectiveValues());
      assertEquals(true, read.getRegistry().isEdited(b) && !read.getRegistry().isEdited(a));

      // Default settings read back with the same NO_EDITS instance, not a copy. A null XML string
      // gives an increment of 1.
      assertSame(ContractFilter.NO_EDITS, PanelSettings.fromXml(PanelSettings.createDefault().toXml()).getRegistry());
      assertEquals(1, PanelSettings.fromXml(null).getPositionIncrement());
   }
}
