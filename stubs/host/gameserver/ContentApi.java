// Part of the game-server stand-in: the CMS, help center, community, rating, popup and notice endpoints.
package gameserver;

final class ContentApi {

    static void register(GameServer server) {
    }
}
