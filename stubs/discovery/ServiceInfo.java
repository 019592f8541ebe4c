// Stand-in for a network service discovery plugin's found service (a Flutter plugin host).
package discovery;

import java.util.HashMap;
import java.util.Map;

public class ServiceInfo {
    public final String name;
    public final String type;

    public ServiceInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The service's values, each key starting with prefix.
     */
    public Map<String, Object> toMap(String prefix) {
        Map<String, Object> map = new HashMap<>();
        map.put(prefix + "name", name);
        map.put(prefix + "type", type);
        return map;
    }
}
