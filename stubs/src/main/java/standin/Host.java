// Stand-in host example: does Forge's part of starting toastsweapons, then plays a player's actions typed as commands. Not the game.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft", "com/mojang", "mezz/", "top/", "net/bettercombat", "standin/");
    private static Host loaded;

    public final IEventBus modBus;
    public final Object mod;
    public final Path gameDir;
    public final Map<ResourceLocation, Recipe<?>> recipesById = new LinkedHashMap<>();
    public final EntityType<Monster> zombie = EntityType.Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    public final Minecraft mc = Minecraft.m_91087_();
    private PrintStream out = System.out;

    /** Loads the mod once per JVM (as FML does), then makes a fresh world with a logged-in player. */
    public static synchronized Host start(Path gameDir) {
        if (loaded == null) loaded = new Host(gameDir);
        loaded.newWorld();
        return loaded;
    }

    private Host(Path gameDir) {
        this.gameDir = gameDir;
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod class on the class path"));
        ModLoadingContext.get().activeModId = modClass.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        modBus = context.getModEventBus();
        mod = construct(modClass, context);
        for (Class<?> c : classes) {
            // Every class with @Mod.EventBusSubscriber is registered here, whatever dist it names.
            // FML registers a subscriber only when its dist matches the running side, so
            // client-only subscribers run here beside common ones.
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        Objects.requireNonNull(Items.f_41852_);
        Objects.requireNonNull(Enchantments.f_44977_);
        // the game's own entity types are registered under their ids (e.g. for a configured whitelist)
        for (EntityType<?> t : List.of(EntityType.f_20532_, EntityType.f_20496_, EntityType.f_20565_, EntityType.f_217015_, EntityType.f_20465_, EntityType.f_20461_, zombie))
            ForgeRegistries.ENTITY_TYPES.register(t.key(), t);
        RegisterEvent.postAll(modBus);
        reloadConfigs();
        modBus.post(new EntityAttributeModificationEvent());
        modBus.post(new FMLCommonSetupEvent());
        TagKey.bindLookup("items", id -> ForgeRegistries.ITEMS.getValue(id));
        readLang();
        clientSetup();
        // Recipes are read once, when the mod loads. The game reads them again on each server
        // start and data pack reload, so newWorld keeps this set unless loadRecipes is called
        // again.
        loadRecipes();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) {
                jeiPlugins.add((mezz.jei.api.IModPlugin) construct(c, null));
            }
        }
    }

    public final mezz.jei.api.registration.IRecipeRegistration.Recorder jei = new mezz.jei.api.registration.IRecipeRegistration.Recorder();
    private final List<mezz.jei.api.IModPlugin> jeiPlugins = new ArrayList<>();

    /** Forge reads each registered config file (written with its defaults when missing). */
    public void reloadConfigs() {
        // Only COMMON configs are read. Forge also loads CLIENT configs at client start and SERVER
        // configs from each world's serverconfig folder when a server starts, which this host
        // never does.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
    }

    private void clientSetup() {
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new RegisterColorHandlersEvent.Item(mc.itemColors));
        modBus.post(new RegisterItemDecorationsEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        mc.m_91290_().createRenderers();
        modBus.post(new EntityRenderersEvent.AddLayers(mc.m_91290_().f_114363_));
        Set<ResourceLocation> models = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(models));
        ModelManager mm = mc.m_91304_();
        List<ResourceLocation> locations = new ArrayList<>(models);
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys())
            if (id.m_135827_().equals(ModLoadingContext.get().activeModId)) locations.add(new ModelResourceLocation(id, "inventory"));
        // Only the models named in RegisterAdditional and the mod's own items' inventory models
        // are baked. The game bakes every model its resources list, so another namespace's item
        // model is baked here only if RegisterAdditional names it.
        mm.bake(locations);
        modBus.post(new ModelEvent.ModifyBakingResult(mm.getModelRegistry()));
        modBus.post(new ModelEvent.BakingCompleted(mm));
    }

    /** A new server, level with a stone floor under y=1, and the player logged in on both sides. */
    @SuppressWarnings("unchecked")
    public void newWorld() {
        if (player != null) logout();
        server = new MinecraftServer();
        // Damage types come only from data files under the root holding mods.toml, and each keeps
        // just message_id and exhaustion. Vanilla types are absent, and a JSON's scaling, effects
        // and death message type are dropped, whereas the game loads every pack's types with all
        // fields.
        Registry<DamageType> damageTypes = new Registry<>(Registries.f_268580_);
        for (String path : list("data/")) {
            String[] p = path.split("/", 4);
            if (p.length == 4 && p[2].equals("damage_type") && path.endsWith(".json")) {
                JsonObject j = json(path);
                damageTypes.register(new ResourceLocation(p[1], p[3].substring(0, p[3].length() - 5)),
                        new DamageType(j.get("message_id").getAsString(), j.get("exhaustion").getAsFloat()));
            }
        }
        server.m_206579_().put(Registries.f_268580_, damageTypes);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        level = new ServerLevel(server);
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.m_49966_());
        level.setDayTime(6000);
        login(new GameProfile(UUID.randomUUID(), "Player"), null);
    }

    /** The player (a new ServerPlayer for the profile, with the saved one's inventory, place and persistent data) joins the level, logged in on both sides. */
    @SuppressWarnings("unchecked")
    private void login(GameProfile profile, ServerPlayer saved) {
        player = new ServerPlayer(server, level, profile);
        // Relogging copies only the inventory, position and persistent data to the new entity. The
        // game restores the whole saved player, including health, effects and attributes, so those
        // start from defaults here.
        if (saved != null) {
            for (int i = 0; i < saved.m_150109_().m_6643_(); i++) player.m_150109_().m_6836_(i, saved.m_150109_().m_8020_(i));
            player.m_146884_(saved.m_20182_());
            player.getPersistentData().m_128391_(saved.getPersistentData()); // the saved player data's ForgeData
        }
        level.m_7967_(player);
        server.m_6846_().m_11314_().add(player);
        mc.setLevel(new ClientLevel(level));
        LocalPlayer lp = new LocalPlayer(mc, mc.f_91073_, player.m_36316_());
        lp.setInventory(player.m_150109_());
        lp.m_20234_(player.m_19879_());
        mc.setPlayer(lp, player);
        player.f_8906_ = new ServerGamePacketListenerImpl(player);
        SimpleChannel.localServerPlayer = player;
        // A client packet is handled at once on the calling thread. The game sends it over a
        // connection and the server handles it on its own thread, so here a packet's effect shows
        // before the next tick.
        mc.m_91403_().server = p -> ((Packet<ServerGamePacketListener>) p).m_5797_(player.f_8906_);
        syncClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        jei.recipes.clear(); // JEI runs its plugins each time the client joins a world
        for (mezz.jei.api.IModPlugin p : jeiPlugins) p.registerRecipes(jei);
    }

    private void logout() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        mc.clearLevel();
    }

    private void syncClient() {
        LocalPlayer lp = mc.f_91074_;
        lp.m_146884_(player.m_20182_());
        lp.m_146922_(player.m_146908_());
        lp.m_146926_(player.m_146909_());
        lp.m_20260_(player.m_6144_());
        lp.m_6858_(player.m_20142_());
        // the set-health packet: a drop shows on the client as a hurt (the game's LocalPlayer.hurtTo)
        if (player.m_21223_() < lp.m_21223_()) lp.f_20916_ = 10;
        lp.m_21153_(player.m_21223_());
    }

    private boolean motionSent;

    /** One game tick: the client tick (input, client handlers), then the server tick. */
    public void tick() {
        syncClient();
        mc.tick();
        // the client owns the player's own motion (dash, flight): the server copy follows it,
        // except on a tick the server itself sent the motion (it is the same, less the client's drag)
        LocalPlayer lp = mc.f_91074_;
        if (!motionSent && lp.m_20184_().m_82556_() > 1.0E-7) player.m_20256_(lp.m_20184_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        // Client and server tick one after the other on the same thread, whereas the game runs the
        // integrated server on its own thread beside the client.
        server.tickServer(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        // the game's entity tracker sends a hurt-marked player's new motion (a leap, a kickback) to its client
        motionSent = player.f_19864_;
        if (motionSent) { player.f_19864_ = false; mc.f_91074_.m_20256_(player.m_20184_()); }
    }

    public String run(String line) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = out;
        out = new PrintStream(buf, true, StandardCharsets.UTF_8);
        try {
            command(line.trim());
        } catch (RuntimeException e) {
            out.println("error: " + e);
        } finally {
            out = old;
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private void command(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        Set<Integer> before = new HashSet<>();
        for (Entity e : level.data.entities) before.add(e.m_19879_());
        switch (a[0]) {
            case "give" -> {
                ItemStack stack = stack(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                out.println("gave " + stack);
                if (player.m_21205_().m_41619_()) player.m_21008_(InteractionHand.MAIN_HAND, stack);
                else player.m_150109_().m_36054_(stack);
            }
            case "select" -> player.m_150109_().f_35977_ = Integer.parseInt(a[1]);
            case "offhand" -> player.m_21008_(InteractionHand.OFF_HAND, stack(a[1], 1));
            case "equip" -> player.m_8061_(EquipmentSlot.valueOf(a[1].toUpperCase(Locale.ROOT)), stack(a[1 + 1], 1));
            case "curio" -> { // ITEM, or "hand": the held item moves into the slot
                ItemStack s = a[1].equals("hand") ? player.m_21205_() : stack(a[1], 1);
                if (a[1].equals("hand")) player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.setEquippedCurio("curio", a.length > 2 ? Integer.parseInt(a[2]) : 0, s));
            }
            case "enchant" -> {
                Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(ForgeRegistries.ENCHANTMENTS.containsKey(id(a[1])) ? id(a[1]) : new ResourceLocation("minecraft", a[1]));
                if (ench == null) throw new IllegalArgumentException("no enchantment " + a[1]);
                ItemStack held = player.m_21205_();
                int lvl = Integer.parseInt(a[2]);
                // as the game's /enchant: the item must take it, up to its max level, compatible with what it has
                if (!ench.m_6081_(held) || lvl > ench.m_6586_() || net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(held)
                        .keySet().stream().anyMatch(e -> !e.m_5975_(ench) || !ench.m_5975_(e))) out.println("cannot enchant " + describe(held) + " with " + a[1] + " " + lvl);
                else held.m_41663_(ench, lvl);
            }
            case "spawn" -> {
                Mob m = (switch (a[1]) { case "wither" -> EntityType.f_20496_; case "ender_dragon" -> EntityType.f_20565_;
                    case "warden" -> EntityType.f_217015_; default -> zombie; }).m_20615_(level);
                m.m_6034_(player.m_20185_() + d(a, 2), player.m_20186_() + d(a, 3), player.m_20189_() + d(a, 4));
                // the game's default attributes of the type: max health and armour
                double[] base = switch (a[1]) { case "wither" -> new double[] {300, 4}; case "ender_dragon" -> new double[] {200, 0};
                    case "warden" -> new double[] {500, 0}; default -> new double[] {20, 2}; };
                m.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(base[0]);
                m.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_).m_22100_(base[1]);
                m.m_21153_(m.m_21233_());
                level.m_7967_(m);
            }
            case "look" -> { player.m_146922_(Float.parseFloat(a[1])); player.m_146926_(Float.parseFloat(a[2])); }
            case "use" -> { KeyMapping.click(KeyMapping.keyCode("MOUSE_BUTTON_RIGHT")); tick(); }
            case "hold" -> {
                int code = KeyMapping.keyCode(a.length > 2 && a[2].equals("attack") ? "MOUSE_BUTTON_LEFT" : "MOUSE_BUTTON_RIGHT");
                KeyMapping.set(code, true);
                KeyMapping.click(code);
                ticks(Integer.parseInt(a[1]));
            }
            case "release" -> {
                KeyMapping.set(KeyMapping.keyCode("MOUSE_BUTTON_RIGHT"), false);
                KeyMapping.set(KeyMapping.keyCode("MOUSE_BUTTON_LEFT"), false);
                tick();
            }
            case "attack" -> { KeyMapping.click(KeyMapping.keyCode("MOUSE_BUTTON_LEFT")); tick(); }
            case "mobhit" -> { // the nearest mob strikes the player: a mob attack, the mob as its source
                Entity m = level.data.entities.stream().filter(e -> e instanceof Mob).min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElseThrow();
                // The damage type is built on the spot in a direct holder, not looked up in the
                // damage type registry as the game's mob attack source is, so it carries no
                // registry key.
                player.m_6469_(new net.minecraft.world.damagesource.DamageSource(net.minecraft.core.Holder.direct(new DamageType("mob", 0.1F)), m), Float.parseFloat(a[1]));
                tick();
            }
            case "sneak" -> player.m_20260_(a[1].equals("on"));
            case "sprint" -> player.m_6858_(a[1].equals("on"));
            case "jump" -> { player.m_6135_(); mc.f_91074_.m_6135_(); tick(); }
            case "relog" -> { // the player leaves and joins this world again, as a new player entity
                ServerPlayer old = player;
                logout();
                server.m_6846_().m_11314_().remove(old);
                old.m_146870_();
                level.data.entities.remove(old);
                login(old.m_36316_(), old);
            }
            case "key" -> {
                int code = KeyMapping.keyCode(a[1].toUpperCase(Locale.ROOT));
                if (a.length > 2) KeyMapping.set(code, a[2].equals("down")); else KeyMapping.click(code);
                if (a[1].equalsIgnoreCase("F1") && a.length < 3) mc.f_91066_.setHideGui(!mc.f_91066_.f_92062_); // the game's F1: hide the GUI
                tick();
            }
            case "time" -> level.setDayTime(Long.parseLong(a[1]));
            case "rain" -> level.setRainLevel(a[1].equals("on") ? 1F : 0F);
            case "tick" -> ticks(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "craft" -> craft(line.substring(5));
            case "smith" -> { // a smithing table: template, base, addition
                net.minecraft.world.SimpleContainer c = new net.minecraft.world.SimpleContainer(3);
                for (int i = 0; i < 3; i++) c.m_6836_(i, cell(a[i + 1]));
                out.println("smith -> " + match(net.minecraft.world.item.crafting.RecipeType.f_44113_, c));
            }
            case "tooltip" -> { // the player hovers the held item
                ItemStack s = player.m_21205_();
                List<Component> lines = new ArrayList<>(List.of(s.m_41720_().m_7626_(s)));
                s.m_41720_().m_7373_(s, mc.f_91073_, lines, net.minecraft.world.item.TooltipFlag.f_256752_);
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(s, mc.f_91074_, lines, net.minecraft.world.item.TooltipFlag.f_256752_));
                lines.forEach(l -> out.println("tooltip " + l.getString()));
            }
            case "effect" -> { // /effect give TARGET EFFECT SECONDS [AMPLIFIER]; TARGET "me" or an entity id
                LivingEntity t = a[1].equals("me") ? player : (LivingEntity) level.data.entities.stream().filter(e -> e.m_19879_() == Integer.parseInt(a[1])).findFirst().orElseThrow();
                t.m_7292_(new net.minecraft.world.effect.MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(id(a[2])), Integer.parseInt(a[3]) * 20, a.length > 4 ? Integer.parseInt(a[4]) : 0));
            }
            case "grindstone" -> {
                // Only the event is posted and its output printed. The game's grindstone, when no
                // listener sets an output, works out its own result (stripping enchantments,
                // merging two items), which this host skips.
                GrindstoneEvent.OnPlaceItem ev = new GrindstoneEvent.OnPlaceItem(cell(a[1]), a.length > 2 ? cell(a[2]) : ItemStack.f_41583_);
                MinecraftForge.EVENT_BUS.post(ev);
                out.println("grindstone -> " + describe(ev.getOutput()));
            }
            case "click" -> {
                if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> screen)) { out.println("no open screen"); return; }
                screen.clickSlot(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("right") ? 1 : 0);
                out.println("carried " + describe(player.f_36096_.m_142621_()));
            }
            case "close" -> { player.m_6915_(); mc.m_91152_(null); }
            case "render" -> render();
            case "status" -> status();
            case "config" -> reloadConfigs();
            case "jei" -> jei.recipes.forEach((type, list) -> list.forEach(r -> out.println("jei " + type.getUid() + " " + jeiEntry(r))));
            case "creative" -> { // the mod's creative tab; N: that item picked into the hand, as from the creative screen
                List<ItemStack> tab = new ArrayList<>();
                for (ResourceLocation t : BuiltInRegistries.CREATIVE_MODE_TAB.getKeys())
                    if (t.m_135827_().equals(ModLoadingContext.get().activeModId)) tab.addAll(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(t).getDisplayItems());
                if (a.length > 1) player.m_21008_(InteractionHand.MAIN_HAND, tab.get(Integer.parseInt(a[1])).m_41777_());
                else for (int i = 0; i < tab.size(); i++) out.println("creative " + i + " " + describe(tab.get(i)));
            }
            default -> out.println("unknown command: " + a[0]);
        }
        // the server opened a menu: the client opens its screen, as the open-screen packet does
        if (player.f_36096_ != null && mc.f_91080_ == null)
            MenuScreens.create((MenuType) player.f_36096_.m_6772_(), mc, player.f_36096_, Component.m_237119_());
        else if (player.f_36096_ == null && mc.f_91080_ instanceof AbstractContainerScreen<?>) mc.m_91152_(null); // and it closed one: the close packet
        for (Entity e : level.data.entities)
            if (!before.contains(e.m_19879_())) out.println("+ " + describe(e));
        for (String s : level.data.log) out.println("  " + s);
        level.data.log.clear();
    }

    // a JEI smithing entry as its slots show it: template + base + addition -> result
    private static String jeiEntry(Object r) {
        if (!(r instanceof net.minecraft.world.item.crafting.SmithingTransformRecipe s)) return String.valueOf(r);
        return s.m_6423_() + ": " + Stream.of(s.template, s.base, s.addition).map(i -> Stream.of(i.m_43908_()).map(Host::describe)
                .collect(java.util.stream.Collectors.joining(" | "))).collect(java.util.stream.Collectors.joining(" + ")) + " -> " + describe(s.m_8043_(null));
    }

    private static double d(String[] a, int i) { return a.length > i ? Double.parseDouble(a[i]) : 0; }

    private void ticks(int n) { for (int i = 0; i < n; i++) tick(); }

    public static ResourceLocation id(String s) { return new ResourceLocation(s.contains(":") ? s : "toastsweapons:" + s); }

    public ItemStack stack(String id, int count) {
        ResourceLocation rl = id(id);
        if (!ForgeRegistries.ITEMS.containsKey(rl)) rl = new ResourceLocation("minecraft", id);
        if (!ForgeRegistries.ITEMS.containsKey(rl)) throw new IllegalArgumentException("no item " + id);
        return new ItemStack(ForgeRegistries.ITEMS.getValue(rl), count);
    }

    // a crafting grid "A B C / D E F / G H I" ('-' for empty), matched against the loaded recipes
    private void craft(String grid) {
        TransientCraftingContainer c = new TransientCraftingContainer(null, 3, 3);
        String[] rows = grid.trim().split("/");
        for (int y = 0; y < rows.length; y++) {
            String[] cells = rows[y].trim().split("\\s+");
            for (int x = 0; x < cells.length; x++)
                if (!cells[x].equals("-")) c.m_6836_(x + 3 * y, cell(cells[x]));
        }
        out.println("craft -> " + match(net.minecraft.world.item.crafting.RecipeType.f_44107_, c));
    }

    // an item put into a crafting or smithing slot: "hand" is (a copy of) the held item, e.g. an enchanted one
    private ItemStack cell(String s) { return s.equals("hand") ? player.m_21205_().m_41777_() : stack(s, 1); }

    private String match(net.minecraft.world.item.crafting.RecipeType<?> type, net.minecraft.world.Container c) {
        for (Recipe<?> r : recipesById.values()) {
            @SuppressWarnings("unchecked") Recipe<net.minecraft.world.Container> rc = (Recipe<net.minecraft.world.Container>) r;
            if (rc.m_6671_() == type && rc.m_5818_(c, level)) return describe(rc.m_5874_(c, level.m_9598_()));
        }
        return "nothing";
    }

    private void render() {
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        buffer.drawn.clear();
        buffer.drawnBy.clear();
        buffer.errors.clear();
        mc.f_91062_.drawn.clear();
        GuiGraphics g = mc.render(0F);
        net.minecraft.client.Camera cam = mc.f_91063_.m_109153_();
        out.printf("camera yaw=%.2f pitch=%.2f roll=%.2f fov=%.2f%n", cam.getYRot(), cam.getXRot(), cam.getRoll(), mc.fov);
        buffer.drawn.forEach((type, n) -> out.println("world " + type + " x" + n));
        buffer.drawnBy.forEach((type, n) -> out.println("drawn by " + type + " x" + n));
        mc.f_91062_.drawn.forEach(t -> out.println("world text " + t.text()));
        g.draws.forEach(d -> out.println("gui " + d));
        buffer.errors.forEach(e -> out.println("render error: " + e));
        TextureManager.MISSING.forEach(t -> out.println("missing texture " + t));
        Minecraft.MISSING_RESOURCES.forEach(t -> out.println("missing resource " + t));
        ModelManager.MISSING.forEach(t -> out.println("missing model " + t));
    }

    private void status() {
        out.printf("player hp=%.1f/%.1f armor=%.2f pos=%s sneak=%s%n", player.m_21223_(), player.m_21233_(),
                player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_), player.m_20182_(), player.m_6144_());
        out.println("  main: " + describe(player.m_21205_()) + " | off: " + describe(player.m_21206_()));
        out.println("  effects: " + player.m_21220_());
        out.println("  cooldowns: " + player.m_36335_());
        out.println("  client sounds: " + mc.m_91106_().playing.stream().map(s -> s.m_7904_().toString()).toList());
        out.printf("  damage=%.2f speed=%.2f%n", player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22135_(),
                player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_).m_22135_());
        for (Entity e : level.data.entities) if (e != player) out.println("  " + describe(e));
    }

    public static String describe(ItemStack s) { return s.m_41619_() ? "empty" : s + (s.m_41782_() ? " " + s.m_41783_() : ""); }

    public static String describe(Entity e) {
        String id = String.valueOf(e.m_6095_());
        String s = String.format("%s#%d at (%.2f, %.2f, %.2f)", id, e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_());
        if (e instanceof LivingEntity le) s += String.format(" hp=%.1f armor=%.2f effects=%s", le.m_21223_(),
                le.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_), le.m_21220_());
        if (e instanceof net.minecraft.world.entity.item.ItemEntity ie) s += " " + describe(ie.m_32055_());
        return e.m_213877_() ? s + " removed" : s;
    }

    // ---- loading: classes, recipes, lang ----

    private static Object construct(Class<?> c, Object context) {
        try {
            if (context != null) {
                for (var ctor : c.getConstructors())
                    if (ctor.getParameterCount() == 1 && ctor.getParameterTypes()[0].isInstance(context)) return ctor.newInstance(context);
            }
            return c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + c, e);
        }
    }

    /** The mod's classes: every class beside META-INF/mods.toml that is not the host's. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader cl = Host.class.getClassLoader();
        for (String name : list("")) {
            if (!name.endsWith(".class") || name.matches(".*\\$\\d.*") || HOST_PACKAGES.stream().anyMatch(name::startsWith)) continue;
            try {
                out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, cl));
            } catch (ClassNotFoundException | LinkageError ignored) { }
        }
        return out;
    }

    /** Every resource path under the root that holds META-INF/mods.toml, starting with prefix. */
    static List<String> list(String prefix) {
        List<String> names = new ArrayList<>();
        try {
            URL toml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
            if (toml == null) throw new IllegalStateException("META-INF/mods.toml is not on the class path");
            if (toml.getProtocol().equals("jar")) {
                String jar = toml.getPath().substring(5, toml.getPath().indexOf('!'));
                try (JarFile jf = new JarFile(jar)) {
                    jf.stream().map(e -> e.getName()).filter(n -> n.startsWith(prefix)).forEach(names::add);
                }
            } else {
                Path root = Paths.get(toml.toURI()).getParent().getParent();
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/'))
                            .filter(n -> n.startsWith(prefix)).sorted().forEach(names::add);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new UncheckedIOException(new IOException(e));
        }
        return names;
    }

    static JsonObject json(String path) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** As the game's recipe manager: every data/<ns>/recipes/*.json whose Forge conditions hold, read by its serializer. */
    public void loadRecipes() {
        recipesById.clear();
        // Only data files under the root holding mods.toml are read, so vanilla and other packs'
        // recipes are absent. craft and smith can match only the mod's recipes, where the game
        // would also match vanilla ones.
        for (String path : list("data/")) {
            String[] p = path.split("/", 4);
            if (p.length < 4 || !p[2].equals("recipes") || !path.endsWith(".json")) continue;
            ResourceLocation rid = new ResourceLocation(p[1], p[3].substring(0, p[3].length() - 5));
            JsonObject j = json(path);
            if (!CraftingHelper.processConditions(j, "conditions", null)) continue;
            ResourceLocation type = new ResourceLocation(j.get("type").getAsString());
            RecipeSerializer<?> ser = type.equals(new ResourceLocation("minecraft", "crafting_shaped"))
                    ? RecipeSerializer.f_44076_ : ForgeRegistries.RECIPE_SERIALIZERS.getValue(type);
            if (ser == null) { out.println("recipe " + rid + ": unknown type " + type); continue; }
            Recipe<?> r;
            try {
                r = ser.m_6729_(rid, j);
            } catch (RuntimeException e) {
                out.println("recipe " + rid + ": " + e.getMessage());
                continue;
            }
            recipesById.put(rid, r);
        }
    }

    private static void readLang() {
        // Only en_us files under the mod's own root are read. Other languages and any keys outside
        // these files are not loaded here.
        for (String path : list("assets/"))
            if (path.endsWith("/lang/en_us.json"))
                json(path).entrySet().forEach(e -> MutableComponent.LANG.put(e.getKey(), e.getValue().getAsString()));
    }

    public static void main(String[] args) throws IOException {
        Host host = start(Paths.get(System.getProperty("standin.gameDir", ".")));
        System.out.println("toastsweapons loaded; player " + host.player.m_36316_().getName() + " logged in. Type commands (status, give ITEM, spawn zombie 0 0 2, use, attack, tick N, ...).");
        BufferedReader in = new BufferedReader(new InputStreamReader(args.length > 0 ? new FileInputStream(args[0]) : System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            System.out.print(host.run(line));
        }
    }
}
