// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    /** The part of the persistent data that Forge carries over to the respawned player. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile gameProfile;
    private Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private ItemStack lastItemInMainHand = ItemStack.f_41583_;
    private int containerCounter;
    public AbstractContainerMenu f_36096_;   // open menu; null while none is open

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        if (profile.getId() != null) m_20084_(profile.getId());
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        m_146922_(yRot);
        setOldPosAndRot();
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
    }

    public GameProfile m_36316_() { return gameProfile; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Inventory m_150109_() { return inventory; }
    // The client player shares the server player's inventory object.
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    @Override protected float getEyeHeight() { return m_6047_() ? 1.27F : 1.62F; }
    // The stand-in player plays in survival mode.
    public boolean m_7500_() { return false; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.getIndex());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.getIndex(), stack);
    }

    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        ItemStack main = m_21205_();
        if (!ItemStack.m_41728_(lastItemInMainHand, main)) { attackStrengthTicker = 0; lastItemInMainHand = main.m_41777_(); }
        cooldowns.m_41518_();
        if (f_36096_ != null && !m_9236_().f_46443_ && !f_36096_.m_6875_(this)) m_6915_(); // a menu that is no longer valid closes
        if (!m_9236_().f_46443_ && m_6084_())
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> e instanceof ItemEntity))
                ((ItemEntity) e).m_6123_(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // charge of the attack, 0..1, refilled over 20 / attack speed ticks
    public float m_36403_(float pt) {
        float delay = (float) (20.0 / m_21133_(Attributes.f_22283_));
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + pt) / delay));
    }

    // Forge's hook first: the held item's onLeftClickEntity can take the hit over.
    public void m_5706_(Entity target) {
        detectEquipmentUpdates();
        ItemStack stack = m_21205_();
        if (!stack.m_41619_() && stack.m_41720_().onLeftClickEntity(stack, this, target)) return;
        if (!target.m_6097_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        // The game asks for the bonus against the target's mob type when the target is living;
        // this stub always passes the one fixed type.
        float bonus = EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
        float charge = m_36403_(0.5F);
        damage *= 0.2F + charge * charge * 0.8F;
        bonus *= charge;
        attackStrengthTicker = 0;
        if (damage <= 0.0F && bonus <= 0.0F) return;
        boolean strong = charge > 0.9F;
        // Of the game's melee steps this stub keeps only the critical and sprint knockback ones:
        // there are no knockback or fire enchantments, no sweeping and no particles, and the
        // critical check skips the game's climbing, water, blindness and riding conditions.
        if (strong && f_19789_ > 0.0F && !m_20096_() && !m_20142_() && target instanceof LivingEntity) damage *= 1.5F;
        damage += bonus;
        if (!target.m_6469_(m_269291_().m_269075_(this), damage)) return;
        if (target instanceof LivingEntity living) {
            if (strong && m_20142_()) {
                double r = Math.toRadians(m_146908_());
                living.m_147240_(0.5, Math.sin(r), -Math.cos(r));
                m_6858_(false);
            }
            stack.m_41640_(living, this);
        }
    }

    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        // The traceItem flag is ignored and the throw has no random spread, while the game records
        // the thrower when the flag is true.
        item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != null) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        // The game falls back to the player's own inventory menu here rather than null.
        f_36096_ = null;
    }
}
