/*
 * An empty client-to-server packet in which the player withdraws their guess. The codec writes no
 * bytes and every decode returns the shared INSTANCE, so the type id blockguessr:cancel_guess
 * alone identifies it.
 */
package me.zenlavel.blockguessr.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Client → server: the player cancels the guess. */
public record CancelGuessPayload() implements class_8710 {

	public static final CancelGuessPayload INSTANCE = new CancelGuessPayload();

	public static final class_8710.class_9154<CancelGuessPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "cancel_guess"));

	public static final class_9139<class_2540, CancelGuessPayload> CODEC =
			class_9139.method_56437((buf, v) -> {}, buf -> INSTANCE);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
