// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/** A registry: values by id, in registration order. The Forge view (IForgeRegistry) is the same object. */
public class Registry<T> implements IForgeRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

    private final ResourceLocation defaultKey;

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** A defaulted registry: unknown ids give the value registered under defaultKey. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    @SuppressWarnings("unchecked")
    @Override public ResourceKey<Registry<T>> getRegistryKey() { return (ResourceKey<Registry<T>>) key; }

    /**
     * Registration is open at any time here; the game freezes its registries after loading and
     * then refuses new entries.
     */
    @Override public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
    }
    /**
     * A name without a namespace is not given the active mod's id here, as Forge does.
     */
    @Override public void register(String id, T value) { register(new ResourceLocation(id), value); }
    @Override public T getValue(ResourceLocation id) { T v = byId.get(id); return v != null || defaultKey == null ? v : byId.get(defaultKey); }
    @Override public ResourceLocation getKey(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultKey; }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    /** getKey */
    public ResourceLocation m_7981_(T value) { return getKey(value); }
    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) { return getHolderOrThrow(k); }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> k) {
        T v = byId.get(k.location());
        if (v == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return holders.computeIfAbsent(k.location(), id -> new Holder.Reference<>(k, v));
    }
    @SuppressWarnings("unchecked")
    @Override public Holder.Reference<T> getDelegateOrThrow(T value) {
        ResourceLocation id = byValue.get(value);
        if (id == null) throw new IllegalStateException("Unregistered value in " + key + ": " + value);
        return getHolderOrThrow(ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) key, id));
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
