// Stand-in for the Flutter engine's registry: keeps the factories so that views can be created.
package io.flutter.plugin.platform;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlatformViewRegistryImpl implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public Map<String, PlatformViewFactory> getFactories() {
        return factories;
    }
}
