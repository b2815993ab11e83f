/*
 * Keeps the finished matches in memory, oldest first, and mirrors them to a pretty-printed JSON
 * file under the Fabric config directory. Each match's minimap is stored as a PNG in a maps folder
 * beside that file. load replaces the in-memory list from disk; until it runs, or if it fails, the
 * list is empty. addMatch appends a match, writes its PNG, trims the oldest entries and their PNGs
 * beyond the cap, then rewrites the whole JSON. The query methods read the same list by index,
 * either raw, as network records or as color-coded text lines.
 */
package me.zenlavel.blockguessr.game;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import me.zenlavel.blockguessr.BlockGuessr;
import me.zenlavel.blockguessr.net.HistoryEntry;
import me.zenlavel.blockguessr.net.HistoryMatch;
import me.zenlavel.blockguessr.net.Standing;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent match history. Saved to <i>config/blockguessr/history.json</i>; the
 * minimap of each match is kept as a PNG in the {@code maps} folder next to it.
 */
public class GeoHistory {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Formats match timestamps, stored as epoch milliseconds, in the system default time zone for
	 * recentLines.
	 */
	private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
			.withZone(ZoneId.systemDefault());
	/** Hard limit of saved matches. Beyond it, the oldest ones are discarded. */
	private static final int MAX_MATCHES = 300;

	/**
	 * One player's final result in a match. The no-argument constructors here and in GuessData let
	 * Gson create instances when it reads the JSON.
	 */
	public static class Entry {
		public String name;
		public int score;

		public Entry() {
		}

		public Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	/** One player's guess in a round (block coordinates). */
	public static class GuessData {
		public String name;
		public int gx, gz;

		public GuessData() {
		}

		public GuessData(String name, int gx, int gz) {
			this.name = name;
			this.gx = gx;
			this.gz = gz;
		}
	}

	/** One round: target + players' guesses. */
	public static class RoundData {
		public int tx, tz;
		public List<GuessData> guesses = new ArrayList<>();
	}

	public static class Match {
		public long time;
		public int radius;
		public int rounds;
		public boolean multiplayer;
		public int centerX, centerZ;
		/** File with the saved minimap (null = no map). */
		public String mapFile;
		public List<Entry> results = new ArrayList<>();
		public List<RoundData> roundData = new ArrayList<>();
	}

	private static class Data {
		/**
		 * Gson can leave this null when the JSON has no usable list, which is why load checks it
		 * before swapping.
		 */
		List<Match> matches = new ArrayList<>();
	}

	private final Path file;
	/**
	 * Starts empty, so every query works before load has run.
	 */
	private Data data = new Data();

	public GeoHistory() {
		file = FabricLoader.getInstance().getConfigDir().resolve("blockguessr").resolve("history.json");
	}

	/**
	 * Replaces the list only when the file exists and parses to a non-null list. Any failure is
	 * only logged and keeps the current list, and the file on disk stays as it is until the next
	 * addMatch rewrites it.
	 */
	public void load() {
		try {
			if (Files.exists(file)) {
				String json = Files.readString(file);
				Data loaded = GSON.fromJson(json, Data.class);
				if (loaded != null && loaded.matches != null)
					data = loaded;
			}
		} catch (Exception e) {
			BlockGuessr.LOGGER.warn("[MineGuessr] Falha ao carregar o historico: {}", e.toString());
		}
	}

