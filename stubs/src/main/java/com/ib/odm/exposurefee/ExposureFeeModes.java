// Stand-in for the host's on-demand exposure-fee payloads: com.ib.odm.exposurefee.ExposureFeeModes, with the members the plug-in uses.
package com.ib.odm.exposurefee;

public class ExposureFeeModes {

	public enum ExposureFeeMode { }
}
