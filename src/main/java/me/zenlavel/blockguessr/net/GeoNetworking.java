/*
 * Connects the mod's packets to the game. registerPayloads declares each packet type and codec by
 * direction, and registerServerReceiver attaches a handler to every client-to-server type. Each
 * handler takes the sending player and reaches its server. If a server is found, it queues the
 * real work with server.execute, where it calls the shared GAME or HISTORY objects on BlockGuessr.
 * Replies go back to the same player through ServerPlayNetworking.send. sendStartMenu and
 * sendHistory let other code push the menu or the history without a request.
 */
package me.zenlavel.blockguessr.net;

import me.zenlavel.blockguessr.BlockGuessr;
import me.zenlavel.blockguessr.game.GeoGame;
import me.zenlavel.blockguessr.game.GeoHistory;
import me.zenlavel.blockguessr.game.MatchSettings;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Registers BlockGuessr's payload types and server-side receivers.
 */
public final class GeoNetworking {

	private GeoNetworking() {}

	/**
	 * Registers nine server-to-client types and eight client-to-server types. Fabric rejects a
	 * receiver for a type that was never registered, so this must run before
	 * registerServerReceiver.
	 */
	public static void registerPayloads() {
		PayloadTypeRegistry.playS2C().register(OpenMapPayload.TYPE, OpenMapPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ShowResultPayload.TYPE, ShowResultPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MatchOverPayload.TYPE, MatchOverPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenHistoryPayload.TYPE, OpenHistoryPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MapReviewPayload.TYPE, MapReviewPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(GuessProgressPayload.TYPE, GuessProgressPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenStartMenuPayload.TYPE, OpenStartMenuPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MatchStatePayload.TYPE, MatchStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CloseMapPayload.TYPE, CloseMapPayload.CODEC);

		PayloadTypeRegistry.playC2S().register(StartMatchPayload.TYPE, StartMatchPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestStopPayload.TYPE, RequestStopPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(SubmitGuessPayload.TYPE, SubmitGuessPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(NextRoundPayload.TYPE, NextRoundPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(CancelGuessPayload.TYPE, CancelGuessPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestHistoryPayload.TYPE, RequestHistoryPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestMapReviewPayload.TYPE, RequestMapReviewPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestMatchReviewPayload.TYPE, RequestMatchReviewPayload.CODEC);
	}

	public static void registerServerReceiver() {
		// Guess arrives → hand it to the game.
		ServerPlayNetworking.registerGlobalReceiver(SubmitGuessPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			// If no server is found, the guess is dropped without a reply.
			MinecraftServer server = player.method_51469().method_8503();
			// Coordinates are passed on exactly as the client sent them, with no range check in
			// this handler.
			if (server != null)
				server.execute(() -> BlockGuessr.GAME.guess(player, payload.gx(), payload.gz()));
		});

		// "Next" → advance the round.
		ServerPlayNetworking.registerGlobalReceiver(NextRoundPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> BlockGuessr.GAME.nextRound(player));
		});

		// Cancel the player's guess.
		ServerPlayNetworking.registerGlobalReceiver(CancelGuessPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> BlockGuessr.GAME.cancelGuess(player));
		});

		// "History" button: resend the history.
		ServerPlayNetworking.registerGlobalReceiver(RequestHistoryPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			// Sends up to 50 matches, newest first, the same as sendHistory.
			if (server != null)
				server.execute(() -> ServerPlayNetworking.send(player,
						new OpenHistoryPayload(BlockGuessr.HISTORY.recentMatches(50))));
		});

		// Review map of the current game.
		ServerPlayNetworking.registerGlobalReceiver(RequestMapReviewPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> ServerPlayNetworking.send(player, BlockGuessr.GAME.buildMapReview()));
		});

		// History: map of a specific match from the persistent history.
		ServerPlayNetworking.registerGlobalReceiver(RequestMatchReviewPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> {
					// The index is the position the client received in HistoryMatch. An
					// out-of-range index makes getMatch return null, and then nothing is sent
					// back.
					GeoHistory.Match m = BlockGuessr.HISTORY.getMatch(payload.index());
					if (m != null)
						ServerPlayNetworking.send(player,
								GeoGame.buildMapReviewFor(player.method_51469(), m));
				});
		});

		// "Stop Game": stop the running match, only if the requester takes part in it.
		ServerPlayNetworking.registerGlobalReceiver(RequestStopPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> {
					if (BlockGuessr.GAME.isMatchPlayer(player))
						BlockGuessr.GAME.stop(server);
				});
		});

		// Start request: the server clamps the client's values and starts the match with them.
		ServerPlayNetworking.registerGlobalReceiver(StartMatchPayload.TYPE, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_51469().method_8503();
			if (server != null)
				server.execute(() -> {
					// For example, a request for 900 seconds, 0 rounds and radius 500 becomes 600
					// seconds, 1 round and radius 150. The radius ceiling matches the presets'
					// 150.
					int seconds = Math.max(0, Math.min(600, payload.seconds()));
					int rounds = Math.max(1, Math.min(20, payload.rounds()));
					int radius = Math.max(16, Math.min(150, payload.radius()));
					// The four boolean options are taken exactly as the client sent them.
					BlockGuessr.GAME.start(player, new MatchSettings(radius, seconds, rounds,
							payload.canMove(), payload.blindness(), payload.night(), payload.teleport()));
				});
		});
	}

	/** Sends the game's main menu to the player. */
	public static void sendStartMenu(class_3222 player) {
		// Sends immediately, without the server.execute step that the receivers use.
		ServerPlayNetworking.send(player, new OpenStartMenuPayload());
	}

	/** Sends the persistent history to the player. */
	public static void sendHistory(class_3222 player) {
		ServerPlayNetworking.send(player, new OpenHistoryPayload(
				BlockGuessr.HISTORY.recentMatches(50)));
	}
}
