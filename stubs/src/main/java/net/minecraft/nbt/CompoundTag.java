// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;

public class CompoundTag implements Tag {
    /**
     * Entries keep insertion order, so write and toString follow put order; the game's compound
     * uses an unordered HashMap.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public void m_128379_(String key, boolean v) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void m_128344_(String key, byte v) { tags.put(key, new ValueTag(TAG_BYTE, v)); }
    public void m_128376_(String key, short v) { tags.put(key, new ValueTag(TAG_SHORT, v)); }
    public void m_128405_(String key, int v) { tags.put(key, new ValueTag(TAG_INT, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new ValueTag(TAG_LONG, v)); }
    public void m_128350_(String key, float v) { tags.put(key, new ValueTag(TAG_FLOAT, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new ValueTag(TAG_DOUBLE, v)); }
    public void m_128359_(String key, String v) { tags.put(key, new ValueTag(TAG_STRING, v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new ValueTag(TAG_INT_ARRAY, v)); }
    /** putUUID: stored as an int array of 4, as the game does */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** merge: the other's entries (copies) over these */
    public CompoundTag m_128391_(CompoundTag other) {
        // Nested compounds are replaced whole; the game's merge recurses into a compound present
        // on both sides.
        other.tags.forEach((k, v) -> tags.put(k, v.m_6426_()));
        return this;
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type); 99 = any number */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        int id = t.m_7060_();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }
    public void m_128473_(String key) { tags.remove(key); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    private Number num(String key) { return tags.get(key) instanceof ValueTag v ? v.number() : 0; }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public String m_128461_(String key) { return tags.get(key) instanceof ValueTag v && v.id == TAG_STRING ? (String) v.value : ""; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof ValueTag v && v.id == TAG_INT_ARRAY ? (int[]) v.value : new int[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList(key, elementType): empty when absent or of another element type */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }
    public boolean m_128403_(String key) { int[] a = m_128465_(key); return a.length == 4; }
    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    @Override public void write(FriendlyByteBuf buf) {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            buf.writeByte(e.getValue().m_7060_());
            // Keys go through the buffer's length-prefixed string writer, unlike the modified
            // UTF-8 of DataOutput.writeUTF in the game's NBT.
            buf.m_130070_(e.getKey());
            e.getValue().write(buf);
        }
        buf.writeByte(0);
    }
    static CompoundTag readBody(FriendlyByteBuf buf) {
        CompoundTag c = new CompoundTag();
        for (byte id; (id = buf.readByte()) != 0; ) { String k = buf.m_130277_(); c.tags.put(k, Tag.read(id, buf)); }
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
