// Stand-in for Paper's HumanEntity.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** A human entity. */
public abstract class HumanEntity extends CommandSender {
}
