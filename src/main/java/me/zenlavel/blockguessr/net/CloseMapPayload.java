/*
 * An empty server-to-client packet identified only by its type id, blockguessr:close_map. The
 * codec writes no bytes and every decode returns the single INSTANCE.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client: close any open BlockGuessr map screen. */
public record CloseMapPayload() implements class_8710 {

	public static final CloseMapPayload INSTANCE = new CloseMapPayload();

	public static final class_8710.class_9154<CloseMapPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "close_map"));

	public static final class_9139<class_2540, CloseMapPayload> CODEC =
			class_9139.method_56437((buf, v) -> {}, buf -> INSTANCE);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
