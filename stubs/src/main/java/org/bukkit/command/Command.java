// Stand-in for the Paper API, written from RallaTra's calls: a command as handed to its executor.
package org.bukkit.command;

/**
 * Empty, unlike Bukkit's abstract Command, which carries a name.
 */
public class Command {}
