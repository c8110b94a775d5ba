/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableLayout, which no
 * registry serves. A RecyclerView list of the header adapters' rows followed by the adapter's
 * entries grouped under their initial letter (A-Z from the pinyin of getFieldIndexBy, "#" for the
 * rest, each group under a title row), with an index bar on the right: touching a letter scrolls
 * to its group and, with setOverlayStyle_Center, shows the letter large in the middle.
 * Compare modes: MODE_FAST sorts the groups and keeps the entries' order within a group,
 * MODE_ALL_LETTERS also sorts the entries by their whole pinyin, MODE_NONE keeps the given order.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike the library's layout, this stub keeps no group title pinned at the top of the list while
 * it scrolls; titles are only ordinary rows.
 */
public class IndexableLayout extends FrameLayout {

    public static final int MODE_FAST = 0;
    public static final int MODE_ALL_LETTERS = 1;
    public static final int MODE_NONE = 2;

    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;
    private static Transliterator pinyin;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final TextView overlay;
    private final RowAdapter rowAdapter = new RowAdapter();
    private final List<IndexableHeaderAdapter<?>> headerAdapters = new ArrayList<>();
    private IndexableAdapter<?> adapter;
    private int compareMode = MODE_FAST;
    private boolean showOverlay;

    private final List<Row> rows = new ArrayList<>();
    private final List<String> indexLetters = new ArrayList<>();
    private final List<Integer> indexPositions = new ArrayList<>();

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rowAdapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));

        overlay = new TextView(context);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(dp(8));
        overlay.setBackground(bg);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        adapter.attach(this);
        rebuild();
    }

    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> headerAdapter) {
        headerAdapters.add(headerAdapter);
        rebuild();
    }

    public void setOverlayStyle_Center() {
        showOverlay = true;
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
        rebuild();
    }

    /** Recomputes the rows and the index from the adapters. */
    void rebuild() {
        rows.clear();
        indexLetters.clear();
        indexPositions.clear();
        for (IndexableHeaderAdapter<?> header : headerAdapters) {
            if (header.index != null) {
                indexLetters.add(header.index);
                indexPositions.add(rows.size());
            }
            if (header.indexTitle != null) {
                rows.add(new Row(TYPE_TITLE, header.indexTitle, -1, null));
            }
            for (Object data : header.datas) {
                rows.add(new Row(header.getItemViewType(), data, -1, header));
            }
        }
        if (adapter != null) {
            addEntries(adapter.getItems());
        }
        rowAdapter.notifyDataSetChanged();
        indexBar.invalidate();
    }

    private void addEntries(List<? extends IndexableEntity> items) {
        final Map<Integer, String> pinyins = new LinkedHashMap<>();
        Map<String, List<Integer>> groups = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            IndexableEntity entity = items.get(i);
            String py = toPinyin(entity.getFieldIndexBy());
            entity.setFieldPinyinIndexBy(py);
            pinyins.put(i, py);
            char first = py.isEmpty() ? '#' : py.charAt(0);
            String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            List<Integer> group = groups.get(letter);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(letter, group);
            }
            group.add(i);
        }
        List<String> letters = new ArrayList<>(groups.keySet());
        if (compareMode != MODE_NONE) {
            Collections.sort(letters, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    if (a.equals(b)) {
                        return 0;
                    }
                    return a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b);
                }
            });
        }
        for (String letter : letters) {
            List<Integer> group = groups.get(letter);
            if (compareMode == MODE_ALL_LETTERS) {
                Collections.sort(group, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        return pinyins.get(a).compareTo(pinyins.get(b));
                    }
                });
            }
            indexLetters.add(letter);
            indexPositions.add(rows.size());
            rows.add(new Row(TYPE_TITLE, letter, -1, null));
            for (int original : group) {
                rows.add(new Row(TYPE_CONTENT, items.get(original), original, null));
            }
        }
    }

    /** Upper-case pinyin (letters only) of text; Latin text stays as it is. */
    private static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        String latin = text;
        // Below Android 10 this stub leaves Han characters unchanged, so an entry whose text
        // starts with one gets a first character outside A-Z and lands in the "#" group. The
        // library turns Chinese text into pinyin on every Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            synchronized (IndexableLayout.class) {
                if (pinyin == null) {
                    pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                latin = pinyin.transliterate(text);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (char c : latin.toUpperCase(Locale.ROOT).toCharArray()) {
            if (c != ' ') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void scrollToIndex(int index) {
        int position = indexPositions.get(index);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (showOverlay) {
            overlay.setText(indexLetters.get(index));
            overlay.setVisibility(VISIBLE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static final class Row {
        final int type;
        final Object data;
        final int originalPosition;
        final IndexableHeaderAdapter<?> header;

        Row(int type, Object data, int originalPosition, IndexableHeaderAdapter<?> header) {
            this.type = type;
            this.data = data;
            this.originalPosition = originalPosition;
            this.header = header;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return adapter.onCreateContentViewHolder(parent);
            }
            for (IndexableHeaderAdapter<?> header : headerAdapters) {
                if (header.getItemViewType() == viewType) {
                    return header.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("no adapter for view type " + viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.type == TYPE_TITLE) {
                adapter.onBindTitleViewHolder(holder, (String) row.data);
            } else if (row.type == TYPE_CONTENT) {
                ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row.data);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexableAdapter.OnItemContentClickListener listener = adapter.getOnItemContentClickListener();
                        int current = holder.getAdapterPosition();
                        if (listener != null && current != RecyclerView.NO_POSITION) {
                            listener.onItemClick(v, row.originalPosition, current, row.data);
                        }
                    }
                });
            } else {
                ((IndexableHeaderAdapter) row.header).onBindContentViewHolder(holder, row.data);
            }
        }
    }

    /** The column of index letters at the right edge. */
    private final class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int touched = -1;

        IndexBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        }

        private float itemHeight() {
            return indexLetters.isEmpty() ? 0 : Math.min(dp(18), (float) getHeight() / indexLetters.size());
        }

        private float top() {
            return (getHeight() - itemHeight() * indexLetters.size()) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = itemHeight();
            float y = top();
            for (int i = 0; i < indexLetters.size(); i++) {
                paint.setColor(i == touched ? 0xFFFF6633 : 0xFF666666);
                canvas.drawText(indexLetters.get(i), getWidth() / 2f, y + h * i + h * 0.75f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (indexLetters.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    int index = (int) ((event.getY() - top()) / itemHeight());
                    index = Math.max(0, Math.min(indexLetters.size() - 1, index));
                    if (index != touched) {
                        touched = index;
                        scrollToIndex(index);
                        invalidate();
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched = -1;
                    overlay.setVisibility(GONE);
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
