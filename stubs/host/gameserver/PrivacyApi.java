// Part of the game-server stand-in: the privacy, guard, share and upload endpoints.
package gameserver;

final class PrivacyApi {

    static void register(GameServer server) {
    }
}
