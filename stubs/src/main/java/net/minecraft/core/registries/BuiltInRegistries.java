// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;

/** The game's static registries; ForgeRegistries are the same objects. Order here = order of the RegisterEvents. */
public class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<SoundEvent> SOUND_EVENT = make(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<MobEffect> MOB_EFFECT = make(new Registry<>(Registries.MOB_EFFECT));
    public static final Registry<Attribute> ATTRIBUTE = make(new Registry<>(Registries.ATTRIBUTE));
    public static final Registry<Enchantment> ENCHANTMENT = make(new Registry<>(Registries.ENCHANTMENT));
    /**
     * Not a defaulted registry here, so unknown ids give null; the game's entity type registry
     * falls back to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(new Registry<>(Registries.ENTITY_TYPE)), f_256780_ = ENTITY_TYPE;
    public static final Registry<Item> ITEM = make(new Registry<>(Registries.ITEM, new ResourceLocation("air")));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(new Registry<>(Registries.PARTICLE_TYPE)), f_257034_ = PARTICLE_TYPE;
    public static final Registry<MenuType<?>> MENU = make(new Registry<>(Registries.MENU));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(new Registry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(new Registry<>(Registries.CREATIVE_MODE_TAB));

    private static <T> Registry<T> make(Registry<T> r) {
        ALL.put(r.key().location(), r);
        return r;
    }

    /** The registry with that key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) { return (Registry<T>) ALL.get(key.location()); }
    public static Collection<Registry<?>> all() { return Collections.unmodifiableCollection(ALL.values()); }
}
