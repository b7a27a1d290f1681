/*
 * Runs a staff chat channel on a Bukkit server. The chat listener sends each player chat message
 * one of three ways: a message starting with the configured code is re-run as the sc command, a
 * player who is not toggled gets their chat rebuilt from normalChatFormat, and a toggled player's
 * whole message is sent as staff chat. The staffchat command formats a message for console and
 * kingsc.readsc holders, or toggles the sender in the shared toggle list when no text is given.
 * Every message text and format is read from config on each use, so a reload takes effect at once.
 */
package com.obratra.staffchat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
    
    /**
     * Players whose plain chat goes to staff chat. It is synchronized because onChat runs on
     * asynchronous chat threads while onCommand adds and removes entries on the main server
     * thread.
     */
    List<Player> inStaffChat = Collections.synchronizedList(new ArrayList<Player>());
    
    /**
     * Set in onEnable and shown in the kingsc help and version lines.
     */
    String version;
    
    public void onEnable() {
        version = "1.2";
        
        System.out.println("\n" +
                "------------------------------\n" +
                "You are using KingSC v" + version + "\n" +
                "Author: ExampleDev\n" +
                "If you need any help, contact\n" +
                "ExampleDev#0000 on discord\n" +
                "Plugin's discord: EXAMPLE_INVITE\n" +
                "Code for rank: RANK_CODE_PLACEHOLDER\n" +
                "(Use that code to get the KingSC\n" +
                "rank in the discord server)\n" +
                "------------------------------");
        
        // Registers this plugin as its own listener, so onChat receives chat events.
        Bukkit.getPluginManager().registerEvents(this, this);
        getConfig().options().copyDefaults();
        // Writes the bundled config.yml to the plugin folder only if none exists yet, so the
        // getString lookups below have values.
        saveDefaultConfig();
    }
    
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // Messages starting with the configured prefix are forwarded to staff chat (prefix and following space stripped)
        if (e.getMessage().startsWith(getConfig().getString("staffChatCode")) && (p.hasPermission("kingsc.sendsc") || p.hasPermission("kingsc.*"))) {
            // Dispatching a command must happen on the main thread, so it is scheduled rather than
            // called from this async handler. The substring drops the code and one space, clamped
            // to the message length: with code "#", "# hi" gives "hi", and a bare "#" gives ""
            // instead of throwing.
            Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(p, "sc " + e.getMessage().substring(Math.min(getConfig().getString("staffChatCode").length() + 1, e.getMessage().length()))));
            e.setCancelled(true);
        } else if (!inStaffChat.contains(p)) {
            String worldName = "";
            
            if (p instanceof Player) {
                worldName = p.getWorld().getName();
            } else {
                worldName = ChatColor.translateAlternateColorCodes('&', getConfig().getString("consoleWorld"));
            }
            
            // Color codes in the format are translated before the placeholders are filled, so they
            // work for everyone; the message text itself is translated only by the permission
            // check below.
            String scMsg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("normalChatFormat"));
            scMsg = scMsg.replace("%player%", p.getName());
            scMsg = scMsg.replace("%msg%", e.getMessage());
            scMsg = scMsg.replace("%world%", worldName);
            
            String scMsgTrans = "";
            if (p.hasPermission("kingsc.colouredchat") || p.hasPermission("kingsc.coloredchat") || p.hasPermission("kingsc.*")){
                scMsgTrans = ChatColor.translateAlternateColorCodes('&', scMsg);
            } else {
                scMsgTrans = scMsg;
            }

            if (!(p instanceof Player)) {
                p.sendMessage(scMsgTrans);
            } else {
                // The console gets its own copy of the reformatted line, because the event is
                // cancelled and no one else receives it.
                p.getServer().getConsoleSender().sendMessage(scMsgTrans);
            }

            // Sending to the event's recipient set and then cancelling replaces the normal
            // broadcast with the custom format while keeping whoever the event would have reached.
            for (Player target : e.getRecipients()) {
                target.sendMessage(scMsgTrans);
            }
            e.setCancelled(true);
        } else {
            if (p.hasPermission("kingsc.sendsc") || p.hasPermission("kingsc.*"))  {
                // A toggled player's entire message is sent unchanged as staff chat, again on the
                // main thread.
                Bukkit.getScheduler().runTask(this, () -> Bukkit.dispatchCommand(p, "sc " + e.getMessage()));
                e.setCancelled(true);
            } else {
                // A toggled player without send permission is dropped from the toggle list, and
                // the event is left uncancelled, so this message goes out as normal chat.
                inStaffChat.remove(p);
            }
        }
    }
    
    /**
     * Returns true on every path, so Bukkit never prints the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        CommandSender p = sender;
        
        if (cmd.getName().equals("kingsc")) {
            if (args.length > 0 && (args != null)) {
                if (args[0].toLowerCase().equals("reload")) {
                    if (p.hasPermission("kingsc.reload") || p.hasPermission("kingsc.*")) {
                        // Re-reads config.yml, so the confirmation and all later lookups use the
                        // new values.
                        this.reloadConfig();
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("configReloadedMessage")));
                    } else {
                        this.noPerms(p);
                    }
                } else if (args[0].toLowerCase().equals("help")) {
                    p.sendMessage(ChatColor.GREEN + "You are running " + ChatColor.GOLD + ChatColor.BOLD + "KingSC" + ChatColor.GREEN + " (v" + version + ")");
                    p.sendMessage(ChatColor.GREEN + "Do " + ChatColor.DARK_GREEN + "/kingsc reload" + ChatColor.GREEN + " to reload the plugin");
                } else {
                    p.sendMessage(ChatColor.GREEN + "You are running " + ChatColor.GOLD + ChatColor.BOLD + "KingSC" + ChatColor.GREEN + " (v" + version + ")");
                    p.sendMessage(ChatColor.GREEN + "Do " + ChatColor.DARK_GREEN + "/kingsc help" + ChatColor.GREEN + " to view help for this plugin");
                }
            } else {
                p.sendMessage(ChatColor.GREEN + "You are running " + ChatColor.GOLD + ChatColor.BOLD + "KingSC" + ChatColor.GREEN + " (v" + version + ")");
                p.sendMessage(ChatColor.GREEN + "Do " + ChatColor.DARK_GREEN + "/kingsc help" + ChatColor.GREEN + " to view help for this plugin");
            }
        }
        
        // Checked separately from kingsc, but a command has only one name, so at most one block
        // runs.
        if (cmd.getName().equals("staffchat")) {
            if (p.hasPermission("kingsc.sendsc") || p.hasPermission("kingsc.*")) {
                if (args.length > 0 && (args != null)) {
                    String worldName = "";
                    
                    if (p instanceof Player) {
                        worldName = ((Player)p).getWorld().getName();
                    } else {
                        worldName = ChatColor.translateAlternateColorCodes('&', getConfig().getString("consoleWorld"));
                    }
                    
                    // Unlike normalChatFormat, this format is not translated first, so its color
                    // codes only show when the sender has a coloured staff chat permission.
                    String scMsg = getConfig().getString("staffChatFormat");
                    String pMsg = "";
                    // Rebuilds the message from the command arguments: ["hi","all"] becomes "hi
                    // all " with a trailing space.
                    for (String arg : args) {
                        pMsg += arg + " ";
                    }
                    scMsg = scMsg.replace("%player%", p.getName());
                    scMsg = scMsg.replace("%msg%", pMsg);
                    scMsg = scMsg.replace("%world%", worldName);
                    
                    String scMsgTrans = "";
                    if (p.hasPermission("kingsc.colouredsc") || p.hasPermission("kingsc.coloredsc") || p.hasPermission("kingsc.*")){
                        scMsgTrans = ChatColor.translateAlternateColorCodes('&', scMsg);
                    } else {
                        scMsgTrans = scMsg;
                    }
                    
                    if (!(p instanceof Player)) {
                        p.sendMessage(scMsgTrans);
                    } else {
                        p.getServer().getConsoleSender().sendMessage(scMsgTrans);
                    }
                    
                    // Each online player passing the kingsc.readsc check gets the staff message.
                    // The sender only sees it if they pass that check too.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (player.hasPermission("kingsc.readsc")) {
                            player.sendMessage(scMsgTrans);
                        }
                    }
                } else if (args != null) {
                    // With no text, the console is asked for a message, while a player is toggled
                    // into or out of staff chat.
                    if (!(p instanceof Player)) {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("provideMessage")));
                    } else {
                        Player pl = (Player) p;

                        if (inStaffChat.contains(pl)) {
                            inStaffChat.remove(pl);
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("disabledStaffChat")));
                        } else {
                            inStaffChat.add(pl);
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("enabledStaffChat")));
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.DARK_RED + "[" + ChatColor.RED + "!" + ChatColor.DARK_RED + "]" + ChatColor.RED + " An error has occured. Please send ExampleDev#0000 a message on discord with a screenshot of this. Thanks");
                }
            } else {
                this.noPerms(p);
            }
        }
        return true;
    }
    
    /**
     * Reads the noPermissions text from config on each call, so a reload changes it.
     */
    public void noPerms(CommandSender p) {
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("noPermissions")));
    }
}
