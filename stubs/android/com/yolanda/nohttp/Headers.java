/*
 * Stand-in for NoHttp (com.yolanda.nohttp): the response headers, names kept in lower case.
 */
package com.yolanda.nohttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers {
    private final Map<String, String> values = new HashMap<>();

    Headers(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                // Only the first value of each header name is kept, and later values are dropped.
                // NoHttp's Headers keeps every value a name has.
                values.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
    }

    public String getValue(String name) {
        return values.get(name.toLowerCase());
    }
}
