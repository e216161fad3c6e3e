// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final Data data;

    // The world itself; a ClientLevel passes its server level's Data, so both sides see the same
    // entities, blocks, time and weather. log keeps the sounds and particles played, for the host.
    public static class Data {
        public final List<Entity> entities = new ArrayList<>();
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final List<String> log = new ArrayList<>();
        public long gameTime, dayTime;
        public float rainLevel, thunderLevel;
        public RegistryAccess registryAccess = new RegistryAccess();
        public DimensionType dimensionType = new DimensionType(OptionalLong.empty());
        public Level client; // the client-side mirror, if any: it is shown the particles sent
        DamageSources damageSources;
    }

    // A new world, or (mirrorOf given) a view of mirrorOf's world that shares its Data.
    protected Level(@Nullable Level mirrorOf, boolean clientSide) {
        this.f_46443_ = clientSide;
        this.data = mirrorOf != null ? mirrorOf.data : new Data();
        if (mirrorOf != null && clientSide) data.client = this;
    }

    public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    @Nullable public MinecraftServer m_7654_() { return null; }
    public RegistryAccess m_9598_() { return data.registryAccess; }
    public DamageSources m_269111_() {
        if (data.damageSources == null) data.damageSources = new DamageSources(m_9598_());
        return data.damageSources;
    }
    public DimensionType m_6042_() { return data.dimensionType; }
    /**
     * This is fixed at -64 whatever the dimension type, while the game reads the minimum build
     * height from the level's dimension type.
     */
    public int m_141937_() { return -64; }

    // time and weather
    public long m_46467_() { return data.gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return data.dayTime; }
    public void setDayTime(long time) { data.dayTime = time; }
    public void setRainLevel(float level) { data.rainLevel = level; }
    public boolean m_46471_() { return data.rainLevel > 0.2F; }
    public boolean m_46470_() { return data.rainLevel * data.thunderLevel > 0.9F; }

    // entities
    public boolean m_7967_(Entity e) {
        if (data.entities.contains(e) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        return data.entities.add(e);
    }
    // One game tick: time advances, then every entity not removed ticks; removed ones are dropped.
    protected void tickWorld() {
        data.gameTime++;
        data.dayTime++;
        for (Entity e : new ArrayList<>(data.entities)) {
            if (e.m_213877_()) continue;
            e.setOldPosAndRot();
            e.f_19797_++;
            e.m_8119_();
        }
        data.entities.removeIf(Entity::m_213877_);
    }
    @Nullable public Entity m_6815_(int id) {
        for (Entity e : data.entities) if (e.m_19879_() == id) return e;
        return null;
    }
    @Nullable public Player m_46003_(UUID id) {
        for (Entity e : data.entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : data.entities)
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : data.entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    // blocks
    @Override public BlockState m_8055_(BlockPos pos) { return data.blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // This always returns true, whereas the game's setBlock returns false when nothing changes
        // or the position lies outside the build height.
        if (state.m_60795_()) data.blocks.remove(pos); else data.blocks.put(pos, state);
        return true;
    }
    public Iterable<VoxelShape> m_186434_(@Nullable Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (BlockPos p : data.blocks.keySet()) if (new AABB(p).m_82381_(box)) out.add(m_8055_(p).m_60812_(this, p));
        return out;
    }
    // Walks the cells the segment crosses, in order, and stops at the first solid block.
    public BlockHitResult m_45547_(ClipContext c) {
        // The ClipContext block and fluid modes are ignored, so every non-air block stops the ray.
        Vec3 from = c.from, to = c.to;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        int n = 0;
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : 1 / Math.abs(d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i];
            n += Math.abs((int) Math.floor(o[i] + d[i]) - cell[i]);
        }
        for (int k = 0; k <= n; k++) {
            BlockPos p = new BlockPos(cell[0], cell[1], cell[2]);
            if (!m_8055_(p).m_60795_()) {
                int[] axis = {-1};
                double t = new AABB(p).clipT(from, to, axis);
                if (t >= 0) return new BlockHitResult(from.m_165921_(to, t), face(axis[0], d), p, axis[0] < 0);
            }
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            cell[a] += step[a];
            next[a] += delta[a];
        }
        return BlockHitResult.m_82426_(to, face(-1, d), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
    // The face met when travelling along d and entering across axis (-1: the main axis of d).
    private static Direction face(int axis, double[] d) {
        if (axis < 0) axis = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        boolean pos = d[axis] > 0;
        return axis == 0 ? (pos ? Direction.WEST : Direction.EAST) : axis == 1 ? (pos ? Direction.DOWN : Direction.UP) : (pos ? Direction.NORTH : Direction.SOUTH);
    }

    // sounds and particles: recorded in data.log
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        // Particles are only written to data.log, on both sides. In the game the server-side call
        // shows nothing and only the client draws them.
        record("particle %s at %.2f %.2f %.2f motion %.2f %.2f %.2f", options.m_5942_(), x, y, z, vx, vy, vz);
    }
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Nothing is heard or sent to players, and except is not used. The call only adds a line
        // to data.log.
        record("sound %s %s vol=%.2f pitch=%.2f at %.2f %.2f %.2f", sound, source, volume, pitch, x, y, z);
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        // No sound plays and delayed has no effect. The call is only logged.
        record("local sound %s %s vol=%.2f pitch=%.2f at %.2f %.2f %.2f", sound, source, volume, pitch, x, y, z);
    }
    protected void record(String format, Object... args) {
        if (data.log.size() >= 10000) data.log.remove(0);
        data.log.add((f_46443_ ? "[client] " : "[server] ") + String.format(Locale.ROOT, format, args));
    }
}
