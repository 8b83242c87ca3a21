/*
 * SlicerStore that writes straight into the owning dialog. Each put adds the id to the dialog's
 * slicer collection and records its value.
 */
package com.solvirix.riskNav.view.plotslicer;

/**
 * Records slicer ids and values into the owning dialog.
 */
class MapSlicerStore implements SlicerStore {
	
	final SlicerDialog store;
	MapSlicerStore(SlicerDialog store) {
		this.store= store;
	}
	
	@Override
	public void put(SlicerId id, Double value) {
		SlicerDialog.getSlicers( store).add(id);
		SlicerDialog.getValues( store).put(id, value);
	}
	
	@Override
	public double get(SlicerId id) {
		// The stored Double is unboxed here, so reading an id that was never put, or was put with
		// null, throws NullPointerException.
		return SlicerDialog.getValues( store).get(id);
	}
}
