// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt), with Minecraft's defaults for a missing or mistyped key.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        // Requires an exact type match, whereas Minecraft treats type 99 as any number and its
        // numeric getters also read other numeric tags.
        return tags.containsKey(key) && tags.get(key).getId() == type;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value((byte) TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value((byte) TAG_INT, value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new Value((byte) TAG_DOUBLE, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new Value((byte) TAG_STRING, value));
    }

    public void putUUID(String key, UUID id) {
        // Stores two long tags under the Most and Least suffixes, whereas Minecraft stores one
        // int-array tag under the key itself.
        tags.put(key + "Most", new Value((byte) TAG_LONG, id.getMostSignificantBits()));
        tags.put(key + "Least", new Value((byte) TAG_LONG, id.getLeastSignificantBits()));
    }

    public boolean hasUUID(String key) {
        return contains(key + "Most", TAG_LONG) && contains(key + "Least", TAG_LONG);
    }

    public UUID getUUID(String key) {
        return new UUID(((Number) value(key + "Most", TAG_LONG, 0L)).longValue(),
                ((Number) value(key + "Least", TAG_LONG, 0L)).longValue());
    }

    public boolean getBoolean(String key) {
        return ((Number) value(key, TAG_BYTE, (byte) 0)).byteValue() != 0;
    }

    public int getInt(String key) {
        return ((Number) value(key, TAG_INT, 0)).intValue();
    }

    public double getDouble(String key) {
        return ((Number) value(key, TAG_DOUBLE, 0.0)).doubleValue();
    }

    public String getString(String key) {
        return (String) value(key, TAG_STRING, "");
    }

    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (contains(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.get(0).getId() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }

    private Object value(String key, int type, Object fallback) {
        return contains(key, type) ? ((Value) tags.get(key)).value() : fallback;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        CompoundTag compound = new CompoundTag();
        for (byte type = input.readByte(); type != 0; type = input.readByte()) {
            String key = input.readUTF();
            compound.tags.put(key, Tag.read(type, input));
        }
        return compound;
    }
}
