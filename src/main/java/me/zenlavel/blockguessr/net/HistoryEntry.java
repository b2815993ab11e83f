package me.zenlavel.blockguessr.net;

/** Entry of a history match: player's name/score. */
public record HistoryEntry(String name, int score) {}
