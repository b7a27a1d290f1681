// Stand-in of the Bukkit API's Player.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final World world;

    public Player(Server server, String name, Set<String> permissions, World world) {
        super(server, name, permissions);
        this.world = world;
    }

    /**
     * Never changes here, unlike Bukkit's.
     */
    public World getWorld() {
        return world;
    }
}
