// Stand-in for Minecraft's PacketByteBuf (class_2540): netty's ByteBuf wrapped, with Minecraft's
// VarInt, VarLong, string and block position encodings.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class class_2540 extends io.netty.buffer.DuplicatedByteBuf {
    /**
     * Its reader and writer indices are its own, as with any netty duplicate, so reading here
     * leaves the parent's unmoved; Minecraft's PacketByteBuf forwards every call to the parent.
     */
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) != 0);
        return value;
    }

    public static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is not valid");
        }
        // Minecraft also rejects a decoded string longer than maxLength characters and throws
        // DecoderException; this stub checks only the byte count.
        String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + length);
        return value;
    }

    public class_2540 method_10804(int value) { writeVarInt(this, value); return this; }
    public int method_10816() { return readVarInt(this); }
    public class_2540 method_10791(long value) { writeVarLong(this, value); return this; }
    public long method_10792() { return readVarLong(this); }
    public class_2540 method_10814(String value) { writeString(this, value, 32767); return this; }
    public String method_19772() { return readString(this, 32767); }
    public class_2540 method_10807(class_2338 pos) { writeLong(pos.method_10063()); return this; }
    public class_2338 method_10811() { return class_2338.method_10092(readLong()); }
    public class_2540 method_52941(float value) { writeFloat(value); return this; }
    public class_2540 method_52964(boolean value) { writeBoolean(value); return this; }
}
