/*
 * Holds one page of dramas as final fields, with no logic of its own. DPJsonParamsUtils reads
 * every field to build the Dart map.
 */
package unnamed;

import java.util.List;

/**
 * 一页短剧: the dramas of the requested page and whether later pages hold more.
 */
public final class DPWidgetDramaListModel {

    /**
     * The six values of one drama, copied one by one into the map for Dart under the same names.
     */
    public static final class Drama {
        public final long id;
        public final String title;
        public final String category;
        public final String cover;
        public final int total;
        public final String desc;

        public Drama(long id, String title, String category, String cover, int total, String desc) {
            this.id = id;
            this.title = title;
            this.category = category;
            this.cover = cover;
            this.total = total;
            this.desc = desc;
        }
    }

    /**
     * The list is stored as passed in, not copied, so changes the caller makes to it show through
     * here.
     */
    public final List<Drama> dramas;
    public final int page;
    public final boolean hasMore;

    public DPWidgetDramaListModel(List<Drama> dramas, int page, boolean hasMore) {
        this.dramas = dramas;
        this.page = page;
        this.hasMore = hasMore;
    }
}
