/*
 * Defines a shaped crafting recipe whose pattern may sit anywhere in the grid and may be mirrored
 * left to right, and that matches nothing while the config flag DISABLE_ALL_RECIPES is on. The
 * nested Serializer builds the pattern from JSON "pattern", "key" and "result" fields, and sends
 * it over the network as width, height, the ingredient count, the ingredients and the result.
 * matches tries each offset where the pattern fits and hands each one to checkMatch, which tests
 * every grid slot. The m_5818_ and m_5874_ overrides cast their container and forward to matches
 * and assemble.
 */
package com.pridalio.toastsweapons.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

public class AngelsWingsCraftingRecipe implements CraftingRecipe {

    private final ResourceLocation id;
    private final int width;
    private final int height;
    /**
     * Row-major, with width*height entries when built from JSON; a list read from the network
     * holds however many entries the sender wrote.
     */
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public AngelsWingsCraftingRecipe(ResourceLocation id, int width, int height, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    /**
     * A grid smaller than the pattern in either direction leaves a loop bound below zero, so no
     * offset is tried and the result is false.
     */
    public boolean matches(CraftingContainer container, Level level) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        // For a 3x3 grid and a 2x2 pattern, ox and oy each run 0..1, giving four placements, each
        // tested plain and then mirrored.
        for (int ox = 0; ox <= container.m_39347_() - this.width; ox++) {
            for (int oy = 0; oy <= container.m_39346_() - this.height; oy++) {
                if (this.checkMatch(container, ox, oy, false)) return true;
                if (this.checkMatch(container, ox, oy, true)) return true;
            }
        }
        return false;
    }

    // Tests the whole grid against the pattern placed at (ox, oy), optionally mirrored horizontally
    private boolean checkMatch(CraftingContainer container, int ox, int oy, boolean mirror) {
        for (int x = 0; x < container.m_39347_(); x++) {
            for (int y = 0; y < container.m_39346_(); y++) {
                int px = x - ox;
                int py = y - oy;
                Ingredient ingredient = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < this.width && py < this.height) {
                    // Mirroring reads each pattern row from the right: with width 3, px=0 and py=1
                    // give index 5 instead of 3.
                    int idx = mirror ? this.width - 1 - px + py * this.width : px + py * this.width;
                    // Guards against a list shorter than width*height; such cells fall back to the
                    // default ingredient.
                    if (idx < this.ingredients.size()) {
                        ingredient = this.ingredients.get(idx);
                    }
                }
                // Slots are row-major, with the grid width as the row stride.
                ItemStack slotItem = container.m_8020_(x + y * container.m_39347_());
                // Cells outside the placed pattern are tested against the fallback ingredient as
                // well, so the whole grid must agree, not just the pattern area.
                if (!ingredient.test(slotItem)) return false;
            }
        }
        return true;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        // Returns m_41777_ of the stored result, while m_8043_ below hands back the stored stack
        // itself.
        return this.result.m_41777_();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        list.addAll(this.ingredients);
        return list;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // The recipe fits any grid at least as wide and as tall as the pattern.
        return width >= this.width && height >= this.height;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return this.result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return toastsweapons.ANGELS_WINGS_CRAFTING.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    /**
     * The container must be a CraftingContainer, or the cast throws ClassCastException.
     */
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return this.assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return this.matches((CraftingContainer) container, level);
    }

    public static class Serializer implements RecipeSerializer<AngelsWingsCraftingRecipe> {

        @Override
        public AngelsWingsCraftingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray patternArray = json.getAsJsonArray("pattern");
            String[] pattern = new String[patternArray.size()];
            int maxWidth = 0;
            for (int i = 0; i < patternArray.size(); i++) {
                pattern[i] = patternArray.get(i).getAsString();
                maxWidth = Math.max(maxWidth, pattern[i].length());
            }
            int height = pattern.length;
            int width = maxWidth;
            JsonObject keyObj = json.getAsJsonObject("key");
            Map<Character, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : keyObj.entrySet()) {
                // Only the first character of each key string is used, so two keys sharing a first
                // character overwrite each other.
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            List<Ingredient> ingredients = new ArrayList<>();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Shorter rows are padded with spaces: pattern ["AB","C"] gives width 2,
                    // height 2 and ingredients [A, B, C, key for ' ' or the fallback].
                    char c = x < pattern[y].length() ? pattern[y].charAt(x) : ' ';
                    ingredients.add(key.getOrDefault(c, Ingredient.f_43901_));
                }
            }
            ItemStack result = ShapedRecipe.m_151274_(json.get("result").getAsJsonObject());
            return new AngelsWingsCraftingRecipe(id, width, height, ingredients, result);
        }

        @Override
        public AngelsWingsCraftingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Must read in the same order that m_6178_ writes: width, height, count, the
            // ingredients, then the result.
            int width = buf.readInt();
            int height = buf.readInt();
            int count = buf.readInt();
            List<Ingredient> ingredients = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buf));
            }
            ItemStack result = buf.m_130267_();
            return new AngelsWingsCraftingRecipe(id, width, height, ingredients, result);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, AngelsWingsCraftingRecipe recipe) {
            // The count is written separately from width and height, so the reader sizes the list
            // from it alone.
            buf.writeInt(recipe.width);
            buf.writeInt(recipe.height);
            buf.writeInt(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buf);
            }
            buf.m_130055_(recipe.result);
        }
    }
}
