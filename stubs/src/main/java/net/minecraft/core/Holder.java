// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A reference to a registry value. */
public interface Holder<T> {
    T value();
    /** value */
    default T m_203334_() { return value(); }

    /** A holder of a value outside any registry. */
    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A holder bound to a registry key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T value() { return value; }
        public ResourceKey<T> key() { return key; }
        /** key */
        public ResourceKey<T> m_205785_() { return key; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
