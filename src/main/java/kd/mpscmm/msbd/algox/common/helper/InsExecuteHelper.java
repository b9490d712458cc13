/*
 * Splits a list into copied consecutive pieces. With size 1000, 2500 elements give pieces of 1000,
 * 1000 and 500, and an empty list gives none.
 */
package kd.mpscmm.msbd.algox.common.helper;

import java.util.ArrayList;
import java.util.List;

public class InsExecuteHelper {
    // Consecutive pieces of at most size elements.
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int from = 0; from < list.size(); from += size) {
            parts.add(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
        return parts;
    }
}
