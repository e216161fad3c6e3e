// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;
    final boolean fireResistant;
    private Holder.Reference<Item> holder;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        rarity = properties.rarity;
        fireResistant = properties.fireResistant;
    }

    @Override public Item m_5456_() { return this; }

    /** The holder is made on first use, once the item has its registry name. */
    public Holder.Reference<Item> m_204114_() {
        if (holder == null) holder = new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_256913_, key()), this);
        return holder;
    }

    ResourceLocation key() { return ForgeRegistries.ITEMS.getKey(this); }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    public Component m_7626_(ItemStack stack) {
        ResourceLocation id = key();
        // An unregistered item gets the key item.unregistered here, while the game's key for that
        // case is item.unregistered_sadface.
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    public boolean m_5812_(ItemStack stack) { return stack.m_41790_(); }

    public boolean m_8120_(ItemStack stack) { return maxStackSize == 1 && m_41465_(); }

    public boolean m_41465_() { return maxDamage > 0; }

    // Forge IForgeItem hooks
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }

    public int getMaxDamage(ItemStack stack) { return maxDamage; }

    public boolean isDamageable(ItemStack stack) { return m_41465_(); }

    @Nullable public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        // Forge asks Mob.getEquipmentSlotForItem, which also places armor, shields, elytra and
        // heads; this stub knows only getEquipmentSlot, or else the main hand.
        EquipmentSlot own = getEquipmentSlot(stack);
        return (own == null ? EquipmentSlot.MAINHAND : own) == slot;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    @Override public String toString() {
        ResourceLocation id = key();
        return id == null ? super.toString() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        /**
         * The game throws here when a durability is already set; this stub accepts it.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }

        public Properties m_41503_(int durability) { maxDamage = durability; maxStackSize = 1; return this; }

        public Properties m_41497_(Rarity r) { rarity = r; return this; }

        public Properties m_41486_() { fireResistant = true; return this; }
    }
}
