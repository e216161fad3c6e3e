// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry by id; get() works once the entry is registered (its RegisterEvent has been posted). */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) { this.name = name; this.registryKey = registryKey; }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private T lookup() {
        Registry r = BuiltInRegistries.byKey((ResourceKey) registryKey);
        return r == null || !r.containsKey(name) ? null : (T) r.getValue(name);
    }
    @Override public T get() {
        if (value == null) value = lookup();
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }
    public boolean isPresent() { return value != null || (value = lookup()) != null; }
    public ResourceLocation getId() { return name; }
    @Override public String toString() { return "RegistryObject[" + name + "]"; }
}
