// Part of the game-server stand-in: the passport and account servers' endpoints.
package gameserver;

final class AccountApi {

    static void register(GameServer server) {
    }
}
