/*
 * Hooks for adjusting a component's Dimension: its width, its whole size, or its height copied
 * from another.
 */
package com.solvirix.riskNav.view;

import java.awt.Dimension;

public interface DimensionAdjuster {

    Dimension adjustWidth(Dimension size);

    Dimension adjustSize(Dimension size);

    Dimension copyHeight(Dimension target, Dimension source);
 }
