/*
 * Makes a pickaxe-based weapon that, when used from the main hand on the server, launches an
 * AdamSmasherProjectileEntity along the player's look direction, starts an item cooldown, plays a
 * sound and wears the stack by one. A hit counter kept in the stack's tag under HIT_COUNT_TAG
 * picks the shot type: once the counter reaches the configured number of hits, the shot is a rage
 * shot (mode 1, a different flying item, rage speed) and the counter resets. Otherwise each shot
 * from a stack with the Guts enchantment adds one to the counter. Damage, attack speed, reach and
 * durability are read from ToastsWeaponsConfig on every call, and the name and tooltip colour
 * drift with wall-clock time.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.AdamSmasherProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public class AdamSmasherItem extends PickaxeItem {
    /**
     * Key of the int in the stack's tag that counts charge toward the next rage shot;
     * getHitCounter, resetHitCounter and incrementHitCounter all read or write only this key.
     */
    public static final String HIT_COUNT_TAG = "AdamSmasherHits";

    /**
     * A constant identifier, so every build of the attribute map in m_7167_ gives the reach
     * modifier the same UUID.
     */
    private static final UUID REACH_MODIFIER_UUID = UUID.fromString("7c2f9a41-3b6e-4d8a-9f21-ae5d71c0b8f3");

    public AdamSmasherItem() {
        // The durability passed here is not the one in effect, because getMaxDamage below returns
        // the configured value instead.
        super(ModTiers.ADAM_SMASHER_TIER, 1, -2.8F, new Item.Properties().m_41487_(1).m_41503_(4096));
    }

    /**
     * Returns 0 when the stack has no tag at all, so a fresh weapon starts with no charge.
     */
    public static int getHitCounter(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(HIT_COUNT_TAG) : 0;
    }

    /**
     * Writes only when a tag already exists; a tagless stack already reads as 0 through
     * getHitCounter, so no tag has to be created.
     */
    public static void resetHitCounter(ItemStack stack) {
        if (stack.m_41782_()) {
            stack.m_41783_().m_128405_(HIT_COUNT_TAG, 0);
        }
    }

    /**
     * Takes the player rather than a stack and finds the weapon through findWeapon. If the main
     * hand holds anything else, it gets the empty stack and the counter is left unchanged.
     */
    public static void incrementHitCounter(Player player) {
        ItemStack stack = findWeapon(player);
        if (!stack.m_41619_()) {
            int current = getHitCounter(stack);
            // Uses the create-if-absent tag accessor, unlike resetHitCounter, because the first
            // increment can happen on a stack that has no tag yet.
            stack.m_41784_().m_128405_(HIT_COUNT_TAG, current + 1);
        }
    }

    /**
     * Looks only at the main hand; a weapon held in the off hand is never found.
     */
    private static ItemStack findWeapon(Player player) {
        if (player.m_21205_().m_41720_() instanceof AdamSmasherItem) {
            return player.m_21205_();
        } else {
            return ItemStack.f_41583_;
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Use from the off hand returns at once without firing, so only a main-hand weapon can
        // shoot, which is also the stack findWeapon looks up.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }
        ItemStack stack = player.m_21120_(hand);
        // Firing, cooldown, sound and wear all happen on the server only; on the client the method
        // falls through to the same return with no side effects.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            fireHammer(serverLevel, player, stack);

            float attackSpeed = (float)(double)ToastsWeaponsConfig.ADAM_SMASHER_ATTACK_SPEED.get();
            // The cooldown is one second (20 ticks) divided by the configured attack speed, cut to
            // a whole number: a speed of 0.8 gives 25 ticks, and a speed of 3 gives 6.
            int cooldownTicks = (int)(20.0f / attackSpeed);

            player.m_36335_().m_41524_(this, cooldownTicks);

            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.6F);

            stack.m_220157_(1, level.m_213780_(), player instanceof ServerPlayer sp ? sp : null);
            // Once the accumulated damage reaches the configured maximum, the stack is shrunk by
            // one so the weapon is removed.
            if (stack.m_41773_() >= stack.m_41776_()) {
                stack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    private void fireHammer(ServerLevel serverLevel, Player player, ItemStack stack) {
        boolean hasGuts;
        int hits = getHitCounter(stack);
        int required = ToastsWeaponsConfig.ADAM_SMASHER_RAGE_REQUIRED_HITS.get();
        // For example, with 10 required hits, a counter of 10 makes this shot a rage shot. A
        // required value of 0 or less makes every shot a rage shot, since the counter is never
        // negative.
        boolean rage = hits >= required;

        // The mode passed to the projectile constructor: 1 for a rage shot, 0 for a normal one.
        int mode = rage ? 1 : 0;

        AdamSmasherProjectileEntity projectile =
            new AdamSmasherProjectileEntity(serverLevel, player, mode);

        projectile.setItem(new ItemStack(rage
            ? toastsweapons.ADAMS_RAGE_ITEM.get()
            : toastsweapons.ADAM_SMASHER_FLYING_ITEM.get()));

        hasGuts = EnchantmentHelper.m_44843_(toastsweapons.GUTS.get(), stack) > 0;
        projectile.setGuts(hasGuts);

        // Charge builds only with Guts and only on normal shots, so a rage shot never counts
        // toward the next one.
        if (hasGuts && !rage) {
            incrementHitCounter(player);
        }

        if (rage) {
            // Resets after a rage shot, so a full count of new hits is needed before the next one.
            resetHitCounter(stack);
        }

        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        // Turns yaw and pitch into a unit direction vector: yaw 0 with pitch 0 gives (0, 0, 1),
        // and pitch 90 (looking straight down) gives (0, -1, 0).
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        // Divides the configured speed by 20 ticks per second to get a speed per tick; a
        // configured value of 40 moves the projectile 2.0 each tick.
        double speed = (rage
            ? ToastsWeaponsConfig.ADAM_SMASHER_RAGE_PROJECTILE_SPEED.get()
            : ToastsWeaponsConfig.ADAM_SMASHER_NORMAL_PROJECTILE_SPEED.get()) / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);

        serverLevel.m_7967_((net.minecraft.world.entity.Entity)projectile);
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            float damage = (float)(double)ToastsWeaponsConfig.ADAM_SMASHER_DAMAGE.get();
            // The attack speed modifier subtracts the player's base attack speed of 4.0, so the
            // final speed equals the configured value. For example, a configured 1.2 becomes a
            // modifier of -2.8.
            float speedModifier = (float)(double)ToastsWeaponsConfig.ADAM_SMASHER_ATTACK_SPEED.get() - 4.0f;
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", (double)damage, AttributeModifier.Operation.ADDITION));
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", (double)speedModifier, AttributeModifier.Operation.ADDITION));
            // The reach modifier subtracts the default entity reach of 3.0, so a configured reach
            // of 5 adds 2.
            double reach = ToastsWeaponsConfig.ADAM_SMASHER_ENTITY_REACH.get() - 3.0;
            builder.put((net.minecraft.world.entity.ai.attributes.Attribute) ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_MODIFIER_UUID, "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
            return builder.build();
        }
        // Other slots add nothing. Because this map replaces the inherited one, the bonus and
        // speed given to the constructor do not appear as attributes.
        return ImmutableMultimap.of();
    }

    public int getMaxDamage(ItemStack stack) {
        // Read on each call, so a config change applies to existing stacks.
        return ToastsWeaponsConfig.ADAM_SMASHER_DURABILITY.get();
    }

    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        int color = getAdamColor();
        return Component.m_237113_(super.m_7626_(stack).getString())
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        int color = getAdamColor();

        // The first tooltip line depends on whether the stack has Guts; both lines use the same
        // time-based colour as the name.
        boolean hasGuts = EnchantmentHelper.m_44843_(toastsweapons.GUTS.get(), stack) > 0;
        if (hasGuts) {
            tooltip.add(Component.m_237115_("item.toastsweapons.adam_smasher.guts_tooltip")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        } else {
            tooltip.add(Component.m_237115_("item.toastsweapons.adam_smasher.tooltip")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
        }

        int hits = getHitCounter(stack);
        int required = ToastsWeaponsConfig.ADAM_SMASHER_RAGE_REQUIRED_HITS.get();
        // Passes the current charge and the required hits, in that order, as arguments to the
        // translated charge line.
        tooltip.add(Component.m_237110_("item.toastsweapons.adam_smasher.charge", new Object[]{hits, required})
            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color))));
    }

    private static int getAdamColor() {
        // Within each 10-second period, t runs from 0 to 1, and t2 rises to 1 at the midpoint and
        // falls back. The hue therefore sweeps from 0.62 to 1.0 and back with no jump. For
        // example, at 2.5 s t is 0.25, t2 is 0.5 and the hue is 0.81.
        float t = (System.currentTimeMillis() % 10000L) / 10000.0f;
        float t2 = t < 0.5f ? t * 2.0f : (2.0f - t * 2.0f);
        float hue = 0.62f + t2 * 0.38f;
        return Mth.m_14169_(hue, 0.85f, 0.8f);
    }
}
