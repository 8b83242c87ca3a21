package com.solvirix.riskNav.view.plotslicer;

// Marker type for the package-private SlicerItemSnapshot constructor.
class AccessTag {
}
