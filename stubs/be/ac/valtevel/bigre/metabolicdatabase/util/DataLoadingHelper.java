/*
 * Stands in for DataLoadingHelper of the metabolic database library
 * (be.ac.valtevel.bigre.metabolicdatabase), which can't be had: splits stored name lists.
 */
package be.ac.valtevel.bigre.metabolicdatabase.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataLoadingHelper {

    /**
     * Names of a stored list such as "a, b", "a;b" or "[a, b]", in their order.
     */
    public static Set<String> stringToSet(String string) {
        Set<String> set = new LinkedHashSet<String>();
        String trimmed = string.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]"))
            trimmed = trimmed.substring(1, trimmed.length() - 1);
        for (String part : trimmed.split("[,;]")) {
            if (!part.trim().equals(""))
                set.add(part.trim());
        }
        return set;
    }
}
