package com.pridalio.toastsweapons.client;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the additional JSON models used to render Toast's Weapons projectiles in 3D.
 */
@Mod.EventBusSubscriber(modid = "toastsweapons", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ProjectileModels {

    // One ModelResourceLocation per projectile, plus the collapse's glow model and texture.
    public static final ModelResourceLocation MAD_AXE =
        of("madaxe_projectile");
    public static final ModelResourceLocation CALAMITOUS_COLLAPSE =
        of("calamitous_collapse_projectile");
    public static final ModelResourceLocation CALAMITOUS_COLLAPSE_GLOW =
        of("calamitous_collapse_glow");
    public static final ModelResourceLocation BROKEN_SUNBLAZE =
        of("broken_sunblaze_projectile");
    public static final ResourceLocation CALAMITOUS_GLOW_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("toastsweapons", "entity/calamitous_collapse_glow");

    private ProjectileModels() {}

    /**
     * Every model uses the "inventory" variant in the toastsweapons namespace, so any lookup must
     * build the same location.
     */
    private static ModelResourceLocation of(String path) {
        return new ModelResourceLocation(
            ResourceLocation.fromNamespaceAndPath("toastsweapons", path), "inventory");
    }

    // Registers the projectile models so they are baked alongside the regular models.
    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Each model constant needs its own register call here to be baked alongside the regular
        // models. CALAMITOUS_GLOW_TEXTURE is a texture location, not a model, and is not
        // registered.
        event.register(MAD_AXE);
        event.register(CALAMITOUS_COLLAPSE);
        event.register(CALAMITOUS_COLLAPSE_GLOW);
        event.register(BROKEN_SUNBLAZE);
    }

}
