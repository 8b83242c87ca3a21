// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.PriceScanScenario, with the members the plug-in uses.
package com.ib.risknav.odm.briefmargin;

public class PriceScanScenario {
}
