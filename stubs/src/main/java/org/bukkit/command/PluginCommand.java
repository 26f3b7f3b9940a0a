// Stand-in for the Paper API, written from RallaTra's calls: a command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter    tabCompleter;

    public void setExecutor(CommandExecutor executor)     { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer)   { this.tabCompleter = completer; }
    public CommandExecutor getExecutor()                  { return executor; }
    public TabCompleter getTabCompleter()                 { return tabCompleter; }
}
