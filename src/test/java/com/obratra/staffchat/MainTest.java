/*
 * Runs the staff-chat plugin end to end inside the stub server. Each test gets a fresh server,
 * joins players whose permission nodes follow the colon in their spec, feeds "<sender> <text>"
 * lines through handle, and compares what each sender and the console collected. Because handle
 * drains queued tasks before it returns, each assertion sees the full effect of the lines before
 * it.
 */
package com.obratra.staffchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    Server server;
    List<String> console;
    Path config;

    /**
     * A new temporary folder per test means each server enables the plugin over an empty plugins
     * folder, so no config from an earlier test leaks in.
     */
    @Before
    public void start() throws Exception {
        server = new Server(plugins.getRoot());
        // This keeps the console's own list, so it fills as messages arrive.
        console = server.getConsoleSender().received;
        config = plugins.getRoot().toPath().resolve("StaffChat/config.yml");
    }

    void say(String line) throws Exception {
        server.handle(line);
    }

    @Test
    public void enableWritesConfigAndKeepsAnEditedOne() throws Exception {
        assertTrue(Files.readString(config).contains("staffChatCode: \"#\""));
        Files.writeString(config, "edited: 1\n");
        // A second server re-enables the plugin over the same folder; the next line checks that
        // the edited file was not overwritten.
        new Server(plugins.getRoot());
        assertEquals("edited: 1\n", Files.readString(config));
    }

    @Test
    public void kingscShowsVersionAndHint() throws Exception {
        Player bob = server.join("Bob");
        say("Bob /kingsc");
        say("Bob /kingsc help");
        // Indices run across both replies in order, so these checks rely on how many lines each
        // command sends.
        assertTrue(bob.received.get(0).endsWith("(v1.2)"));
        assertTrue(bob.received.get(1).contains("/kingsc help"));
        assertTrue(bob.received.get(3).contains("/kingsc reload"));
    }

    @Test
    public void reloadRereadsConfigOnlyWithPermission() throws Exception {
        Player admin = server.join("Admin:kingsc.reload");
        Player bob = server.join("Bob");
        // The file now holds only this key; the expected reply shows it was reread and its &
        // colour code turned into §.
        Files.writeString(config, "configReloadedMessage: \"&aReread\"\n");
        say("Admin /kingsc reload");
        say("Bob /kingsc reload");
        assertEquals(List.of("§aReread"), admin.received);
        assertEquals(List.of("§cYou do not have permission to do that."), bob.received);
    }

    @Test
    public void staffChatReachesConsoleAndReaders() throws Exception {
        server.join("Alice:kingsc.sendsc,kingsc.readsc");
        Player bob = server.join("Bob:kingsc.readsc");
        Player all = server.join("All:kingsc.*");
        Player carol = server.join("Carol");
        say("Alice /staffchat hi all");
        String line = "&c[Staff] &eAlice &7(world)&f: hi all ";
        assertEquals(List.of(line), console);
        assertEquals(List.of(line), bob.received);

        say("All /sc &ahey");
        assertEquals("§c[Staff] §eAll §7(world)§f: §ahey ", bob.received.get(1));
        // The stub's hasPermission matches nodes exactly, so kingsc.* is not kingsc.readsc, and
        // All is expected to receive nothing.
        assertEquals(List.of(), all.received);
        say("Carol /sc hi");
        assertEquals(List.of("§cYou do not have permission to do that."), carol.received);
        say("CONSOLE /sc hi");
        // The console has null permissions, which the stub treats as holding every node; the
        // expected line shows Console where a player's world name goes.
        assertEquals("§c[Staff] §eCONSOLE §7(§4Console)§f: hi ", bob.received.get(2));
    }

    @Test
    public void staffChatAloneTogglesPlayersAndAsksConsole() throws Exception {
        Player alice = server.join("Alice:kingsc.sendsc");
        say("Alice /sc");
        say("Alice /sc");
        say("CONSOLE /staffchat");
        assertEquals(List.of("§aStaff chat mode enabled.", "§cStaff chat mode disabled."), alice.received);
        assertEquals(List.of("§cPlease provide a message."), console);
    }

    @Test
    public void prefixedChatGoesToStaffChatOnly() throws Exception {
        Player alice = server.join("Alice:kingsc.sendsc,kingsc.readsc");
        Player bob = server.join("Bob");
        say("Alice # secret");
        assertEquals(List.of("&c[Staff] &eAlice &7(world)&f: secret "), alice.received);
        assertEquals(List.of(), bob.received);
    }

    @Test
    public void toggledChatGoesToStaffChatUntilPermissionIsLost() throws Exception {
        Player alice = server.join("Alice:kingsc.sendsc,kingsc.readsc");
        Player bob = server.join("Bob");
        say("Alice /sc");
        say("Alice hi");
        assertEquals("&c[Staff] &eAlice &7(world)&f: hi ", alice.received.get(1));
        // permissions is the player's live set, so dropping the node here affects every later
        // check.
        alice.permissions.remove("kingsc.sendsc");
        say("Alice bye");
        say("Alice again");
        // The first line after losing the node is expected in the stub's plain <name> form, the
        // next in the plugin's world-prefixed form.
        assertEquals(List.of("<Alice> bye", "§7[world] §fAlice: again"), bob.received);
    }

    @Test
    public void ordinaryChatIsColouredOnlyWithPermission() throws Exception {
        Player bob = server.join("Bob");
        server.join("Carol:kingsc.colouredchat");
        say("Bob &ahi");
        say("Carol &ahi");
        // Without kingsc.colouredchat Bob's &a stays literal while Carol's becomes §a, and the
        // console must get exactly the same lines.
        assertEquals(List.of("§7[world] §fBob: &ahi", "§7[world] §fCarol: §ahi"), bob.received);
        assertEquals(bob.received, console);
    }
}
