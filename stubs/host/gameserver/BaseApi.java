// Part of the game-server stand-in: the shared libraries' endpoints (issue: shared libraries and tools).
package gameserver;

final class BaseApi {

    static void register(GameServer server) {
    }
}
