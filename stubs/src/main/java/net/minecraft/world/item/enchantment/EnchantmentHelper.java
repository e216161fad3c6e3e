// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Reads and writes the {id, lvl} lists that stacks keep in their tag. */
public class EnchantmentHelper {
    @Nullable public static ResourceLocation m_182432_(Enchantment enchantment) { return ForgeRegistries.ENCHANTMENTS.getKey(enchantment); }

    public static CompoundTag m_182443_(@Nullable ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128376_("lvl", (short) level);
        return tag;
    }

    @Nullable private static Enchantment byId(String id) {
        Enchantment vanilla = Enchantments.f_44977_;   // makes sure the vanilla enchantments are registered
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(rl);
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(enchantment);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            // The game parses both ids as resource locations, so a stored id without namespace
            // still matches there but not in this string comparison.
            if (id != null && id.toString().equals(e.m_128461_("id"))) return Math.max(0, Math.min(255, e.m_128451_("lvl")));
        }
        return 0;
    }

    public static int m_44836_(Enchantment enchantment, LivingEntity entity) {
        int best = 0;
        for (EquipmentSlot slot : enchantment.slots) best = Math.max(best, m_44843_(enchantment, entity.m_6844_(slot)));
        return best;
    }

    /** Books answer their stored enchantments, other stacks their own. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return read(stack.m_41720_() instanceof EnchantedBookItem ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_());
    }

    private static Map<Enchantment, Integer> read(ListTag list) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            Enchantment ench = byId(e.m_128461_("id"));
            if (ench != null) map.put(ench, e.m_128451_("lvl"));
        }
        return map;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, lvl) -> { if (e != null) list.add(m_182443_(m_182432_(e), lvl)); });
        // For books the game merges each entry into StoredEnchantments, keeping the higher level,
        // instead of replacing the list, and an empty map leaves them.
        String key = stack.m_41720_() instanceof EnchantedBookItem ? "StoredEnchantments" : "Enchantments";
        if (!list.isEmpty()) stack.m_41784_().m_128365_(key, list);
        else if (stack.m_41783_() != null) stack.m_41783_().m_128473_(key);
    }

    public static float m_44833_(ItemStack stack, MobType mobType) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : read(stack.m_41785_()).entrySet()) bonus += e.getKey().m_7335_(e.getValue(), mobType);
        return bonus;
    }
}
