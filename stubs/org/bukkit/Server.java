// Stand-in of a Minecraft server: loads the plugin that plugin.yml names, joins a player per
// argument ("name:node,node"), then reads "<sender> <text>" lines: "/label args" or chat. Chat
// events run async; commands run on the main thread only.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final CommandSender console = new CommandSender(this, "CONSOLE", null);
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;
    private final Thread mainThread = Thread.currentThread();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        for (String arg : args) {
            server.join(arg);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.handle(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Player join(String spec) {
        String[] parts = spec.split(":", 2);
        Set<String> nodes = new HashSet<String>(Arrays.asList(parts.length > 1 ? parts[1].split(",") : new String[0]));
        Player player = new Player(this, parts[0], nodes, new World("world"));
        players.put(parts[0], player);
        return player;
    }

    public void handle(String line) {
        String[] parts = line.split(" ", 2);
        String text = parts.length > 1 ? parts[1] : "";
        CommandSender sender = parts[0].equals("CONSOLE") ? console : players.get(parts[0]);
        if (sender == null) {
            System.out.println("No player named " + parts[0]);
        } else if (sender instanceof Player && !text.startsWith("/")) {
            chat((Player) sender, text);
        } else {
            dispatchCommand(sender, text.startsWith("/") ? text.substring(1) : text);
        }
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<Player>(players.values()));
        CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).join();
        if (!event.isCancelled()) {
            // Always "<name> message" from the unchanged text, unlike Bukkit, which builds the
            // line from the event's format.
            String line = "<" + player.getName() + "> " + message;
            console.sendMessage(line);
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(line);
            }
        }
    }

    /**
     * Ignores the plugin and returns no task, unlike Bukkit's scheduler; queued tasks run when
     * handle finishes its line.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(task);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (Thread.currentThread() != mainThread) {
            throw new IllegalStateException("Async command: " + commandLine);
        }
        String[] words = commandLine.split(" ");
        for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
            List<?> aliases = (List<?>) command.getValue().getOrDefault("aliases", List.of());
            if (command.getKey().equals(words[0]) || aliases.contains(words[0])) {
                return plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
