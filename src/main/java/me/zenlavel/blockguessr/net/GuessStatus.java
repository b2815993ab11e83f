package me.zenlavel.blockguessr.net;

/** Whether a player has guessed this round. */
public record GuessStatus(String name, boolean guessed) {}
