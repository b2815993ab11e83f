// Stand-in for the game's packet codec, for running the mod here.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public final class class_9139<B, V> {
    private final BiConsumer<B, V> encoder;
    private final Function<B, V> decoder;

    private class_9139(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>(encoder, decoder);
    }

    public void encode(B buf, V value) { encoder.accept(buf, value); }

    public V decode(B buf) { return decoder.apply(buf); }
}
