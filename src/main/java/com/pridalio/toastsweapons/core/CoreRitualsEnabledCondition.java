/*
 * Defines a parameterless recipe condition whose test reads the core ritual switch each time it is
 * evaluated. A single shared instance and serializer are exposed, and the serializer maps the type
 * id to that instance.
 */
package com.pridalio.toastsweapons.core;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/**
 * 配方条件：核心仪式总开关开启时为真。JSON 写法：
 *   {"type":"toastsweapons:core_rituals_enabled"}
 */
public class CoreRitualsEnabledCondition implements ICondition {
    public static final ResourceLocation ID =
            new ResourceLocation("toastsweapons", "core_rituals_enabled");

    public static final CoreRitualsEnabledCondition INSTANCE = new CoreRitualsEnabledCondition();

    @Override
    public ResourceLocation getID() {
        return ID;
    }

    @Override
    public boolean test(IContext context) {
        return CoreRituals.enabled();
    }

    public static class Serializer implements IConditionSerializer<CoreRitualsEnabledCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, CoreRitualsEnabledCondition value) {}

        @Override
        public CoreRitualsEnabledCondition read(JsonObject json) {
            // Any JSON body yields the same singleton, since no keys are read.
            return CoreRitualsEnabledCondition.INSTANCE;
        }

        @Override
        public ResourceLocation getID() {
            return CoreRitualsEnabledCondition.ID;
        }
    }
}
