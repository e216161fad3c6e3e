// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client;

import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The client of this JVM: the local player, its level (mirroring the server level), options and keys,
// screen, and the client-side services the mod reaches. tick() runs one client tick, render(pt) one frame.
public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static Minecraft instance;
    public static final Set<String> MISSING_RESOURCES = new TreeSet<>();

    // the mod reads these under both names; setLevel/setPlayer keep each pair equal
    public LocalPlayer f_91074_, player;
    public ClientLevel f_91073_, level;
    public final Options f_91066_ = new Options(), options = f_91066_;
    public final Font f_91062_ = new Font(), font = f_91062_;
    public Screen f_91080_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final ItemColors itemColors = new ItemColors();
    public int guiWidth = 427, guiHeight = 240; // GUI-scaled window size
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;
    private float partialTick;
    public double fov; // the field of view of the last frame, after ViewportEvent.ComputeFov (GameRenderer sets it)

    public static Minecraft m_91087_() { return getInstance(); }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // a new level starts with no particles, as the game's ParticleEngine#setLevel clears them
    public void setLevel(ClientLevel level) { f_91073_ = this.level = level; particleEngine.particles.clear(); }

    // the player logs in: its client copy and the connection to its server player (which is also
    // the sender of the mod's channel packets)
    public void setPlayer(LocalPlayer player, ServerPlayer serverPlayer) {
        f_91074_ = this.player = player;
        connection = player == null ? null : new ClientPacketListener(serverPlayer);
        SimpleChannel.localServerPlayer = serverPlayer;
    }

    public void clearLevel() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        m_91152_(null);
        soundManager.playing.clear(); // leaving a level stops every sound
        setPlayer(null, null);
        setLevel(null);
    }

    public ClientPacketListener m_91403_() { return connection; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }
    public ModelManager m_91304_() { return modelManager; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public SoundManager m_91106_() { return soundManager; }
    public float m_91296_() { return partialTick; }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    // a (non-texture) client resource from the class path; a missing one is reported once
    // (missing textures: D1's TextureManager.MISSING)
    public static InputStream openResource(ResourceLocation loc) {
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream("assets/" + loc.m_135827_() + "/" + loc.m_135815_());
        if (in == null && MISSING_RESOURCES.add(loc.toString())) LOGGER.warn("Missing resource {}", loc);
        return in;
    }

    // ---- one client tick ----
    public void tick() {
        partialTick = 0F;
        java.util.List<Runnable> received = SimpleChannel.heldForClient = new java.util.ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null && f_91080_ == null) handleKeybinds();
        // the client level ticks its local player as the server level ticks its entities
        if (f_91074_ != null) { f_91074_.setOldPosAndRot(); f_91074_.f_19797_++; f_91074_.m_8119_(); }
        particleEngine.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // what the server sent meanwhile is handled after the tick, as the game handles received packets between ticks
        SimpleChannel.heldForClient = null;
        received.forEach(Runnable::run);
    }

    private void handleKeybinds() {
        ServerPlayer sp = connection.serverPlayer;
        while (f_91066_.f_92096_.m_90859_()) startAttack(sp);
        while (f_91066_.f_92095_.m_90859_()) startUseItem(sp);
    }

    // the attack key: the entity under the crosshair within the player's entity reach (Forge's
    // ENTITY_REACH attribute, the client's copy equal to the server's) is attacked by the server
    // player, otherwise it is a swing at the air (Forge's LeftClickEmpty)
    private void startAttack(ServerPlayer sp) {
        InputEvent.InteractionKeyMappingTriggered ev = new InputEvent.InteractionKeyMappingTriggered(f_91066_.f_92096_);
        if (MinecraftForge.EVENT_BUS.post(ev)) {
            if (ev.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        Entity target = pickEntity(sp.m_21133_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get()));
        if (target != null) sp.m_5706_(target);
        else MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(f_91074_));
        if (ev.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
    }

    // the use key: the server player uses the item of the first hand whose use does something
    private void startUseItem(ServerPlayer sp) {
        InputEvent.InteractionKeyMappingTriggered ev = new InputEvent.InteractionKeyMappingTriggered(f_91066_.f_92095_);
        if (MinecraftForge.EVENT_BUS.post(ev)) {
            if (ev.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = sp.m_21120_(hand);
            if (stack.m_41619_() || sp.m_36335_().m_41519_(stack.m_41720_())) continue; // an item on cooldown passes (as the game's useItem)
            PlayerInteractEvent.RightClickItem rc = new PlayerInteractEvent.RightClickItem(sp, hand);
            if (MinecraftForge.EVENT_BUS.post(rc)) return;
            InteractionResultHolder<ItemStack> r = stack.m_41682_(sp.m_9236_(), sp, hand);
            if (r.m_19095_() != stack) sp.m_21008_(hand, r.m_19095_());
            InteractionResult res = r.m_19089_();
            if (res == InteractionResult.SUCCESS || res == InteractionResult.CONSUME) {
                if (res == InteractionResult.SUCCESS && ev.shouldSwingHand()) f_91074_.m_6674_(hand);
                return;
            }
        }
    }

    // the nearest pickable entity the local player's look ray meets within reach
    private Entity pickEntity(double reach) {
        Vec3 eye = f_91074_.m_20299_(1F), end = eye.m_82549_(f_91074_.m_20252_(1F).m_82490_(reach));
        AABB search = f_91074_.m_20191_().m_82369_(f_91074_.m_20252_(1F).m_82490_(reach)).m_82400_(1.0);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : f_91073_.m_6249_(f_91074_, search, e -> e.m_6087_() && !e.m_5833_())) {
            if (e.m_20148_().equals(f_91074_.m_20148_())) continue; // the server copy of this player
            var hit = e.m_20191_().m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < bestDist) {
                bestDist = eye.m_82557_(hit.get());
                best = e;
            }
        }
        return best;
    }

    // ---- one frame: the world (GameRenderer: camera, viewport events, entities, level stages), then the GUI ----
    public GuiGraphics render(float partialTick) {
        this.partialTick = partialTick;
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        GuiGraphics g = new GuiGraphics(guiWidth, guiHeight);
        if (f_91074_ != null && (!f_91066_.f_92062_ || f_91080_ != null)) {
            for (int i = 0; i < 9; i++) { // the hotbar's items
                ItemStack stack = f_91074_.m_150109_().f_35974_.get(i);
                int x = guiWidth / 2 - 88 + i * 20, y = guiHeight - 19;
                g.m_280480_(stack, x, y);
                g.m_280370_(f_91062_, stack, x, y);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, partialTick));
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, 0, 0, partialTick);
        return g;
    }
}
