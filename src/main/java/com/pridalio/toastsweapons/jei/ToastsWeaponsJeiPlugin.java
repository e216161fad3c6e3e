/*
 * Builds a fixed set of smithing-transform recipes for the mod's weapons and hands them to JEI so
 * they appear in its smithing view. JEI finds the class through the @JeiPlugin annotation, takes
 * its id from getPluginUid and then calls registerRecipes. That method checks a config switch,
 * prepares enchanted base stacks, wraps each one in a SmithingTransformRecipe with its own id, and
 * registers the whole list in one call. The recipe objects are built fresh on each call and, in
 * this code, are only passed to JEI.
 */
package com.pridalio.toastsweapons.jei;

import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.enchantment.Enchantments;

@JeiPlugin
public class ToastsWeaponsJeiPlugin implements IModPlugin {

    /**
     * Fixed id under the toastsweapons namespace that JEI uses to tell this plugin apart from
     * others; getPluginUid returns it unchanged.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("toastsweapons", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // When the config switch is on, nothing is registered, so JEI shows none of these recipes;
        // the switch is read each time JEI calls this method.
        if (ToastsWeaponsConfig.DISABLE_ALL_RECIPES.get()) return;

        // Each base stack pairs one item with one enchantment and a level via m_41663_; these
        // stacks become the base ingredients below, so the enchantment is part of the input JEI
        // displays.
        ItemStack enchantedAxe = new ItemStack(Items.f_42396_);
        enchantedAxe.m_41663_(Enchantments.f_44977_, 5);

        ItemStack enchantedSword = new ItemStack(Items.f_42393_);
        enchantedSword.m_41663_(Enchantments.f_44977_, 5);

        // fireAspectSword is reused as the base for both shadow_cleaver and heavens_vault.
        ItemStack fireAspectSword = new ItemStack(Items.f_42393_);
        fireAspectSword.m_41663_(Enchantments.f_44981_, 2);

        ItemStack knockbackSword = new ItemStack(Items.f_42393_);
        knockbackSword.m_41663_(Enchantments.f_44980_, 2);

        ItemStack smiteSword = new ItemStack(Items.f_42393_);
        smiteSword.m_41663_(Enchantments.f_44978_, 5);

        ItemStack efficiencyPickaxe = new ItemStack(Items.f_42395_);
        efficiencyPickaxe.m_41663_(Enchantments.f_44984_, 5);

        ItemStack sweepingSword = new ItemStack(Items.f_42393_);
        sweepingSword.m_41663_(Enchantments.f_44983_, 3);

        // Uses the mod's own CALAMITY_IMPENDING enchantment, so that registry entry must already
        // be available when JEI calls this method.
        ItemStack calamitySword = new ItemStack(Items.f_42393_);
        calamitySword.m_41663_(toastsweapons.CALAMITY_IMPENDING.get(), 5);

        List<SmithingRecipe> recipes = new ArrayList<>();

        // The arguments are id, template, base, addition and result, so here f_42104_ is the
        // template, the enchanted axe the base and f_42686_ the addition; most recipes below
        // follow this layout.
        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "madaxe_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(enchantedAxe),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.MAD_AXE.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "sunblaze_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(enchantedSword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.SUNBLAZE.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "shadow_cleaver_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(fireAspectSword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.SHADOW_CLEAVER.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "anima_greatsword_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(knockbackSword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.ANIMA_GREATSWORD.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "bleeding_hellfire_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(smiteSword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.BLEEDING_HELLFIRE.get())
        ));

        // Built exactly like enchantedSword (same item, f_44977_ at level 5), but as a separate
        // stack.
        ItemStack sharpnessSword = new ItemStack(Items.f_42393_);
        sharpnessSword.m_41663_(Enchantments.f_44977_, 5);
        // Unlike the recipes above, starry_night and heavens_vault put f_42686_ in the template
        // position and f_42104_ in the addition position.
        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "starry_night_smithing"),
                Ingredient.m_43929_(Items.f_42686_),
                Ingredient.m_43927_(sharpnessSword),
                Ingredient.m_43929_(Items.f_42104_),
                new ItemStack(toastsweapons.STARRY_NIGHT.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "heavens_vault_smithing"),
                Ingredient.m_43929_(Items.f_42686_),
                Ingredient.m_43927_(fireAspectSword),
                Ingredient.m_43929_(Items.f_42104_),
                new ItemStack(toastsweapons.HEAVENS_VAULT.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "adam_smasher_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(efficiencyPickaxe),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.ADAM_SMASHER.get())
        ));

        // The base here comes from a plain item rather than a prepared stack, so no enchantment is
        // attached to it.
        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "feather_shards_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43929_(Items.f_42402_),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.FEATHER_SHARDS.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "excalibur_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(sweepingSword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.EXCALIBUR.get())
        ));

        recipes.add(new SmithingTransformRecipe(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", "calamitous_collapse_smithing"),
                Ingredient.m_43929_(Items.f_42104_),
                Ingredient.m_43927_(calamitySword),
                Ingredient.m_43929_(Items.f_42686_),
                new ItemStack(toastsweapons.CALAMITOUS_COLLAPSE.get())
        ));

        // All eleven recipes go to JEI in one call under its vanilla smithing type, so they are
        // drawn with the standard smithing layout.
        registration.addRecipes(RecipeTypes.SMITHING, recipes);
    }
}
