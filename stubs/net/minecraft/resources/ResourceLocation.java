// Stand-in for Minecraft's ResourceLocation (stubs/: a plain replacement of the host game, not Minecraft itself).
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class ResourceLocation {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            // Minecraft throws ResourceLocationException, a RuntimeException rather than an
            // IllegalArgumentException, for an invalid id.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path", or "path" in the minecraft namespace; null when the id is not valid. */
    public static ResourceLocation m_135820_(String id) {
        int separator = id.indexOf(':');
        // For ":stone" the namespace here is empty and parsing gives null, while Minecraft falls
        // back to minecraft and gives minecraft:stone.
        String namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        String path = id.substring(separator + 1);
        return NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches()
                ? new ResourceLocation(namespace, path) : null;
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
