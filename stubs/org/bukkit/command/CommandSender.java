// Stand-in of the Bukkit API's CommandSender: prints and keeps what it gets. Null permissions
// (the console's) grant every node.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;

public class CommandSender {
    public final Set<String> permissions;
    public final List<String> received = new ArrayList<String>();
    private final Server server;
    private final String name;

    public CommandSender(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String node) {
        return permissions == null || permissions.contains(node);
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public Server getServer() {
        return server;
    }
}
