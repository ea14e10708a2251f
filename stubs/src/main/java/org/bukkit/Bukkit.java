// A stand-in of the Bukkit API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit
{
	static Server server;

	/**
	 * Only players joined on this Server count; Bukkit also reads saved player data.
	 */
	public static OfflinePlayer[] getOfflinePlayers()
	{
		return server.players.values().toArray(new OfflinePlayer[0]);
	}

	public static Collection<Player> getOnlinePlayers()
	{
		return server.online.values();
	}

	public static OfflinePlayer getOfflinePlayer(UUID id)
	{
		return server.players.getOrDefault(id, new Player(null, id, false, List.of(), null));
	}
}
