package com.rallatra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads "--name value" pairs from the command arguments.
 * Names are given without the dashes: has("rad").
 */
public class FlagParser {

    private final Map<String, String> values = new HashMap<>();

    public FlagParser(String[] args, int start) {
        for (int i = start; i < args.length; i++) {
            if (!args[i].startsWith("--")) continue;
            String name = args[i].substring(2).toLowerCase();
            String value = null;
            if (i + 1 < args.length && !args[i + 1].startsWith("--")) value = args[++i];
            values.put(name, value);
        }
    }

    public boolean has(String name) { return values.containsKey(name); }

    /** The flag's value, or def where it is missing or no number. */
    public double getDouble(String name, double def) {
        try {
            return Double.parseDouble(values.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            return def;
        }
    }

    /** The flag's value, or def where it is missing or no whole number. */
    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(values.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
