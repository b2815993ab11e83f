// Stand-in for the loader API's payload type registry, for running the mod here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The codec of each payload type, per direction. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("server to client");
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("client to server");

    private final String direction;
    private final Map<class_2960, class_9139<class_2540, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) { this.direction = direction; }

    public static PayloadTypeRegistry playS2C() { return S2C; }

    public static PayloadTypeRegistry playC2S() { return C2S; }

    /**
     * This register returns nothing, whereas the loader API's register returns the payload type it
     * registered.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<class_2540, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null)
            throw new IllegalArgumentException("payload " + type.id() + " is already registered " + direction);
    }

    /** Encodes the payload with its codec and decodes it again, as the wire would. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T transfer(T payload) {
        class_9139<class_2540, T> codec = (class_9139<class_2540, T>) codecs.get(payload.method_56479().id());
        if (codec == null)
            throw new IllegalArgumentException("payload " + payload.method_56479().id() + " is not registered " + direction);
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() != 0)
            throw new IllegalStateException("payload " + payload.method_56479().id() + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }
}