	/**
	 * Rewrites the entire history on each call, creating the config folder first. Errors are only
	 * logged, so callers never see a failed save.
	 */
	private void save() {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(data));
		} catch (IOException e) {
			BlockGuessr.LOGGER.warn("[MineGuessr] Falha ao salvar o historico: {}", e.toString());
		}
	}

	/** Records a finished match. Keeps only the most recent ones (limit). */
	public void addMatch(int centerX, int centerZ, int radius, int rounds, boolean multiplayer,
			long time, List<Standing> standings, List<RoundData> roundData, int[] mapPixels, int mapRes) {
		Match m = new Match();
		m.time = time;
		m.radius = radius;
		m.rounds = rounds;
		m.multiplayer = multiplayer;
		m.centerX = centerX;
		m.centerZ = centerZ;
		// Results keep the order of the standings list.
		for (Standing s : standings)
			m.results.add(new Entry(s.name(), s.score()));
		// The caller's list is stored itself, not copied. A null argument keeps the empty list.
		if (roundData != null)
			m.roundData = roundData;
		// A map is saved only when the pixel count equals mapRes squared; for example, mapRes 128
		// needs 16384 pixels. Otherwise mapFile stays null and loadMapPixels returns null.
		if (mapPixels != null && mapPixels.length == mapRes * mapRes) {
			m.mapFile = "match_" + time + ".png";
			saveMap(m.mapFile, mapPixels, mapRes);
		}
		data.matches.add(m);
		// Matches are appended at the end, so index 0 is the oldest. With 300 stored, adding one
		// more removes index 0 and deletes its PNG.
		while (data.matches.size() > MAX_MATCHES) {
			Match removed = data.matches.remove(0);
			deleteMap(removed.mapFile);
		}
		// Saving last makes the JSON hold the list after trimming.
		save();
	}

	// --- Persistent minimap (PNG) ---

	private Path mapsDir() {
		return file.getParent().resolve("maps");
	}

	/**
	 * Pixels are ARGB ints read row by row, with a row stride of res. Errors are only logged.
	 */
	private void saveMap(String fileName, int[] pixels, int res) {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(res, res,
					java.awt.image.BufferedImage.TYPE_INT_ARGB);
			img.setRGB(0, 0, res, res, pixels, 0, res);
			Files.createDirectories(mapsDir());
			javax.imageio.ImageIO.write(img, "png", mapsDir().resolve(fileName).toFile());
		} catch (Exception e) {
			BlockGuessr.LOGGER.warn("[MineGuessr] Falha ao salvar o mapa: {}", e.toString());
		}
	}

	/**
	 * A null name means the match had no map. Delete errors are ignored, so trimming carries on.
	 */
	private void deleteMap(String fileName) {
		if (fileName == null)
			return;
		try {
			Files.deleteIfExists(mapsDir().resolve(fileName));
		} catch (Exception ignored) {
		}
	}

	/** Loads the minimap of a match (pixels {@code res*res}), or {@code null} if missing. */
	public int[] loadMapPixels(Match m) {
		if (m.mapFile == null)
			return null;
		try {
			Path p = mapsDir().resolve(m.mapFile);
			if (!Files.exists(p))
				return null;
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(p.toFile());
			if (img == null)
				return null;
			// The width alone sets res, so the image is read as square, the shape saveMap writes.
			int res = img.getWidth();
			int[] px = new int[res * res];
			img.getRGB(0, 0, res, res, px, 0, res);
			return px;
		} catch (Exception e) {
			// Any read error yields null, the same as a missing map.
			return null;
		}
	}

	/** Returns the match by index (0 = oldest) or null. */
	public Match getMatch(int index) {
		// Indexes the current list. Positions handed out by recentMatches shift down by one for
		// each oldest match that addMatch trims later.
		return (index >= 0 && index < data.matches.size()) ? data.matches.get(index) : null;
	}

	public int matchCount() {
		return data.matches.size();
	}

	public int bestScore() {
		// Starts at 0, so an empty history or one with only non-positive scores gives 0.
		int best = 0;
		for (Match m : data.matches)
			for (Entry e : m.results)
				if (e.score > best)
					best = e.score;
		return best;
	}

	public String bestScoreName() {
		// Starts below any non-negative score, with a dash as the placeholder name. The strict
		// comparison keeps the first player with the top score, searching from the oldest match,
		// so two scores of 500 resolve to the earlier one.
		int best = -1;
		String name = "—";
		for (Match m : data.matches)
			for (Entry e : m.results)
				if (e.score > best) {
					best = e.score;
					name = e.name;
				}
		return name;
	}

	/** Lines with the record holder and the number of recorded matches. */
	public List<String> recordLines() {
		List<String> out = new ArrayList<>();
		int best = bestScore();
		// Skipped when the best score is 0, which also covers an empty history.
		if (best > 0)
			out.add("§7Recorde: §e" + bestScoreName() + " §7— §6" + best + " pts");
		out.add("§7Partidas registradas: §f" + matchCount());
		return out;
	}

	/** Up to {@code n} most recent matches, structured (newest first). */
	public List<HistoryMatch> recentMatches(int n) {
		List<HistoryMatch> out = new ArrayList<>();
		// With 120 matches and n = 50, from is 70 and the loop walks indices 119 down to 70,
		// giving 50 records, newest first. An n of zero or less gives an empty list.
		int from = Math.max(0, data.matches.size() - n);
		for (int i = data.matches.size() - 1; i >= from; i--) {
			Match m = data.matches.get(i);
			List<HistoryEntry> results = new ArrayList<>();
			for (Entry e : m.results)
				results.add(new HistoryEntry(e.name, e.score));
			// The list position is passed on, so the client can later request this match's review
			// map through getMatch.
			out.add(new HistoryMatch(i, m.time, m.multiplayer, m.rounds, m.radius, results));
		}
		return out;
	}

	/** Up to {@code n} most recent matches formatted as text lines. */
	public List<String> recentLines(int n) {
		List<String> out = new ArrayList<>();
		// Uses the same newest-first window as recentMatches.
		int from = Math.max(0, data.matches.size() - n);
		for (int i = data.matches.size() - 1; i >= from; i--) {
			Match m = data.matches.get(i);
			StringBuilder sb = new StringBuilder();
			sb.append("§7").append(FMT.format(Instant.ofEpochMilli(m.time)))
					.append(" §8(").append(m.rounds).append("r, raio ").append(m.radius).append(") §f");
			List<String> parts = new ArrayList<>();
			int shown = 0;
			for (Entry e : m.results) {
				// The check runs before the increment. The first three results are listed, and a
				// fourth one adds an ellipsis and ends the loop.
				if (shown++ >= 3) {
					parts.add("...");
					break;
				}
				parts.add(e.name + " " + e.score);
			}
			sb.append(String.join(", ", parts));
			out.add(sb.toString());
		}
		// An empty history still yields one placeholder line.
		if (out.isEmpty())
			out.add("§7Nenhuma partida registrada ainda.");
		return out;
	}
}
