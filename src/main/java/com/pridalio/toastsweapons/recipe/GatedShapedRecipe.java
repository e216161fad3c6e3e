/*
 * Wraps the standard shaped recipe so it matches nothing while the config flag DISABLE_ALL_RECIPES
 * is on, and otherwise matches exactly as its parent does. The nested Serializer lets the
 * serializer in RecipeSerializer.f_44076_ do all parsing and writing, then rebuilds the parsed
 * ShapedRecipe as a GatedShapedRecipe so that the gate and this mod's serializer apply.
 */
package com.pridalio.toastsweapons.recipe;

import com.google.gson.JsonObject;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

public class GatedShapedRecipe extends ShapedRecipe {

    public GatedShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result, boolean showNotification) {
        super(id, group, category, width, height, ingredients, result, showNotification);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // The config gate is checked before any grid inspection.
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        return super.m_5818_(container, level);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return toastsweapons.GATED_CRAFTING_SHAPED.get();
    }

    public static class Serializer implements RecipeSerializer<GatedShapedRecipe> {

        @Override
        public GatedShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The JSON format is the standard shaped format, parsed by the stock serializer and
            // then copied into this type.
            ShapedRecipe base = RecipeSerializer.f_44076_.m_6729_(id, json);
            return copy(id, base);
        }

        @Override
        public GatedShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            ShapedRecipe base = RecipeSerializer.f_44076_.m_8005_(id, buf);
            return copy(id, base);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, GatedShapedRecipe recipe) {
            // A GatedShapedRecipe is a ShapedRecipe, so the stock writer emits the same layout the
            // stock reader in m_8005_ expects.
            RecipeSerializer.f_44076_.m_6178_(buf, recipe);
        }

        private static GatedShapedRecipe copy(ResourceLocation id, ShapedRecipe base) {
            // Copies group, category, width, height, ingredients, the result from m_8043_ and the
            // notification flag field by field, with the recipe id passed in by the caller.
            return new GatedShapedRecipe(id, base.m_6076_(), base.m_245232_(), base.m_44220_(), base.m_44221_(), base.m_7527_(), base.m_8043_(RegistryAccess.f_243945_), base.m_271738_());
        }
    }
}
