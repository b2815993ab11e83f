/*
 * A server-to-client packet that lists each player with a flag telling whether they have guessed
 * in the current round.
 */
package me.zenlavel.blockguessr.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client: who has already guessed this round. */
public record GuessProgressPayload(List<GuessStatus> players) implements class_8710 {

	public static final class_8710.class_9154<GuessProgressPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "guess_progress"));

	/**
	 * Writes the list size, then a name and a flag for each player. A list of three is sent as the
	 * count 3 followed by three name/flag pairs. The reader reads the count back with method_10816
	 * and rebuilds that many GuessStatus records, so both sides must keep this field order.
	 */
	public static final class_9139<class_2540, GuessProgressPayload> CODEC =
			class_9139.method_56437((buf, v) -> {
				buf.method_10804(v.players.size());
				for (GuessStatus s : v.players) {
					buf.method_10814(s.name());
					buf.method_52964(s.guessed());
				}
			}, buf -> {
				int n = buf.method_10816();
				List<GuessStatus> list = new ArrayList<>(n);
				for (int i = 0; i < n; i++)
					list.add(new GuessStatus(buf.method_19772(), buf.readBoolean()));
				return new GuessProgressPayload(list);
			});

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
