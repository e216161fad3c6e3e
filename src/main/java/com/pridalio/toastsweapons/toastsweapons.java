/*
 * Registers the mod's content and drives several of its weapons on the server. Static
 * DeferredRegister fields gather items, sounds, particles, enchantments, effects, attributes,
 * recipe serializers, entity types and a creative tab, and the constructor binds them, three
 * config files and many handler classes to the mod and Forge buses. Right-clicks start
 * Sunblaze-family dashes and pulls that are kept in static UUID-keyed maps. The end phase of each
 * server player tick advances them, and hurt events read the same maps to scale damage. Client
 * code relays air left-clicks to the server, and nested client classes register renderers,
 * screens, tooltips and a hold-to-transform key.
 */
package com.pridalio.toastsweapons;

import com.mojang.logging.LogUtils;
import com.pridalio.toastsweapons.client.AngelWingsClientHandler;
import com.pridalio.toastsweapons.client.AngelWingsHudRenderer;
import com.pridalio.toastsweapons.client.AngelWingsLayer;
import com.pridalio.toastsweapons.client.CalamityEdgeOverlayRenderer;
import com.pridalio.toastsweapons.client.CameraShake;
import com.pridalio.toastsweapons.client.ClientRegistration;
import com.pridalio.toastsweapons.client.HundredWeaponsBoxScreen;
import com.pridalio.toastsweapons.client.IceCrackOverlayRenderer;
import com.pridalio.toastsweapons.client.LeviathanFrostHudRenderer;
import com.pridalio.toastsweapons.client.RageAdrenalineClientHandler;
import com.pridalio.toastsweapons.client.RageAdrenalineHudRenderer;
import com.pridalio.toastsweapons.client.RageAdrenalineScreenOverlayRenderer;
import com.pridalio.toastsweapons.compat.BetterCombatCompat;
import com.pridalio.toastsweapons.config.ToastsWeaponsConfig;
import com.pridalio.toastsweapons.core.AngelsRingRitual;
import com.pridalio.toastsweapons.core.CosmosScourgeRitual;
import com.pridalio.toastsweapons.core.CyberwareRitual;
import com.pridalio.toastsweapons.core.EternalSunRitual;
import com.pridalio.toastsweapons.core.EverstarRitual;
import com.pridalio.toastsweapons.core.FrenzyBladeRitual;
import com.pridalio.toastsweapons.core.HellTearsRitual;
import com.pridalio.toastsweapons.core.LeviathanWrathRitual;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.effect.AnimaPollutingEffect;
import com.pridalio.toastsweapons.effect.BalanceEffect;
import com.pridalio.toastsweapons.effect.FeatherMoltEffect;
import com.pridalio.toastsweapons.effect.HellfireBurningEffect;
import com.pridalio.toastsweapons.effect.RainErosionEffect;
import com.pridalio.toastsweapons.effect.ShadowRottingEffect;
import com.pridalio.toastsweapons.effect.ShadowSwallowEffect;
import com.pridalio.toastsweapons.effect.StarryDarkEffect;
import com.pridalio.toastsweapons.effect.StarryLightEffect;
import com.pridalio.toastsweapons.effect.SunburnEffect;
import com.pridalio.toastsweapons.enchantment.AriaEnchantment;
import com.pridalio.toastsweapons.enchantment.CalamityImpendingEnchantment;
import com.pridalio.toastsweapons.enchantment.DanteSymphonyEnchantment;
import com.pridalio.toastsweapons.enchantment.FeatherMoltEnchantment;
import com.pridalio.toastsweapons.enchantment.GutsEnchantment;
import com.pridalio.toastsweapons.enchantment.PolarisEnchantment;
import com.pridalio.toastsweapons.enchantment.RainEnchantment;
import com.pridalio.toastsweapons.enchantment.ShadowSwallowEnchantment;
import com.pridalio.toastsweapons.enchantment.SpiritSlayerEnchantment;
import com.pridalio.toastsweapons.enchantment.WhirlwindEnchantment;
import com.pridalio.toastsweapons.entity.AdamSmasherProjectileEntity;
import com.pridalio.toastsweapons.entity.AnimaPollutingProjectileEntity;
import com.pridalio.toastsweapons.entity.AnimaPollutionProjectileEntity;
import com.pridalio.toastsweapons.entity.CalamitousProjectileEntity;
import com.pridalio.toastsweapons.entity.CalamitySeedMarkEntity;
import com.pridalio.toastsweapons.entity.CosmosArkScissorEntity;
import com.pridalio.toastsweapons.entity.CosmosArkThrownEntity;
import com.pridalio.toastsweapons.entity.DeterminationProjectileEntity;
import com.pridalio.toastsweapons.entity.FeatherProjectileEntity;
import com.pridalio.toastsweapons.entity.FeatherTracerProjectileEntity;
import com.pridalio.toastsweapons.entity.HeavensKnifeProjectileEntity;
import com.pridalio.toastsweapons.entity.HellfireCutterProjectileEntity;
import com.pridalio.toastsweapons.entity.HellfireCuttingProjectileEntity;
import com.pridalio.toastsweapons.entity.MadAxeProjectileEntity;
import com.pridalio.toastsweapons.entity.PledgeProjectileEntity;
import com.pridalio.toastsweapons.entity.ShadowCutterProjectileEntity;
import com.pridalio.toastsweapons.entity.StarryProjectileEntity;
import com.pridalio.toastsweapons.entity.StarrySubProjectileEntity;
import com.pridalio.toastsweapons.entity.SunbadgeProjectileEntity;
import com.pridalio.toastsweapons.entity.SunblazeShiningProjectileEntity;
import com.pridalio.toastsweapons.entity.client.AdamSmasherProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.AnimaPollutingProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.AnimaPollutionProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.CalamitousBoltRenderer;
import com.pridalio.toastsweapons.entity.client.CalamitousMarkRenderer;
import com.pridalio.toastsweapons.entity.client.CalamitousProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.CalamitousSlashRenderer;
import com.pridalio.toastsweapons.entity.client.CalamitySeedMarkRenderer;
import com.pridalio.toastsweapons.entity.client.CosmosArkScissorRenderer;
import com.pridalio.toastsweapons.entity.client.CosmosArkThrownRenderer;
import com.pridalio.toastsweapons.entity.client.CosmosNeedleRenderer;
import com.pridalio.toastsweapons.entity.client.CosmosThunderRenderer;
import com.pridalio.toastsweapons.entity.client.FadeAwareRenderer;
import com.pridalio.toastsweapons.entity.client.FeatherProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.HeavensKnifeProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.HellfireCutterRenderer;
import com.pridalio.toastsweapons.entity.client.HellfireCuttingRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanAxeThrowRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanBeamRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanFrostGeyserRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanFrostRingRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanIceOrbRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanIceSpikeRenderer;
import com.pridalio.toastsweapons.entity.client.LeviathanQiRenderer;
import com.pridalio.toastsweapons.entity.client.MadAxeRenderer;
import com.pridalio.toastsweapons.entity.client.PledgeProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.ShadowCutterProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.StarryProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.StarrySubProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.SunbadgeProjectileRenderer;
import com.pridalio.toastsweapons.entity.client.SunblazeShiningRenderer;
import com.pridalio.toastsweapons.item.AdamSmasherItem;
import com.pridalio.toastsweapons.item.AngelWingsItem;
import com.pridalio.toastsweapons.item.AngelsRingItem;
import com.pridalio.toastsweapons.item.AnimaGreatswordItem;
import com.pridalio.toastsweapons.item.BleedingHellfireItem;
import com.pridalio.toastsweapons.item.BrokenSunblazeItem;
import com.pridalio.toastsweapons.item.CalamitousCollapseItem;
import com.pridalio.toastsweapons.item.CalamitySeedItem;
import com.pridalio.toastsweapons.item.CosmosArkItem;
import com.pridalio.toastsweapons.item.CyberwareItem;
import com.pridalio.toastsweapons.item.EternalSunItem;
import com.pridalio.toastsweapons.item.EverstarItem;
import com.pridalio.toastsweapons.item.ExcaliburItem;
import com.pridalio.toastsweapons.item.FeatherShardsItem;
import com.pridalio.toastsweapons.item.FrenzyBladeItem;
import com.pridalio.toastsweapons.item.HeavensVaultItem;
import com.pridalio.toastsweapons.item.HellTearsItem;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;
import com.pridalio.toastsweapons.item.LeviathanAxeItem;
import com.pridalio.toastsweapons.item.LeviathanWrathItem;
import com.pridalio.toastsweapons.item.MadAxeItem;
import com.pridalio.toastsweapons.item.RainyDaysItem;
import com.pridalio.toastsweapons.item.ShadowCleaverItem;
import com.pridalio.toastsweapons.item.StarryNightItem;
import com.pridalio.toastsweapons.item.SunblazeBalanceItem;
import com.pridalio.toastsweapons.item.SunblazeItem;
import com.pridalio.toastsweapons.item.SunblazeLonginusItem;
import com.pridalio.toastsweapons.menu.ModMenuTypes;
import com.pridalio.toastsweapons.networking.ModNetwork;
import com.pridalio.toastsweapons.recipe.AngelsWingsCraftingRecipe;
import com.pridalio.toastsweapons.recipe.EnchantedSmithingRecipe;
import com.pridalio.toastsweapons.recipe.GatedShapedRecipe;
import com.pridalio.toastsweapons.recipe.SharpnessCraftingRecipe;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The id here and MODID hold the same string. The literal "toastsweapons" is also written out in
 * TierSortingRegistry.registerTier and in the tooltip id comparisons, so a rename has to change
 * all of them together.
 */
@Mod("toastsweapons")
public class toastsweapons {
    /**
     * Namespace for each DeferredRegister declared here and for the ResourceLocations built for
     * sounds, so a registry name such as "sunblaze" becomes the id toastsweapons:sunblaze.
     */
    public static final String MODID = "toastsweapons";

