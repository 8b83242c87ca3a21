/*
 * Plugs ConfigManager into SingletonSupplier: createInstance builds a new ConfigManager whenever
 * the supplier asks for one.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.SingletonSupplier;

final class ConfigManagerSupplier extends SingletonSupplier<ConfigManager> {
    @Override
    protected ConfigManager createInstance() {
        return new ConfigManager();
    }
}
