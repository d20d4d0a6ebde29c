// Part of the game-server stand-in: the gift store's game-server endpoints and CDN.
package gameserver;

final class GiftStoreApi {

    static void register(GameServer server) {
    }
}
