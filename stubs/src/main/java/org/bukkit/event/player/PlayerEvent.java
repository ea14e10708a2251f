// A stand-in of the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent
{
	private final Player player;
	/**
	 * Bukkit keeps the message and cancelling in the subclasses, not in PlayerEvent.
	 */
	private final String message;
	private boolean cancelled;

	protected PlayerEvent(Player player, String message)
	{
		this.player = player;
		this.message = message;
	}

	public Player getPlayer()
	{
		return player;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;
	}
}
