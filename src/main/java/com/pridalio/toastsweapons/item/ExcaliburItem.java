/*
 * Implements a sword whose attack stats, reach and durability come from config, and whose attacks
 * fire projectiles on the server. A right click either strikes nearby living entities in front of
 * the player or, if none are there, opens a timed block window. A successful strike grants
 * invulnerability ticks and refills the pledge layers stored in the stack's NBT. Each later attack
 * spends one layer to add a pledge projectile and raises the odds of extra determination
 * projectiles. Cooldowns and block windows are kept per player in static maps of server ticks, so
 * they are shared across all Excalibur stacks.
 */
package com.pridalio.toastsweapons.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.entity.DeterminationProjectileEntity;
import com.pridalio.toastsweapons.entity.PledgeProjectileEntity;
import com.pridalio.toastsweapons.toastsweapons;
import com.pridalio.toastsweapons.util.ProjectileSpawnUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

public class ExcaliburItem extends SwordItem {

    /**
     * NBT key for the layer count; the key is removed rather than stored as zero once layers run
     * out.
     */
    private static final String TAG_LAYERS = "PledgeLayers";

    /**
     * Each of these three maps stores, per player UUID, the server tick at which a block window or
     * cooldown ends. Being static, they are shared across every stack that player holds.
     */
    public static final Map<UUID, Integer> blockEndTicks = new HashMap<>();
    public static final Map<UUID, Integer> rightClickCooldownEndTicks = new HashMap<>();
    public static final Map<UUID, Integer> shootCooldownEndTicks = new HashMap<>();

    private static final int DURABILITY_PLACEHOLDER = 2048;

    public ExcaliburItem() {
        super(ModTiers.EXCALIBUR_TIER, 0, -3.0F,
                new Item.Properties().m_41487_(1).m_41503_(DURABILITY_PLACEHOLDER));
    }

    /**
     * Reads durability directly from config instead of the item properties.
     */
    @Override
    public int getMaxDamage(ItemStack stack) {
        return ToastsWeaponsConfig.EXCALIBUR_DURABILITY.get();
    }

    /**
     * Builds main-hand modifiers from config on each call, so config changes apply without
     * re-registering the item; the tier and the constructor's damage and speed arguments are not
     * used here.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

            float damage = ToastsWeaponsConfig.EXCALIBUR_DAMAGE.get().floatValue();
            // Subtracts 4.0 because the modifier is added to the player's base attack speed; for
            // example, a configured 1.6 gives a -2.4 modifier.
            float speedModifier = ToastsWeaponsConfig.EXCALIBUR_ATTACK_SPEED.get().floatValue() - 4.0F;

            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_,
                    "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));

            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_,
                    "Weapon modifier", speedModifier, AttributeModifier.Operation.ADDITION));

            // Cancels the attribute's default and adds the configured adjustment, so with a
            // default of 3.0 and an adjustment of 1.5 the modifier is 1.5.
            double reach = ForgeMod.ENTITY_REACH.get().m_22082_() - 3.0
                    + ToastsWeaponsConfig.EXCALIBUR_ENTITY_REACH_ADJUST.get();
            builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(
                    UUID.fromString("7b2f8d4a-9c1e-4a5b-8f6d-3e2a1b0c9d7e"),
                    "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));

            return builder.build();
        }
        return ImmutableMultimap.of();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Rebuilds the name as literal text so the fixed colour style replaces any style from the
        // base name.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700)));
    }

    /**
     * Projectiles are fired only on the server, aimed at the centre of the target's bounding box.
     * Returning false lets the normal melee hit go ahead as well.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        if (!player.m_9236_().f_46443_) {
            Vec3 aim = target != null ? target.m_20191_().m_82399_() : null;
            performAttack(player, stack, aim);
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.toastsweapons.excalibur.tooltip")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFD700))));
        // Shows the current layer count against the number a successful strike grants.
        tooltip.add(Component.m_237113_(
                "誓约层数: " + getLayers(stack) + "/" + ToastsWeaponsConfig.EXCALIBUR_LAYERS_PER_SUCCESS.get())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x888888))));
    }

    /**
     * Returns 0 when the stack has no tag or no layer key.
     */
    public static int getLayers(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(TAG_LAYERS);
    }

