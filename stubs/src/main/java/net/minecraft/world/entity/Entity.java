// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround, noGravity, shiftKeyDown, sprinting;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public double f_19854_, f_19855_, f_19856_;   // xo, yo, zo: position at the start of the tick
    public double f_19790_, f_19791_, f_19792_;   // xOld, yOld, zOld
    public int f_19797_;                          // tickCount
    public int f_19802_;                          // invulnerableTime
    public float f_19789_;                        // fallDistance
    public boolean f_19794_;                      // noPhysics
    public boolean f_19812_;                      // hasImpulse
    public boolean f_19864_;                      // hurtMarked
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    /**
     * Posts no Forge EntityConstructing event and gathers no capabilities, unlike Forge's
     * constructor.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() { }
    protected void m_7378_(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { }

    // Client and server share the entity objects in-process, so no spawn packet is ever sent.
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public Component m_7755_() { return Component.m_237115_(type.m_20675_()); }
    public RandomSource m_217043_() { return f_19796_; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // This entity is never split into parts.
    public PartEntity<?>[] getParts() { return null; }

    // ---- ticking and removal
    public void setOldPosAndRot() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        yRotO = yRot; xRotO = xRot;
    }

    public void m_8119_() { m_6075_(); }

    /**
     * Here baseTick does nothing else; the game's also handles fire, fluids, portals and falling
     * below the world.
     */
    public void m_6075_() {
        if (f_19802_ > 0) f_19802_--;
    }

    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /**
     * Only records the first reason; the game also dismounts the entity and its passengers and
     * tells its level callback.
     */
    public void m_142687_(Entity.RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_142391_() { return !m_213877_(); }

    // ---- position, rotation, motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20188_() { return y + getEyeHeight(); }
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float pt) {
        return new Vec3(lerp(pt, f_19854_, x), lerp(pt, f_19855_, y) + getEyeHeight(), lerp(pt, f_19856_, z));
    }
    public Vec3 m_20318_(float pt) { return new Vec3(lerp(pt, f_19854_, x), lerp(pt, f_19855_, y), lerp(pt, f_19856_, z)); }
    protected float getEyeHeight() { return dimensions.height * 0.85F; }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.position = new Vec3(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z); m_19915_(yRot, xRot);
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Stores any value; the game ignores a non-finite angle and logs it.
     */
    public void m_146926_(float xRot) { this.xRot = xRot; }
    protected void m_19915_(float yRot, float xRot) { m_146922_(yRot % 360.0F); m_146926_(xRot % 360.0F); }
    public float m_5675_(float pt) { return pt == 1.0F ? yRot : (float) lerp(pt, yRotO, yRot); }
    public float m_5686_(float pt) { return pt == 1.0F ? xRot : (float) lerp(pt, xRotO, xRot); }
    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    public Vec3 m_20252_(float pt) { return viewVector(m_5686_(pt), m_5675_(pt)); }

    protected static Vec3 viewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    // Moves by delta; solid blocks (anything not air, as full cubes) stop vertical movement.
    public void m_6478_(MoverType type, Vec3 d) {
        // Horizontal movement is never blocked, and only blocks under or over the new x/z column
        // are tested; the game sweeps the whole box against real block shapes and steps up ledges.
        double nx = x + d.f_82479_, ny = y + d.f_82480_, nz = z + d.f_82481_;
        verticalCollision = false;
        boolean below = false;
        if (!f_19794_ && d.f_82480_ < 0) {
            for (int by = (int) Math.floor(y - 1.0E-7); by >= (int) Math.floor(ny); by--)
                if (isSolid(nx, by, nz)) { ny = by + 1; below = verticalCollision = true; break; }
        } else if (!f_19794_ && d.f_82480_ > 0) {
            double h = m_20206_();
            for (int by = (int) Math.floor(y + h) + 1; by <= (int) Math.floor(ny + h); by++)
                if (isSolid(nx, by, nz)) { ny = by - h; verticalCollision = true; break; }
        }
        double fell = y - ny;
        m_6034_(nx, ny, nz);
        onGround = below || (d.f_82480_ == 0 && ny == Math.floor(ny) && isSolid(nx, (int) ny - 1, nz));
        if (onGround) {
            if (f_19789_ > 0) { fallOn(f_19789_); f_19789_ = 0; }
        } else if (fell > 0) f_19789_ += (float) fell;
    }
    protected boolean verticalCollision;

    private boolean isSolid(double px, int by, double pz) {
        return !level.m_8055_(BlockPos.m_274561_(px, by, pz)).m_60795_();
    }

    protected void fallOn(float distance) { }

    public boolean m_20096_() { return onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_183634_() { f_19789_ = 0; }
    // The stand-in world holds no fluids, ladders, vehicles or teams.
    public boolean m_20069_() { return false; }
    public boolean m_20077_() { return false; }
    public boolean m_5842_() { return false; }
    public boolean m_204029_(TagKey<Fluid> fluid) { return false; }
    public boolean m_20159_() { return false; }
    public boolean m_7307_(Entity other) { return false; }

    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    /**
     * Mirrors the shift key, unlike the game's isCrouching, which checks for the crouching pose.
     */
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    // Nothing in the stand-in sets entities on fire.
    public boolean m_6060_() { return false; }

    // ---- size
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    public void m_6210_() { dimensions = m_6972_(Pose.STANDING); m_6034_(x, y, z); }

    public boolean m_6783_(double distanceSqr) {
        double size = (bb.f_82291_ - bb.f_82288_ + bb.f_82292_ - bb.f_82289_ + bb.f_82293_ - bb.f_82290_) / 3.0;
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return distanceSqr < size * size;
    }

    // ---- distances and picking
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public HitResult m_19907_(double distance, float pt, boolean fluids) {
        Vec3 eye = m_20299_(pt);
        Vec3 end = eye.m_82549_(m_20252_(pt).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6097_() { return true; }

    // ---- damage
    public boolean m_6673_(DamageSource source) { return m_213877_(); }
    /**
     * Only removal makes the entity immune here; the game also honours its invulnerable flag and
     * fire immunity.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    @Override
    public String toString() {
        // Omits the level name the game prints, and formats with the default locale rather than a
        // fixed one.
        return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), type, id, x, y, z);
    }
}
