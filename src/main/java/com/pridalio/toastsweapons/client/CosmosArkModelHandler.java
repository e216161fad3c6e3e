/*
 * Wraps the Cosmos Ark's baked models so the item is drawn by custom code. onModifyBakingResult
 * replaces every model in the toastsweapons namespace whose path ends in cosmosark with a
 * CustomRendererModel. onBakingCompleted then takes the inventory model, registers its location
 * for the item on the item model shaper, and writes the wrapped model into the shaper's models map
 * by reflection. The wrapper answers true to m_7521_, uses an overrides object that returns the
 * model unchanged, and returns itself after applying transforms.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridalio.toastsweapons.toastsweapons;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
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

/**
 * Cosmos Ark 的客户端模型处理器。
 *
 * <p>把 cosmosark 的烘焙模型包装为 {@link CustomRendererModel}，使该物品走自定义物品渲染器
 * （{@link CosmosArkItemRenderer}）。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "toastsweapons",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CosmosArkModelHandler {

    private CosmosArkModelHandler() { }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // 包装本模组中路径以 cosmosark 结尾的模型。
        for (Map.Entry<ResourceLocation, BakedModel> entry
                : event.getModels().entrySet()) {
            ResourceLocation loc = entry.getKey();
            // Matching is by namespace plus path suffix, so any path ending in cosmosark is
            // wrapped; other parts of the key are not checked.
            if (!"toastsweapons".equals(loc.m_135827_()) || !loc.m_135815_().endsWith("cosmosark")) {
                continue;
            }
            BakedModel original = entry.getValue();
            // Skipping models that are already wrapped prevents a second pass from nesting one
            // wrapper inside another.
            if (original instanceof CustomRendererModel) {
                continue;
            }
            entry.setValue(new CustomRendererModel(original));
        }
    }

    /** 烘焙完成后为物品登记模型位置，并把包装后的模型写入 shaper。 */
    @SubscribeEvent
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        var modelShaper = Minecraft.m_91087_().m_91291_().m_115103_();
        ModelResourceLocation loc = new ModelResourceLocation(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "cosmosark"), "inventory");
        // If the model manager has nothing at this location, the item is left unregistered and the
        // map untouched.
        BakedModel existing = event.getModelManager().m_119422_(loc);
        if (existing == null) return;
        // Reuses the model when onModifyBakingResult has already wrapped it, avoiding a double
        // wrapper.
        BakedModel custom = existing instanceof CustomRendererModel
                ? existing : new CustomRendererModel(existing);
        modelShaper.m_109396_(toastsweapons.COSMOS_ARK.get(), loc);
        // 通过反射直接写入 shaper 的 models 映射。
        try {
            // getDeclaredField searches only the shaper's own runtime class, not its superclasses;
            // a missing field lands in the catch below, leaving only the registration call's
            // effect.
            Field f = modelShaper.getClass()
                    .getDeclaredField("models");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, BakedModel> map =
                    (Map<Object, BakedModel>) f.get(modelShaper);
            // The key is the same location passed to the registration call above, so that location
            // resolves straight to the wrapper.
            map.put(loc, custom);
        } catch (ReflectiveOperationException ignored) {
            // 反射失败时忽略。
        }
    }

    /**
     * 始终声明为自定义渲染、且不解析物品覆写的模型包装。
     */
    private static final class CustomRendererModel extends BakedModelWrapper<BakedModel> {
        CustomRendererModel(BakedModel original) {
            super(original);
        }

        @Override
        public boolean m_7521_() {
            // True regardless of what the wrapped model reports.
            return true;
        }


        @Override
        public ItemOverrides m_7343_() {
            // Returning the shared OVER means per-stack overrides of the wrapped model are never
            // resolved, so this wrapper stays the model in use.
            return OVER;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack pose, boolean applyLeftHandTransform) {
            // The wrapped model still applies its transform to pose, but its returned model is
            // discarded so callers keep using this wrapper.
            super.applyTransform(ctx, pose, applyLeftHandTransform);
            return this;
        }
    }

    /**
     * Stateless and shared by every wrapper; it returns whatever model it is given.
     */
    private static final ItemOverrides OVER = new ItemOverrides() {
        @Override
        public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level,
                                    LivingEntity entity, int seed) {
            return model;
        }
    };
}
