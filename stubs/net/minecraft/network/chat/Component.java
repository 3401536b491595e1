// Stand-in for Minecraft's Component (stubs/: a plain replacement of the host game): a translatable text
// that keeps its key and is never translated.
package net.minecraft.network.chat;

public final class Component {
    private final String key;

    private Component(String key) {
        this.key = key;
    }

    public static Component m_237115_(String key) {
        return new Component(key);
    }

    public String getKey() {
        return key;
    }
}
