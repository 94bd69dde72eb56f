// Stand-in for the host platform: the import log; each failed bill's message by its index.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {

    private final Map<Integer, String> failures = new LinkedHashMap<>();
    private int index;
    private String message;

    public ImportLogger log(int index, String message) {
        this.index = index;
        this.message = message;
        return this;
    }

    public void fail() {
        failures.merge(index, message, (first, next) -> first + " " + next);
    }

    public Map<Integer, String> getFailures() {
        return failures;
    }
}
