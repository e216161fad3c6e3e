/*
 * Keeps three of this mod's weapons out of the Better Combat mod when a server is about to start.
 * All access goes through reflection on class, field and method names, so this class never links
 * against that mod. apply returns at once when the mod is absent, and its catch swallows any
 * reflective failure. It first appends the weapon ids to the config's blacklist regex and saves
 * only on change. purgeRegistry then removes entries already loaded under this mod's namespace and
 * re-encodes only when something was removed.
 */
package com.pridalio.toastsweapons.compat;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Better Combat 兼容：把自带动画的武器写进 BC 配置的 blacklist_item_id_regex，
 * 并从 WeaponRegistry 的 containers / registrations 中移除它们，有改动时重新编码注册表。
 *
 * 在 ServerAboutToStartEvent 时执行。全程用反射 + 字符串 id，不直接引用 BC 的类；
 * BC 未安装或内部结构不符时什么都不做。
 */
public final class BetterCombatCompat {

    private static final String BC_MODID = "bettercombat";
    private static final String BC_MAIN = "net.bettercombat.BetterCombat";
    private static final String BC_REGISTRY = "net.bettercombat.logic.WeaponRegistry";

    /** 自带动画、不交给 BC 处理的武器 id。 */
    private static final String[] SELF_ANIMATED = {
            "leviathanaxe", "cosmosark", "calamitous_collapse"
    };

    private BetterCombatCompat() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        apply();
    }

    private static void apply() {
        if (!ModList.get().isLoaded(BC_MODID)) return;
        try {
            Class<?> mainCls = Class.forName(BC_MAIN);
            Object holder = mainCls.getField("fallbackConfig").get(null);      // ConfigManager
            if (holder == null) return;                                        // 配置尚未加载
            Object cfg = holder.getClass().getField("value").get(holder);      // ConfigManager.value
            if (cfg == null) return;

            // 1) config：把我们的武器 id 写进 blacklist_item_id_regex，变了才写盘（幂等，后续启动是 no-op）
            Field bl = cfg.getClass().getField("blacklist_item_id_regex");
            String oldRegex = (String) bl.get(cfg);
            String newRegex = withOurItems(oldRegex);
            // A null old regex never equals the built string, so a missing blacklist is always
            // written and saved.
            if (!newRegex.equals(oldRegex)) {
                bl.set(cfg, newRegex);
                holder.getClass().getMethod("save").invoke(holder);
            }

            // 2) WeaponRegistry：把它们已进内存的条目清掉
            purgeRegistry();
        } catch (Throwable ignored) {
            // 内部结构变了/没装好 — 不动，别拖垮服务端
        }
    }

    /**
     * 把 SELF_ANIMATED 里尚未出现的 id 用 '|' 追加进现有黑名单 regex。
     * 不覆盖用户现有规则。
     */
    private static String withOurItems(String oldRegex) {
        StringBuilder sb = new StringBuilder(oldRegex == null ? "" : oldRegex);
        for (String term : SELF_ANIMATED) {
            // This is a plain substring test, not a regex match. Any existing text containing the
            // id counts, so "cosmosark_old" stops "cosmosark" from being added.
            if (sb.indexOf(term) >= 0) continue;            // 已在黑名单里，幂等不重复加
            if (sb.length() > 0) sb.append('|');            // 或上用户原本的黑名单
            sb.append(term);
        }
        // Example: "foo" becomes "foo|leviathanaxe|cosmosark|calamitous_collapse", while null or
        // empty yields the ids alone with no leading '|'.
        return sb.toString();
    }

    /** 反射清掉 WeaponRegistry.containers / registrations 里这些 id 的条目（无改动则不调 encodeRegistry）。 */
    private static void purgeRegistry() throws Exception {
        Class<?> reg = Class.forName(BC_REGISTRY);
        boolean touched = false;
        for (String fieldName : new String[]{"containers", "registrations"}) {
            Field f = reg.getDeclaredField(fieldName);
            // The fields are read as statics that may not be public, hence getDeclaredField with
            // setAccessible; failures propagate to apply's catch.
            f.setAccessible(true);
            Object val = f.get(null);
            // A field holding anything but a Map, null included, is skipped instead of failing.
            if (!(val instanceof Map)) continue;
            Map<?, ?> m = (Map<?, ?>) val;
            for (String term : SELF_ANIMATED) {
                ResourceLocation key = ResourceLocation.fromNamespaceAndPath("toastsweapons", term);
                if (m.remove(key) != null) touched = true;   // remove 返回非 null 即删过
            }
        }
        if (touched) {
            // 有改动时重新编码注册表
            reg.getMethod("encodeRegistry").invoke(null);
        }
    }
}
