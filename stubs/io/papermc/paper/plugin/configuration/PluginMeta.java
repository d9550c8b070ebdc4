// Stand-in for the Paper server API, written from the plugin's calls; not the server's own code.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

/** The plugin's plugin.yml as read. */
public class PluginMeta {
    private final Map<String, Object> description;

    public PluginMeta(Map<String, Object> description) {
        this.description = description;
    }

    public String getName() { return (String) description.get("name"); }

    public String getVersion() { return String.valueOf(description.get("version")); }
}
