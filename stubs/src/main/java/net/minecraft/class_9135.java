// Stand-in for Minecraft's PacketCodecs (class_9135): the primitive codecs the mod uses.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public final class class_9135 {
    private class_9135() {}

    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56438((value, buf) -> buf.writeBoolean(value), ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56438((value, buf) -> class_2540.writeVarInt(buf, value), class_2540::readVarInt);
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56438((value, buf) -> class_2540.writeVarLong(buf, value), class_2540::readVarLong);
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.method_56438((value, buf) -> buf.writeFloat(value), ByteBuf::readFloat);
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56438((value, buf) -> class_2540.writeString(buf, value, 32767), buf -> class_2540.readString(buf, 32767));
}
