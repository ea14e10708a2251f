/*
 * Bukkit plugin that keeps an in-memory list of muted player UUIDs, cancels chat and listed
 * commands from those players, and offers the mute, unmute, muted and muter commands. On enable
 * the message config is seeded with defaults, the plugin registers itself as listener, and the
 * list is read from muted.dat in the data folder by Java serialization; on disable the list is
 * written back to the same file. The chat handler and onCommand synchronize on the plugin instance
 * because chat events arrive on a separate thread from command execution.
 */
package com.zenletec.muter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
	/**
	 * May hold the same UUID more than once, since mute adds without checking; contains is a
	 * linear scan.
	 */
	ArrayList<UUID> muted = new ArrayList<>();

	@Override
	public void onDisable() 
	{
		// The list is only persisted here, so mutes made since enable exist only in memory until
		// disable.
		save(muted, new File (this.getDataFolder(), "muted.dat"));
	}

	@Override
	public void onEnable() 
	{
		// Runs first so every message key the handlers read already has a value.
		enableConfig();
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		final File dir = getDataFolder();

		// mkdir creates only the last folder level; on failure this just logs, and the load below
		// then yields null.
		if( !dir.exists() ) 
		{
			if( !dir.mkdir() ) 
			{
				System.out.println("Could Not Create Directory");
			}
		}
		muted = (ArrayList<UUID>) load( new File( this.getDataFolder(), "muted.dat") );

		// load returns null for a missing or unreadable file, such as on first start, so the
		// plugin starts with nobody muted.
		if( muted == null )
		{
			muted = new ArrayList<UUID>();
		}
	}

	/**
	 * HIGHEST runs after lower priorities, so this cancel overrides earlier listeners that
	 * uncancel chat.
	 */
	@EventHandler (priority = EventPriority.HIGHEST)
	public synchronized void ontalk(AsyncPlayerChatEvent event)
	{
		if ( (muted.contains(event.getPlayer().getUniqueId())))
		{
			event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("YouAreMuted")));
			event.setCancelled(true);
		}
	}

	@EventHandler (priority = EventPriority.HIGHEST)
	public void onCmd (PlayerCommandPreprocessEvent event)
	{
		if ((muted.contains(event.getPlayer().getUniqueId())))
		{
			// Entries are not trimmed, so "msg, m" yields " m", which only matches "/ m ...".
			for (String blockedCommand : getConfig().getString("BlockedCommands").split(",") )
			{
				// The name must be followed by a space, in any case and with or without a plugin
				// prefix. With "msg" in the list, "/MSG bob hi" and "/x:msg bob hi" are cancelled,
				// while "/msgx hi" and a bare "/msg" are not.
				if (event.getMessage().toLowerCase().replaceFirst("^/[^ ]*:", "/").startsWith("/" + blockedCommand.toLowerCase() + " "))
				{
					// The loop does not break, so several matching entries, such as "msg" and
					// "MSG", each send the message again.
					event.setCancelled(true);
					event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("YouAreMuted")));
				}
			}
		}	
	}
	/**
	 * Returns false only when a permission check fails, which makes Bukkit also show the command
	 * usage; wrong argument counts still return true.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		if (cmd.getName().equalsIgnoreCase("mute"))
		{
			// Each command accepts its own permission node, the muter.* node, or operator status.
			if (!sender.hasPermission("muter.mute") && !sender.hasPermission("muter.*") && !sender.isOp())
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermission")));
				return false;
			}
			if (args.length != 1)
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("MuteHelp")));
			}
			if (args.length == 1)
			{
				int i = 0;
				// Every known player whose name matches case-insensitively is muted and counted,
				// so muting someone already muted adds a second entry, and i stays 0 only when no
				// name matched.
				for (OfflinePlayer victim : Bukkit.getOfflinePlayers())
				{ 
					if ( args[0].equalsIgnoreCase(victim.getName()) )
					{
						muted.add(victim.getUniqueId());
						i++;
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("MutedPlayer").replace("%victim%", victim.getName())));
						for (Player onlinePlayer : Bukkit.getOnlinePlayers())
						{
							if (onlinePlayer.hasPermission("muter.notify") || onlinePlayer.hasPermission("muter.*") || onlinePlayer.isOp())
							{
								onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("MutedNotify").replace("%staff%", sender.getName()).replace("%victim%", victim.getName())));
							}
						}
					}
				}
				if (i == 0)
				{
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("PlayerNeverJoinedServer").replace("%victim%",args[0])));
				}
			}
		}
		// No argument or any argument other than "reload" shows help after a permission check;
		// "reload" skips that check; two or more arguments send nothing.
		if (cmd.getName().equalsIgnoreCase("muter"))
		{
			if (args.length == 0)
			{
				if (!sender.hasPermission("muter.help") && !sender.hasPermission("muter.*") && !sender.isOp())
				{
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermission")));
					return false;
				}
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MuterHelp")));
			}
			if (args.length == 1)
			{
				if (!args[0].equalsIgnoreCase("reload"))
				{
					if (!sender.hasPermission("muter.help") && !sender.hasPermission("muter.*") && !sender.isOp())
					{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermission")));
						return false;
					}
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MuterHelp")));
				}
				else
				{
					// Sent before the reload, so it uses the old text of MuterReloaded.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("MuterReloaded")));
					// Rereads config.yml from disk, so edited messages and BlockedCommands apply
					// to later events without restart.
					reloadConfig();
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("unmute"))
		{


			if (!sender.hasPermission("muter.unmute") && !sender.hasPermission("muter.*") && !sender.isOp())
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermission")));
				return false;
			}
			if (args.length != 1)
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("UnmuteHelp")));
			}
			// Same name matching as mute: each matching player is cleared and notified about, and
			// zero matches sends the never-joined message.
			if (args.length == 1)
			{
				int i = 0;
				for (OfflinePlayer victim : Bukkit.getOfflinePlayers())
				{
					if (args[0].equalsIgnoreCase(victim.getName()))
					{
						// a player muted more than once has several entries
						while (muted.contains(victim.getUniqueId())) 
						{
							muted.remove(victim.getUniqueId());
						}
						i++;
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("UnmutedPlayer").replace("%victim%", victim.getName())));
						for (Player onlinePlayer : Bukkit.getOnlinePlayers())
						{
							if (onlinePlayer.hasPermission("muter.notify") || onlinePlayer.hasPermission("muter.*") || onlinePlayer.isOp())
							{
								onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("UnmutedNotify").replace("%staff%", sender.getName()).replace("%victim%", victim.getName())));
							}
						}
					}
				}
				if (i == 0)
				{
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("PlayerNeverJoinedServer").replace("%victim%", args[0])));
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("muted"))
		{
			if (!sender.hasPermission("muter.list") && !sender.hasPermission("muter.*") && !sender.isOp())
			{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermission")));
				return false;
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("ListHeader")));
			// Prints one line per entry, so a player muted twice is listed twice; a UUID with no
			// known name prints "null" because of the string concatenation.
			for (UUID uuid : muted)
			{
				sender.sendMessage(Bukkit.getOfflinePlayer(uuid).getName() + "");
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("ListFooter")));
		}
		return true;
	}

	public void enableConfig()
	{
		// Each key gets a default only when absent, so values an admin edited are kept.
		if (!getConfig().contains("MuteHelp"))
		{
			getConfig().addDefault("MuteHelp", "&cUsage /mute [player]");
		}
		if (!getConfig().contains("UnmuteHelp"))
		{
			getConfig().addDefault("UnmuteHelp", "&cUsage /unmute [player]");
		}
		if (!getConfig().contains("MuterHelp"))
		{
			getConfig().addDefault("MuterHelp", "Commands: \n &b/mute [player] \n /unmute [player] \n /muted \n /muter reload");
		}
		if (!getConfig().contains("MutedPlayer"))
		{
			getConfig().addDefault("MutedPlayer", "&aYou muted %victim%!");
		}
		if (!getConfig().contains("PlayerNeverJoinedServer"))
		{
			getConfig().addDefault("PlayerNeverJoinedServer", "%victim% Never joined this server!");
		}
		if (!getConfig().contains("YouAreMuted"))
		{
			getConfig().addDefault("YouAreMuted", "&4You Are Muted!");
		}
		if (!getConfig().contains("NoPermission"))
		{
			getConfig().addDefault("NoPermission", "&4No Permission...");
		}
		if (!getConfig().contains("MutedNotify"))
		{
			getConfig().addDefault("MutedNotify", "&a%staff% muted %victim%!");
		}
		if (!getConfig().contains("UnmutedPlayer"))
		{
			getConfig().addDefault("UnmutedPlayer", "&aYou unmuted %victim%!");
		}
		if (!getConfig().contains("UnmutedNotify"))
		{
			getConfig().addDefault("UnmutedNotify", "&a%staff% unmuted %victim%!");
		}
		if (!getConfig().contains("ListHeader"))
		{
			getConfig().addDefault("ListHeader", "&4---Muted People---");
		}
		if (!getConfig().contains("ListFooter"))
		{
			getConfig().addDefault("ListFooter", "&4------------------");
		}
		if (!getConfig().contains("MuterReloaded"))
		{
			getConfig().addDefault("MuterReloaded", "&aMuter Reloaded");
		}
		if (!getConfig().contains("BlockedCommands"))
		{
			getConfig().addDefault("BlockedCommands", "msg,m,r,me,say");
		}
		// copyDefaults with saveConfig writes the missing keys into config.yml, so after first
		// start the file holds every message key.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * Overwrites the whole file with one serialized object; any failure is printed and not
	 * rethrown, so onDisable continues.
	 */
	public void save(Object o, File f)
	{
		try
		{
			if ( !f.exists() )
			{
				f.createNewFile();
			}
			// FileOutputStream truncates the existing file, so an old, longer list leaves no
			// trailing bytes.
			try (FileOutputStream fos = new FileOutputStream( f ); ObjectOutputStream oos = new ObjectOutputStream ( fos ))
			{
				oos.writeObject(o);
				oos.flush();
			}
		}
		catch ( Exception e )
		{

			e.printStackTrace();
		}
	}

	/**
	 * Returns the single object stored by save, or null when the file is missing, unreadable or
	 * holds an unknown class.
	 */
	public Object load( File f )
	{
		try (FileInputStream fis = new FileInputStream( f ); ObjectInputStream ois = new ObjectInputStream ( fis ))
		{

			Object result = ois.readObject();
			return result;
		}
		catch (Exception e)
		{
			// missing or unreadable file: caller falls back to an empty list
		}
		return null;
	}
}
