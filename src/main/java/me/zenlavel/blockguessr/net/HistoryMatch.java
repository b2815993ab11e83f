package me.zenlavel.blockguessr.net;

import java.util.List;

/**
 * Structured version of a persistent match record.
 * {@code index} is the position within {@link me.zenlavel.blockguessr.game.GeoHistory} (0 = oldest)
 * and is used to request the match's review map.
 */
public record HistoryMatch(int index, long time, boolean multiplayer, int rounds, int radius, List<HistoryEntry> results) {}
