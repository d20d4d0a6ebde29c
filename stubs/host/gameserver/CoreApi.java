// Part of the game-server stand-in: the core services' endpoints: BI, RUM, push, upload of imported images.
package gameserver;

final class CoreApi {

    static void register(GameServer server) {
    }
}
