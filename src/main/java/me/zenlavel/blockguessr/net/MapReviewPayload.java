/*
 * A server-to-client packet carrying a review map. It holds minX, minZ, size and res, a flat array
 * of pixel colors, and for each round the target position plus each player's guess. The codec
 * flattens all of this into one stream, so its writer and reader must stay in lockstep.
 */
package me.zenlavel.blockguessr.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server → client: a match's review map (terrain + rounds/targets/guesses). */
public record MapReviewPayload(int minX, int minZ, int size, int res,
		int[] pixels, List<ReviewRound> rounds) implements class_8710 {

	public static final class_8710.class_9154<MapReviewPayload> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("blockguessr", "map_review"));

	public static final class_9139<class_2540, MapReviewPayload> CODEC =
			class_9139.method_56437((buf, v) -> {
				buf.method_53002(v.minX);
				buf.method_53002(v.minZ);
				buf.method_53002(v.size);
				buf.method_53002(v.res);
				buf.method_10804(v.pixels.length);
				for (int p : v.pixels)
					buf.method_53002(p);
				buf.method_10804(v.rounds.size());
				for (ReviewRound r : v.rounds) {
					buf.method_53002(r.targetX());
					buf.method_53002(r.targetZ());
					buf.method_10804(r.guesses().size());
					for (ReviewGuess g : r.guesses()) {
						buf.method_10814(g.name());
						buf.method_53002(g.gx());
						buf.method_53002(g.gz());
					}
				}
			}, buf -> {
				// The reader follows that order exactly, so one missing or extra field shifts
				// every later value. The pixel and list counts read from the stream size the
				// arrays and lists directly.
				int minX = buf.readInt();
				int minZ = buf.readInt();
				int size = buf.readInt();
				int res = buf.readInt();
				int pn = buf.method_10816();
				int[] pixels = new int[pn];
				for (int i = 0; i < pn; i++)
					pixels[i] = buf.readInt();
				int rn = buf.method_10816();
				List<ReviewRound> rounds = new ArrayList<>(rn);
				for (int i = 0; i < rn; i++) {
					int tx = buf.readInt();
					int tz = buf.readInt();
					int gn = buf.method_10816();
					List<ReviewGuess> guesses = new ArrayList<>(gn);
					for (int j = 0; j < gn; j++)
						guesses.add(new ReviewGuess(buf.method_19772(), buf.readInt(), buf.readInt()));
					rounds.add(new ReviewRound(tx, tz, guesses));
				}
				return new MapReviewPayload(minX, minZ, size, res, pixels, rounds);
			});

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
