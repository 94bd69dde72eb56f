// Stand-in for the host platform: the options an import was started with, such as importtype.
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

public class ImportContext {

    private final Map<String, Object> option = new HashMap<>();

    public Map<String, Object> getOption() {
        return option;
    }
}
