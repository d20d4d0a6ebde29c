// Part of the game-server stand-in: the payment servers' endpoints.
package gameserver;

final class PayApi {

    static void register(GameServer server) {
    }
}
