/*
 * Takes all behaviour from ComponentFactoryIf and declares no members of its own.
 */
package com.solvirix.riskNav.util;

import riskenv.ia.gui.ComponentFactoryIf;

final class DefaultComponentFactory implements ComponentFactoryIf
{
}
