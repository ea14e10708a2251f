// A stand-in of the Bukkit API.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender
{
	private final String name;
	private final UUID id;
	private final boolean op;
	private final List<String> permissions;
	private final PrintStream out;

	public Player(String name, UUID id, boolean op, List<String> permissions, PrintStream out)
	{
		this.name = name;
		this.id = id;
		this.op = op;
		this.permissions = permissions;
		this.out = out;
	}

	public String getName()
	{
		return name;
	}

	public UUID getUniqueId()
	{
		return id;
	}

	public void sendMessage(String message)
	{
		out.println("[" + name + "] " + message);
	}

	/**
	 * Checks only the listed names; unlike Bukkit, being op grants nothing and plugin.yml
	 * permission defaults do not apply.
	 */
	public boolean hasPermission(String name)
	{
		return permissions.contains(name);
	}

	public boolean isOp()
	{
		return op;
	}
}
