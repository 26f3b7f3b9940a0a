// Stand-in for the Paper API, written from RallaTra's calls: a configuration read and written as YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    /** An empty configuration where the file is missing or unreadable. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader in = new FileReader(file)) {
            if (new Yaml().load(in) instanceof Map<?, ?> data) cfg.map.putAll((Map<String, Object>) data);
        } catch (IOException e) {
            // missing file: empty configuration
        }
        return cfg;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(file)) {
            new Yaml(options).dump(map, out);
        }
    }
}
