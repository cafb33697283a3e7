package net.renvevan.android.libs.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A grid (numColumns, columnWidth in the layout) whose rows come from a DataListener and a
 * LayoutListener.
 */
public class ListItem extends GridView {
  /** The data of one row, as the DataListener gives it. */
  public static class Data {}

  public interface DataListener {
    /** The data of row index, or null. flags is 0. */
    Data onItemData(int index, int flags);
    int onItemCount();
  }
  public interface LayoutListener {
    /** Creates an empty row with the given layout. */
    View onItemView(Context context, AbsListView.LayoutParams params);
    /** Fills a new or reused row for position. */
    void onItemView(View view, int position, Data data);
    /** The scroll state changed (AbsListView.OnScrollListener states). */
    void onItemScroll(int state);
    /** The list scrolled. */
    void onItemScroll(int first, int visible_count, int total);
  }

  private Adapter m_adapter;

  public ListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private final class Adapter extends BaseAdapter {
    private final DataListener m_data;
    private final LayoutListener m_layout;
    Adapter(DataListener data, LayoutListener layout) {
      m_data = data;
      m_layout = layout;
    }
    @Override public int getCount() { return m_data.onItemCount(); }
    @Override public Object getItem(int position) { return m_data.onItemData(position, 0); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View view, ViewGroup parent) {
      if (view == null) view = m_layout.onItemView(getContext(), new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
      m_layout.onItemView(view, position, m_data.onItemData(position, 0));
      return view;
    }
  }

  /** Lets the listeners give the rows and hear of scrolling. */
  public void SetListener(DataListener data, final LayoutListener layout) {
    m_adapter = new Adapter(data, layout);
    setAdapter(m_adapter);
    setOnScrollListener(new OnScrollListener() {
      @Override public void onScrollStateChanged(AbsListView view, int state) {
        layout.onItemScroll(state);
      }
      @Override public void onScroll(AbsListView view, int first, int visible, int total) {
        layout.onItemScroll(first, visible, total);
      }
    });
  }

  /** The data changed: every shown row is built again. */
  public void ListItemModified() {
    if (m_adapter != null) m_adapter.notifyDataSetChanged();
  }
}
