package net.renvevan.android.libs.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds views from layouts and code, and finds views by id.
 */
final public class LayoutManager {
  private LayoutManager() {}

  /** Helpers for the views of an activity. */
  final public static class Activity {
    private Activity() {}
    final public static class Views {
      private Views() {}
      /** Inflates a layout whose root is a ClickItem. */
      static public ClickItem ClickItem(Context context, int layout_id) {
        return (ClickItem)LayoutInflater.from(context).inflate(layout_id, null);
      }
      /** Converts dp to pixels: 65 dp is 130 px at density 2.0. */
      static public float DPtoPX(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
      }
      /** A round spinner. */
      static public View ProgressBarRound(Context context) {
        final ProgressBar p = new ProgressBar(context);
        p.setIndeterminate(true);
        return p;
      }
      /** Inflates a layout and finds the views in it. */
      static public ContextInterface ContextInterface(Context context, int layout_id) {
        return new ContextInterface(LayoutInflater.from(context).inflate(layout_id, null));
      }
    }
  }

  /**
   * Finds the views under a root view by id. A view that is missing, or of another class,
   * gives null.
   */
  public static class ContextInterface {
    private final View m_root;

    ContextInterface(View root) { m_root = root; }
    private <T extends View> T m_find(Class<T> cls, int id) {
      final View v = m_root.findViewById(id);
      return cls.isInstance(v) ?cls.cast(v) :null;
    }

    /** The root view. */
    public View View() { return m_root; }

    public ClickItem ClickItem(int id) { return m_find(ClickItem.class, id); }
    /** Finds the item and sets its listener. */
    public ClickItem ClickItem(ClickItem.Listener listener, int id) {
      final ClickItem c = ClickItem(id);
      if (c != null) c.SetListener(listener);
      return c;
    }
    public ListItem ListItem(int id) { return m_find(ListItem.class, id); }
    /** Finds the list and lets the listeners give its rows. */
    public ListItem ListItem(ListItem.DataListener data, ListItem.LayoutListener layout, int id) {
      final ListItem l = ListItem(id);
      if (l != null) l.SetListener(data, layout);
      return l;
    }
    public LinearLayout LinearLayout(int id) { return m_find(LinearLayout.class, id); }
    public TextView TextView(int id) { return m_find(TextView.class, id); }
    public Button Button(int id) { return m_find(Button.class, id); }
    /** Finds the button and sets its click listener. */
    public Button Button(View.OnClickListener listener, int id) {
      final Button b = Button(id);
      if (b != null) b.setOnClickListener(listener);
      return b;
    }
    public PopupItem PopupItem(int id) { return m_find(PopupItem.class, id); }
    /** Sets the text of a TextView; null clears it. */
    public void SetText(int id, String text) {
      final TextView t = TextView(id);
      if (t != null) t.setText(text);
    }
  }

  /**
   * A progress bar with a "current/total" text, moved by SetProgress().
   */
  public static class ProgressBarSet implements ProgressReporter {
    private final Context m_context;
    private ProgressBar m_bar;
    private TextView m_text;

    public ProgressBarSet(Context context) { m_context = context; }

    /**
     * Builds the view: the bar when bar is true (horizontal, else a round spinner), the
     * "current/total" text when text is true.
     */
    public View DisplayProgress(boolean bar, boolean text, boolean horizontal) {
      final LinearLayout l = new LinearLayout(m_context);
      l.setOrientation(LinearLayout.VERTICAL);
      if (bar) {
        m_bar = horizontal
          ?new ProgressBar(m_context, null, android.R.attr.progressBarStyleHorizontal)
          :new ProgressBar(m_context);
        m_bar.setIndeterminate(!horizontal);
        l.addView(m_bar, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      }
      if (text) {
        m_text = new TextView(m_context);
        l.addView(m_text);
      }
      return l;
    }
    /** Moves the bar and the text; call it on the context thread. */
    @Override
    public void SetProgress(int current, int total) {
      if (m_bar != null) {
        m_bar.setMax(total);
        m_bar.setProgress(current);
      }
      if (m_text != null) m_text.setText(current + "/" + total);
    }
  }
}
