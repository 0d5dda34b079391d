/*
 * Drives the SayLegit plugin through the stub Server's text commands and compares what it prints
 * to the captured standard output. Before each test, config.yml is deleted so no Server sees an
 * earlier test's edits. The edit helper changes one setting and restarts the server.
 */
package net.privitra.saylegit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.junit.*;

public class SayLegitTest {
	/**
	 * Expected prompt and kick lines. Tests swap 30 for 5 when the delay is edited.
	 */
	private static final String JOIN = "to Alex: §eAlex, type .legit in chat within 30 seconds.\n", KICK = "Alex kicked: §cNo .legit within 30 seconds.\n";
	private final Path config = Path.of("target/plugins/SayLegit/config.yml");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		// out keeps growing across run calls, so each assertion also covers the lines printed
		// before it.
		System.setOut(new PrintStream(out, true, UTF_8));
		Files.deleteIfExists(config);
		server = new Server("target");
	}

	private String run(String lines) {
		lines.lines().forEach(server::run);
		return out.toString(UTF_8);
	}

	/**
	 * Plain text replace, so from must appear in the file. The new Server rereads the config, and
	 * out is then cleared.
	 */
	private void edit(String from, String to) throws Exception {
		Files.writeString(config, Files.readString(config).replace(from, to));
		server = new Server("target");
		out.reset();
	}

	@Test
	public void enable() throws Exception {
		edit("kick: 30", "kick: 5");
		assertEquals((JOIN + KICK).replace("30", "5"), run("join Alex\nwait 5"));
	}

	@Test
	public void join() {
		assertEquals(JOIN, run("join Alex"));
	}

	@Test
	public void kick() {
		run("join Alex");
		// At 20 ticks a second, 599 ticks is one short of 30 seconds, so there is no kick until
		// the next tick.
		server.tick(599);
		assertEquals(JOIN, run(""));
		server.tick(1);
		assertEquals(JOIN + KICK, run(""));
	}

	@Test
	public void ban() throws Exception {
		String timeouts = "join Alex\nwait 30\n".repeat(4);
		// With ban: 3, only the fourth timeout adds the ban line after its kick.
		assertEquals((JOIN + KICK).repeat(4) + "Alex banned by SayLegit Plugin: §4Alex is banned: no .legit.\n", run(timeouts));
		edit("ban: 3", "ban: 0");
		// The new Server starts with an empty ban list, and with ban: 0 there is no ban.
		assertFalse(run(timeouts).contains("banned"));
	}

	@Test
	public void legit() {
		assertEquals(JOIN + "<Alex> hi\n<Alex> .legit\n", run("join Alex\nchat Alex hi\nchat Alex .legit\nwait 30\nchat Alex .legit"));
	}

	@Test
	public void bypass() {
		// Holders of the bypass permission get no prompt or kick.
		assertEquals(JOIN + KICK + "<Alex> .legit\n", run("join Bob saylegit.bypass\nwait 30\njoin Alex\nwait 30\njoin Alex saylegit.bypass\nchat Alex .legit"));
	}

	@Test
	public void quit() {
		// Skipped unless the working directory ends in 002_saylegit.
		assumeTrue(Path.of("").toAbsolutePath().endsWith("002_saylegit"));
		assertEquals(JOIN + "<Alex> .legit\n", run("join Alex\nquit Alex\njoin Alex saylegit.bypass\nwait 30\nchat Alex .legit"));
	}
}
