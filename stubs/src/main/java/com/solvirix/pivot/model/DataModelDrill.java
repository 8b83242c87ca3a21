/* Stand-in for the pivot-grid library (com.solvirix.pivot): DataModelDrill. */
package com.solvirix.pivot.model;

public class DataModelDrill {
}
