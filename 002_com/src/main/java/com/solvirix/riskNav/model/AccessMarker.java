package com.solvirix.riskNav.model;

// marker parameter type for the package-visible DirtyFlagListener constructor
class AccessMarker {
}
