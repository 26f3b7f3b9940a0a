/*
 * Formats chat output as MiniMessage markup and sends it to a command sender. The colored helpers
 * wrap text in a color tag and pass it to send, which adds the shared prefix. The header method
 * uses sendRaw instead, so its lines carry no prefix.
 */
package com.rallatra.util;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

public class ChatUtil {

    /**
     * One shared parser instance, reused for every deserialize call.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();
    public static final String PREFIX = "<gray>[<gradient:#a855f7:#6366f1>RallaTra</gradient><gray>]</gray> ";

    public static void send(CommandSender sender, String miniMsg) {
        // The prefix is joined before parsing, so its tags and the caller's are parsed as one
        // string.
        sender.sendMessage(MM.deserialize(PREFIX + miniMsg));
    }

    /** Send without the prefix */
    public static void sendRaw(CommandSender sender, String miniMsg) {
        sender.sendMessage(MM.deserialize(miniMsg));
    }

    public static void info(CommandSender sender, String msg) {
        // The text is inserted without escaping, so any tags inside it are parsed as markup too.
        send(sender, "<white>" + msg + "</white>");
    }

    public static void success(CommandSender sender, String msg) {
        send(sender, "<green>" + msg + "</green>");
    }

    public static void error(CommandSender sender, String msg) {
        send(sender, "<red>" + msg + "</red>");
    }

    public static void warn(CommandSender sender, String msg) {
        send(sender, "<yellow>" + msg + "</yellow>");
    }

    public static void header(CommandSender sender, String title) {
        // The title sits between two identical gray rule lines.
        sendRaw(sender, "<gray>\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501</gray>");
        sendRaw(sender, "<bold><gradient:#a855f7:#6366f1>" + title + "</gradient></bold>");
        sendRaw(sender, "<gray>\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501</gray>");
    }
}
