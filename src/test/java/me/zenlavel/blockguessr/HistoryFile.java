package me.zenlavel.blockguessr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Puts a known history on disk and has the mod load it, as it does at start-up. */
final class HistoryFile {
    static final Path FILE = Play.GAME_DIR.resolve("config/blockguessr/history.json");

    private HistoryFile() {}

    static String match(String name, int score) {
        return match(false, "{\"name\":\"" + name + "\",\"score\":" + score + "}");
    }

    /** A one-round match of radius 16 with these results. */
    static String match(boolean multiplayer, String results) {
        return "{\"time\":1,\"radius\":16,\"rounds\":1,\"multiplayer\":" + multiplayer + ",\"results\":[" + results + "]}";
    }

    static void write(String matches) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, "{\"matches\":[" + matches + "]}");
        BlockGuessr.HISTORY.load();
    }
}
