/*
 * Drives the plug-in end to end through the console Server stub and compares what it prints with
 * the expected text. Each test gets a new temporary plugins folder and a Server that prints into a
 * buffer, then types lines at it such as "join name perm...", "name: text" and "/command". Calling
 * start again inside a test loads a fresh server on the same folder, which is how restarts are
 * checked. run clears the buffer first, so each assertion sees only the output of its own lines.
 */
package com.zenletec.muter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-in as the console server does, then types lines at it. */
class MainTest
{
	/**
	 * JUnit makes a new directory for each test, so no config or mute data carries over between
	 * tests.
	 */
	@TempDir
	File plugins;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void start() throws Exception
	{
		// Making a Server repoints the stub's static Bukkit at it, so a second start replaces the
		// earlier server for every later lookup.
		server = new Server(new PrintStream(out, true));
		server.enable(getClass().getClassLoader(), plugins);
	}

	String run(String... lines) throws Exception
	{
		out.reset();
		for (String line : lines)
		{
			server.line(line);
		}
		return out.toString();
	}

	@Test
	void enableWritesTheDefaultsAndKeepsTheOwnersValues() throws Exception
	{
		Path config = plugins.toPath().resolve("Muter/config.yml");
		Map<String, Object> values = new Yaml().load(Files.readString(config));
		// Enable with no config file must write every default key.
		assertEquals(14, values.size());
		assertEquals("&4You Are Muted!", values.get("YouAreMuted"));
		// Only one key is kept by the owner; after the restart the 13 missing defaults come back
		// beside it, giving 14 again with Hush untouched.
		Files.writeString(config, "YouAreMuted: Hush\n");
		start();
		values = new Yaml().load(Files.readString(config));
		assertEquals(14, values.size());
		assertEquals("Hush", values.get("YouAreMuted"));
	}

	@Test
	void mutesSurviveARestart() throws Exception
	{
		File data = new File(plugins, "Muter/muted.dat");
		// stop calls onDisable, so the file must exist by then.
		run("join bob", "/mute bob", "stop");
		assertTrue(data.exists());
		// Enabling must leave bob in muted.dat, because the next server reads the same file again
		// with no stop in between.
		start();
		// a crash: the server before is never stopped
		start();
		// The rejoining bob gets the same offline UUID from his name, so the stored mute matches
		// him.
		assertEquals("[bob] §4You Are Muted!\n", run("join bob", "bob: hi"));
	}

	@Test
	void muteMutesEveryPlayerOfThatNameAndTellsTheStaff() throws Exception
	{
		// bob and Bob get different offline UUIDs, so both are muted, in join order; alice gets
		// the sender's message and carol, holding muter.notify, the staff notice.
		assertEquals("[alice] §aYou muted bob!\n[carol] §aalice muted bob!\n[alice] §aYou muted Bob!\n[carol] §aalice muted Bob!\n",
			run("join alice muter.mute", "join bob", "join Bob", "join carol muter.notify", "alice: /mute bob"));
		assertEquals("§4---Muted People---\nbob\nBob\n§4------------------\n", run("/muted"));
	}

	@Test
	void unmuteRemovesEveryCopyOfTheMute() throws Exception
	{
		run("join alice op", "join bob", "/mute bob", "/mute bob");
		// One unmute must clear both mutes, or bob's chat would still be cancelled; alice, being
		// op, also gets the staff notice.
		assertEquals("[alice] §aYou unmuted bob!\n[alice] §aalice unmuted bob!\n<bob> hi\n", run("alice: /unmute bob", "bob: hi"));
	}

	@Test
	void mutedListsTheMutedPlayers() throws Exception
	{
		// bob has quit before the mute, so the list must include offline players.
		run("join bob", "quit bob", "join carol muter.list", "/mute bob");
		assertEquals("[carol] §4---Muted People---\n[carol] bob\n[carol] §4------------------\n", run("carol: /muted"));
	}

	@Test
	void muterShowsTheHelpAndReloadsTheConfig() throws Exception
	{
		assertEquals("[carol] Commands: \n §b/mute [player] \n /unmute [player] \n /muted \n /muter reload\n",
			run("join carol muter.help", "carol: /muter"));
		// The new file holds only two keys and no colour codes, so after reload the list shows
		// them verbatim.
		Files.writeString(plugins.toPath().resolve("Muter/config.yml"), "ListHeader: Muted\nListFooter: End\n");
		assertEquals("§aMuter Reloaded\nMuted\nEnd\n", run("/muter reload", "/muted"));
	}

	@Test
	void aMutedPlayersChatIsCancelled() throws Exception
	{
		run("join bob", "/mute bob");
		assertEquals("[bob] §4You Are Muted!\n", run("bob: hi"));
	}

	@Test
	void aMutedPlayersBlockedCommandIsCancelled() throws Exception
	{
		String unknown = "[bob] Unknown command. Type \"/help\" for help.\n";
		run("join bob", "/mute bob");
		// /msg is blocked in any case and with a prefix; /msgx and a bare /msg reach the server,
		// which knows neither, and /muted reaches the plug-in's own permission check.
		assertEquals("[bob] §4You Are Muted!\n".repeat(3) + unknown + unknown + "[bob] §4No Permission...\n",
			run("bob: /msg alice hi", "bob: /MSG alice hi", "bob: /x:msg alice hi", "bob: /msgx hi", "bob: /msg", "bob: /muted"));
	}

	@Test
	void wrongPermissionsArgumentsAndNamesAreRefused() throws Exception
	{
		String refused = "[bob] §4No Permission...\n";
		// bob holds no permissions, so all four commands are refused.
		assertEquals(refused + refused + refused + refused, run("join bob", "bob: /mute bob", "bob: /unmute bob", "bob: /muted", "bob: /muter"));
		// The console passes every permission check, so only the argument counts and the
		// never-joined name zed are refused.
		assertEquals("§cUsage /mute [player]\n§cUsage /unmute [player]\nzed Never joined this server!\nzed Never joined this server!\n",
			run("/mute", "/unmute a b", "/mute zed", "/unmute zed"));
	}
}
