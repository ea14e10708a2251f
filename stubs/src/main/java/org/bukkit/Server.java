// A stand-in of the Bukkit API's server: a console server that loads one plug-in jar and passes it what is typed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender
{
	final Map<UUID, Player> players = new LinkedHashMap<>();
	final Map<UUID, Player> online = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final PrintStream out;
	private JavaPlugin plugin;
	private Set<String> commands;

	public Server(PrintStream out)
	{
		this.out = out;
		// The newest Server silently replaces the old one, whereas Bukkit refuses to set its
		// server twice.
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(System.out);
		server.enable(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }), new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do
		{
			line = in.readLine();
		}
		while (server.line(line == null ? "stop" : line));
	}

	/** Creates and enables the main class that plugin.yml names, with the data folder pluginsFolder/NAME. */
	@SuppressWarnings("unchecked")
	public void enable(ClassLoader loader, File pluginsFolder) throws Exception
	{
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		// Only these names are dispatched; unlike Bukkit, plugin.yml aliases and plugin:command
		// prefixes are not recognised.
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}

	/** Runs one console line; false after stop, which disables the plug-in. */
	public boolean line(String line) throws Exception
	{
		String[] words = line.split(" ");
		if (line.equals("stop"))
		{
			plugin.onDisable();
			return false;
		}
		if (line.startsWith("/"))
		{
			command(this, line.substring(1));
		}
		else if (words[0].equals("join"))
		{
			List<String> permissions = Arrays.asList(words).subList(2, words.length);
			Player player = new Player(words[1], uuid(words[1]), permissions.contains("op"), permissions, out);
			players.put(player.getUniqueId(), player);
			online.put(player.getUniqueId(), player);
		}
		else if (words[0].equals("quit"))
		{
			online.remove(uuid(words[1]));
		}
		else if (line.contains(": "))
		{
			Player player = online.get(uuid(line.substring(0, line.indexOf(": "))));
			String text = line.substring(line.indexOf(": ") + 2);
			PlayerEvent event = text.startsWith("/") ? new PlayerCommandPreprocessEvent(player, text) : new AsyncPlayerChatEvent(player, text);
			// Both events are fired on the calling thread, whereas Bukkit fires
			// AsyncPlayerChatEvent for player chat off the main thread; no ignoreCancelled
			// filtering happens either.
			pluginManager.callEvent(event);
			if (event.isCancelled())
			{
				return true;
			}
			if (text.startsWith("/"))
			{
				command(player, text.substring(1));
			}
			else
			{
				out.println("<" + player.getName() + "> " + text);
			}
		}
		return true;
	}

	private void command(CommandSender sender, String line)
	{
		String[] words = line.split(" ");
		for (String name : commands)
		{
			if (name.equalsIgnoreCase(words[0]))
			{
				plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/** As on a server in offline mode. */
	private static UUID uuid(String name)
	{
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public void sendMessage(String message)
	{
		out.println(message);
	}

	public boolean hasPermission(String name)
	{
		return true;
	}

	public boolean isOp()
	{
		return true;
	}

	public String getName()
	{
		return "CONSOLE";
	}
}
