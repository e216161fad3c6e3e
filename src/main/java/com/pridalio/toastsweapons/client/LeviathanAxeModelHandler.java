/*
 * Puts the Leviathan Axe on the custom item renderer path by wrapping its baked model. During
 * baking, each model in this mod's namespace whose path ends in the model name is swapped for a
 * wrapper. After baking completes, the inventory model is fetched, wrapped if needed, bound to the
 * axe item and written into the item model cache by reflection. The wrapper answers true from its
 * first override, returns itself from applyTransform and uses overrides that hand back the model
 * unchanged.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridalio.toastsweapons.toastsweapons;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LeviathanAxeModelHandler {

    /**
     * Matched by suffix, so any path in the namespace that ends with this text is wrapped,
     * including one with a folder prefix.
     */
    private static final String MODEL_NAME = "leviathanaxe";

    private LeviathanAxeModelHandler() {}

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        for (Map.Entry<ResourceLocation, BakedModel> entry
                : event.getModels().entrySet()) {
            ResourceLocation key = entry.getKey();
            if (!"toastsweapons".equals(key.m_135827_())) continue;
            String path = key.m_135815_();
            if (!path.endsWith(MODEL_NAME)) continue;
            // Skipping models that are already wrapped keeps a repeated event from nesting
            // wrappers.
            if (entry.getValue() instanceof CustomRendererModel) continue;
            entry.setValue(new CustomRendererModel(entry.getValue()));
        }
    }

    @SubscribeEvent
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ItemRenderer renderer = Minecraft.m_91087_().m_91291_();
        ItemModelShaper shaper = renderer.m_115103_();
        var mrl = new ModelResourceLocation(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", MODEL_NAME),
                "inventory");
        BakedModel base = event.getModelManager().m_119422_(mrl);
        // If no model is registered under that location, the binding and the cache are left
        // untouched.
        if (base == null) return;
        BakedModel wrapped = (base instanceof CustomRendererModel) ? base
                : new CustomRendererModel(base);
        // Binds the item to the location first. The reflective put below then swaps the cached
        // baked model for that item. If the field is not found, the exception is swallowed and
        // the cache keeps whatever model it already held.
        shaper.m_109396_(toastsweapons.LEVIATHAN_AXE.get(), mrl);
        try {
            // Replace the cached item model so the axe always uses the wrapped model.
            Field f = shaper.getClass().getDeclaredField("models");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, BakedModel> map =
                    (Map<Object, BakedModel>) f.get(shaper);
            map.put(ForgeRegistries.ITEMS.getDelegateOrThrow(toastsweapons.LEVIATHAN_AXE.get()), wrapped);
        } catch (ReflectiveOperationException ignored) {}
    }

    private static final class CustomRendererModel extends BakedModelWrapper<BakedModel> {
        CustomRendererModel(BakedModel original) { super(original); }
        @Override public boolean m_7521_() { return true; }
        @Override public ItemOverrides m_7343_() { return OVER; }
        @Override public BakedModel applyTransform(ItemDisplayContext ctx,
                                                   PoseStack poseStack,
                                                   boolean applyLeftHandTransform) {
            super.applyTransform(ctx, poseStack, applyLeftHandTransform);
            // Returns the wrapper rather than whatever the delegate returns, so the wrapper stays
            // the model in use after the hand transform is applied to the pose stack.
            return this;
        }
    }

    /**
     * Shared by every wrapper. It ignores the stack, level, entity and seed and returns the model
     * it was given.
     */
    private static final ItemOverrides OVER = new ItemOverrides() {
        @Override
        public BakedModel m_173464_(BakedModel model, ItemStack stack,
                                    ClientLevel level, LivingEntity entity, int seed) {
            return model;
        }
    };
}
