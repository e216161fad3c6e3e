/*
 * Hooks client-only registration onto the mod event bus. The mod's setup calls registerModBus
 * once, and each listener then runs when Forge fires its registration event. One listener attaches
 * a shared highlight decorator to every core item, and another registers the item colours. A third
 * registers the rage and adrenaline key mappings. The last binds each particle type to a provider.
 * Most types reuse AbilitySparkParticle with different tint, lifetime and size values, while the
 * flash, sigil, arc and shard types have their own particle classes.
 */
package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client setup registrations on the mod event bus: core item decorations and
 * colours, key mappings and particle providers.
 */
public final class ClientRegistration {

    private ClientRegistration() {
    }

    /** Registers the client listeners on the mod event bus. */
    public static void registerModBus(IEventBus modEventBus) {
        // one shared decorator for every core item
        modEventBus.addListener((RegisterItemDecorationsEvent event) -> {
            // One decorator is created per event firing and shared by all core items, so it should
            // hold no per-item state.
            CoreHighlightDecorator decorator = new CoreHighlightDecorator();
            for (Item item : ModCores.coreItems())
                event.register(item, decorator);
        });
        // The parameter type of registerItemColors decides which registration event this listener
        // receives.
        modEventBus.addListener(CoreHighlightDecorator::registerItemColors);
        modEventBus.addListener((RegisterKeyMappingsEvent event) -> {
            // The key mappings are the static fields owned by RageAdrenalineClientHandler, so that
            // handler reads the same instances that are registered here.
            event.register(RageAdrenalineClientHandler.KEY_RAGE);
            event.register(RageAdrenalineClientHandler.KEY_ADRENALINE);
        });
        modEventBus.addListener((RegisterParticleProvidersEvent event) -> {
            // spark particles: colour, lifetime and size per ability
            event.registerSpriteSet(toastsweapons.RAGE_SPARK.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new AbilitySparkParticle(level, x, y, z, vx, vy, vz, sprites,
                                    1.0F, 0.22F, 0.16F, 5, 0.19F));
            // The arguments after sprites are red, green, blue, lifetime in ticks and size. This
            // gives a green tint, 5 ticks and 0.19, matching the rage spark's timing and size.
            event.registerSpriteSet(toastsweapons.ADRENALINE_SPARK.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new AbilitySparkParticle(level, x, y, z, vx, vy, vz, sprites,
                                    0.45F, 1.0F, 0.45F, 5, 0.19F));
            // The tint is near-black with a slight blue, and it lives 20 ticks at size 0.30,
            // making it the longest-lived and largest of these sparks.
            event.registerSpriteSet(toastsweapons.TEAR_ORB.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new AbilitySparkParticle(level, x, y, z, vx, vy, vz, sprites,
                                    0.07F, 0.07F, 0.10F, 20, 0.30F));
            // The flash provider drops the incoming velocity, since the flash particle takes only
            // a position.
            event.registerSpriteSet(toastsweapons.CALAMITY_FLASH.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new CalamityFlashParticle(level, x, y, z, sprites));
            // The sigil keeps the spawn velocity, which it then slows through its own friction.
            event.registerSpriteSet(toastsweapons.CALAMITY_SIGIL.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new CalamitySigilParticle(level, x, y, z, vx, vy, vz, sprites));
            // the arc particle takes its settings from its options
            event.registerSpriteSet(toastsweapons.CALAMITY_ARC.get(),
                    sprites -> (options, level, x, y, z, vx, vy, vz) ->
                            new CalamityArcParticle(level, x, y, z, options, sprites));
            // A pink tint with a lifetime of 10 ticks and a size of 0.26.
            event.registerSpriteSet(toastsweapons.CALAMITY_ORB.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new AbilitySparkParticle(level, x, y, z, vx, vy, vz, sprites,
                                    1.0F, 0.18F, 0.42F, 10, 0.26F));
            // The shards get their own particle class, which receives position, velocity and
            // sprites.
            event.registerSpriteSet(toastsweapons.LEVIATHAN_SHARD.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new IceShardParticle(level, x, y, z, vx, vy, vz, sprites));
            // pale blue sparks that go with the shards
            event.registerSpriteSet(toastsweapons.LEVIATHAN_SPARK.get(),
                    sprites -> (type, level, x, y, z, vx, vy, vz) ->
                            new AbilitySparkParticle(level, x, y, z, vx, vy, vz, sprites,
                                    0.62F, 0.90F, 1.0F, 8, 0.22F));
        });
    }
}
