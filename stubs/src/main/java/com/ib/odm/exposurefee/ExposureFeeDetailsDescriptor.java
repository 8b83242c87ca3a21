// Stand-in for the host's on-demand exposure-fee payloads: com.ib.odm.exposurefee.ExposureFeeDetailsDescriptor, with the members the plug-in uses.
package com.ib.odm.exposurefee;

public class ExposureFeeDetailsDescriptor {
}
