// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mod-bus event: attributes added to an entity type's defaults. The host posts it once; ADDED keeps the result. */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    /** type -> (attribute -> base value, null = the attribute's default) */
    public static final Map<EntityType<?>, Map<Attribute, Double>> ADDED = new HashMap<>();

    public EntityAttributeModificationEvent() {}

    public void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        ADDED.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
    }
    public void add(EntityType<? extends LivingEntity> type, Attribute attribute) {
        ADDED.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, null);
    }
}
