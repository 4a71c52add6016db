// Stand-in for Paper's ConsoleCommandSender.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import standin.StandInServer;

/** The console: all permissions; prints messages as plain text. */
public class ConsoleCommandSender extends CommandSender {
    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void sendMessage(Component message) { System.out.println(StandInServer.plain(message)); }
}
