// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;

/** A literal text or a translation key with its args, a style and appended siblings. */
public class MutableComponent implements Component {
    /** Translations used by getString(); the host may fill it from a lang file. Missing keys print as the key. */
    public static final Map<String, String> LANG = new HashMap<>();

    private final String text, key;
    private final Object[] args;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public String getKey() { return key; }

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    /** setStyle */
    public MutableComponent m_6270_(Style s) { style = s; return this; }
    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    /** append */
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }

    private String own() {
        if (key == null) return text;
        String pattern = LANG.get(key);
        if (pattern == null) return key;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try { return String.format(pattern, a); } catch (IllegalFormatException e) { return pattern; }
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(own());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
    @Override public String toString() {
        return (key != null ? "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}" : "literal{" + text + "}")
            + (style.equals(Style.f_131099_) ? "" : ", " + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
