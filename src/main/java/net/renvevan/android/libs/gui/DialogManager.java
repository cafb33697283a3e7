package net.renvevan.android.libs.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import net.renvevan.android.libs.Package;

/**
 * Builds the common dialogs: OK, YES/NO, wait and about.
 */
final public class DialogManager {
  private DialogManager() {}

  /** Called when an OK dialog closes: by OK (cancel false) or by cancel (cancel true). */
  public interface ListenerOK {
    void onDialogOK(CommonDialog dialog, boolean cancel);
  }
  /** Called when a YES/NO dialog closes: by YES (cancel false), or by NO or cancel (true). */
  public interface ListenerYESNO {
    void onDialogYESNO(CommonDialog dialog, boolean cancel);
  }

  /** The dialog the factory methods build. */
  public static class CommonDialog extends AlertDialog {
    private TextView m_text;

    CommonDialog(Context context) { super(context); }

    /** Shows the body text small. */
    public CommonDialog SetShrink() {
      if (m_text != null) m_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      return this;
    }

    private void m_ok(int which, int text_id, final ListenerOK listener, final boolean cancel) {
      setButton(which, getContext().getString(text_id), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int w) {
          if (listener != null) listener.onDialogOK(CommonDialog.this, cancel);
        }
      });
    }
    private void m_yesno(int which, int text_id, final ListenerYESNO listener, final boolean cancel) {
      setButton(which, getContext().getString(text_id), new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int w) {
          listener.onDialogYESNO(CommonDialog.this, cancel);
        }
      });
    }
    private void m_text(String text) {
      final int pad = (int)LayoutManager.Activity.Views.DPtoPX(getContext(), 20);
      final ScrollView s = new ScrollView(getContext());
      m_text = new TextView(getContext());
      m_text.setPadding(pad, pad, pad, pad);
      m_text.setText(text);
      s.addView(m_text);
      setView(s);
    }
  }

  /** An OK dialog with a title and a message. */
  static public CommonDialog NewDialogOK(
      ListenerOK listener, Context context, int title_id, int message_id) {
    final CommonDialog d = NewDialogOK(listener, context, context.getString(message_id));
    d.setTitle(title_id);
    return d;
  }
  /** An OK dialog with a message; listener may be null. */
  static public CommonDialog NewDialogOK(ListenerOK listener, Context context, String message) {
    final CommonDialog d = new CommonDialog(context);
    d.setMessage(message);
    d.m_ok(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, listener, false);
    m_cancel(d, listener);
    return d;
  }
  private static void m_cancel(final CommonDialog d, final ListenerOK listener) {
    if (listener != null) d.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface di) { listener.onDialogOK(d, true); }
    });
  }

  /** A YES/NO dialog asking the message. */
  static public CommonDialog NewDialogYESNO(
      final ListenerYESNO listener, Context context, int message_id) {
    final CommonDialog d = new CommonDialog(context);
    d.setMessage(context.getString(message_id));
    d.m_yesno(DialogInterface.BUTTON_POSITIVE, android.R.string.yes, listener, false);
    d.m_yesno(DialogInterface.BUTTON_NEGATIVE, android.R.string.no, listener, true);
    d.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface di) { listener.onDialogYESNO(d, true); }
    });
    return d;
  }

  /**
   * A wait dialog: a spinner and the message (may be null). With a listener it has a Cancel
   * button (an OK button when ok_button), can be cancelled, by a touch outside too when
   * cancel_outside, and every way of closing it reaches the listener. Without one it stays until
   * dismissed.
   */
  static public CommonDialog NewDialogWAIT(
      ListenerOK listener, Context context, String message, boolean cancel_outside, boolean ok_button) {
    final CommonDialog d = new CommonDialog(context);
    final int pad = (int)LayoutManager.Activity.Views.DPtoPX(context, 20);
    final LinearLayout l = new LinearLayout(context);
    l.setPadding(pad, pad, pad, pad);
    l.addView(LayoutManager.Activity.Views.ProgressBarRound(context));
    if (message != null) {
      final TextView t = new TextView(context);
      t.setPadding(pad, 0, 0, 0);
      t.setText(message);
      l.addView(t);
    }
    d.setView(l);
    d.setCancelable(listener != null);
    if (listener != null) {
      if (ok_button) d.m_ok(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, listener, false);
      else d.m_ok(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, listener, true);
      d.setCanceledOnTouchOutside(cancel_outside);
      m_cancel(d, listener);
    }
    return d;
  }

  /**
   * The about dialog of the package: its name, icon and version, and the update history of
   * Description.AppUpdateListID() (only the newest entry when latest_only).
   */
  static public CommonDialog NewDialogABOUT(Package pkg, boolean latest_only) {
    final Context c = pkg.Context();
    final Package.Description desc = pkg.NewDescription();
    final CommonDialog d = new CommonDialog(c);
    d.setTitle(desc.AppNameID());
    d.setIcon(desc.AppIconID());
    final StringBuilder sb = new StringBuilder();
    try {
      sb.append("Version ")
        .append(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      Package.Debug("no package info : " + e);
    }
    final XmlResourceParser x = c.getResources().getXml(desc.AppUpdateListID());
    try {
      for (int e = x.getEventType(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
        if (e == XmlPullParser.START_TAG && "update".equals(x.getName())) {
          sb.append("\n\n").append(x.getAttributeValue(null, "version"))
            .append("\n").append(x.nextText().trim());
          if (latest_only) break;
        }
      }
    } catch (Exception e) {
      Package.Debug("bad update list : " + e);
    } finally {
      x.close();
    }
    d.m_text(sb.toString());
    d.m_ok(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, null, false);
    return d;
  }
}
