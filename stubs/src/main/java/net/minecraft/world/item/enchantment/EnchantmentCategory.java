// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.Item;

/** Forge's extensible category: a name and the test for which items it takes. */
public final class EnchantmentCategory {
    private final String name;
    private final Predicate<Item> test;

    private EnchantmentCategory(String name, Predicate<Item> test) { this.name = name; this.test = test; }

    public static EnchantmentCategory create(String name, Predicate<Item> test) { return new EnchantmentCategory(name, test); }

    public boolean m_7454_(Item item) { return test.test(item); }

    @Override public String toString() { return name; }
}
