// Stand-in for Minecraft's Tag (net.minecraft.nbt): the NBT types this mod stores, with their binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;

    static Tag read(byte id, DataInput input) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new Value(id, input.readByte());
            case TAG_INT -> new Value(id, input.readInt());
            case TAG_LONG -> new Value(id, input.readLong());
            case TAG_DOUBLE -> new Value(id, input.readDouble());
            case TAG_STRING -> new Value(id, input.readUTF());
            case TAG_LIST -> ListTag.read(input);
            case TAG_COMPOUND -> CompoundTag.read(input);
            // Other tag types that Minecraft has, such as short, float and arrays, are not read
            // here and throw.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    record Value(byte getId, Object value) implements Tag {
        @Override
        public void write(DataOutput output) throws IOException {
            switch (getId) {
                case TAG_BYTE -> output.writeByte((Byte) value);
                case TAG_INT -> output.writeInt((Integer) value);
                case TAG_LONG -> output.writeLong((Long) value);
                case TAG_DOUBLE -> output.writeDouble((Double) value);
                default -> output.writeUTF((String) value);
            }
        }
    }
}
