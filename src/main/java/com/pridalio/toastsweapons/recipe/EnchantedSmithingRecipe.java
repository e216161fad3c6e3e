/*
 * Defines a smithing recipe with template, base and addition ingredients that can also require the
 * base item to carry an enchantment at a minimum level. Matching and the per-slot tests all fail
 * while the config flag DISABLE_ALL_RECIPES is on. The nested Serializer reads the optional
 * enchantment fields from JSON and, on the network, writes them after the three ingredients and
 * the result behind a presence flag, so reading and writing must keep the same order.
 */
package com.pridalio.toastsweapons.recipe;

import com.google.gson.JsonObject;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedSmithingRecipe implements SmithingRecipe {

    private final ResourceLocation id;
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;
    /**
     * Null when the recipe has no enchantment requirement; enchantmentLevel is then 0 and is not
     * checked.
     */
    private final ResourceLocation enchantmentId;
    private final int enchantmentLevel;

    public EnchantedSmithingRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result, ResourceLocation enchantmentId, int enchantmentLevel) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
        this.enchantmentId = enchantmentId;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Ingredient getTemplate() { return this.template; }
    public Ingredient getBase() { return this.base; }
    public Ingredient getAddition() { return this.addition; }
    public ItemStack getResultItem() { return this.result; }

    @Override
    public boolean m_5818_(Container container, Level level) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        // Slots 0, 1 and 2 are taken as template, base and addition.
        ItemStack templateStack = container.m_8020_(0);
        ItemStack baseStack = container.m_8020_(1);
        ItemStack additionStack = container.m_8020_(2);
        if (!this.template.test(templateStack)) return false;
        if (!this.base.test(baseStack)) return false;
        if (!this.addition.test(additionStack)) return false;
        // The required id is looked up in the Forge enchantment registry; an id it does not know
        // makes the recipe never match.
        if (this.enchantmentId != null) {
            Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(this.enchantmentId);
            if (ench == null) return false;
            int enchLevel = EnchantmentHelper.m_44843_(ench, baseStack);
            // The level m_44843_ reports for the base stack must be at least the required one:
            // with 3 required, 4 passes and 2 fails.
            if (enchLevel < this.enchantmentLevel) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return this.result.m_41777_();
    }

    /**
     * Fits any container size, since matching reads fixed slots rather than a grid.
     */
    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return this.result;
    }

    /**
     * The three single-slot tests below each apply the same config gate before testing their own
     * ingredient.
     */
    @Override
    public boolean m_266166_(ItemStack stack) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        return this.template.test(stack);
    }

    @Override
    public boolean m_266343_(ItemStack stack) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        return this.base.test(stack);
    }

    @Override
    public boolean m_266253_(ItemStack stack) {
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return false;
        return this.addition.test(stack);
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return toastsweapons.ENCHANTED_SMITHING.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44113_;
    }

    public static class Serializer implements RecipeSerializer<EnchantedSmithingRecipe> {

        @Override
        public EnchantedSmithingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Ingredient template = Ingredient.m_43917_(json.get("template"));
            Ingredient base = Ingredient.m_43917_(json.get("base"));
            Ingredient addition = Ingredient.m_43917_(json.get("addition"));
            ItemStack result = ShapedRecipe.m_151274_(json.get("result").getAsJsonObject());
            ResourceLocation enchId = null;
            int enchLevel = 0;
            // "enchantmentLevel" is read only when "enchantment" is present, and must exist then
            // or getAsInt fails on null.
            if (json.has("enchantment")) {
                enchId = ResourceLocation.parse(json.get("enchantment").getAsString());
                enchLevel = json.get("enchantmentLevel").getAsInt();
            }
            return new EnchantedSmithingRecipe(id, template, base, addition, result, enchId, enchLevel);
        }

        @Override
        public EnchantedSmithingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            Ingredient template = Ingredient.m_43940_(buf);
            Ingredient base = Ingredient.m_43940_(buf);
            Ingredient addition = Ingredient.m_43940_(buf);
            ItemStack result = buf.m_130267_();
            boolean hasEnchantment = buf.readBoolean();
            ResourceLocation enchId = hasEnchantment ? ResourceLocation.parse(buf.m_130277_()) : null;
            int enchLevel = hasEnchantment ? buf.readInt() : 0;
            return new EnchantedSmithingRecipe(id, template, base, addition, result, enchId, enchLevel);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, EnchantedSmithingRecipe recipe) {
            recipe.template.m_43923_(buf);
            recipe.base.m_43923_(buf);
            recipe.addition.m_43923_(buf);
            buf.m_130055_(recipe.result);
            // The flag tells the reader whether an id string and a level follow.
            buf.writeBoolean(recipe.enchantmentId != null);
            if (recipe.enchantmentId != null) {
                buf.m_130070_(recipe.enchantmentId.toString());
                buf.writeInt(recipe.enchantmentLevel);
            }
        }
    }
}
