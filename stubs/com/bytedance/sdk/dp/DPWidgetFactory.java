// Stand-in for the content SDK's widget factory: drama requests answered from the catalogue DPSdk
// read, and plain views of it (the draw video feed, the drama home, one drama's player).
package com.bytedance.sdk.dp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import unnamed.DPWidgetDramaListModel;
import unnamed.DPWidgetDramaListModel.Drama;
import unnamed.IDPDramaListener;

public final class DPWidgetFactory {

    public static final int ERROR_INVALID_PARAMS = -3;

    private final List<Drama> catalogue;

    DPWidgetFactory(List<Drama> catalogue) {
        this.catalogue = catalogue;
    }

    /** The dramas with the given ids, in the order of the ids; unknown ids are left out. */
    public void requestDrama(List<Long> ids, IDPDramaListener listener) {
        if (ids.isEmpty()) {
            listener.onError(ERROR_INVALID_PARAMS, "dramaIds is empty");
            return;
        }
        List<Drama> found = new ArrayList<>();
        for (Long id : ids) {
            for (Drama drama : catalogue) {
                if (drama.id == id) {
                    found.add(drama);
                }
            }
        }
        listener.onSuccess(new DPWidgetDramaListModel(found, 1, false));
    }

    public void requestDramaByCategory(String category, int page, int count, IDPDramaListener listener) {
        page(d -> d.category.equals(category), page, count, listener);
    }

    public void requestAllDrama(int page, int count, IDPDramaListener listener) {
        page(d -> true, page, count, listener);
    }

    /** Fuzzy search matches titles holding the query, ignoring case; exact search matches whole titles. */
    public void searchDrama(String query, boolean isFuzzy, int page, int count, IDPDramaListener listener) {
        if (query.isEmpty()) {
            listener.onError(ERROR_INVALID_PARAMS, "query is empty");
            return;
        }
        String lower = query.toLowerCase(Locale.ROOT);
        page(d -> isFuzzy ? d.title.toLowerCase(Locale.ROOT).contains(lower) : d.title.equals(query),
                page, count, listener);
    }

    private void page(Predicate<Drama> filter, int page, int count, IDPDramaListener listener) {
        if (page < 1 || count < 1) {
            listener.onError(ERROR_INVALID_PARAMS, "page and count must be positive");
            return;
        }
        List<Drama> matches = new ArrayList<>();
        for (Drama drama : catalogue) {
            if (filter.test(drama)) {
                matches.add(drama);
            }
        }
        long from = (long) (page - 1) * count;
        int start = (int) Math.min(from, matches.size());
        int end = (int) Math.min(from + count, matches.size());
        listener.onSuccess(new DPWidgetDramaListModel(new ArrayList<>(matches.subList(start, end)), page, end < matches.size()));
    }

    /** The draw (vertical) video feed: one entry per drama. */
    public View createDraw(Context context) {
        StringBuilder text = new StringBuilder();
        for (Drama drama : catalogue) {
            text.append("▶ ").append(drama.title).append(" · ").append(drama.total).append("集\n");
        }
        return textView(context, text);
    }

    /** The drama home: the dramas under their categories. */
    public View createDramaHome(Context context) {
        StringBuilder text = new StringBuilder();
        String category = null;
        for (Drama drama : catalogue) {
            if (!drama.category.equals(category)) {
                category = drama.category;
                text.append('[').append(category).append("]\n");
            }
            text.append("  ").append(drama.title).append('\n');
        }
        return textView(context, text);
    }

    /** The player of one drama, at its first episode; an unknown id shows nothing to play. */
    public View createDramaDetail(Context context, long dramaId) {
        StringBuilder text = new StringBuilder();
        for (Drama drama : catalogue) {
            if (drama.id == dramaId) {
                text.append(drama.title).append(" 第1集/共").append(drama.total).append("集\n").append(drama.desc);
            }
        }
        return textView(context, text);
    }

    private static View textView(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }
}
