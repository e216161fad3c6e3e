/*
 * Defines a shaped crafting recipe, placed anywhere in the grid and optionally mirrored, that also
 * requires one of two fixed item types in the grid to carry a fixed enchantment at or above
 * enchantmentLevel. matches finds a placement with checkMatch and then lets checkEnchantment,
 * which reads the stacks' NBT directly, decide the result. Matching always fails while the config
 * flag DISABLE_ALL_RECIPES is on. The nested Serializer reads a pattern, key, result and an
 * optional "enchantment" and "enchantmentLevel" from JSON, and on the network writes the size, the
 * ingredients and the result, then a presence flag followed by the id and level.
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

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class SharpnessCraftingRecipe implements CraftingRecipe {

    private final ResourceLocation id;
    private final int width;
    private final int height;
    /**
     * Row-major, with width*height entries when built from JSON.
     */
    private final List<Ingredient> ingredients;
    private final ItemStack result;
    /**
     * Read from JSON, sent over the network and kept here; checkEnchantment compares against a
     * fixed enchantment rather than this id.
     */
    private final ResourceLocation enchantmentId;
    /**
     * Minimum level checkEnchantment accepts; 0 when JSON has no "enchantment" field.
     */
    private final int enchantmentLevel;

    public SharpnessCraftingRecipe(ResourceLocation id, int width, int height, List<Ingredient> ingredients, ItemStack result, ResourceLocation enchantmentId, int enchantmentLevel) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
        this.enchantmentId = enchantmentId;
        this.enchantmentLevel = enchantmentLevel;
    }

    public boolean matches(CraftingContainer container, Level level) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        for (int ox = 0; ox <= container.m_39347_() - this.width; ox++) {
            for (int oy = 0; oy <= container.m_39346_() - this.height; oy++) {
                // checkEnchantment scans the whole grid whatever the placement, so the first
                // placement that fits the shape settles the result.
                if (this.checkMatch(container, ox, oy, false)) return this.checkEnchantment(container);
                if (this.checkMatch(container, ox, oy, true)) return this.checkEnchantment(container);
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
                    // With width 3, px=0 and py=1 read index 5 when mirrored and 3 when not.
                    int idx = mirror ? this.width - 1 - px + py * this.width : px + py * this.width;
                    if (idx < this.ingredients.size()) {
                        ingredient = this.ingredients.get(idx);
                    }
                }
                // Slots are row-major, with the grid width as the row stride; cells outside the
                // placed pattern are tested against the fallback ingredient.
                ItemStack slotItem = container.m_8020_(x + y * container.m_39347_());
                if (!ingredient.test(slotItem)) return false;
            }
        }
        return true;
    }

    private boolean checkEnchantment(CraftingContainer container) {
        // Scans the slots in index order and stops at the first non-empty stack whose item is one
        // of the two fixed item types.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            if (item == Items.f_42396_ || item == Items.f_42393_) {
                CompoundTag tag = stack.m_41783_();
                // That stack needs an "Enchantments" list (NBT tag type 9) or the check fails at
                // once.
                if (tag == null || !tag.m_128425_("Enchantments", 9)) return false;
                ListTag enchants = tag.m_128437_("Enchantments", 10);
                // The list holds compound entries (type 10); each entry's "id" string is parsed
                // and compared with the registry key of the fixed enchantment
                // Enchantments.f_44977_.
                ResourceLocation targetId = EnchantmentHelper.m_182432_(Enchantments.f_44977_);
                for (int j = 0; j < enchants.size(); j++) {
                    CompoundTag enchTag = enchants.m_128728_(j);
                    ResourceLocation id = ResourceLocation.m_135820_(enchTag.m_128461_("id"));
                    if (targetId.equals(id)) {
                        // With enchantmentLevel 5, an entry with lvl 5 passes and one with lvl 4
                        // does not.
                        if (enchTag.m_128451_("lvl") >= this.enchantmentLevel) return true;
                    }
                }
                // Only the first qualifying stack is examined; if it lacks the enchantment at the
                // needed level, later stacks are not tried.
                return false;
            }
        }
        // A grid with neither of the two item types never matches.
        return false;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        // Returns m_41777_ of the stored result, while m_8043_ below hands back the stored stack
        // itself.
        return this.result.m_41777_();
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
        return toastsweapons.SHARPNESS_CRAFTING.get();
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
     * Both this and the m_5818_ bridge below need the container to be a CraftingContainer, or the
     * cast throws ClassCastException.
     */
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return this.assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return this.matches((CraftingContainer) container, level);
    }

    public static class Serializer implements RecipeSerializer<SharpnessCraftingRecipe> {

        @Override
        public SharpnessCraftingRecipe m_6729_(ResourceLocation id, JsonObject json) {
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
                // Only the first character of each key string is used; keys sharing a first
                // character overwrite each other.
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            List<Ingredient> ingredients = new ArrayList<>();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Short rows are padded with spaces up to the longest row, so ["AB","C"]
                    // yields [A, B, C, key for ' ' or the fallback].
                    char c = x < pattern[y].length() ? pattern[y].charAt(x) : ' ';
                    ingredients.add(key.getOrDefault(c, Ingredient.f_43901_));
                }
            }
            ItemStack result = ShapedRecipe.m_151274_(json.get("result").getAsJsonObject());
            ResourceLocation enchId = null;
            int enchLevel = 0;
            if (json.has("enchantment")) {
                enchId = ResourceLocation.parse(json.get("enchantment").getAsString());
                // "enchantmentLevel" must be present whenever "enchantment" is, or getAsInt fails
                // on null.
                enchLevel = json.get("enchantmentLevel").getAsInt();
            }
            return new SharpnessCraftingRecipe(id, width, height, ingredients, result, enchId, enchLevel);
        }

        @Override
        public SharpnessCraftingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int width = buf.readInt();
            int height = buf.readInt();
            int count = buf.readInt();
            List<Ingredient> ingredients = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buf));
            }
            ItemStack result = buf.m_130267_();
            // The id and level are read only when the flag is set, in the order m_6178_ writes
            // them.
            boolean hasEnchantment = buf.readBoolean();
            ResourceLocation enchId = hasEnchantment ? ResourceLocation.parse(buf.m_130277_()) : null;
            int enchLevel = hasEnchantment ? buf.readInt() : 0;
            return new SharpnessCraftingRecipe(id, width, height, ingredients, result, enchId, enchLevel);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SharpnessCraftingRecipe recipe) {
            buf.writeInt(recipe.width);
            buf.writeInt(recipe.height);
            buf.writeInt(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buf);
            }
            buf.m_130055_(recipe.result);
            // The writer keeps the reader's order: width, height, count, the ingredients, the
            // result, the flag, then the id and level only when the id is non-null.
            buf.writeBoolean(recipe.enchantmentId != null);
            if (recipe.enchantmentId != null) {
                buf.m_130070_(recipe.enchantmentId.toString());
                buf.writeInt(recipe.enchantmentLevel);
            }
        }
    }
}
