/*
 * Bundles a script's name, its source text and a string-to-string settings map, all set once in
 * the constructor; the map is stored and returned as given, not copied.
 */
package unnamed;

import java.util.Map;

public class ScriptConfig {

  private String name;
  private String script;
  private Map<String, String> conf;

  public ScriptConfig(String name, String script, Map<String, String> conf) {
    this.name = name;
    this.script = script;
    this.conf = conf;
  }

  public Map<String, String> getConf() {
    return conf;
  }

  public String getName() {
    return name;
  }

  public String getScript() {
    return script;
  }
}
