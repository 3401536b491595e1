// Stand-in for the core mod doomedmatu's FirearmContentRegistry (stubs/: written from this add-on's calls).
package net.dorvavan.doomedmatu.api.firearm;

import java.util.ArrayList;
import java.util.List;

/** The registered firearm content providers, in registration order. */
public final class FirearmContentRegistry {
    private static final List<FirearmContentProvider> PROVIDERS = new ArrayList<>();

    private FirearmContentRegistry() {}

    public static void register(FirearmContentProvider provider) {
        PROVIDERS.add(provider);
    }

    public static List<FirearmContentProvider> providers() {
        return List.copyOf(PROVIDERS);
    }
}
