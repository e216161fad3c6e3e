// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public void m_22100_(double base) { baseValue = base; }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /**
     * This is the same as a plain add here, whereas the game also keeps the modifier as permanent
     * so that it is saved.
     */
    public void m_22118_(AttributeModifier modifier) { m_22125_(modifier); }
    public void m_22120_(UUID id) { modifiers.remove(id); }

    // base + additions, then * (1 + sum of MULTIPLY_BASE), then * (1 + each MULTIPLY_TOTAL)
    public double m_22135_() {
        double x = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) x += m.m_22218_();
        double y = x;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) y += x * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) y *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(y);
    }
}
