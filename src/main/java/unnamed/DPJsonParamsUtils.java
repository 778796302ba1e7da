/*
 * Turns one page of dramas into the map sent to Dart. Each drama becomes a map of its six fields
 * under a fixed key order, collected under "list". The page number and "hasMore" follow. The
 * result is left mutable so the caller can add its status keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把短剧列表转成传给 Dart 的参数
 */
public final class DPJsonParamsUtils {

    /**
     * A private constructor, since the class only holds a static method.
     */
    private DPJsonParamsUtils() {
    }

    /** A new mutable map: the caller adds "code" and "msg" to it. */
    public static Map<String, Object> dramaListModelJsonParams(DPWidgetDramaListModel model) {
        // model.dramas is iterated directly, so it must not be null. An empty page gives an empty
        // "list".
        List<Map<String, Object>> list = new ArrayList<>();
        for (DPWidgetDramaListModel.Drama drama : model.dramas) {
            // LinkedHashMap keeps the keys in the order they are put, so Dart sees id, title,
            // category, cover, total and desc in that order.
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", drama.id);
            item.put("title", drama.title);
            item.put("category", drama.category);
            item.put("cover", drama.cover);
            item.put("total", drama.total);
            item.put("desc", drama.desc);
            list.add(item);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("list", list);
        params.put("page", model.page);
        params.put("hasMore", model.hasMore);
        return params;
    }
}