    /**
     * A count of zero or less deletes the key instead of storing it, so consumeLayer at 0 or 1
     * leaves no entry and the count never goes negative.
     */
    public static void setLayers(ItemStack stack, int layers) {
        if (layers <= 0) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_(TAG_LAYERS);
            return;
        }
        stack.m_41784_().m_128405_(TAG_LAYERS, layers);
    }

    public static void consumeLayer(ItemStack stack) {
        setLayers(stack, getLayers(stack) - 1);
    }

    /**
     * Takes the larger of the current and configured invulnerability, so a longer timer already
     * running is not cut short.
     */
    public static void grantSuccess(Player player) {
        int invTicks = ToastsWeaponsConfig.EXCALIBUR_INVULNERABILITY_TICKS.get();
        player.f_19802_ = Math.max(player.f_19802_, invTicks);

        // Only the main-hand stack is refilled, and it is set to the full configured count rather
        // than added to.
        ItemStack stack = findExcaliburStack(player);
        if (!stack.m_41619_()) {
            setLayers(stack, ToastsWeaponsConfig.EXCALIBUR_LAYERS_PER_SUCCESS.get());
        }

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                toastsweapons.DEFENDED_SOUND.get(), SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    private static ItemStack findExcaliburStack(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_150930_(toastsweapons.EXCALIBUR.get())) return main;
        return ItemStack.f_41583_;
    }

    /**
     * Does nothing on the client or while the right-click cooldown runs. The cooldown is set
     * before targets are searched, so a miss that opens a block window uses it up too.
     */
    public static void onRightClick(Player player, ItemStack stack) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        int serverTick = serverLevel.m_7654_().m_129921_();

        Integer cdEnd = rightClickCooldownEndTicks.get(player.m_20148_());
        if (cdEnd != null && serverTick < cdEnd) return;

        // Seconds become ticks at 20 per second; 1.5 seconds gives 30 ticks.
        int cooldownTicks = (int) (20.0 * ToastsWeaponsConfig.EXCALIBUR_RIGHT_CLICK_COOLDOWN.get());
        rightClickCooldownEndTicks.put(player.m_20148_(), serverTick + cooldownTicks);

        List<LivingEntity> targets = findTargetsInFront(serverLevel, player);

        if (!targets.isEmpty()) {
            float damage = weaponDamage(player) * 2.0F;
            for (LivingEntity le : targets) {
                // Clears each target's invulnerability timer so the double-damage hit lands even
                // on an entity that was just hurt.
                le.f_19802_ = 0;
                le.m_6469_(player.m_269291_().m_269075_(player), damage);
            }
            grantSuccess(player);
        } else {
            int endTick = serverTick + (int) (20.0 * ToastsWeaponsConfig.EXCALIBUR_BLOCK_DURATION_SECONDS.get());
            blockEndTicks.put(player.m_20148_(), endTick);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11676_, SoundSource.PLAYERS, 0.7F, 1.2F);
        }
    }

    /**
     * A box grown by 3 around the player gives the candidates; each is then kept only if its
     * centre is within 3 of the eye and lies in the half-space the player faces.
     */
    private static List<LivingEntity> findTargetsInFront(ServerLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();

        List<LivingEntity> targets = new ArrayList<>();
        for (Entity e : level.m_6249_(player, player.m_20191_().m_82400_(3.0),
                ent -> ent instanceof LivingEntity && ent.m_6084_() && ent != player)) {
            LivingEntity le = (LivingEntity) e;
            Vec3 toTarget = le.m_20191_().m_82399_().m_82546_(eye);
            double dist = toTarget.m_82553_();
            if (dist > 3.0) continue;
            // Skips the direction test for a near-zero offset, where normalizing is meaningless,
            // so an entity at the eye still counts.
            if (dist > 0.0001 && toTarget.m_82541_().m_82526_(look) < 0.0) continue;
            targets.add(le);
        }
        return targets;
    }

    /**
     * Fires 2 to 4 determination projectiles toward the aim point, plus a pledge projectile when
     * the stack has layers. Layer status is read before a layer is spent, so the shot that uses
     * the last layer still gets the better odds.
     */
    public static void performAttack(Player player, ItemStack stack, Vec3 aimPoint) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        Integer cdEnd = shootCooldownEndTicks.get(player.m_20148_());
        int serverTick = serverLevel.m_7654_().m_129921_();
        if (cdEnd != null && serverTick < cdEnd) return;

        // Clamping to 0.1 avoids dividing by zero or a negative; attack speed 1.6 gives 12 ticks
        // (12.5 truncated), and the floor gives at most 200.
        double atkSpeed = Math.max(player.m_21133_(Attributes.f_22283_), 0.1);
        int cooldownTicks = (int) (20.0 / atkSpeed);
        shootCooldownEndTicks.put(player.m_20148_(), serverTick + cooldownTicks);

        if (aimPoint == null) aimPoint = computeAimPoint(player);

        RandomSource random = RandomSource.m_216327_();
        boolean hasLayers = getLayers(stack) > 0;

        // Each roll may add one projectile: 75% then 50% with layers, 50% then 30% without, for
        // averages of 3.25 and 2.8.
        int count = 2;
        if (random.m_188501_() < (hasLayers ? 0.75f : 0.5f)) count++;
        if (random.m_188501_() < (hasLayers ? 0.5f : 0.3f)) count++;

        List<Vec3> spawnPositions = ProjectileSpawnUtil.findSpawnPositions(
                serverLevel, player, aimPoint, count, random);

        // Relies on findSpawnPositions returning at least count positions.
        for (int i = 0; i < count; i++) {
            Vec3 spawnPos = spawnPositions.get(i);
            DeterminationProjectileEntity proj =
                    new DeterminationProjectileEntity(serverLevel, player, aimPoint);
            proj.setItem(new ItemStack(toastsweapons.DETERMINATION_ITEM.get()));
            proj.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            serverLevel.m_7967_(proj);
        }

        if (getLayers(stack) > 0) {
            consumeLayer(stack);
            // The pledge projectile starts half a block along the aim direction from the player,
            // 0.3 below eye height.
            Vec3 dir = aimPoint.m_82546_(player.m_146892_()).m_82541_();
            PledgeProjectileEntity pledge = new PledgeProjectileEntity(serverLevel, player, dir);
            pledge.setItem(new ItemStack(toastsweapons.PLEDGE_ITEM.get()));
            pledge.m_6034_(player.m_20185_() + dir.f_82479_ * 0.5,
                    player.m_20188_() - 0.3 + dir.f_82480_ * 0.5,
                    player.m_20189_() + dir.f_82481_ * 0.5);
            serverLevel.m_7967_(pledge);
        }
    }

    /**
     * Ray-traces up to 200 blocks from the eye; on a miss it falls back to the point 200 blocks
     * along the look vector.
     */
    private static Vec3 computeAimPoint(Player player) {
        HitResult hit = player.m_19907_(200.0, 1.0F, false);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            return hit.m_82450_();
        }
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(200.0));
    }

    /**
     * Adds the attribute damage to the enchantment bonus of the main-hand item for the mob type
     * passed; 8.0 plus 1.25 gives 9.25, so a right-click strike deals 18.5.
     */
    private static float weaponDamage(Player player) {
        float attrDamage = (float) player.m_21133_(Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(player.m_21205_(), MobType.f_21640_);
        return attrDamage + enchDamage;
    }
}
