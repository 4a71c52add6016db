// Stand-in for Paper's Command.
package org.bukkit.command;

/** A named command. */
public class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    /** The name. */
    public String getName() { return name; }
}