    /**
     * A DeferredRegister only collects suppliers. Nothing is created until the
     * register(modEventBus) calls in the constructor attach it to the mod bus, so the creative tab
     * contents and the entity factories call get() only inside lambdas that run later.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    /**
     * The creative tab register is keyed by the Registries.f_279569_ registry key instead of a
     * ForgeRegistries entry. Like the others, it becomes active only through
     * CREATIVE_MODE_TABS.register(modEventBus).
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);
    public static final DeferredRegister<net.minecraft.world.item.enchantment.Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, MODID);
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, MODID);
    public static final DeferredRegister<net.minecraft.world.effect.MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);

    public static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    /**
     * Attributes declared through this register are only registry entries until
     * onAttributeModification adds them to EntityType.f_20532_.
     */
    public static final DeferredRegister<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, MODID);

    // Items
    public static final RegistryObject<Item> MAD_AXE = ITEMS.register("madaxe", MadAxeItem::new);
    /**
     * The four Sunblaze forms are linked by plain strings elsewhere in this class. getTargetItem
     * returns "sunblaze", "broken_sunblaze", "sunblaze_longinus" or "sunblaze_balance", and
     * handleRainyDaysSkill compares RainyDaysItem.getForms results with the last two, so these
     * registry names must stay equal to those literals.
     */
    public static final RegistryObject<Item> SUNBLAZE = ITEMS.register("sunblaze", SunblazeItem::new);
    public static final RegistryObject<Item> BROKEN_SUNBLAZE = ITEMS.register("broken_sunblaze", BrokenSunblazeItem::new);
    public static final RegistryObject<Item> SUNBLAZE_LONGINUS = ITEMS.register("sunblaze_longinus", SunblazeLonginusItem::new);
    public static final RegistryObject<Item> SUNBLAZE_BALANCE = ITEMS.register("sunblaze_balance", SunblazeBalanceItem::new);
    public static final RegistryObject<Item> RAINY_DAYS = ITEMS.register("rainy_days", RainyDaysItem::new);
    /**
     * Plain Item instances like this one have no behaviour of their own. In this class, SUNBADGE,
     * SUNSHINING, the seven knives, the two ANIMA_ items, HELLFIRE_CUTTER_ITEM and the two STARRY_
     * items are used only as the display stack passed to a projectile's setItem.
     */
    public static final RegistryObject<Item> ITSSTILLRAINS = ITEMS.register("itstillrains", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> RAINDROPS = ITEMS.register("raindrops", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SUNBADGE = ITEMS.register("sunbadge", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SUNSHINING = ITEMS.register("sunshining", () -> new Item(new Item.Properties()));
    /**
     * Holding the Cleaver is detected in onPlayerTick by an instanceof ShadowCleaverItem test on
     * the main-hand item, not by comparing against this RegistryObject.
     */
    public static final RegistryObject<Item> SHADOW_CLEAVER = ITEMS.register("shadow_cleaver", ShadowCleaverItem::new);
    public static final RegistryObject<Item> SHADOW_CUTTER = ITEMS.register("shadow_cutter", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> ANIMA_GREATSWORD = ITEMS.register("anima_greatsword", AnimaGreatswordItem::new);
    public static final RegistryObject<Item> ANIMA_POLLUTING_ITEM = ITEMS.register("anima_polluting", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> ANIMA_POLLUTION_ITEM = ITEMS.register("anima_pollution", () -> new Item(new Item.Properties()));
    /**
     * Bleeding Hellfire has no helper method of its own; its left-click projectile and cooldown
     * are built inline in handleLeftClick.
     */
    public static final RegistryObject<Item> BLEEDING_HELLFIRE = ITEMS.register("bleeding_hellfire", BleedingHellfireItem::new);
    public static final RegistryObject<Item> HELLFIRE_CUTTER_ITEM = ITEMS.register("hellfire_cutter", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HELLFIRE_CUTTING_ITEM = ITEMS.register("hellfire_cutting", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> STARRY_NIGHT = ITEMS.register("starry_night", StarryNightItem::new);
    public static final RegistryObject<Item> STARRY_LIGHT_ITEM = ITEMS.register("starry_light", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> STARRY_DARK_ITEM = ITEMS.register("starry_dark", () -> new Item(new Item.Properties()));
    /**
     * Right-clicking Heavens Vault fires the knife items declared next, through
     * handleHeavensVaultShoot.
     */
    public static final RegistryObject<Item> HEAVENS_VAULT = ITEMS.register("heavens_vault", HeavensVaultItem::new);
    /**
     * Six of these seven knives form the pool that handleHeavensVaultShoot draws four from.
     * HUMILITY_KNIFE_ITEM is kept out of that pool and is fired separately, on a one-in-two roll,
     * with the isHumility flag set.
     */
    public static final RegistryObject<Item> CHARITY_KNIFE_ITEM = ITEMS.register("charity_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CHASTITY_KNIFE_ITEM = ITEMS.register("chastity_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DILIGENCE_KNIFE_ITEM = ITEMS.register("diligence_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HUMILITY_KNIFE_ITEM = ITEMS.register("humility_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> KINDNESS_KNIFE_ITEM = ITEMS.register("kindness_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PATIENCE_KNIFE_ITEM = ITEMS.register("patience_knife", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> TEMPERANCE_KNIFE_ITEM = ITEMS.register("temperance_knife", () -> new Item(new Item.Properties()));
    /**
     * ADAM_SMASHER is in the invulnerability-reset list of onLivingHurt, and its tool tier is
     * registered after Tiers.NETHERITE at the end of the constructor.
     */
    public static final RegistryObject<Item> ADAM_SMASHER = ITEMS.register("adam_smasher", AdamSmasherItem::new);
    public static final RegistryObject<Item> ADAM_SMASHER_FLYING_ITEM = ITEMS.register("adam_smasher_flying", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> ADAMS_RAGE_ITEM = ITEMS.register("adams_rage", () -> new Item(new Item.Properties()));
    /**
     * ANGELS_WINGS is declared among the weapons but is added to the creative tab last, after the
     * enchanted books.
     */
    public static final RegistryObject<Item> ANGELS_WINGS = ITEMS.register("angels_wings", AngelWingsItem::new);
    /**
     * Feather Shards takes part in three paths here. Right-click activates a molt when
     * FeatherShardsItem.hasMolt is true, left-click calls performAttack, and onPlayerTick refills
     * its single charge.
     */
    public static final RegistryObject<Item> FEATHER_SHARDS = ITEMS.register("feather_shards", FeatherShardsItem::new);
    public static final RegistryObject<Item> FEATHER_ITEM = ITEMS.register("feathers", () -> new Item(new Item.Properties()));
    /**
     * Excalibur is reached from right-click, from left-click through performAttack, and from
     * onLivingHurt, which checks its block window against ExcaliburItem.blockEndTicks.
     */
    public static final RegistryObject<Item> EXCALIBUR = ITEMS.register("excalibur", ExcaliburItem::new);
    /**
     * Calamitous Collapse is wired into right-click, left-click (slash first, then throw), the
     * player tick (ready sync and server tick), and the login and logout phantom cleanup.
     */
    public static final RegistryObject<Item> CALAMITOUS_COLLAPSE = ITEMS.register("calamitous_collapse", CalamitousCollapseItem::new);
    /**
     * Cosmos Ark handles parries in onLivingHurt, attacks in handleLeftClick, and charge and
     * scissor state in onCosmosArkServerTick.
     */
    public static final RegistryObject<Item> COSMOS_ARK = ITEMS.register("cosmosark", CosmosArkItem::new);
    /**
     * The Leviathan Axe is hooked into right-click, left-click, block-click cancellation, the
     * server tick, player login and death, and mob level joins.
     */
    public static final RegistryObject<Item> LEVIATHAN_AXE = ITEMS.register("leviathanaxe", LeviathanAxeItem::new);
    public static final RegistryObject<Item> COSMOS_NEEDLE_ITEM = ITEMS.register("cosmosneedle", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> COSMOS_THUNDER_ITEM = ITEMS.register("cosmosthunder", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> COSMOS_RIGHT_ITEM = ITEMS.register("cosmosright", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> COSMOS_LEFT_ITEM = ITEMS.register("cosmosleft", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DETERMINATION_ITEM = ITEMS.register("determination", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PLEDGE_ITEM = ITEMS.register("pledge", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CALAMITY_SEED = ITEMS.register("calamity_seed", CalamitySeedItem::new);
    public static final RegistryObject<Item> COSMOS_SCOURGE = ITEMS.register("cosmos_scourge", com.pridalio.toastsweapons.item.CosmosScourgeItem::new);
    public static final RegistryObject<Item> LEVIATHAN_WRATH = ITEMS.register("leviathan_wrath", LeviathanWrathItem::new);
    public static final RegistryObject<Item> FRENZY_BLADE = ITEMS.register("frenzy_blade", FrenzyBladeItem::new);
    public static final RegistryObject<Item> HELL_TEARS = ITEMS.register("hell_tears", HellTearsItem::new);
    public static final RegistryObject<Item> CYBERWARE = ITEMS.register("cyberware", CyberwareItem::new);
    public static final RegistryObject<Item> ETERNAL_SUN = ITEMS.register("eternal_sun", EternalSunItem::new);
    public static final RegistryObject<Item> EVERSTAR = ITEMS.register("everstar", EverstarItem::new);
    public static final RegistryObject<Item> ANGELS_RING = ITEMS.register("angels_ring", AngelsRingItem::new);
    /**
     * The Hundred Weapons Box menu type comes from ModMenuTypes and is bound to
     * HundredWeaponsBoxScreen in ClientModEvents.onClientSetup.
     */
    public static final RegistryObject<Item> HUNDRED_WEAPONS_BOX = ITEMS.register("hundred_weapons_box", HundredWeaponsBoxItem::new);

    /**
     * Each sound is created from a ResourceLocation in the MODID namespace whose path repeats the
     * registry name, here toastsweapons:flying. Keeping the two strings equal is the convention
     * followed by each sound in this class.
     */
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> FLYING_SOUND = SOUND_EVENTS.register("flying",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "flying")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> DEFENDED_SOUND = SOUND_EVENTS.register("defended",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "defended")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> SWORD_SOUND = SOUND_EVENTS.register("sword",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "sword")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> SWORD_HIT_SOUND = SOUND_EVENTS.register("swordhit",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> FLYING_SWORD_HIT_SOUND = SOUND_EVENTS.register("flyingswordhit",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "flyingswordhit")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> SCISSOR_SNAP_SOUND = SOUND_EVENTS.register("scissor_snap",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "scissor_snap")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> SWIFT_SLICE_SOUND = SOUND_EVENTS.register("swift_slice",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swift_slice")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> MEATY_SLASH_SOUND = SOUND_EVENTS.register("meaty_slash",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "meaty_slash")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> PHANTOM_PHOENIX_SOUND = SOUND_EVENTS.register("phantom_phoenix",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "phantom_phoenix")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> RAGE_FULL_SOUND = SOUND_EVENTS.register("rage_full",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rage_full")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> RAGE_ACTIVATE_SOUND = SOUND_EVENTS.register("rage_activate",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rage_activate")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> RAGE_END_SOUND = SOUND_EVENTS.register("rage_end",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "rage_end")));
    public static final RegistryObject<net.minecraft.sounds.SoundEvent> ADRENALINE_FULL_SOUND = SOUND_EVENTS.register("adrenaline_full",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "adrenaline_full")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> ADRENALINE_ACTIVATE_SOUND = SOUND_EVENTS.register("adrenaline_activate",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "adrenaline_activate")));

    public static final RegistryObject<net.minecraft.sounds.SoundEvent> ADRENALINE_LOSS_SOUND = SOUND_EVENTS.register("adrenaline_loss",
            () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "adrenaline_loss")));

    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> RAGE_SPARK = PARTICLE_TYPES.register("rage_spark",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> ADRENALINE_SPARK = PARTICLE_TYPES.register("adrenaline_spark",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});

    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> TEAR_ORB = PARTICLE_TYPES.register("tear_orb",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> CALAMITY_ORB = PARTICLE_TYPES.register("calamity_orb",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> CALAMITY_FLASH = PARTICLE_TYPES.register("calamity_flash",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> CALAMITY_SIGIL = PARTICLE_TYPES.register("calamity_sigil",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    /**
     * Unlike the simple particle types, this one carries CalamityArcParticleOptions. The type is
     * therefore built with that class's DESERIALIZER and returns its CODEC from the override
     * below, and both must describe the same fields.
     */
    public static final RegistryObject<net.minecraft.core.particles.ParticleType<com.pridalio.toastsweapons.particle.CalamityArcParticleOptions>> CALAMITY_ARC =
            PARTICLE_TYPES.register("calamity_arc", () -> new net.minecraft.core.particles.ParticleType<com.pridalio.toastsweapons.particle.CalamityArcParticleOptions>(
                    false, com.pridalio.toastsweapons.particle.CalamityArcParticleOptions.DESERIALIZER) {
                @Override
                public com.mojang.serialization.Codec<com.pridalio.toastsweapons.particle.CalamityArcParticleOptions> m_7652_() {
                    return com.pridalio.toastsweapons.particle.CalamityArcParticleOptions.CODEC;
                }
            });

    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> LEVIATHAN_SHARD = PARTICLE_TYPES.register("leviathan_shard",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});
    public static final RegistryObject<net.minecraft.core.particles.SimpleParticleType> LEVIATHAN_SPARK = PARTICLE_TYPES.register("leviathan_spark",
            () -> new net.minecraft.core.particles.SimpleParticleType(false) {});

    /**
     * Ten hit sounds are registered in list order, so index 0 is swordhit1 and index 9 is
     * swordhit10. List.of makes the list unmodifiable, and callers that index it must stay within
     * 0 to 9.
     */
    public static final java.util.List<RegistryObject<net.minecraft.sounds.SoundEvent>> SWORD_HIT_SOUNDS = java.util.List.of(
            SOUND_EVENTS.register("swordhit1", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit1"))),
            SOUND_EVENTS.register("swordhit2", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit2"))),
            SOUND_EVENTS.register("swordhit3", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit3"))),
            SOUND_EVENTS.register("swordhit4", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit4"))),
            SOUND_EVENTS.register("swordhit5", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit5"))),
            SOUND_EVENTS.register("swordhit6", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit6"))),
            SOUND_EVENTS.register("swordhit7", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit7"))),
            SOUND_EVENTS.register("swordhit8", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit8"))),
            SOUND_EVENTS.register("swordhit9", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit9"))),
            SOUND_EVENTS.register("swordhit10", () -> net.minecraft.sounds.SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath(MODID, "swordhit10")))
    );

    /**
     * Enchantments are referenced in two ways in this class: by RegistryObject, and by literal id
     * strings in onItemTooltip. In those strings, "toastsweapons:" plus the name given here must
     * match exactly.
     */
    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> WHIRLWIND =
            ENCHANTMENTS.register("whirlwind", WhirlwindEnchantment::new);
    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> ARIA =
            ENCHANTMENTS.register("aria", AriaEnchantment::new);
    /**
     * The enchantment and SHADOW_SWALLOW_EFFECT share the path "shadow_swallow" but live in
     * different registries. onPlayerTick reads the enchantment for reach, and onLivingHurt reads
     * the effect for bonus damage.
     */
    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> SHADOW_SWALLOW =
            ENCHANTMENTS.register("shadow_swallow", ShadowSwallowEnchantment::new);

    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> DANTE_SYMPHONY =
            ENCHANTMENTS.register("dante_symphony", DanteSymphonyEnchantment::new);

    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> SPIRIT_SLAYER =
            ENCHANTMENTS.register("spirit_slayer", SpiritSlayerEnchantment::new);

    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> GUTS =
            ENCHANTMENTS.register("guts", GutsEnchantment::new);

    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> POLARIS =
            ENCHANTMENTS.register("polaris", PolarisEnchantment::new);

    /**
     * RAIN gates Rainy Days. checkRainyRevert turns a Rainy Days with level 0 of it back into
     * Broken Sunblaze, revertRainyToSunblaze strips it, and the client transform handler refuses
     * to record a form without it.
     */
    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> RAIN =
            ENCHANTMENTS.register("rain", RainEnchantment::new);

    /**
     * The creative tab offers this enchantment as a level-5 book, the highest level placed there.
     */
    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> CALAMITY_IMPENDING =
            ENCHANTMENTS.register("calamity_impending", CalamityImpendingEnchantment::new);

    public static final RegistryObject<net.minecraft.world.item.enchantment.Enchantment> FEATHER_MOLT =
            ENCHANTMENTS.register("feather_molt", FeatherMoltEnchantment::new);

    /**
     * A target with SUNBURN makes onLivingHurt multiply damage from player sources by 1.3, so 10
     * becomes 13.
     */
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> SUNBURN =
            MOB_EFFECTS.register("sunburn", SunburnEffect::new);

    /**
     * BALANCE is applied at amplifier 0 in two places: by updatePull when a pull ends, and by
     * updateDash when a Rainy combined dash ends. Its duration is the matching
     * BALANCE_EFFECT_DURATION config value times 20.
     */
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> BALANCE =
            MOB_EFFECTS.register("balance", BalanceEffect::new);

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> SHADOW_ROTTING =
            MOB_EFFECTS.register("shadow_rotting", ShadowRottingEffect::new);

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> SHADOW_SWALLOW_EFFECT =
            MOB_EFFECTS.register("shadow_swallow", ShadowSwallowEffect::new);

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> ANIMA_POLLUTING =
            MOB_EFFECTS.register("anima_polluting", AnimaPollutingEffect::new);

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> HELLFIRE_BURNING =
            MOB_EFFECTS.register("hellfire_burning", HellfireBurningEffect::new);

    /**
     * Registered as "rainerosion". While this effect is on an entity, the Added, Remove and
     * Expired handlers keep a matching armor modifier under RAIN_EROSION_ARMOR_UUID.
     */
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> RAIN_EROSION =
            MOB_EFFECTS.register("rainerosion", RainErosionEffect::new);

    /**
     * Each RangedAttribute is built with a translation key, a default and a min-max range (here
     * 1.0 within 0.0 to 1024.0), followed by m_22084_(true).
     */
    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> FLYING_RECOVERY =
            ATTRIBUTES.register("flying_recovery", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.flying_recovery", 1.0D, 0.0D, 1024.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> RAGE_RATE =
            ATTRIBUTES.register("ragerate", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.ragerate", 1.0D, 0.0D, 1024.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> ADRENALINE_RATE =
            ATTRIBUTES.register("adrenalinerate", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.adrenalinerate", 1.0D, 0.0D, 1024.0D).m_22084_(true));

    /**
     * The rate and duration-multiplier attributes default to 1.0, whereas the bonus attributes
     * default to 0.0.
     */
    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> RAGE_DURATION_MULTIPLIER =
            ATTRIBUTES.register("rage_duration_multiplier", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.rage_duration_multiplier", 1.0D, 0.0D, 1024.0D).m_22084_(true));

    /**
     * Only the two duration-bonus attributes accept negative values, down to -3600.0. The two
     * damage bonuses start at 0.0 and cannot go below it.
     */
    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> RAGE_DURATION_BONUS =
            ATTRIBUTES.register("rage_duration_bonus", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.rage_duration_bonus", 0.0D, -3600.0D, 3600.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> RAGE_DAMAGE_BONUS =
            ATTRIBUTES.register("rage_damage_bonus", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.rage_damage_bonus", 0.0D, 0.0D, 1024.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> ADRENALINE_DURATION_MULTIPLIER =
            ATTRIBUTES.register("adrenaline_duration_multiplier", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.adrenaline_duration_multiplier", 1.0D, 0.0D, 1024.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> ADRENALINE_DURATION_BONUS =
            ATTRIBUTES.register("adrenaline_duration_bonus", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.adrenaline_duration_bonus", 0.0D, -3600.0D, 3600.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> ADRENALINE_DAMAGE_BONUS =
            ATTRIBUTES.register("adrenaline_damage_bonus", () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute(
                    "attribute.name.toastsweapons.adrenaline_damage_bonus", 0.0D, 0.0D, 1024.0D).m_22084_(true));

    public static final RegistryObject<net.minecraft.world.effect.MobEffect> STARRY_LIGHT_EFFECT =
            MOB_EFFECTS.register("starry_light", StarryLightEffect::new);
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> STARRY_DARK_EFFECT =
            MOB_EFFECTS.register("starry_dark", StarryDarkEffect::new);
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> HEAVENS_ABLUTION_EFFECT =
            MOB_EFFECTS.register("heavens_ablution", com.pridalio.toastsweapons.effect.HeavensAblutionEffect::new);
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> MODEST_EFFECT =
            MOB_EFFECTS.register("modest", com.pridalio.toastsweapons.effect.ModestEffect::new);
    /**
     * Both feather effects use FeatherMoltEffect and differ only in category and colour. The path
     * "feathers" does not clash with FEATHER_ITEM, which has the same path, because the two live
     * in separate registries.
     */
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> FEATHER_MOLT_EFFECT =
            MOB_EFFECTS.register("feathers", () -> new FeatherMoltEffect(net.minecraft.world.effect.MobEffectCategory.BENEFICIAL, 0xC0C0C0));
    public static final RegistryObject<net.minecraft.world.effect.MobEffect> FEATHER_COOLDOWN_EFFECT =
            MOB_EFFECTS.register("no_feathers", () -> new FeatherMoltEffect(net.minecraft.world.effect.MobEffectCategory.NEUTRAL, 0xA9A9A9));

    /**
     * These serializers bind recipe types to their Serializer classes. The core-ritual recipe
     * condition serializer is registered separately, in the constructor, through CraftingHelper.
     */
    public static final RegistryObject<RecipeSerializer<?>> ENCHANTED_SMITHING =
            RECIPE_SERIALIZERS.register("smithing_enchant", EnchantedSmithingRecipe.Serializer::new);

    public static final RegistryObject<RecipeSerializer<?>> SHARPNESS_CRAFTING =
            RECIPE_SERIALIZERS.register("sharpness_crafting", SharpnessCraftingRecipe.Serializer::new);

    public static final RegistryObject<RecipeSerializer<?>> ANGELS_WINGS_CRAFTING =
            RECIPE_SERIALIZERS.register("angels_wings_crafting", AngelsWingsCraftingRecipe.Serializer::new);

    public static final RegistryObject<net.minecraft.world.item.crafting.RecipeSerializer<?>> GATED_CRAFTING_SHAPED =
            RECIPE_SERIALIZERS.register("gated_crafting_shaped", GatedShapedRecipe.Serializer::new);


    // Entities
    public static final RegistryObject<EntityType<MadAxeProjectileEntity>> MAD_AXE_PROJECTILE = ENTITY_TYPES.register("madaxe_projectile",
            () -> EntityType.Builder.<MadAxeProjectileEntity>m_20704_(MadAxeProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("madaxe_projectile"));
    /**
     * The entity types here all use MobCategory.MISC and the same builder chain, ending in
     * m_20712_ with the registry name. Only the factory and the numeric arguments change, for
     * example 0.5f, 16 and 1 here against 1.0f, 150 and 1 for ADAM_SMASHER_PROJECTILE.
     */
    public static final RegistryObject<EntityType<SunblazeShiningProjectileEntity>> SUNBLAZE_SHINING_PROJECTILE = ENTITY_TYPES.register("sunblaze_shining",
            () -> EntityType.Builder.<SunblazeShiningProjectileEntity>m_20704_(SunblazeShiningProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("sunblaze_shining"));
    public static final RegistryObject<EntityType<SunbadgeProjectileEntity>> SUNBADGE_PROJECTILE = ENTITY_TYPES.register("sunbadge",
            () -> EntityType.Builder.<SunbadgeProjectileEntity>m_20704_(SunbadgeProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("sunbadge"));
    public static final RegistryObject<EntityType<ShadowCutterProjectileEntity>> SHADOW_CUTTER_PROJECTILE = ENTITY_TYPES.register("shadow_cutter",
            () -> EntityType.Builder.<ShadowCutterProjectileEntity>m_20704_(ShadowCutterProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("shadow_cutter"));
    public static final RegistryObject<EntityType<AnimaPollutingProjectileEntity>> ANIMA_POLLUTING_PROJECTILE = ENTITY_TYPES.register("anima_polluting",
            () -> EntityType.Builder.<AnimaPollutingProjectileEntity>m_20704_(AnimaPollutingProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("anima_polluting"));
    public static final RegistryObject<EntityType<AnimaPollutionProjectileEntity>> ANIMA_POLLUTION_PROJECTILE = ENTITY_TYPES.register("anima_pollution",
            () -> EntityType.Builder.<AnimaPollutionProjectileEntity>m_20704_(AnimaPollutionProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("anima_pollution"));
    public static final RegistryObject<EntityType<HellfireCutterProjectileEntity>> HELLFIRE_CUTTER_PROJECTILE = ENTITY_TYPES.register("hellfire_cutter",
            () -> EntityType.Builder.<HellfireCutterProjectileEntity>m_20704_(HellfireCutterProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("hellfire_cutter"));
    public static final RegistryObject<EntityType<HellfireCuttingProjectileEntity>> HELLFIRE_CUTTING_PROJECTILE = ENTITY_TYPES.register("hellfire_cutting",
            () -> EntityType.Builder.<HellfireCuttingProjectileEntity>m_20704_(HellfireCuttingProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_("hellfire_cutting"));
    /**
     * STARRY_LIGHT_PROJECTILE and STARRY_DARK_PROJECTILE are two registered types built from the
     * same StarryProjectileEntity factory. handleStarryNightLeftClick passes only an isLight flag
     * to the constructor, and the client registers the same renderer for both.
     */
    public static final RegistryObject<EntityType<StarryProjectileEntity>> STARRY_LIGHT_PROJECTILE = ENTITY_TYPES.register("starry_light",
            () -> EntityType.Builder.<StarryProjectileEntity>m_20704_(StarryProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(16).m_20717_(1).m_20712_("starry_light"));
    public static final RegistryObject<EntityType<StarryProjectileEntity>> STARRY_DARK_PROJECTILE = ENTITY_TYPES.register("starry_dark",
            () -> EntityType.Builder.<StarryProjectileEntity>m_20704_(StarryProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(16).m_20717_(1).m_20712_("starry_dark"));
    public static final RegistryObject<EntityType<StarrySubProjectileEntity>> STARRY_SUB_PROJECTILE = ENTITY_TYPES.register("starry_sub",
            () -> EntityType.Builder.<StarrySubProjectileEntity>m_20704_(StarrySubProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(16).m_20717_(1).m_20712_("starry_sub"));
    /**
     * Spawned by spawnHeavensKnife, up to five per right-click.
     */
    public static final RegistryObject<EntityType<HeavensKnifeProjectileEntity>> HEAVENS_KNIFE_PROJECTILE = ENTITY_TYPES.register("heavens_knife",
            () -> EntityType.Builder.<HeavensKnifeProjectileEntity>m_20704_(HeavensKnifeProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(150).m_20717_(1).m_20712_("heavens_knife"));
    public static final RegistryObject<EntityType<AdamSmasherProjectileEntity>> ADAM_SMASHER_PROJECTILE = ENTITY_TYPES.register("adam_smasher_projectile",
            () -> EntityType.Builder.<AdamSmasherProjectileEntity>m_20704_(AdamSmasherProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f).m_20702_(150).m_20717_(1).m_20712_("adam_smasher_projectile"));
    /**
     * FEATHER_PROJECTILE, FEATHER_TRACER_PROJECTILE and DETERMINATION_PROJECTILE each have their
     * own entity class but share FeatherProjectileRenderer on the client.
     */
    public static final RegistryObject<EntityType<FeatherProjectileEntity>> FEATHER_PROJECTILE = ENTITY_TYPES.register("feather",
            () -> EntityType.Builder.<FeatherProjectileEntity>m_20704_(FeatherProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(150).m_20717_(1).m_20712_("feather"));

    public static final RegistryObject<EntityType<FeatherTracerProjectileEntity>> FEATHER_TRACER_PROJECTILE =
            ENTITY_TYPES.register("feather_tracer",
                    () -> EntityType.Builder.<FeatherTracerProjectileEntity>m_20704_(FeatherTracerProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(150).m_20717_(1).m_20712_("feather_tracer"));

    public static final RegistryObject<EntityType<DeterminationProjectileEntity>> DETERMINATION_PROJECTILE =
            ENTITY_TYPES.register("determination_projectile",
                    () -> EntityType.Builder.<DeterminationProjectileEntity>m_20704_(DeterminationProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(150).m_20717_(1).m_20712_("determination_projectile"));

    public static final RegistryObject<EntityType<PledgeProjectileEntity>> PLEDGE_PROJECTILE =
            ENTITY_TYPES.register("pledge_projectile",
                    () -> EntityType.Builder.<PledgeProjectileEntity>m_20704_(PledgeProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(150).m_20717_(1).m_20712_("pledge_projectile"));

    /**
     * This type uses 0.42f where most neighbours use 0.5f. All Calamitous types here are drawn
     * through FadeAwareRenderer, while CALAMITY_SEED_MARK is registered with its own renderer
     * unwrapped.
     */
    public static final RegistryObject<EntityType<CalamitousProjectileEntity>> CALAMITOUS_PROJECTILE =
            ENTITY_TYPES.register("calamitous_projectile",
                    () -> EntityType.Builder.<CalamitousProjectileEntity>m_20704_(CalamitousProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.42f, 0.42f).m_20702_(150).m_20717_(1).m_20712_("calamitous_projectile"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.CalamitousSlashEntity>> CALAMITOUS_SLASH =
            ENTITY_TYPES.register("calamitous_slash",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.CalamitousSlashEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.CalamitousSlashEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1).m_20712_("calamitous_slash"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.CalamitousBoltEntity>> CALAMITOUS_BOLT =
            ENTITY_TYPES.register("calamitous_bolt",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.CalamitousBoltEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.CalamitousBoltEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(96).m_20717_(1).m_20712_("calamitous_bolt"));
    public static final RegistryObject<EntityType<CalamitySeedMarkEntity>> CALAMITY_SEED_MARK =
            ENTITY_TYPES.register("calamity_seed_mark",
                    () -> EntityType.Builder.<CalamitySeedMarkEntity>m_20704_(CalamitySeedMarkEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(96).m_20717_(1).m_20712_("calamity_seed_mark"));

    /**
     * The frost ring and the frost geyser are the only types here that pass 10 to m_20717_; every
     * other entity type passes 1.
     */
    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanFrostRingEntity>> LEVIATHAN_FROST_RING =
            ENTITY_TYPES.register("leviathan_frost_ring",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanFrostRingEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanFrostRingEntity::new, MobCategory.MISC)
                            .m_20699_(0.2f, 0.2f).m_20702_(64).m_20717_(10).m_20712_("leviathan_frost_ring"));
    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanBeamEntity>> LEVIATHAN_BEAM =
            ENTITY_TYPES.register("leviathan_beam",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanBeamEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanBeamEntity::new, MobCategory.MISC)
                            .m_20699_(0.4f, 0.4f).m_20702_(64).m_20717_(1).m_20712_("leviathan_beam"));
    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanIceOrbEntity>> LEVIATHAN_ICE_ORB =
            ENTITY_TYPES.register("leviathan_ice_orb",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanIceOrbEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanIceOrbEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1).m_20712_("leviathan_ice_orb"));
    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanFrostGeyserEntity>> LEVIATHAN_FROST_GEYSER =
            ENTITY_TYPES.register("leviathan_frost_geyser",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanFrostGeyserEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanFrostGeyserEntity::new, MobCategory.MISC)
                            .m_20699_(0.2f, 0.2f).m_20702_(64).m_20717_(10).m_20712_("leviathan_frost_geyser"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.CalamitousMarkEntity>> CALAMITOUS_MARK =
            ENTITY_TYPES.register("calamitous_mark",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.CalamitousMarkEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.CalamitousMarkEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f).m_20702_(100).m_20717_(1)
                            .m_20712_("calamitous_mark"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanQiEntity>> LEVIATHAN_QI =
            ENTITY_TYPES.register("leviathan_qi",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanQiEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanQiEntity::new, MobCategory.MISC)
                            .m_20699_(10.0f, 0.7f).m_20702_(150).m_20717_(1)
                            .m_20712_("leviathan_qi"));

    /**
     * The thrown and orbiting Leviathan axes are distinct types but share
     * LeviathanAxeThrowRenderer. LeviathanAxeItem is told about logins, deaths and mob joins
     * through the handlers below.
     */
    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity>>
            LEVIATHAN_AXE_THROWN = ENTITY_TYPES.register("leviathan_axe_thrown",
            () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanAxeThrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f).m_20702_(96).m_20717_(1)
                    .m_20712_("leviathan_axe_thrown"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanOrbitAxeEntity>>
            LEVIATHAN_ORBIT_AXE = ENTITY_TYPES.register("leviathan_orbit_axe",
            () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanOrbitAxeEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanOrbitAxeEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f).m_20702_(96).m_20717_(1)
                    .m_20712_("leviathan_orbit_axe"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.LeviathanIceSpikeEntity>>
            LEVIATHAN_ICE_SPIKE = ENTITY_TYPES.register("leviathan_ice_spike",
            () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.LeviathanIceSpikeEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.LeviathanIceSpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1)
                    .m_20712_("leviathan_ice_spike"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.CosmosNeedleEntity>> COSMOS_NEEDLE =
            ENTITY_TYPES.register("cosmosneedle_projectile",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.CosmosNeedleEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.CosmosNeedleEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 1.0f).m_20702_(150).m_20717_(1)
                            .m_20712_("cosmosneedle_projectile"));

    public static final RegistryObject<EntityType<com.pridalio.toastsweapons.entity.CosmosThunderEntity>> COSMOS_THUNDER =
            ENTITY_TYPES.register("cosmosthunder_projectile",
                    () -> EntityType.Builder.<com.pridalio.toastsweapons.entity.CosmosThunderEntity>m_20704_(
                            com.pridalio.toastsweapons.entity.CosmosThunderEntity::new, MobCategory.MISC)
                            .m_20699_(0.8f, 0.8f).m_20702_(150).m_20717_(1)
                            .m_20712_("cosmosthunder_projectile"));

    public static final RegistryObject<EntityType<CosmosArkScissorEntity>> COSMOS_ARK_SCISSOR = ENTITY_TYPES.register("cosmosark_scissor",
            () -> EntityType.Builder.<CosmosArkScissorEntity>m_20704_(CosmosArkScissorEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(64).m_20717_(1).m_20712_("cosmosark_scissor"));
    public static final RegistryObject<EntityType<CosmosArkThrownEntity>> COSMOS_ARK_THROWN = ENTITY_TYPES.register("cosmosark_thrown",
            () -> EntityType.Builder.<CosmosArkThrownEntity>m_20704_(CosmosArkThrownEntity::new, MobCategory.MISC)
                    .m_20699_(4.0f, 4.0f).m_20702_(50).m_20717_(1).m_20712_("cosmosark_thrown"));

    // Tick-based dashing system
    private static final Map<UUID, Integer> dashingPlayers = new HashMap<>();
    /**
     * Maps a dashing player to the UUIDs already hit in the current dash, so updateDash damages
     * each entity once per dash. handleLonginusDash and handleRainyCombined replace the set with
     * an empty one, and updateDash drops it together with the dashingPlayers counter.
     */
    private static final Map<UUID, Set<UUID>> dashDamagedEntities = new HashMap<>();

    // Balance system
    private static final Map<UUID, Integer> pullingPlayers = new HashMap<>();

    // Rainy Days combined skill tracking
    private static final Set<UUID> rainyCombinedPlayers = new HashSet<>();
    // Rainy mode tracking (selects the rainy config values)
    private static final Set<UUID> dashingRainyPlayers = new HashSet<>();
    /**
     * Membership in dashingRainyPlayers or pullingRainyPlayers makes updateDash, updatePull and
     * onLivingHurt read the RAINY_ config values instead of the SUNBLAZE_ ones. Players are added
     * only when a skill starts in rainy mode and removed when the matching counter runs out. The
     * dash and pull state is only changed from onRightClick and onPlayerTick, and both return
     * early on the client side.
     */
    private static final Set<UUID> pullingRainyPlayers = new HashSet<>();
    // Last modifier signature applied by Rainy Days
    private static final Map<UUID, String[]> lastRainyMods = new HashMap<>();

    /**
     * This is only a label. Lookup and removal of the Shadow Cleaver reach modifier go through
     * ShadowCleaverItem.REACH_MODIFIER_UUID, and this name is used whether or not the Shadow
     * Swallow bonus is part of the value.
     */
    private static final String SHADOW_SWALLOW_REACH_MODIFIER_NAME = "shadow_swallow_reach_bonus";

    // 羽翼充能进度计数器
    private static final Map<java.util.UUID, Integer> featherChargeProgress = new java.util.HashMap<>();

    /**
     * Gives the Rain Erosion armor modifier a fixed identity. The Added handler can then remove an
     * earlier copy before adding a new one, and the Remove and Expired handlers can strip it
     * without holding a reference.
     */
    private static final java.util.UUID RAIN_EROSION_ARMOR_UUID =
            java.util.UUID.fromString("7d3f1b5e-4b9a-4e8f-9f41-4a5f8c1d2b73");

    // Creative Mode Tab
    public static final RegistryObject<CreativeModeTab> TAB = CREATIVE_MODE_TABS.register("tab",
            () -> CreativeModeTab.builder().withTabsBefore(CreativeModeTabs.f_256797_)
                    .m_257737_(() -> new ItemStack(MAD_AXE.get()))
                    .m_257941_(Component.m_237115_("itemGroup.toastsweapons"))
                    .m_257501_((parameters, output) -> {
                        // Tab entries appear in call order: the weapons listed here, then ten
                        // enchanted books, then ANGELS_WINGS. Items registered above but not
                        // passed to output, such as the projectile display items and knives, do
                        // not appear in the tab.
                        output.m_246326_(MAD_AXE.get());
                        output.m_246326_(SUNBLAZE.get());
                        output.m_246326_(SUNBLAZE_LONGINUS.get());
                        output.m_246326_(SUNBLAZE_BALANCE.get());
                        output.m_246326_(BROKEN_SUNBLAZE.get());
                        output.m_246326_(RAINY_DAYS.get());
                        output.m_246326_(SHADOW_CLEAVER.get());
                        output.m_246326_(ANIMA_GREATSWORD.get());
                        output.m_246326_(BLEEDING_HELLFIRE.get());
                        output.m_246326_(STARRY_NIGHT.get());
                        output.m_246326_(HEAVENS_VAULT.get());
                        output.m_246326_(ADAM_SMASHER.get());
                        output.m_246326_(FEATHER_SHARDS.get());
                        output.m_246326_(EXCALIBUR.get());
                        output.m_246326_(CALAMITOUS_COLLAPSE.get());
                        output.m_246326_(CALAMITY_SEED.get());
                        output.m_246326_(COSMOS_SCOURGE.get());
                        output.m_246326_(LEVIATHAN_WRATH.get());
                        output.m_246326_(FRENZY_BLADE.get());
                        output.m_246326_(HELL_TEARS.get());
                        output.m_246326_(CYBERWARE.get());
                        output.m_246326_(ETERNAL_SUN.get());
                        output.m_246326_(EVERSTAR.get());
                        output.m_246326_(ANGELS_RING.get());
                        output.m_246326_(HUNDRED_WEAPONS_BOX.get());
                        output.m_246326_(COSMOS_ARK.get());
                        output.m_246326_(LEVIATHAN_AXE.get());
                        // Enchanted books
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(WHIRLWIND.get(), 1)));
                        // Each book is built from an EnchantmentInstance at a fixed level: ARIA at
                        // 3, CALAMITY_IMPENDING at 5, and the rest at 1.
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(ARIA.get(), 3)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(SHADOW_SWALLOW.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(DANTE_SYMPHONY.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(SPIRIT_SLAYER.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(GUTS.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(FEATHER_MOLT.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(POLARIS.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(RAIN.get(), 1)));
                        output.m_246342_(net.minecraft.world.item.EnchantedBookItem.m_41161_(
                                new net.minecraft.world.item.enchantment.EnchantmentInstance(CALAMITY_IMPENDING.get(), 5)));
                        // 天使之翼置于标签末尾
                        output.m_246326_(ANGELS_WINGS.get());
                    }).m_257652_());

    /**
     * Setup runs in this order: configs first, then each DeferredRegister bound to the mod bus,
     * then Forge-bus handlers, client-only handlers, networking, the common-setup hook, and
     * finally the tier ordering. The registers have to be bound here, during construction, so they
     * are listening before the registry events fire.
     */
    public toastsweapons(FMLJavaModLoadingContext context) {
        // Logs a fixed marker line once per construction; nothing else reads it.
        LogUtils.getLogger().info("[ToastsWeapons] 灾厄射弹表现构建标识 GLOW-MASK-2（发光剪影用蒙版贴图：背景 RGB=0，纯加算下不发光；加色外壳按亮度预乘）");

        // All three COMMON configs go into one subfolder, for example
        // ToastsWeapons/toastsweapons-rippers.toml where File.separator is '/'. The
        // ToastsWeaponsConfig values read throughout this class come from the first spec.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ToastsWeaponsConfig.COMMON_CONFIG,
                "ToastsWeapons" + File.separator + "toastsweapons.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.pridalio.toastsweapons.config.RageAdrenalineConfig.COMMON_CONFIG,
                "ToastsWeapons" + File.separator + "toastsweapons-rippers.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.pridalio.toastsweapons.config.CoreConfig.COMMON_CONFIG,
                "ToastsWeapons" + File.separator + "toastsweapons-cores.toml");
        // 注册核心仪式开关的配方条件序列化器
        net.minecraftforge.common.crafting.CraftingHelper.register(
                com.pridalio.toastsweapons.core.CoreRitualsEnabledCondition.Serializer.INSTANCE);

        // A DeferredRegister left out of the calls below would never create its entries, and the
        // RegistryObjects declared for it would stay unfilled.
        IEventBus modEventBus = context.getModEventBus();
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        ENCHANTMENTS.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        // ModMenuTypes holds its own register. The HUNDRED_WEAPONS_BOX menu it provides is bound
        // to its screen in ClientModEvents.onClientSetup.
        ModMenuTypes.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ATTRIBUTES.register(modEventBus);

        // The attribute listener goes on the mod bus because EntityAttributeModificationEvent is a
        // mod-bus event. Registering this instance subscribes its non-static @SubscribeEvent
        // methods, while each handler below is registered as a Class, which subscribes only its
        // static methods.
        modEventBus.addListener(this::onAttributeModification);
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(AngelWingsFlightHandler.class);
        MinecraftForge.EVENT_BUS.register(CalamityImpendingHandler.class);
        MinecraftForge.EVENT_BUS.register(RageAdrenalineHandler.class);
        MinecraftForge.EVENT_BUS.register(CalamitySeedHandler.class);
        MinecraftForge.EVENT_BUS.register(CosmosScourgeHandler.class);
        MinecraftForge.EVENT_BUS.register(CosmosScourgeRitual.class);
        MinecraftForge.EVENT_BUS.register(LeviathanWrathRitual.class);
        MinecraftForge.EVENT_BUS.register(FrenzyBladeRitual.class);
        MinecraftForge.EVENT_BUS.register(HellTearsHandler.class);
        MinecraftForge.EVENT_BUS.register(HellTearsRitual.class);
        MinecraftForge.EVENT_BUS.register(CyberwareHandler.class);
        MinecraftForge.EVENT_BUS.register(CyberwareRitual.class);
        MinecraftForge.EVENT_BUS.register(EternalSunRitual.class);
        // 核心仪式调度
        MinecraftForge.EVENT_BUS.register(com.pridalio.toastsweapons.core.ModCores.class);
        MinecraftForge.EVENT_BUS.register(EverstarHandler.class);
        MinecraftForge.EVENT_BUS.register(EverstarRitual.class);
        MinecraftForge.EVENT_BUS.register(AngelsRingHandler.class);
        MinecraftForge.EVENT_BUS.register(AngelsRingRitual.class);
        MinecraftForge.EVENT_BUS.register(HundredWeaponsBoxHandler.class);
        // Better Combat 联动
        MinecraftForge.EVENT_BUS.register(BetterCombatCompat.class);

        // The nested lambda keeps the client-only classes from being referenced on a dedicated
        // server: its body runs, and its classes load, only when the dist is CLIENT.
        // ClientRegistration.registerModBus receives the same mod bus as the registers above.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            MinecraftForge.EVENT_BUS.register(AngelWingsClientHandler.class);
            MinecraftForge.EVENT_BUS.register(AngelWingsHudRenderer.class);
            MinecraftForge.EVENT_BUS.register(RageAdrenalineClientHandler.class);
            MinecraftForge.EVENT_BUS.register(RageAdrenalineHudRenderer.class);
            MinecraftForge.EVENT_BUS.register(RageAdrenalineScreenOverlayRenderer.class);
            MinecraftForge.EVENT_BUS.register(CameraShake.class);
            MinecraftForge.EVENT_BUS.register(CalamityEdgeOverlayRenderer.class);
            MinecraftForge.EVENT_BUS.register(LeviathanFrostHudRenderer.class);
            MinecraftForge.EVENT_BUS.register(IceCrackOverlayRenderer.class);
            ClientRegistration.registerModBus(modEventBus);
        });
        // The RecordPacket and TransformPacket sent by ClientTransformHandler travel over
        // ModNetwork.CHANNEL, which this call sets up.
        ModNetwork.register();

        // Curios integration is deferred to common setup and skipped entirely when the mod with
        // CuriosCompat.CURIO_MOD_ID is not loaded, so registerCuriosIntegration runs only
        // alongside that mod.
        modEventBus.addListener((FMLCommonSetupEvent event) -> {
            // 仅在 Curios 已加载时注册其集成
            if (ModList.get().isLoaded(CuriosCompat.CURIO_MOD_ID)) CuriosCompat.registerCuriosIntegration();
        });

        // Register ADAM Smasher tier after Netherite
        TierSortingRegistry.registerTier(
                com.pridalio.toastsweapons.item.ModTiers.ADAM_SMASHER_TIER,
                new ResourceLocation("toastsweapons", "adam_smasher"),
                java.util.List.of(Tiers.NETHERITE),
                java.util.List.of()
        );
    }

    /**
     * Adds each of the nine attributes registered above to EntityType.f_20532_ at its declared
     * default, for example RAGE_RATE at 1.0 and RAGE_DURATION_BONUS at 0.0.
     */
    private void onAttributeModification(EntityAttributeModificationEvent event) {
        event.add(EntityType.f_20532_, FLYING_RECOVERY.get());
        event.add(EntityType.f_20532_, RAGE_RATE.get());
        event.add(EntityType.f_20532_, ADRENALINE_RATE.get());
        event.add(EntityType.f_20532_, RAGE_DURATION_MULTIPLIER.get());
        event.add(EntityType.f_20532_, RAGE_DURATION_BONUS.get());
        event.add(EntityType.f_20532_, RAGE_DAMAGE_BONUS.get());
        event.add(EntityType.f_20532_, ADRENALINE_DURATION_MULTIPLIER.get());
        event.add(EntityType.f_20532_, ADRENALINE_DURATION_BONUS.get());
        event.add(EntityType.f_20532_, ADRENALINE_DAMAGE_BONUS.get());
    }

    // ── Leviathan Axe: re-register stuck axes on player join, clean up on death ──

    @SubscribeEvent
    public void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Runs alongside onPlayerLogin, which listens to the same PlayerLoggedInEvent. This
        // handler acts only for a ServerPlayer and hands it to
        // LeviathanAxeItem.reRegisterStuckAxes.
        if (event.getEntity() instanceof ServerPlayer player) {
            LeviathanAxeItem.reRegisterStuckAxes(player);
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // The death of a ServerPlayer takes the same LeviathanAxeItem.handlePlayerLogout path as a
        // logout, keyed by the player's UUID. Deaths of other entities are ignored here.
        if (event.getEntity() instanceof ServerPlayer player) {
            LeviathanAxeItem.handlePlayerLogout(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only Mob instances are forwarded, and only when the level's m_5776_() check is false.
        // Players, projectiles and other entities joining a level cause nothing here.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Mob mob) {
            LeviathanAxeItem.onMobJoinLevel(mob);
        }
    }

    // ── Enchanted book tooltips for mod enchantments ──

    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        // Adds one coloured description line for the first mod enchantment found in a book's
        // StoredEnchantments list (tag type 10, compound entries), then stops. Whirlwind is not
        // handled here; ClientTooltipHandler adds its line separately.
        ItemStack stack = event.getItemStack();
        // Returns for anything that is not an EnchantedBookItem or that fails m_41782_(). That
        // check guards the m_41783_() read on the next line.
        if (!(stack.m_41720_() instanceof net.minecraft.world.item.EnchantedBookItem) || !stack.m_41782_()) return;
        net.minecraft.nbt.ListTag list = stack.m_41783_().m_128437_("StoredEnchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag tag = list.m_128728_(i);
            // Ids are compared as full strings, so the "toastsweapons:" prefix is part of each
            // match. Because each branch returns, a book holding both guts and aria, stored in
            // that order, shows only the guts line.
            if ("toastsweapons:aria".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.aria.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0xFFE066))));
                return;
            } else if ("toastsweapons:shadow_swallow".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.shadow_swallow.tooltip")
                        .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE));
                return;
            } else if ("toastsweapons:dante_symphony".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.dante_symphony.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0xDC143C))));
                return;
            } else if ("toastsweapons:spirit_slayer".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.spirit_slayer.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0x00FFFF))));
                return;
            } else if ("toastsweapons:guts".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.guts.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0xFF4500))));
                return;
            } else if ("toastsweapons:polaris".equals(tag.m_128461_("id"))) {
                // polaris and rain use the same colour value, as do feather_molt and
                // calamity_impending. Each still has its own translation key.
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.polaris.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0x87CEEB))));
                return;
            } else if ("toastsweapons:rain".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.rain.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0x87CEEB))));
                return;
            } else if ("toastsweapons:feather_molt".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.feather_molt.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0xC0C0C0))));
                return;
            } else if ("toastsweapons:calamity_impending".equals(tag.m_128461_("id"))) {
                event.getToolTip().add(net.minecraft.network.chat.Component.m_237115_("enchantment.toastsweapons.calamity_impending.tooltip")
                        .m_6270_(net.minecraft.network.chat.Style.f_131099_.m_131148_(
                                net.minecraft.network.chat.TextColor.m_131266_(0xC0C0C0))));
                return;
            }
        }
    }

    // ==================== Skill Event Handlers ====================

    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Skills start only on the server. The f_46443_ guard returns on the same side that
        // onLeftClick treats as the client.
        if (event.getLevel().f_46443_) return;
        
        // Prevent double trigger for offhand
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();

        // The chain stops at the first matching item. Longinus, Balance and Rainy Days also need
        // m_20096_() to be true and m_6144_() to be false, and if either check fails they do
        // nothing here; the other weapons have no such condition. Feather Shards falls through
        // silently when FeatherShardsItem.hasMolt returns false.
        if (stack.m_150930_(SUNBLAZE_LONGINUS.get()) && player.m_20096_() && !player.m_6144_()) {
            handleLonginusDash(player, stack, false);
        } else if (stack.m_150930_(SUNBLAZE_BALANCE.get()) && player.m_20096_() && !player.m_6144_()) {
            handleBalancePull(player, stack, false);
        } else if (stack.m_150930_(RAINY_DAYS.get()) && player.m_20096_() && !player.m_6144_()) {
            // Rainy Days chooses dash, pull or both from its two stored forms; see
            // handleRainyDaysSkill.
            handleRainyDaysSkill(player, stack);
        } else if (stack.m_150930_(HEAVENS_VAULT.get())) {
            handleHeavensVaultShoot(player, stack);
        } else if (stack.m_150930_(FEATHER_SHARDS.get()) && FeatherShardsItem.hasMolt(stack)) {
            FeatherShardsItem.tryActivateMolt(player);
        } else if (stack.m_150930_(EXCALIBUR.get())) {
            ExcaliburItem.onRightClick(player, stack);
        } else if (stack.m_150930_(CALAMITOUS_COLLAPSE.get())) {
            CalamitousCollapseItem.onRightClick(player, stack);
        } else if (stack.m_150930_(COSMOS_ARK.get())) {
            CosmosArkItem.onRightClick(player, stack);
        } else if (stack.m_150930_(LEVIATHAN_AXE.get())) {
            LeviathanAxeItem.onRightClick(player, stack);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Each cleanup call receives the Player, except LeviathanAxeItem.handlePlayerLogout, which
        // takes the UUID. Calamitous Collapse state is also cleared again on the next login.
        Player player = event.getEntity();
        CalamitousCollapseItem.removePhantom(player);
        CalamitousCollapseItem.clearCalamityReadyCache(player);
        RageAdrenalineHandler.clearPlayer(player);
        CosmosArkItem.clearChargeSync(player);
        LeviathanAxeItem.handlePlayerLogout(player.m_20148_());
        CalamitySeedHandler.clearPlayer(player);
        CosmosScourgeHandler.clearPlayer(player);
        CosmosScourgeRitual.clearPlayer(player);
        LeviathanWrathRitual.clearPlayer(player);
        FrenzyBladeRitual.clearPlayer(player);
        HellTearsHandler.clearPlayer(player);
        HellTearsRitual.clearPlayer(player);
        CyberwareRitual.clearPlayer(player);
        EverstarRitual.clearPlayer(player);
        EverstarHandler.clearPlayer(player);
        AngelsRingRitual.clearPlayer(player);
        HundredWeaponsBoxHandler.clearPlayer(player);
    }

    // 登录时清理该玩家残留的幻影并清空缓存，同时清扫孤儿幻影
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Repeats the Calamitous Collapse cleanup done at logout for the joining player, then
        // purges phantoms whose owner is no longer online.
        Player player = event.getEntity();
        CalamitousCollapseItem.removePhantom(player);
        CalamitousCollapseItem.clearCalamityReadyCache(player);
        // 清扫持有者已不在线的孤儿幻影
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            // When the player's level is a ServerLevel, only that level is purged. Otherwise, if
            // m_20194_() gives a server, each level from its m_129785_() is purged in turn.
            CalamitousCollapseItem.purgeOrphanPhantoms(sl);
        } else if (player.m_20194_() != null) {
            for (net.minecraft.server.level.ServerLevel sl : player.m_20194_().m_129785_()) {
                CalamitousCollapseItem.purgeOrphanPhantoms(sl);
            }
        }
        // Only a ServerPlayer gets its Cosmos Scourge cooldown resynced.
        if (player instanceof ServerPlayer sp) CosmosScourgeHandler.syncCooldown(sp);
    }

    // 把 Rainy Days 恢复为 Broken Sunblaze：保留耐久，剥离 rain 附魔。
    private static net.minecraft.world.item.ItemStack revertRainyToSunblaze(net.minecraft.world.item.ItemStack rainy) {
        // Builds a fresh Broken Sunblaze. The source's Enchantments list (NBT list, type 9) is
        // taken through m_6426_(), each toastsweapons:rain entry is removed from it, and the
        // result is set on the new stack; the source durability is then carried over. Other NBT on
        // the Rainy Days is not copied. For example, sharpness plus rain becomes a Broken Sunblaze
        // with only sharpness, while a source with no Enchantments list, or an empty source,
        // yields one with no enchantments.
        net.minecraft.world.item.ItemStack revert = new net.minecraft.world.item.ItemStack(BROKEN_SUNBLAZE.get());
        if (!rainy.m_41619_() && rainy.m_41783_() != null) {
            net.minecraft.nbt.CompoundTag srcTag = rainy.m_41783_();
            if (srcTag.m_128425_("Enchantments", 9)) {
                net.minecraft.nbt.ListTag enchs = (net.minecraft.nbt.ListTag) srcTag.m_128423_("Enchantments");
                enchs = enchs.m_6426_();
                enchs.removeIf(tag -> {
                    net.minecraft.nbt.CompoundTag c = (net.minecraft.nbt.CompoundTag) tag;
                    return "toastsweapons:rain".equals(c.m_128461_("id"));
                });
                revert.m_41700_("Enchantments", enchs);
            }
        }
        revert.m_41721_(rainy.m_41773_());
        return revert;
    }

    // 砂轮：放入 Rainy Days（或输出为 Rainy Days）时改为恢复后的 Broken Sunblaze。
    @SubscribeEvent
    public void onGrindstonePlace(net.minecraftforge.event.GrindstoneEvent.OnPlaceItem event) {
        net.minecraft.world.item.ItemStack output = event.getOutput();
        // Forge posts this event with an empty output, so a Rainy Days in either input (or an
        // output another listener set to Rainy Days) applies. The source is whichever input holds
        // Rainy Days, checking the top slot first. If neither does, the fallback is f_41583_ and
        // the result is a fresh Broken Sunblaze with no enchantments.
        if (output.m_150930_(RAINY_DAYS.get()) || event.getTopItem().m_150930_(RAINY_DAYS.get())
                || event.getBottomItem().m_150930_(RAINY_DAYS.get())) {
            net.minecraft.world.item.ItemStack source =
                    event.getTopItem().m_150930_(RAINY_DAYS.get()) ? event.getTopItem()
                            : event.getBottomItem().m_150930_(RAINY_DAYS.get()) ? event.getBottomItem()
                                    : net.minecraft.world.item.ItemStack.f_41583_;
            // The computed stack replaces whatever output Forge or another listener had set, so
            // the grindstone gives back a Broken Sunblaze rather than a Rainy Days.
            event.setOutput(revertRainyToSunblaze(source));
        }
    }

    // 服务端玩家 tick：Rainy Days 属性与恢复、技能推进、Shadow Cleaver 触及、羽翼充能、灾崩驱动
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work runs once per tick in the END phase, and only on the server side. Within a tick the
        // order is: Rainy Days attributes, Rainy revert, dash and pull steps, Shadow Cleaver
        // reach, feather charge, then Calamitous Collapse.
        if (event.phase == TickEvent.Phase.START) return;
        if (event.player.m_9236_().f_46443_) return;

        // Attributes are applied before the revert check. A main-hand Rainy Days that has lost
        // Rain therefore keeps its modifiers for the tick it is reverted; on the next tick
        // applyRainyAttributes sees Broken Sunblaze and removes them.
        Player player = event.player;
        UUID uuid = player.m_20148_();

        // 应用/撤销 Rainy Days 主手攻击属性
        applyRainyAttributes(player);

        // 主手或副手的 Rainy Days 失去 rain 附魔时恢复为 Broken Sunblaze
        checkRainyRevert(player);

        // 每 tick 持续更新：Longinus 悬浮 + Longinus 冲刺伤害
        if (dashingPlayers.containsKey(uuid)) {
            // The rainy flag is read each tick from dashingRainyPlayers. A dash begun in rainy
            // mode therefore keeps rainy speed and damage until it ends, even if the held item
            // changes.
            updateDash(player, uuid, dashingRainyPlayers.contains(uuid));
        }
        // 每 tick 持续更新：Balance 拉拽效果 + 结束时爆发攻击
        if (pullingPlayers.containsKey(uuid)) {
            // As with dashes, pullingRainyPlayers selects the rainy radius, speed, burst values
            // and Balance duration for the whole pull.
            updatePull(player, uuid, pullingRainyPlayers.contains(uuid));
        }

        // Shadow Cleaver reach: configured reach, +1 with Shadow Swallow
        boolean hasShadowSwallow = EnchantmentHelper.m_44843_(SHADOW_SWALLOW.get(), player.m_21205_()) > 0;
        // Shadow Swallow is looked up on the main-hand stack, so the +1 reach applies only when
        // the Cleaver in hand carries the enchantment itself.
        boolean holdingCleaver = player.m_21205_().m_41720_() instanceof ShadowCleaverItem;

        // Reach modifier
        var reachAttr = player.m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
        if (reachAttr != null) {
            // This removal by UUID runs every tick while the Cleaver is not in the main hand, and
            // finds nothing to remove when no modifier is present.
            if (!holdingCleaver) {
                reachAttr.m_22120_(ShadowCleaverItem.REACH_MODIFIER_UUID);
            } else {
                // Worked value: with SHADOW_CLEAVER_ENTITY_REACH at 6.0 the modifier is 6.0 - 3.0
                // = 3.0, or 4.0 with Shadow Swallow, added to the reach attribute.
                double expected = ToastsWeaponsConfig.SHADOW_CLEAVER_ENTITY_REACH.get() - 3.0
                        + (hasShadowSwallow ? 1.0 : 0.0);
                AttributeModifier currentMod = reachAttr.m_22111_(ShadowCleaverItem.REACH_MODIFIER_UUID);
                // The modifier is rebuilt only when it is absent or its amount differs from
                // expected, for example after enchanting or a config change. The exact double
                // comparison holds because the same expression yields the same value each tick.
                if (currentMod == null || currentMod.m_22218_() != expected) {
                    reachAttr.m_22120_(ShadowCleaverItem.REACH_MODIFIER_UUID);
                    reachAttr.m_22118_(new AttributeModifier(
                            ShadowCleaverItem.REACH_MODIFIER_UUID,
                            SHADOW_SWALLOW_REACH_MODIFIER_NAME,
                            expected,
                            AttributeModifier.Operation.ADDITION));
                }
            }
        }

        // 羽翼充能进度累积（未处于蜕羽状态时）
        net.minecraft.world.item.ItemStack heldStack = player.m_21205_();
        if (heldStack.m_150930_(FEATHER_SHARDS.get()) && !FeatherShardsItem.hasMolt(heldStack)) {
            // Attack speed is floored at 0.1, so the division below stays finite and the interval
            // is at most 200 ticks per configured second.
            double atkSpeed = Math.max(player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_), 0.1);
            // Worked value: with FEATHER_RECHARGE_SECONDS_BASE at 5.0 and attack speed 2.0, the
            // interval is 20 × 5.0 / 2.0 = 50 ticks, so faster attacks shorten the wait. The cast
            // truncates, so speed 4.0 with 1.5 s gives 7 ticks rather than 7.5.
            int intervalTicks = (int) (20.0 * ToastsWeaponsConfig.FEATHER_RECHARGE_SECONDS_BASE.get() / atkSpeed);
            int progress = featherChargeProgress.getOrDefault(uuid, 0) + 1;
            // The counter resets only when a charge is granted. While the stack already has a
            // charge, progress keeps climbing past the interval, so the first tick after that
            // charge is spent grants a new one at once. Charges are never set above 1 here.
            if (progress >= intervalTicks && FeatherShardsItem.getCharges(heldStack) < 1) {
                progress = 0;
                FeatherShardsItem.setCharges(heldStack, 1);
            }
            // Progress is stored per player, not per stack, and is not reset when the player
            // switches away. It resumes from the same count when Feather Shards is held again.
            featherChargeProgress.put(uuid, progress);
        }

        // 灾崩：未手持时撤除幻影并清缓存；手持时同步 calamityReady 并驱动服务端 tick
        if (!heldStack.m_150930_(CALAMITOUS_COLLAPSE.get())) {
            // If Calamitous Collapse is not in the main hand, its phantom and cache are cleared
            // every tick; this also covers moving the item to the off hand.
            CalamitousCollapseItem.removePhantom(player);
            CalamitousCollapseItem.clearCalamityReadyCache(player);
        } else if (player instanceof ServerPlayer sp) {
            // For a ServerPlayer holding it, the ready state is synced first, and then the item's
            // own server tick runs.
            CalamitousCollapseItem.syncCalamityReady(sp);
            CalamitousCollapseItem.serverTick(sp);
        }

    }

    // rainerosion 获得/移除时，维护护甲删减的 attribute modifier
    @SubscribeEvent
    public void onMobEffectAdded(net.minecraftforge.event.entity.living.MobEffectEvent.Added event) {
        // Removing by RAIN_EROSION_ARMOR_UUID before adding makes a reapplied effect replace the
        // modifier instead of stacking a second one. The amount is the negated config percent
        // under MULTIPLY_TOTAL, so 0.3 turns 10 armor into 7. The config value is read only here,
        // so a later config edit takes effect at the next Added event.
        if (event.getEffectInstance().m_19544_() == RAIN_EROSION.get()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance armor =
                    event.getEntity().m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
            if (armor != null) {
                armor.m_22120_(RAIN_EROSION_ARMOR_UUID);
                armor.m_22118_(new AttributeModifier(RAIN_EROSION_ARMOR_UUID,
                        "Rain erosion armor",
                        -ToastsWeaponsConfig.RAIN_EROSION_ARMOR_PERCENT.get(),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }

    @SubscribeEvent
    public void onMobEffectRemoved(net.minecraftforge.event.entity.living.MobEffectEvent.Remove event) {
        // The null check covers a Remove event that carries no effect instance; in that case the
        // armor modifier is left alone.
        if (event.getEffectInstance() != null
                && event.getEffectInstance().m_19544_() == RAIN_EROSION.get()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance armor =
                    event.getEntity().m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
            if (armor != null) {
                armor.m_22120_(RAIN_EROSION_ARMOR_UUID);
            }
        }
    }

    @SubscribeEvent
    public void onMobEffectExpired(net.minecraftforge.event.entity.living.MobEffectEvent.Expired event) {
        // Natural expiry fires this event rather than Remove, so the armor modifier is stripped
        // here as well.
        if (event.getEffectInstance() != null
                && event.getEffectInstance().m_19544_() == RAIN_EROSION.get()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance armor =
                    event.getEntity().m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
            if (armor != null) {
                armor.m_22120_(RAIN_EROSION_ARMOR_UUID);
            }
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // All adjustments act on the same amount, in order. A parry zeroes and cancels the event,
        // Shadow Swallow adds a flat bonus, and Sunburn multiplies by 1.3. The attacker's weapon
        // may then reset invulnerability, the dash, pull and combined reductions multiply in turn,
        // and finally an Excalibur block can zero the result. Example: 10 base damage with a
        // two-stack Swallow at 2.0 per stack gives 14, or 18.2 on a sunburned target.
        LivingEntity target = event.getEntity();
        // Cosmos Ark 格挡成功：伤害归零并取消事件
        if (target instanceof Player defender
                && CosmosArkItem.tryParry(defender, event.getSource())) {
            // A successful Cosmos Ark parry zeroes and cancels the event, but there is no return,
            // so the steps below still run on the canceled event.
            event.setAmount(0);
            event.setCanceled(true);
        }

        // Shadow Swallow effect: extra damage when attacking
        if (event.getSource().m_7639_() instanceof Player attacker) {
            if (attacker.m_21023_(SHADOW_SWALLOW_EFFECT.get())) {
                MobEffectInstance swallow = attacker.m_21124_(SHADOW_SWALLOW_EFFECT.get());
                // Stacks are the amplifier plus one, so amplifier 0 adds one per-stack bonus. The
                // whole effect is removed after this hit, so the bonus is spent on a single hurt
                // event.
                int stacks = swallow.m_19564_() + 1;
                float bonus = (float) stacks * ToastsWeaponsConfig.SHADOW_SWALLOW_DAMAGE_PER_STACK.get().floatValue();
                event.setAmount(event.getAmount() + bonus);
                attacker.m_21195_(SHADOW_SWALLOW_EFFECT.get());
            }
        }

        // Sunburn: targets take 1.3x damage from players
        if (target.m_21023_(SUNBURN.get()) && event.getSource().m_7639_() instanceof Player) {
            event.setAmount(event.getAmount() * 1.3F);
        }

        // 手持本模组武器的玩家造成伤害时，目标无敌时间归零
        if (event.getSource().m_7639_() instanceof Player attacker) {
            net.minecraft.world.item.ItemStack stack = attacker.m_21205_();
            // Only these ten Sunblaze-family, Shadow, Anima, Hellfire, Starry and ADAM weapons
            // zero the target's f_19802_. Damage dealt with any other item in hand leaves it
            // unchanged.
            if (stack.m_150930_(SUNBLAZE.get())
                    || stack.m_150930_(BROKEN_SUNBLAZE.get())
                    || stack.m_150930_(SUNBLAZE_LONGINUS.get())
                    || stack.m_150930_(SUNBLAZE_BALANCE.get())
                    || stack.m_150930_(RAINY_DAYS.get())
                    || stack.m_150930_(SHADOW_CLEAVER.get())
                    || stack.m_150930_(ANIMA_GREATSWORD.get())
                    || stack.m_150930_(BLEEDING_HELLFIRE.get())
                    || stack.m_150930_(STARRY_NIGHT.get())
                    || stack.m_150930_(ADAM_SMASHER.get())) {
                target.f_19802_ = 0;
            }
        }

        // Longinus dash: reduce all damage taken while dashing
        if (event.getEntity() instanceof Player player && dashingPlayers.containsKey(player.m_20148_())) {
            // For the dash reduction, 0.3 turns 10 damage into 7. A player in a Rainy dash reads
            // the RAINY value here, since dashingRainyPlayers is checked first.
            double reduction = dashingRainyPlayers.contains(player.m_20148_())
                    ? ToastsWeaponsConfig.RAINY_LONGINUS_DASH_DAMAGE_REDUCTION.get()
                    : ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DASH_DAMAGE_REDUCTION.get();
            event.setAmount(event.getAmount() * (float)(1.0 - reduction));
        }

        // Balance pull: reduce all damage taken while pulling
        if (event.getEntity() instanceof Player player && pullingPlayers.containsKey(player.m_20148_())) {
            // A pull immunity of 0.5 halves the damage taken during the pull, and 1.0 removes it
            // entirely.
            double immunity = pullingRainyPlayers.contains(player.m_20148_())
                    ? ToastsWeaponsConfig.RAINY_BALANCE_DAMAGE_IMMUNITY.get()
                    : ToastsWeaponsConfig.SUNBLAZE_BALANCE_DAMAGE_IMMUNITY.get();
            event.setAmount(event.getAmount() * (float)(1.0 - immunity));
        }

        // Rainy combined dash: reduce all damage taken (same as Balance)
        if (event.getEntity() instanceof Player player && rainyCombinedPlayers.contains(player.m_20148_())) {
            // A combined Rainy dash player is also in dashingPlayers, so this factor multiplies
            // with the rainy dash reduction above. With 0.3 there and 0.5 here, 10 damage becomes
            // 10 × 0.7 × 0.5 = 3.5.
            double immunity = ToastsWeaponsConfig.RAINY_BALANCE_DAMAGE_IMMUNITY.get();
            event.setAmount(event.getAmount() * (float)(1.0 - immunity));
        }

        // Excalibur block: if a living attacker hits within the block window,
        // zero the damage and grant success.
        if (event.getEntity() instanceof Player blocker) {
            // blockEndTicks holds the last server tick of a player's Excalibur block window. A hit
            // whose m_7639_() is a LivingEntity always consumes the entry, and it is blocked only
            // if the current server tick is at or before endTick. With endTick 1000, a hit at tick
            // 998 is zeroed and grants success, while one at 1003 only clears the entry. Other
            // sources leave the entry in place until the window has passed.
            Integer endTick = ExcaliburItem.blockEndTicks.get(blocker.m_20148_());
            if (endTick != null) {
                if (event.getSource().m_7639_() instanceof LivingEntity) {
                    ExcaliburItem.blockEndTicks.remove(blocker.m_20148_());
                    if (blocker.m_9236_().m_7654_() != null
                            && blocker.m_9236_().m_7654_().m_129921_() <= endTick) {
                        event.setAmount(0);
                        ExcaliburItem.grantSuccess(blocker);
                    }
                } else if (blocker.m_9236_().m_7654_() != null
                        && blocker.m_9236_().m_7654_().m_129921_() > endTick) {
                    ExcaliburItem.blockEndTicks.remove(blocker.m_20148_());
                }
            }
        }
    }

    // ==================== Longinus Dash ====================

    private void handleLonginusDash(Player player, net.minecraft.world.item.ItemStack stack, boolean rainy) {
        // An item cooldown stops the skill before any state changes. Durations truncate to whole
        // ticks: 0.75 s and 0.78 s both give 15 ticks.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;

        UUID uuid = player.m_20148_();

        // Dash duration in ticks
        int durationTicks = (int)((rainy ? ToastsWeaponsConfig.RAINY_LONGINUS_DASH_DURATION.get() : ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DASH_DURATION.get()) * 20.0);
        // Starting a dash replaces any existing counter and hit set for this player, so entities
        // hit in an earlier dash can be hit again.
        dashingPlayers.put(uuid, durationTicks);
        dashDamagedEntities.put(uuid, new HashSet<>());
        if (rainy) dashingRainyPlayers.add(uuid);

        // Cooldown in ticks
        int cooldownTicks = (int)((rainy ? ToastsWeaponsConfig.RAINY_LONGINUS_COOLDOWN.get() : ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DASH_COOLDOWN.get()) * 20.0);
        // The cooldown is set on the item type, not the stack, so another stack of the same item
        // is blocked as well.
        player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);

        // Paired with m_20242_(false), which updateDash calls when the counter reaches zero.
        player.m_20242_(true);
    }

    private void updateDash(Player player, UUID uuid, boolean rainy) {
        // Counts down by one per tick and ends on the tick it reads 0. A 15-tick dash moves the
        // player on 15 ticks and clears all dash state on the 16th.
        int remaining = dashingPlayers.get(uuid);

        if (remaining <= 0) {
            player.m_20242_(false);
            dashingPlayers.remove(uuid);
            dashDamagedEntities.remove(uuid);
            dashingRainyPlayers.remove(uuid);
            // Rainy combined: dash ended → trigger burst + grant Balance
            if (rainyCombinedPlayers.remove(uuid)) {
                // A combined dash ends with a rainy burst and the Balance effect at the rainy
                // duration. dashingRainyPlayers was already cleared two lines earlier, so rainy
                // mode is passed to performBurst explicitly as true.
                performBurst(player, true);
                int effectDuration = (int)(ToastsWeaponsConfig.RAINY_BALANCE_EFFECT_DURATION.get() * 20.0);
                player.m_7292_(new MobEffectInstance(BALANCE.get(), effectDuration, 0));
            }
            return;
        }

        // Move player in look direction with Y-axis consideration
        Vec3 lookVec = player.m_20154_();
        // Config speed is in blocks per second and is divided by 20 to get a per-tick velocity; 30
        // gives 1.5 per tick along the look vector. That velocity is set anew every tick, vertical
        // part included.
        double speed = (rainy ? ToastsWeaponsConfig.RAINY_LONGINUS_DASH_SPEED.get() : ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DASH_SPEED.get()) / 20.0; // blocks per tick
        player.m_20334_(lookVec.f_82479_ * speed, lookVec.f_82480_ * speed, lookVec.f_82481_ * speed);
        player.f_19864_ = true;

        // Check for collisions with entities
        AABB playerBox = player.m_20191_().m_82400_(0.5);
        // Candidates are living entities inside the player's box grown by 0.5 on each side. An
        // entity joins the set on first contact and is skipped for the rest of the dash.
        Set<UUID> damaged = dashDamagedEntities.get(uuid);

        for (Entity entity : player.m_9236_().m_6249_(player, playerBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player)) {

            UUID entityUUID = entity.m_20148_();
            if (!damaged.contains(entityUUID)) {
                damaged.add(entityUUID);

                // Rainy dashes scale with getRealtimeWeaponDamage at the moment of the hit, while
                // the normal dash uses fixed config damage: SUNBLAZE_LONGINUS_DAMAGE 12 with ratio
                // 0.5 deals 6 whatever the weapon's attributes are.
                float damage = rainy
                        ? getRealtimeWeaponDamage(player) * ToastsWeaponsConfig.RAINY_LONGINUS_DASH_DAMAGE_RATIO.get().floatValue()
                        : ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DAMAGE.get().floatValue()
                                * ToastsWeaponsConfig.SUNBLAZE_LONGINUS_DASH_DAMAGE_RATIO.get().floatValue();
                entity.f_19802_ = 0;
                // The hurt call is passed as a lambda to EternalSunRitual.runAsLonginusDashDamage,
                // and the damage source names the dashing player.
                com.pridalio.toastsweapons.core.EternalSunRitual.runAsLonginusDashDamage(
                        () -> entity.m_6469_(player.m_269291_().m_269075_(player), damage));
            }
        }

        dashingPlayers.put(uuid, remaining - 1);
    }

    // ==================== Balance Pull ====================

    private void handleBalancePull(Player player, net.minecraft.world.item.ItemStack stack, boolean rainy) {
        // Unlike the dash, a pull leaves m_20242_ alone and keeps no hit set. The cooldown is
        // applied at the start, so it is already running down during the pull itself.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;

        UUID uuid = player.m_20148_();
        int durationTicks = (int)((rainy ? ToastsWeaponsConfig.RAINY_BALANCE_PULL_DURATION.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_PULL_DURATION.get()) * 20.0);
        pullingPlayers.put(uuid, durationTicks);
        if (rainy) pullingRainyPlayers.add(uuid);

        int cooldownTicks = (int)((rainy ? ToastsWeaponsConfig.RAINY_BALANCE_COOLDOWN.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_COOLDOWN.get()) * 20.0);
        player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);
    }

    private void updatePull(Player player, UUID uuid, boolean rainy) {
        // Uses the same countdown as updateDash: N pull ticks, then on the tick that reads 0 the
        // burst fires, Balance is applied and the pull state is removed. The burst runs before the
        // map entries are removed, so the player still counts as pulling while it runs.
        int remaining = pullingPlayers.get(uuid);

        if (remaining <= 0) {
            // Pull ended → trigger burst
            performBurst(player, rainy);
            // Grant Balance effect
            int effectDuration = (int)((rainy ? ToastsWeaponsConfig.RAINY_BALANCE_EFFECT_DURATION.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_EFFECT_DURATION.get()) * 20.0);
            player.m_7292_(new MobEffectInstance(BALANCE.get(), effectDuration, 0));
            pullingPlayers.remove(uuid);
            pullingRainyPlayers.remove(uuid);
            return;
        }

        // Stop horizontal movement during pull (keep Y velocity)
        player.m_20334_(0, player.m_20184_().f_82480_, 0);

        // Pull nearby entities toward player
        double pullRadius = rainy ? ToastsWeaponsConfig.RAINY_BALANCE_PULL_RADIUS.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_PULL_RADIUS.get();
        // Pull speed is configured per second and used per tick here, so 10 becomes 0.5 per tick.
        double pullSpeed = (rainy ? ToastsWeaponsConfig.RAINY_BALANCE_PULL_SPEED.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_PULL_SPEED.get()) / 20.0;

        // The search area is the player's box grown by pullRadius on every side, which is a
        // cuboid. No distance limit is applied afterwards, so entities near its corners are pulled
        // even when farther away than pullRadius.
        AABB searchBox = player.m_20191_().m_82400_(pullRadius);
        for (Entity entity : player.m_9236_().m_6249_(player, searchBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player)) {

            // Only entities with no blocking block between the two m_20299_ points are pulled; see
            // hasLineOfSight.
            if (hasLineOfSight(player, entity)) {
                // Direction from the entity towards the player, later scaled by pullSpeed.
                Vec3 toPlayer = player.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                double distance = entity.m_20270_(player);

                // Pull if not too close
                if (distance > 0.5) {
                    // The entity's velocity is overwritten, vertical part included, so it loses
                    // its own motion. An entity within 0.5 of the player is left as it is.
                    entity.m_20334_(toPlayer.f_82479_ * pullSpeed,
                                   toPlayer.f_82480_ * pullSpeed,
                                   toPlayer.f_82481_ * pullSpeed);
                    entity.f_19864_ = true;
                }
            }
        }

        pullingPlayers.put(uuid, remaining - 1);
    }

    // ==================== Shared Burst Logic ====================

    private void performBurst(Player player, boolean rainy) {
        // Shared by the end of a pull and the end of a combined dash. Damage is computed once for
        // all targets: an attribute value of 10 plus an enchantment bonus of 2.5, with ratio 1.5,
        // deals 18.75 to each.
        double burstRadius = rainy ? ToastsWeaponsConfig.RAINY_BALANCE_BURST_RADIUS.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_BURST_RADIUS.get();
        float damageRatio = (rainy ? ToastsWeaponsConfig.RAINY_BALANCE_BURST_DAMAGE_RATIO.get() : ToastsWeaponsConfig.SUNBLAZE_BALANCE_BURST_DAMAGE_RATIO.get()).floatValue();
        float damage = getRealtimeWeaponDamage(player) * damageRatio;

        AABB burstBox = player.m_20191_().m_82400_(burstRadius);
        for (Entity entity : player.m_9236_().m_6249_(player, burstBox,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player)) {

            // Unlike updatePull, a target must also be within burstRadius by m_20270_, which
            // excludes the corners of the box.
            if (hasLineOfSight(player, entity) && entity.m_20270_(player) <= burstRadius) {
                entity.f_19802_ = 0;
                entity.m_6469_(player.m_269291_().m_269075_(player), damage);
            }
        }
    }

    /**
     * Returns the player's current f_22281_ attribute value plus the m_44833_ bonus of the
     * main-hand stack against MobType.f_21640_. Rainy Days modifiers applied in onPlayerTick are
     * therefore already included.
     */
    private float getRealtimeWeaponDamage(Player player) {
        net.minecraft.world.item.ItemStack weaponStack = player.m_21205_();
        float attrDamage = (float) player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        float enchDamage = EnchantmentHelper.m_44833_(weaponStack, net.minecraft.world.entity.MobType.f_21640_);
        return attrDamage + enchDamage;
    }

    // ==================== Rainy Days Skill ====================

    private void handleRainyDaysSkill(Player player, net.minecraft.world.item.ItemStack stack) {
        // getForms is read at indices 0 and 1, and either slot may hold either form. With neither
        // Longinus nor Balance, for example two "sunblaze" forms, right-click does nothing and no
        // cooldown is set.
        String[] forms = RainyDaysItem.getForms(stack);
        boolean hasLonginus = "sunblaze_longinus".equals(forms[0]) || "sunblaze_longinus".equals(forms[1]);
        boolean hasBalance = "sunblaze_balance".equals(forms[0]) || "sunblaze_balance".equals(forms[1]);

        if (hasLonginus && hasBalance) {
            // Combined: dash, then burst when the dash ends
            handleRainyCombined(player, stack);
        } else if (hasLonginus) {
            handleLonginusDash(player, stack, true);
        } else if (hasBalance) {
            handleBalancePull(player, stack, true);
        }
    }

    /**
     * Rainy Days combined mode: Longinus dash followed by a Balance burst.
     * Dash phase: standard rainy dash movement and damage.
     * When the dash ends → burst + Balance effect.
     */
    private void handleRainyCombined(Player player, net.minecraft.world.item.ItemStack stack) {
        // Runs the dash as usual but also marks the player in rainyCombinedPlayers. That makes
        // updateDash finish with a rainy burst and Balance, and makes onLivingHurt apply the
        // Balance reduction during the dash.
        if (player.m_36335_().m_41519_(stack.m_41720_())) return;

        UUID uuid = player.m_20148_();

        // Start dash phase
        int durationTicks = (int)(ToastsWeaponsConfig.RAINY_LONGINUS_DASH_DURATION.get() * 20.0);
        dashingPlayers.put(uuid, durationTicks);
        dashDamagedEntities.put(uuid, new HashSet<>());
        dashingRainyPlayers.add(uuid);
        rainyCombinedPlayers.add(uuid);

        // Set cooldown (average of the two)
        int longCd = (int)(ToastsWeaponsConfig.RAINY_LONGINUS_COOLDOWN.get() * 20.0);
        int balCd = (int)(ToastsWeaponsConfig.RAINY_BALANCE_COOLDOWN.get() * 20.0);
        // The cooldown is the integer mean of the two rainy cooldowns: 8 s and 12 s give 160 and
        // 240 ticks, so 200, and 160 with 241 also gives 200.
        player.m_36335_().m_41524_(stack.m_41720_(), (longCd + balCd) / 2);

        player.m_20242_(true);
    }

    /**
     * Apply Rainy Days attack damage, attack speed and reach modifiers, averaged
     * from its two forms, while it is in the player's main hand; remove them once
     * it leaves the main hand.
     * The last applied signature is cached to avoid redundant AttributeModifier churn.
     */
    private void applyRainyAttributes(Player player) {
        // Turns the averages of the two forms into offsets: an average speed of 1.6 becomes -2.4,
        // and an average reach of 4.5 becomes 1.5. The three numbers are joined into a signature,
        // and the modifiers are rewritten only when it differs from the cached one, such as when
        // another Rainy Days with different forms is taken in hand.
        net.minecraft.world.item.ItemStack stack = player.m_21205_();
        if (stack.m_150930_(RAINY_DAYS.get())) {
            String[] forms = RainyDaysItem.getForms(stack);
            double[] avg = RainyDaysItem.averageDamageSpeed(forms[0], forms[1]);
            double dmg = avg[0];
            double spd = avg[1] - 4.0;
            double reach = RainyDaysItem.averageReach(forms[0], forms[1]) - 3.0;
            String sig = dmg + "|" + spd + "|" + reach;

            // lastRainyMods holds one entry per player while the Rainy modifiers are on, with the
            // signature as its first element.
            String[] last = lastRainyMods.get(player.m_20148_());
            if (last == null || !sig.equals(last[0])) {
                var atkD = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
                var atkS = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_);
                var reachAttr = player.m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
                if (atkD != null) {
                    atkD.m_22120_(RainyDaysItem.BASE_ATTACK_DAMAGE_UUID);
                    atkD.m_22118_(new AttributeModifier(RainyDaysItem.BASE_ATTACK_DAMAGE_UUID,
                            "Weapon modifier", dmg, AttributeModifier.Operation.ADDITION));
                }
                if (atkS != null) {
                    atkS.m_22120_(RainyDaysItem.BASE_ATTACK_SPEED_UUID);
                    atkS.m_22118_(new AttributeModifier(RainyDaysItem.BASE_ATTACK_SPEED_UUID,
                            "Weapon modifier", spd, AttributeModifier.Operation.ADDITION));
                }
                if (reachAttr != null) {
                    reachAttr.m_22120_(RainyDaysItem.RAINY_REACH_MODIFIER_UUID);
                    reachAttr.m_22118_(new AttributeModifier(RainyDaysItem.RAINY_REACH_MODIFIER_UUID,
                            "Weapon reach modifier", reach, AttributeModifier.Operation.ADDITION));
                }
                lastRainyMods.put(player.m_20148_(), new String[]{sig, ""});
            }
        } else {
            // Modifiers are removed only if an entry existed. A player who never held Rainy Days
            // therefore causes no attribute work, and each switch-away removes them once, not
            // every tick.
            if (lastRainyMods.remove(player.m_20148_()) != null) {
                var atkD = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
                var atkS = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_);
                var reachAttr = player.m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
                if (atkD != null) atkD.m_22120_(RainyDaysItem.BASE_ATTACK_DAMAGE_UUID);
                if (atkS != null) atkS.m_22120_(RainyDaysItem.BASE_ATTACK_SPEED_UUID);
                if (reachAttr != null) reachAttr.m_22120_(RainyDaysItem.RAINY_REACH_MODIFIER_UUID);
            }
        }
    }

    // 主手或副手的 Rainy Days 没有 rain 附魔时恢复为 Broken Sunblaze。
    private void checkRainyRevert(Player player) {
        // The selected hotbar slot (inv.f_35977_) is checked first, and the method returns after
        // reverting it, so a second Rainy Days in slot 40 is reverted on the following tick. A
        // Rainy Days keeps its form only while its RAIN level is above 0.
        net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
        net.minecraft.world.item.ItemStack mainHand = inv.m_8020_(inv.f_35977_);
        if (mainHand.m_150930_(RAINY_DAYS.get()) && EnchantmentHelper.m_44843_(RAIN.get(), mainHand) <= 0) {
            inv.m_6836_(inv.f_35977_, revertRainyToSunblaze(mainHand));
            return;
        }
        int offSlot = 40;
        net.minecraft.world.item.ItemStack offHand = inv.m_8020_(offSlot);
        if (offHand.m_150930_(RAINY_DAYS.get()) && EnchantmentHelper.m_44843_(RAIN.get(), offHand) <= 0) {
            inv.m_6836_(offSlot, revertRainyToSunblaze(offHand));
        }
    }

    // ==================== Heavens Vault ====================

    private void handleHeavensVaultShoot(Player player, net.minecraft.world.item.ItemStack stack) {

        // Only a ServerLevel fires knives; on any other level the method returns before setting
        // the cooldown.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        // 散射锥角
        float coneAngleDeg = ToastsWeaponsConfig.HEAVENS_KNIFE_CONE_ANGLE.get().floatValue();
        // The configured cone angle is the full width, and spawnHeavensKnife tilts up to half of
        // it on each side, so 30 degrees allows up to 15 degrees off the look direction.
        float coneAngleRad = (float) Math.toRadians(coneAngleDeg);

        // 创建小刀列表
        net.minecraft.world.item.ItemStack[] regularKnives = {
                new net.minecraft.world.item.ItemStack(CHARITY_KNIFE_ITEM.get()),
                new net.minecraft.world.item.ItemStack(CHASTITY_KNIFE_ITEM.get()),
                new net.minecraft.world.item.ItemStack(DILIGENCE_KNIFE_ITEM.get()),
                new net.minecraft.world.item.ItemStack(KINDNESS_KNIFE_ITEM.get()),
                new net.minecraft.world.item.ItemStack(PATIENCE_KNIFE_ITEM.get()),
                new net.minecraft.world.item.ItemStack(TEMPERANCE_KNIFE_ITEM.get())
        };

        // humility_knife 单独处理
        net.minecraft.world.item.ItemStack humilityKnife = new net.minecraft.world.item.ItemStack(HUMILITY_KNIFE_ITEM.get());

        // 随机选择4把小刀
        java.util.List<net.minecraft.world.item.ItemStack> selectedKnives = new java.util.ArrayList<>();
        // Shuffling the six indices and taking the first four gives four different knives per
        // volley, with no repeats. The shuffle uses Collections' default randomness, while the
        // Humility roll uses the player's random source.
        java.util.List<Integer> indices = new java.util.ArrayList<>();
        for (int i = 0; i < 6; i++) indices.add(i);
        java.util.Collections.shuffle(indices);
        for (int i = 0; i < 4; i++) {
            selectedKnives.add(regularKnives[indices.get(i)]);
        }

        // 50%几率发射 humility_knife
        boolean shootHumility = player.m_217043_().m_188501_() < 0.5f;

        // 预计算：基准方向
        net.minecraft.world.phys.Vec3 lookVec = player.m_20154_().m_82541_();

        // 发射4把小刀，外加可能的 humility_knife
        for (net.minecraft.world.item.ItemStack knife : selectedKnives) {
            // Each knife gets its own random direction. A volley therefore holds four knives, or
            // five when the Humility roll succeeds.
            spawnHeavensKnife(serverLevel, player, lookVec, knife, false, coneAngleRad);
        }

        if (shootHumility) {
            spawnHeavensKnife(serverLevel, player, lookVec, humilityKnife, true, coneAngleRad);
        }

        // 设置冷却
        float attackSpeed = ToastsWeaponsConfig.HEAVENS_VAULT_ATTACK_SPEED.get().floatValue();
        // The cooldown is 20 divided by the configured attack speed, truncated: 2.5 gives 8 ticks
        // and 0.3 gives 66.
        int cooldownTicks = (int)(20.0 / attackSpeed);
        player.m_36335_().m_41524_(stack.m_41720_(), cooldownTicks);
    }

    /**
     * Picks a direction inside the cone. theta turns around the look axis, and phi tilts away from
     * it by up to half the cone angle in either direction. The basis is built from cross products
     * with world up (0, 1, 0), which have zero length when baseDir points straight up or down.
     */
    private void spawnHeavensKnife(ServerLevel serverLevel, Player player, net.minecraft.world.phys.Vec3 baseDir,
                                   net.minecraft.world.item.ItemStack knife, boolean isHumility, float coneAngleRad) {
        // 计算锥形锥角内的随机方向
        double theta = player.m_217043_().m_188500_() * Math.PI * 2; // 0 到 2π
        double phi = (player.m_217043_().m_188500_() - 0.5) * coneAngleRad; // -coneAngle/2 到 coneAngle/2

        // 建立局部坐标系：以 baseDir 为 z 轴
        net.minecraft.world.phys.Vec3 up = new net.minecraft.world.phys.Vec3(0, 1, 0);
        net.minecraft.world.phys.Vec3 right = baseDir.m_82537_(up).m_82541_();
        net.minecraft.world.phys.Vec3 realUp = right.m_82537_(baseDir).m_82541_();

        // 球坐标转局部方向
        net.minecraft.world.phys.Vec3 dir = baseDir.m_82490_(Math.cos(phi));
        // cos(phi) keeps the component along the axis, and theta splits sin(phi) between right and
        // realUp. With baseDir, right and realUp orthonormal, the sum already has length 1 before
        // the final m_82541_() call.
        dir = dir.m_82549_(right.m_82490_(Math.sin(phi) * Math.cos(theta)));
        dir = dir.m_82549_(realUp.m_82490_(Math.sin(phi) * Math.sin(theta)));
        dir = dir.m_82541_();

        // 从玩家身高 0.8 处发射
        double spawnY = player.m_20186_() + player.m_20206_() * 0.8;

        // 使用配置的飞行速度
        double speed = ToastsWeaponsConfig.HEAVENS_KNIFE_FLIGHT_SPEED.get() / 20.0;

        // The Aria level is read for the player through m_44836_, not from the held Heavens Vault
        // stack as the m_44843_ calls elsewhere do. It is passed to each knife together with the
        // humility flag.
        int ariaLevel = EnchantmentHelper.m_44836_(ARIA.get(), player);
        HeavensKnifeProjectileEntity projectile = new HeavensKnifeProjectileEntity(serverLevel, player,
                player.m_20185_(), spawnY, player.m_20189_(), dir.f_82479_, dir.f_82480_, dir.f_82481_, isHumility, ariaLevel);
        projectile.setItem(knife);
        serverLevel.m_7967_(projectile);
    }

    /**
     * Casts from one m_20299_ point to the other using block colliders and no fluids, and returns
     * true only on a MISS. Any colliding block in between fails the check, while entities standing
     * in the way are not tested.
     */
    private boolean hasLineOfSight(Player player, Entity target) {
        Vec3 from = player.m_20299_(1.0F);
        Vec3 to = target.m_20299_(1.0F);
        ClipContext context = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        HitResult result = player.m_9236_().m_45547_(context);
        return result.m_6662_() == HitResult.Type.MISS;
    }

    // ==================== Cosmos Ark ====================

    @SubscribeEvent
    public void onCosmosArkServerTick(TickEvent.ServerTickEvent event) {
        // Returns outside the END phase or when ServerLifecycleHooks reports no server. The calls
        // then run in the listed order, so the Cosmos Ark server tick comes before its visual sync
        // and scissor bell.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        CosmosArkItem.serverTick(server);
        LeviathanAxeItem.serverTick(server);
        CosmosArkItem.syncChargeVisuals(server);
        CosmosArkItem.tickScissorReadyBell(server);
        CosmosScourgeHandler.serverTick(server);
        EverstarHandler.serverTick(server);
    }

    // ==================== Left Click Handlers ====================

    // 空气左键：客户端手持本模组武器时发送 START_DESTROY_BLOCK 动作包通知服务端；
    // 服务端侧直接分发左键攻击。
    @SubscribeEvent
    public void onLeftClick(PlayerInteractEvent.LeftClickEmpty event) {
        // On the client side (f_46443_) nothing is attacked locally. If mc.m_91403_() and
        // mc.f_91074_ are present and one of these eleven weapons is in the main hand, a
        // START_DESTROY_BLOCK action for BlockPos.f_121853_ facing DOWN is sent, and the method
        // returns. When the event is posted on the server side, handleLeftClick dispatches
        // directly.
        net.minecraft.world.level.Level world = event.getLevel();
        if (world.f_46443_) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.m_91403_() != null) {
                if (mc.f_91074_ != null) {
                    net.minecraft.world.item.ItemStack heldStack = mc.f_91074_.m_21205_();
                    // Weapons missing from this list, such as Longinus, Balance, Shadow Cleaver
                    // and ADAM Smasher, send nothing for an air click.
                    if (heldStack.m_150930_(BROKEN_SUNBLAZE.get())
                            || heldStack.m_150930_(SUNBLAZE.get()) || heldStack.m_150930_(ANIMA_GREATSWORD.get())
                            || heldStack.m_150930_(BLEEDING_HELLFIRE.get()) || heldStack.m_150930_(STARRY_NIGHT.get())
                            || heldStack.m_150930_(RAINY_DAYS.get()) || heldStack.m_150930_(FEATHER_SHARDS.get())
                            || heldStack.m_150930_(EXCALIBUR.get()) || heldStack.m_150930_(CALAMITOUS_COLLAPSE.get())
                            || heldStack.m_150930_(COSMOS_ARK.get()) || heldStack.m_150930_(LEVIATHAN_AXE.get())) {
                        mc.m_91403_().m_104955_(new net.minecraft.network.protocol.game.ServerboundPlayerActionPacket(
                                net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK,
                                net.minecraft.core.BlockPos.f_121853_,
                                net.minecraft.core.Direction.DOWN));
                    }
                }
            }
            return;
        }
        handleLeftClick(event.getEntity(), world);
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Leviathan Axe：左键方块不挖掘，拒绝并取消整个交互
        if (event.getEntity().m_21205_().m_150930_(LEVIATHAN_AXE.get())) {
            // Holding the Leviathan Axe cancels the block interaction on both sides. On the
            // server, handleLeftClick below still runs, so clicking a block with the axe triggers
            // its attack.
            event.setUseBlock(net.minecraftforge.eventbus.api.Event.Result.DENY);
            event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.DENY);
            event.setCanceled(true);
        }
        if (event.getLevel().f_46443_) return;
        handleLeftClick(event.getEntity(), event.getLevel());
    }

    private void handleLeftClick(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level world) {
        // Dispatches on the main-hand item; the first matching branch wins, and items not listed
        // do nothing.
        net.minecraft.world.item.ItemStack heldStack = player.m_21205_();
        if (heldStack.m_150930_(COSMOS_ARK.get())) {
            CosmosArkItem.triggerAttack(player, heldStack);
        } else if (heldStack.m_150930_(BROKEN_SUNBLAZE.get())) {
            handleBrokenSunblazeLeftClick(player, world, heldStack);
        } else if (heldStack.m_150930_(FEATHER_SHARDS.get())) {
            FeatherShardsItem.performAttack(player, heldStack, null);
        } else if (heldStack.m_150930_(RAINY_DAYS.get())) {
            RainyDaysItem.fireStoredProjectiles(player, heldStack);
        } else if (heldStack.m_150930_(SUNBLAZE.get())) {
            handleSunblazeLeftClick(player, world, heldStack);
        } else if (heldStack.m_150930_(ANIMA_GREATSWORD.get())) {
            handleAnimaGreatswordLeftClick(player, world, heldStack);
        } else if (heldStack.m_150930_(BLEEDING_HELLFIRE.get())) {
            // Bleeding Hellfire is handled inline: a cooldown check, a cutter projectile along the
            // look direction at HELLFIRE_CUTTER_SPEED / 20 per tick, and then a cooldown derived
            // from its attack speed.
            if (player.m_36335_().m_41519_(heldStack.m_41720_())) return;
            HellfireCutterProjectileEntity projectile = new HellfireCutterProjectileEntity(world, player);
            projectile.setItem(new ItemStack(HELLFIRE_CUTTER_ITEM.get()));
            float pitch = player.m_146909_();
            float yaw = player.m_146908_();
            // Direction from yaw and pitch in degrees: yaw 0 with pitch 0 gives (0, 0, 1), yaw 90
            // gives (-1, 0, 0), and pitch -90 gives y = 1. The vector has length 1, so speed alone
            // sets how far it moves per tick.
            double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double y = -Math.sin(Math.toRadians(pitch));
            double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double speed = ToastsWeaponsConfig.HELLFIRE_CUTTER_SPEED.get() / 20.0;
            projectile.m_20334_(x * speed, y * speed, z * speed);
            // The projectile is added only on a ServerLevel, while the cooldown below is set
            // either way.
            if (world instanceof ServerLevel serverLevel) {
                serverLevel.m_7967_(projectile);
            }
            float attackSpeed = ToastsWeaponsConfig.BLEEDING_HELLFIRE_ATTACK_SPEED.get().floatValue();
            // The cast truncates: attack speed 1.6 gives 20 / 1.6 = 12.5, so 12 ticks.
            int cooldownTicks = (int)(20.0F / attackSpeed);
            player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
        } else if (heldStack.m_150930_(STARRY_NIGHT.get())) {
            handleStarryNightLeftClick(player, world, heldStack);
        } else if (heldStack.m_150930_(EXCALIBUR.get())) {
            ExcaliburItem.performAttack(player, heldStack, null);
        } else if (heldStack.m_150930_(LEVIATHAN_AXE.get())) {
            LeviathanAxeItem.triggerAttack(player, heldStack);
        } else if (heldStack.m_150930_(CALAMITOUS_COLLAPSE.get())) {
            // 先尝试斩裂横扫；未触发时，若射击就绪则投射
            if (CalamitousCollapseItem.triggerSlashSweep(player, heldStack)) {
                // 斩裂已触发，本次不射击
            } else if (CalamitousCollapseItem.isShootReady(player)) {
                // Reached only when triggerSlashSweep returned false. The throw still needs
                // isShootReady, so a click can end with neither slash nor throw.
                CalamitousCollapseItem.throwProjectile(player, heldStack);
            }
        }
    }

    /**
     * Fires a Sunshining projectile and, on a ServerLevel, also makes an instant hit up to 4.5
     * blocks along the look vector. That hit deals the fixed BROKEN_SUNBLAZE_DAMAGE to the entity
     * returned by ProjectileUtil.m_37287_.
     */
    private void handleBrokenSunblazeLeftClick(Player player, Level world, ItemStack heldStack) {
        if (player.m_36335_().m_41519_(heldStack.m_41720_())) return;
        SunblazeShiningProjectileEntity projectile = new SunblazeShiningProjectileEntity(world, player);
        projectile.setItem(new ItemStack(SUNSHINING.get()));
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double speed = ToastsWeaponsConfig.BROKEN_SUNBLAZE_SHINING_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_7967_(projectile);
        }
        if (world instanceof ServerLevel) {
            Vec3 eyePos = player.m_20299_(1.0F);
            Vec3 lookVec = player.m_20154_();
            Vec3 endPos = eyePos.m_82520_(lookVec.f_82479_ * 4.5, lookVec.f_82480_ * 4.5, lookVec.f_82481_ * 4.5);
            // The search box is the player's box stretched 4.5 blocks along the look vector and
            // then grown by 1.0. The last argument of the next call, 4.5 × 4.5 = 20.25, is a
            // squared distance.
            AABB searchBox = player.m_20191_().m_82363_(lookVec.f_82479_ * 4.5, lookVec.f_82480_ * 4.5, lookVec.f_82481_ * 4.5).m_82400_(1.0);
            EntityHitResult hitResult = net.minecraft.world.entity.projectile.ProjectileUtil.m_37287_(
                    player, eyePos, endPos, searchBox, e -> e.m_6084_() && e.m_6087_() && e != player, 4.5 * 4.5
            );
            // Only a LivingEntity result is damaged, and its f_19802_ is zeroed first, as in the
            // dash and burst code.
            if (hitResult != null && hitResult.m_82443_() instanceof LivingEntity target) {
                target.f_19802_ = 0;
                target.m_6469_(player.m_269291_().m_269075_(player), ToastsWeaponsConfig.BROKEN_SUNBLAZE_DAMAGE.get().floatValue());
            }
        }
        float attackSpeed = ToastsWeaponsConfig.BROKEN_SUNBLAZE_ATTACK_SPEED.get().floatValue();
        int cooldownTicks = (int)(20.0F / attackSpeed);
        player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
    }

    /**
     * Follows the Broken Sunblaze pattern without the instant hit: a Sunbadge projectile at
     * SUNBLAZE_SUNBADGE_FLIGHT_SPEED / 20 per tick, then a cooldown of 20 / SUNBLAZE_ATTACK_SPEED
     * ticks, truncated.
     */
    private void handleSunblazeLeftClick(Player player, Level world, ItemStack heldStack) {
        if (player.m_36335_().m_41519_(heldStack.m_41720_())) return;
        SunbadgeProjectileEntity projectile = new SunbadgeProjectileEntity(world, player);
        projectile.setItem(new ItemStack(SUNBADGE.get()));
        float pitch = player.m_146909_();
        float yaw = player.m_146908_();
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double speed = ToastsWeaponsConfig.SUNBLAZE_SUNBADGE_FLIGHT_SPEED.get() / 20.0;
        projectile.m_20334_(x * speed, y * speed, z * speed);
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.m_7967_(projectile);
        }
        float attackSpeed = ToastsWeaponsConfig.SUNBLAZE_ATTACK_SPEED.get().floatValue();
        int cooldownTicks = (int)(20.0F / attackSpeed);
        player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
    }

    /**
     * Public and static, unlike the other left-click helpers. Off a ServerLevel nothing happens,
     * not even the cooldown. With Spirit Slayer on the held stack, four pollution projectiles
     * converge on a ray-cast target. Otherwise one pollution projectile is placed above the target
     * and a polluting projectile flies along the look direction.
     */
    public static void handleAnimaGreatswordLeftClick(Player player, Level world, ItemStack heldStack) {
        if (player.m_36335_().m_41519_(heldStack.m_41720_())) return;
        if (world instanceof ServerLevel serverLevel) {
            float pitch = player.m_146909_();
            float yaw = player.m_146908_();

            // Spirit Slayer: summon 4 pollution projectiles
            if (EnchantmentHelper.m_44843_(SPIRIT_SLAYER.get(), heldStack) > 0) {
                // Casts a 50-block ray from m_20299_. The block clip uses OUTLINE shapes and
                // ignores fluids, and findAnimaEntityOnPath searches the same segment for
                // entities.
                double maxReach = 50.0;
                Vec3 eyePos = player.m_20299_(1.0F);
                Vec3 lookVec = player.m_20252_(1.0F);
                Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(maxReach));

                net.minecraft.world.level.ClipContext clipCtx = new net.minecraft.world.level.ClipContext(
                        eyePos, endPos, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player);
                net.minecraft.world.phys.BlockHitResult blockHit = world.m_45547_(clipCtx);

                // Find first entity along ray (manual AABB raycast)
                net.minecraft.world.phys.EntityHitResult entityHit = findAnimaEntityOnPath(world, player, eyePos, endPos);

                // Both distances are squared, and MAX_VALUE stands for no hit. The nearer of
                // entity and block wins, a tie goes to the block, and endPos is used when neither
                // hits.
                double blockDist = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                        ? Double.MAX_VALUE : eyePos.m_82557_(blockHit.m_82450_());
                double entityDist = entityHit == null ? Double.MAX_VALUE
                        : eyePos.m_82557_(entityHit.m_82450_());

                Vec3 targetPos;
                if (entityDist < blockDist && entityHit != null) {
                    Entity target = entityHit.m_82443_();
                    // For an entity, the aim point is its position raised by half its m_20206_()
                    // height, not the ray's contact point that computeAnimaTargetPos returns.
                    targetPos = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
                } else if (blockDist < Double.MAX_VALUE) {
                    targetPos = blockHit.m_82450_();
                } else {
                    targetPos = endPos;
                }

                // 4 projectiles at cardinal offsets (horizontal, relative to player look)
                Vec3 horizontalLook = new Vec3(lookVec.f_82479_, 0, lookVec.f_82481_).m_82541_();
                // right is the horizontal look turned a quarter turn: look (1, 0, 0) gives right
                // (0, 0, 1). The four offsets sit ahead of, behind, right of and left of the
                // target in the horizontal plane.
                Vec3 right = new Vec3(-horizontalLook.f_82481_, 0, horizontalLook.f_82479_);
                Vec3[] offsets = {
                    horizontalLook,
                    horizontalLook.m_82490_(-1),
                    right,
                    right.m_82490_(-1)
                };

                double pollutionSpeed = ToastsWeaponsConfig.ANIMA_POLLUTION_SPEED.get() / 20.0;
                for (Vec3 offset : offsets) {
                    // Each spawn point is the target plus one horizontal offset, raised by 3.0.
                    Vec3 spawnPos = new Vec3(
                            targetPos.f_82479_ + offset.f_82479_,
                            targetPos.f_82480_ + 3.0,
                            targetPos.f_82481_ + offset.f_82481_);
                    AnimaPollutionProjectileEntity proj = new AnimaPollutionProjectileEntity(world, player,
                            spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw);
                    proj.setItem(new ItemStack(ANIMA_POLLUTION_ITEM.get()));
                    proj.setSpiritSlayer(true);
                    // Aim toward target
                    Vec3 dir = targetPos.m_82546_(spawnPos).m_82541_();
                    // Each projectile's motion points from its spawn point towards targetPos,
                    // scaled by ANIMA_POLLUTION_SPEED / 20, so the four converge on one point.
                    proj.m_20256_(dir.m_82490_(pollutionSpeed));
                    serverLevel.m_7967_(proj);
                }

                float attackSpeed = ToastsWeaponsConfig.ANIMA_GREATSWORD_ATTACK_SPEED.get().floatValue();
                int cooldownTicks = (int)(20.0F / attackSpeed);
                player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
                return;
            }

            // Compute ray-traced target position for the pollution projectile
            Vec3 targetPos = computeAnimaTargetPos(world, player);
            // Without Spirit Slayer, the pollution projectile is placed 5 blocks above the target
            // point and gets no velocity here; only the polluting projectile below is launched
            // along the look.
            AnimaPollutionProjectileEntity pollutionProj = new AnimaPollutionProjectileEntity(
                    world, player, targetPos.f_82479_, targetPos.f_82480_ + 5.0, targetPos.f_82481_, yaw);
            pollutionProj.setItem(new ItemStack(ANIMA_POLLUTION_ITEM.get()));
            serverLevel.m_7967_(pollutionProj);

            // Also fire the polluting projectile
            AnimaPollutingProjectileEntity pollutingProj = new AnimaPollutingProjectileEntity(world, player);
            pollutingProj.setItem(new ItemStack(ANIMA_POLLUTING_ITEM.get()));
            double dx = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double dy = -Math.sin(Math.toRadians(pitch));
            double dz = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double speed = ToastsWeaponsConfig.ANIMA_POLLUTING_SPEED.get() / 20.0;
            pollutingProj.m_20334_(dx * speed, dy * speed, dz * speed);
            serverLevel.m_7967_(pollutingProj);

            float attackSpeed = ToastsWeaponsConfig.ANIMA_GREATSWORD_ATTACK_SPEED.get().floatValue();
            int cooldownTicks = (int)(20.0F / attackSpeed);
            player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
        }
    }

    public static void handleStarryNightLeftClick(Player player, Level world, ItemStack heldStack) {
        if (player.m_36335_().m_41519_(heldStack.m_41720_())) return;
        if (world instanceof ServerLevel serverLevel) {
            // A new RandomSource is created on each click, and its boolean picks light or dark.
            // That choice sets both the entity's isLight flag and its display item.
            boolean isLight = RandomSource.m_216327_().m_188499_();
            StarryProjectileEntity projectile = new StarryProjectileEntity(world, player, isLight);
            projectile.setItem(new ItemStack(isLight ? STARRY_LIGHT_ITEM.get() : STARRY_DARK_ITEM.get()));
            projectile.setPolaris(EnchantmentHelper.m_44843_(POLARIS.get(), heldStack) > 0);
            float pitch = player.m_146909_();
            float yaw = player.m_146908_();
            double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double y = -Math.sin(Math.toRadians(pitch));
            double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
            double speed = ToastsWeaponsConfig.STARRY_PROJECTILE_FLIGHT_SPEED.get() / 20.0;
            projectile.m_20334_(x * speed, y * speed, z * speed);
            serverLevel.m_7967_(projectile);
            float attackSpeed = ToastsWeaponsConfig.STARRY_NIGHT_ATTACK_SPEED.get().floatValue();
            int cooldownTicks = (int)(20.0F / attackSpeed);
            player.m_36335_().m_41524_(heldStack.m_41720_(), cooldownTicks);
        }
    }

    // Ray-trace for first entity along an eye→end path
    private static net.minecraft.world.phys.EntityHitResult findAnimaEntityOnPath(Level level, Player player, Vec3 from, Vec3 to) {
        // Tests the segment against entities by hand. The search box covers the player's box
        // stretched along the whole path and grown by 1.0; each candidate's box is grown by 0.3
        // and clipped against the from-to segment, and the nearest hit point is kept. Hits at a
        // squared distance of maxDist squared or more are ignored, and null means none: with hits
        // at 10 and 20 blocks, 100 beats 400, so the first entity is returned.
        Vec3 dir = to.m_82546_(from);
        double maxDist = dir.m_82553_();
        Vec3 normalized = dir.m_82541_();
        AABB searchBox = player.m_20191_().m_82369_(normalized.m_82490_(maxDist)).m_82400_(1.0);
        net.minecraft.world.phys.EntityHitResult closest = null;
        double closestDistSq = maxDist * maxDist;
        // Candidates must pass m_6087_() and fail m_5833_(), and the player itself is excluded.
        // Blocks are not considered here, so callers compare the result with a separate block
        // clip.
        for (Entity target : level.m_6249_(player, searchBox, e -> e.m_6087_() && !e.m_5833_() && e != player)) {
            AABB targetBox = target.m_20191_().m_82400_(0.3);
            java.util.Optional<Vec3> hit = targetBox.m_82371_(from, to);
            if (hit.isPresent()) {
                double distSq = from.m_82557_(hit.get());
                if (distSq < closestDistSq) {
                    closestDistSq = distSq;
                    closest = new net.minecraft.world.phys.EntityHitResult(target, hit.get());
                }
            }
        }
        return closest;
    }

    // Ray-traced target position for the Anima pollution projectile
    private static Vec3 computeAnimaTargetPos(Level level, Player player) {
        // Falls back to endPos, 50 blocks ahead of m_20299_. An entity hit nearer than any block
        // returns the contact point on its grown box; otherwise a block hit returns its location.
        // An entity behind a wall loses to the nearer block.
        double maxReach = 50.0;
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(maxReach));

        net.minecraft.world.level.ClipContext clipCtx = new net.minecraft.world.level.ClipContext(
                eyePos, endPos, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player);
        net.minecraft.world.phys.BlockHitResult blockHit = level.m_45547_(clipCtx);

        net.minecraft.world.phys.EntityHitResult entityHit = findAnimaEntityOnPath(level, player, eyePos, endPos);

        Vec3 targetPos = endPos;
        double blockDist = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                ? Double.MAX_VALUE : eyePos.m_82557_(blockHit.m_82450_());
        double entityDist = entityHit == null ? Double.MAX_VALUE
                : eyePos.m_82557_(entityHit.m_82450_());
        if (entityDist < blockDist && entityHit != null) {
            targetPos = entityHit.m_82450_();
        } else if (blockDist < Double.MAX_VALUE) {
            targetPos = blockHit.m_82450_();
        }
        return targetPos;
    }

    // ==================== Client Setup ====================

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * The MenuScreens binding is queued with enqueueWork, so it runs on the main thread rather
         * than in the parallel setup stage, linking the HUNDRED_WEAPONS_BOX menu type to
         * HundredWeaponsBoxScreen.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                MenuScreens.m_96206_(ModMenuTypes.HUNDRED_WEAPONS_BOX.get(), HundredWeaponsBoxScreen::new);
            });
        }

        @SubscribeEvent
        public static void onAddLayers(net.minecraftforge.client.event.EntityRenderersEvent.AddLayers event) {
            // Adds an AngelWingsLayer to each player renderer named by the event; a listed skin
            // with a null renderer is skipped.
            for (String skin : event.getSkins()) {
                net.minecraft.client.renderer.entity.player.PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    renderer.m_115326_(new AngelWingsLayer(renderer));
                }
            }
        }

        /**
         * Every type except CALAMITY_SEED_MARK is drawn through FadeAwareRenderer wrapping its own
         * renderer. Several types share one inner renderer: StarryProjectileRenderer for light and
         * dark, FeatherProjectileRenderer for feather, tracer and determination, and
         * LeviathanAxeThrowRenderer for the thrown and orbiting axes.
         */
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // 投射物渲染器统一包裹在 FadeAwareRenderer 中
            event.registerEntityRenderer(MAD_AXE_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new MadAxeRenderer(ctx)));
            event.registerEntityRenderer(SUNBLAZE_SHINING_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new SunblazeShiningRenderer(ctx)));
            event.registerEntityRenderer(SUNBADGE_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new SunbadgeProjectileRenderer(ctx)));
            event.registerEntityRenderer(SHADOW_CUTTER_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new ShadowCutterProjectileRenderer(ctx)));
            event.registerEntityRenderer(ANIMA_POLLUTING_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new AnimaPollutingProjectileRenderer(ctx)));
            event.registerEntityRenderer(ANIMA_POLLUTION_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new AnimaPollutionProjectileRenderer(ctx)));
            event.registerEntityRenderer(HELLFIRE_CUTTER_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new HellfireCutterRenderer(ctx)));
            event.registerEntityRenderer(HELLFIRE_CUTTING_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new HellfireCuttingRenderer(ctx)));
            event.registerEntityRenderer(STARRY_LIGHT_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new StarryProjectileRenderer(ctx)));
            event.registerEntityRenderer(STARRY_DARK_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new StarryProjectileRenderer(ctx)));
            event.registerEntityRenderer(STARRY_SUB_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new StarrySubProjectileRenderer(ctx)));
            event.registerEntityRenderer(HEAVENS_KNIFE_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new HeavensKnifeProjectileRenderer(ctx)));
            event.registerEntityRenderer(ADAM_SMASHER_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new AdamSmasherProjectileRenderer(ctx)));
            event.registerEntityRenderer(FEATHER_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new FeatherProjectileRenderer<>(ctx)));
            event.registerEntityRenderer(FEATHER_TRACER_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new FeatherProjectileRenderer<>(ctx)));
            event.registerEntityRenderer(DETERMINATION_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new FeatherProjectileRenderer<>(ctx)));
            event.registerEntityRenderer(PLEDGE_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new PledgeProjectileRenderer(ctx)));
            event.registerEntityRenderer(CALAMITOUS_PROJECTILE.get(), ctx -> new FadeAwareRenderer<>(ctx, new CalamitousProjectileRenderer(ctx)));
            event.registerEntityRenderer(CALAMITOUS_SLASH.get(), ctx -> new FadeAwareRenderer<>(ctx, new CalamitousSlashRenderer(ctx)));
            event.registerEntityRenderer(CALAMITOUS_MARK.get(), ctx -> new FadeAwareRenderer<>(ctx, new CalamitousMarkRenderer(ctx)));
            event.registerEntityRenderer(CALAMITOUS_BOLT.get(), ctx -> new FadeAwareRenderer<>(ctx, new CalamitousBoltRenderer(ctx)));
            event.registerEntityRenderer(COSMOS_NEEDLE.get(), ctx -> new FadeAwareRenderer<>(ctx, new CosmosNeedleRenderer(ctx)));
            event.registerEntityRenderer(COSMOS_THUNDER.get(), ctx -> new FadeAwareRenderer<>(ctx, new CosmosThunderRenderer(ctx)));
            event.registerEntityRenderer(COSMOS_ARK_THROWN.get(), ctx -> new FadeAwareRenderer<>(ctx, new CosmosArkThrownRenderer(ctx)));
            event.registerEntityRenderer(COSMOS_ARK_SCISSOR.get(), ctx -> new FadeAwareRenderer<>(ctx, new CosmosArkScissorRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_QI.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanQiRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_AXE_THROWN.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanAxeThrowRenderer<>(ctx)));
            event.registerEntityRenderer(LEVIATHAN_ORBIT_AXE.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanAxeThrowRenderer<>(ctx)));
            event.registerEntityRenderer(LEVIATHAN_FROST_RING.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanFrostRingRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_BEAM.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanBeamRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_ICE_ORB.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanIceOrbRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_FROST_GEYSER.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanFrostGeyserRenderer(ctx)));
            event.registerEntityRenderer(LEVIATHAN_ICE_SPIKE.get(), ctx -> new FadeAwareRenderer<>(ctx, new LeviathanIceSpikeRenderer(ctx)));
            // 标记实体直接使用自身渲染器
            event.registerEntityRenderer(CALAMITY_SEED_MARK.get(), CalamitySeedMarkRenderer::new);
        }
    }

    // ==================== Client Tooltip ====================

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientTooltipHandler {
        /**
         * Handles whirlwind only; the instance handler onItemTooltip covers the other mod
         * enchantments. This one reads the stored list through EnchantedBookItem.m_41163_ and
         * compares parsed ResourceLocations instead of raw strings.
         */
        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            ItemStack stack = event.getItemStack();
            if (!(stack.m_41720_() instanceof net.minecraft.world.item.EnchantedBookItem)) {
                return;
            }

            net.minecraft.nbt.ListTag storedEnchantments = net.minecraft.world.item.EnchantedBookItem.m_41163_(stack);
            ResourceLocation whirlwindId = net.minecraftforge.registries.ForgeRegistries.ENCHANTMENTS.getKey(WHIRLWIND.get());
            // If WHIRLWIND has no registry key, no line is added.
            if (whirlwindId == null) {
                return;
            }

            for (int i = 0; i < storedEnchantments.size(); i++) {
                net.minecraft.nbt.CompoundTag enchTag = storedEnchantments.m_128728_(i);
                ResourceLocation enchId = ResourceLocation.m_135820_(enchTag.m_128461_("id"));
                // As in the handler above, only the first match adds a line, and then the method
                // returns.
                if (whirlwindId.equals(enchId)) {
                    event.getToolTip().add(Component.m_237115_("enchantment.toastsweapons.whirlwind.tooltip")
                            .m_130940_(net.minecraft.ChatFormatting.GOLD));
                    return;
                }
            }
        }
    }

    // ==================== Transform Packet ====================

    private static final Map<java.util.UUID, Integer> transformHoldTicks = new java.util.HashMap<>();

    /**
     * Client-side hold-to-transform input. transformHoldTicks counts consecutive client ticks per
     * player UUID while the use key is held with m_6144_() true, and a tick that breaks a
     * condition clears the count.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientTransformHandler {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.START) return;

            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // Nothing is counted without mc.f_91074_ or while mc.f_91080_ is set. The count is
            // kept in that case and resumes when the condition clears.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;

            // Use key held while sneaking
            if (!mc.f_91066_.f_92095_.m_90857_() || !mc.f_91074_.m_6144_()) {
                transformHoldTicks.remove(mc.f_91074_.m_20148_());
                return;
            }

            net.minecraft.world.item.ItemStack stack = mc.f_91074_.m_21205_();
            // Rainy Days is checked before the transformable test. With Rain on it, 60 held ticks
            // send a RecordPacket carrying the form for the current time of day, instead of a
            // TransformPacket.
            if (stack.m_150930_(toastsweapons.RAINY_DAYS.get())) {
                // Only allow switching if it has Rain enchantment
                if (EnchantmentHelper.m_44843_(toastsweapons.RAIN.get(), stack) <= 0) {
                    transformHoldTicks.remove(mc.f_91074_.m_20148_());
                    return;
                }
                // Rainy Days: hold for 60 ticks to record the current time-of-day form
                java.util.UUID playerUuid = mc.f_91074_.m_20148_();
                // The counter restarts after each send, so holding on sends again every 60 ticks.
                int holdTicks = transformHoldTicks.getOrDefault(playerUuid, 0) + 1;
                transformHoldTicks.put(playerUuid, holdTicks);

                if (holdTicks >= 60) {
                    transformHoldTicks.remove(playerUuid);
                    // Time of day is reduced modulo 24000: 30500 becomes 6500, which getTargetItem
                    // maps to "sunblaze".
                    long timeOfDay = mc.f_91074_.m_9236_().m_46468_() % 24000L;
                    String form = getTargetItem(timeOfDay);
                    com.pridalio.toastsweapons.networking.ModNetwork.CHANNEL.sendToServer(
                            new com.pridalio.toastsweapons.networking.RecordPacket(form));
                }
                return;
            }

            // Only for transformable items
            if (!isTransformable(stack)) {
                // Only the four Sunblaze forms reach the counter below; any other item clears it.
                transformHoldTicks.remove(mc.f_91074_.m_20148_());
                return;
            }

            java.util.UUID playerUuid = mc.f_91074_.m_20148_();
            int holdTicks = transformHoldTicks.getOrDefault(playerUuid, 0) + 1;
            transformHoldTicks.put(playerUuid, holdTicks);

            if (holdTicks >= 60) {
                transformHoldTicks.remove(playerUuid);
                long timeOfDay = mc.f_91074_.m_9236_().m_46468_() % 24000L;
                // Rainy Days needs both the Rain enchantment and rain or thunder
                boolean hasRain = EnchantmentHelper.m_44843_(toastsweapons.RAIN.get(), stack) > 0;
                // The target becomes "rainy_days" only when the Sunblaze item has Rain and the
                // level reports rain or thunder. Otherwise the time-of-day form is sent, even when
                // it matches the form already held.
                boolean weatherFits = mc.f_91074_.m_9236_().m_46471_() || mc.f_91074_.m_9236_().m_46470_();
                String targetItem;
                if (hasRain && weatherFits) {
                    targetItem = "rainy_days";
                } else {
                    targetItem = getTargetItem(timeOfDay);
                }
                com.pridalio.toastsweapons.networking.ModNetwork.CHANNEL.sendToServer(
                        new com.pridalio.toastsweapons.networking.TransformPacket(targetItem));
            }
        }

        /**
         * True only for the four Sunblaze forms. Rainy Days never reaches this check, because the
         * branch above returns for it.
         */
        private static boolean isTransformable(net.minecraft.world.item.ItemStack stack) {
            return stack.m_150930_(toastsweapons.SUNBLAZE.get()) ||
                   stack.m_150930_(toastsweapons.BROKEN_SUNBLAZE.get()) ||
                   stack.m_150930_(toastsweapons.SUNBLAZE_LONGINUS.get()) ||
                   stack.m_150930_(toastsweapons.SUNBLAZE_BALANCE.get());
        }

        /**
         * Each range excludes its lower bound and includes its upper one: 3000 gives
         * broken_sunblaze, 3001 and 9000 give sunblaze, 15000 gives sunblaze_longinus, 15001 and
         * 21000 give sunblaze_balance, and 21001 gives broken_sunblaze. Any value at or below
         * 3000, negatives included, also gives broken_sunblaze.
         */
        public static String getTargetItem(long timeOfDay) {
            if (timeOfDay > 3000 && timeOfDay <= 21000) {
                // 3000 < time <= 9000 → sunblaze, 9000 < time <= 15000 → sunblaze_longinus, 15000 < time <= 21000 → sunblaze_balance
                if (timeOfDay <= 9000) return "sunblaze";
                else if (timeOfDay <= 15000) return "sunblaze_longinus";
                else return "sunblaze_balance";
            } else {
                // time <= 3000 or time > 21000 → broken_sunblaze
                return "broken_sunblaze";
            }
        }
    }
}
