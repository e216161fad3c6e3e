// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    private final ResourceLocation id;
    public final Ingredient template, base, addition; // JEI shows these slots
    private final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id; this.template = template; this.base = base; this.addition = addition; this.result = result;
    }

    @Override public boolean m_5818_(Container c, Level level) {
        return template.test(c.m_8020_(0)) && base.test(c.m_8020_(1)) && addition.test(c.m_8020_(2));
    }

    /** The result takes over the base's tag (enchantments, damage). */
    @Override public ItemStack m_5874_(Container c, RegistryAccess access) {
        ItemStack out = result.m_41777_();
        if (c.m_8020_(1).m_41783_() != null) out.m_41751_(c.m_8020_(1).m_41783_().m_6426_());
        return out;
    }

    /**
     * The game needs width at least 3 and height at least 1; this product test also accepts shapes
     * such as 1 by 3.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 3; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return null; }   // display-only here: no vanilla smithing serializer in the stand-in
    @Override public boolean m_266166_(ItemStack stack) { return template.test(stack); }
    @Override public boolean m_266343_(ItemStack stack) { return base.test(stack); }
    @Override public boolean m_266253_(ItemStack stack) { return addition.test(stack); }
}
