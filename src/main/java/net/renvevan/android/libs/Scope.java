/*
 * Keeps destructor callbacks tied weakly to a Context and runs them all when the scope is
 * destroyed, by default last-registered first, then clears the list. Task.Section runs a task
 * inside a fresh Scope and always destroys that scope afterwards. The Activity and Service bases
 * each create a Scope lazily and destroy it in onDestroy before the platform call. The Activity
 * base also routes activity results to receivers by a request code derived from their class, and
 * passes context-menu and option-menu callbacks to pluggable handlers.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

final public class Scope {
  /**
   * Called during onDestroy with the scope's context, which may be null once that context has been
   * collected.
   */
  public interface Destructor {
    void onDestructor(Context context);
  }
  public interface Task {
    void onTask(Scope scope) throws Throwable;
    final public class Section {
      static public Throwable Start(Context c, Task t) {
        return Start(c, t, true);
      }
      /**
       * Catches anything onTask throws, but destroys the scope in every case. Destructors
       * registered during the task therefore run even on failure. Returns the throwable, or null
       * if the task completed.
       */
      static public Throwable Start(Context c, Task t, boolean reverse) {
        final Scope sc = new Scope(c);
        Throwable r = null;
        try {
          t.onTask(sc);
        } catch (Throwable e) {
          r = e;
        }
        sc.onDestroy(reverse);
        return r;
      }
      /**
       * Holds a task so it can be started repeatedly; each Start builds a new Scope.
       */
      private final Task m_task;
      public Section(Task t) { m_task = t; }
      public Throwable Start(Context c) { return Start(c, true); }
      public Throwable Start(Context c, boolean reverse) {
        return Start(c, m_task, reverse);
      }
    }
  }
  abstract static class ActivityResultReceiver
           extends Activity.ActivityResultReceiver {
    int RequestCode() {
      // Request code is the absolute hash of the class name, so all instances of one receiver
      // class share a code. If the hash is Integer.MIN_VALUE, Math.abs returns it unchanged.
      return Math.abs(getClass().getName().hashCode());
    }
    abstract void ProcessResult(
      Context context, int result_code, Intent intent);
    @Override
    final void Register(Activity activity) {
      // dispatches activity results to the receivers by their request code
      class ListClass extends Activity.ActivityResultList {
        private final List<ActivityResultReceiver> m_receivers =
          new ArrayList<ActivityResultReceiver>();
        void Register(ActivityResultReceiver receiver) {
          m_receivers.add(receiver);
        }
        @Override
        void ProcessActivityResult(Context context,
                int request_code, int result_code, Intent intent) {
          // Every registered receiver whose code matches gets the result; a receiver registered
          // twice is called twice.
          for (ActivityResultReceiver r : m_receivers) {
            if (r.RequestCode() == request_code) {
              r.ProcessResult(context, result_code, intent);
            }
          }
        }
      }
      // The first receiver to register creates the list that later receivers join.
      if (activity.m_result_list == null) {
        activity.m_result_list = new ListClass();
      }
      ((ListClass)activity.m_result_list).Register(this);
    }
  }
  
  public interface ContextMenu {
    void onContextMenuCreate(android.view.ContextMenu menu, View view);
    boolean onContextMenuSelected(MenuItem item);
  }
  public static interface OptionMenu {
    void onOptionMenuAttach(Activity activity);
    boolean onOptionMenuCreate(Menu menu, boolean first);
    boolean onOptionMenuSelected(MenuItem item);
  }
  public static abstract class Activity extends android.app.Activity
      implements net.renvevan.android.libs.Task.Provider {
    abstract static class ActivityResultList {
      abstract void ProcessActivityResult(
        Context context, int request_code, int result_code, Intent intent);
    }
    public abstract static class ActivityResultReceiver {
      abstract void Register(Activity activity);
    }
    private Scope m_scope;
    private net.renvevan.android.libs.Task.Provider m_task;
    /**
     * Package-visible so the receivers above can install and fill the result list.
     */
    ActivityResultList m_result_list;
    OptionMenu m_option_menu;
    ContextMenu m_context_menu;

    protected OptionMenu onOptionMenu() { return null; }
    /**
     * First argument wraps the saved state and is null on a fresh start; second is the start
     * intent's view, null when there is no intent.
     */
    protected abstract void onCreate(
      Variant.Interface intent_variant, Variant.Interface start_variant);

    final public synchronized Scope Scope() {
      if (m_scope == null) m_scope = new Scope(this);
      return m_scope;
    }

    /**
     * Wraps the current intent on each call; returns null when there is none.
     */
    public final StartAction StartAction() {
      final Intent intent = getIntent();
      return (intent == null) ?null :new StartAction(this, intent, false);
    }
    public final Variant.Interface StartActionInterface() {
      final StartAction sa = StartAction();
      return (sa == null) ?null :sa.ThisInterface();
    }
    public final void StartActionList(ActivityResultReceiver... receivers) {
      for(ActivityResultReceiver r : receivers) r.Register(this);
    }

    // ---- public method override start -----------------------------
    @Override
    public final Context Context() { return this; }

    @Override
    final public net.renvevan.android.libs.Task.Controller.Starter NewContextTask(
        net.renvevan.android.libs.Task task) {
      return m_task().NewContextTask(task);
    }
    @Override
    final public net.renvevan.android.libs.Task.Controller.Starter NewThreadTask(
        net.renvevan.android.libs.Task task) {
      return m_task().NewThreadTask(task);
    }

    @Override
    public void onDestroy() {
      final Scope s;
      // Reads the scope under the lock but runs its destructors outside it, in reverse
      // registration order.
      synchronized (this) { s = m_scope; }
      if (s != null) s.onDestroy(true);
      super.onDestroy();
    }

    /**
     * Final, so subclasses receive creation through the two-argument onCreate instead.
     */
    @Override
    final public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      onCreate(
        (savedInstanceState == null) ?null 
          :new Variant.BundleInterface(savedInstanceState),
        StartActionInterface());
    }
    @Override
    final protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      if (m_result_list != null) {
        m_result_list.ProcessActivityResult(this,
          requestCode, resultCode, intent);
      }
    }
    // context menu
    final public void onContextMenuShow(View view, ContextMenu context_menu) {
      m_context_menu = context_menu;
      registerForContextMenu(view);
      openContextMenu(view);
    }
    @Override
    final public void onCreateContextMenu(android.view.ContextMenu menu,
              View v, android.view.ContextMenu.ContextMenuInfo info) {
      super.onCreateContextMenu(menu, v, info);
      if (m_context_menu != null) m_context_menu.onContextMenuCreate(menu, v);
    }
    @Override
    final public boolean onContextItemSelected(MenuItem item) {
      final boolean b = (m_context_menu == null)
        ?false :m_context_menu.onContextMenuSelected(item);
      // Falls back to the platform when there is no handler or the handler declines the item.
      return b ?true :super.onContextItemSelected(item);
    }

    // option menu
    @Override
    final public boolean onCreateOptionsMenu(android.view.Menu menu) {
      boolean b;
      // Handler is fetched again on each menu creation; when present, its result with first true
      // replaces the platform's.
      m_option_menu = onOptionMenu();
      if (m_option_menu != null) m_option_menu.onOptionMenuAttach(this);
      b = super.onCreateOptionsMenu(menu);
      if (m_option_menu != null) b = m_option_menu.onOptionMenuCreate(
        menu, true);
      return b;
    }
    @Override
    final public boolean onPrepareOptionsMenu(android.view.Menu menu) {
      boolean b;
      b = super.onPrepareOptionsMenu(menu);
      // Same handler as at creation, called with first false for every later preparation.
      if (m_option_menu != null) b =
        m_option_menu.onOptionMenuCreate(menu, false);
      return b;
    }
    @Override
    final public boolean onOptionsItemSelected(android.view.MenuItem item) {
      final boolean b = (m_option_menu == null)
        ?false :m_option_menu.onOptionMenuSelected(item);
      return b ?true :super.onOptionsItemSelected(item);
    }

    // ---- local method start ---------------------------------------
    private final net.renvevan.android.libs.Task.Provider m_task() {
      synchronized(this) {
        // Lazily created once under the activity lock, so both task methods share one provider.
        if (m_task == null) m_task = net.renvevan.android.libs.Task.Manager.New(this);
        return m_task;
      }
    }
  }
  /**
   * Same lazy scope and task-provider pattern as the Activity base, without result or menu
   * routing.
   */
  public static abstract class Service extends android.app.Service
      implements net.renvevan.android.libs.Task.Provider {
    private Scope m_scope;
    private net.renvevan.android.libs.Task.Provider m_task;

    final public synchronized Scope Scope() {
      if (m_scope == null) m_scope = new Scope(this);
      return m_scope;
    }

    // ---- public method override start -----------------------------
    @Override
    public final Context Context() { return this; }

    @Override
    final public net.renvevan.android.libs.Task.Controller.Starter NewContextTask(
        net.renvevan.android.libs.Task task) {
      return m_task().NewContextTask(task);
    }
    @Override
    final public net.renvevan.android.libs.Task.Controller.Starter NewThreadTask(
        net.renvevan.android.libs.Task task) {
      return m_task().NewThreadTask(task);
    }

    @Override
    public void onDestroy() {
      final Scope s;
      synchronized (this) { s = m_scope; }
      if (s != null) s.onDestroy(true);
      super.onDestroy();
    }

    // ---- local method start ---------------------------------------
    private final net.renvevan.android.libs.Task.Provider m_task() {
      synchronized(this) {
        if (m_task == null) m_task = net.renvevan.android.libs.Task.Manager.New(this);
        return m_task;
      }
    }
  }
  /**
   * Destructors in registration order; onDestroy walks this list in either direction.
   */
  private final List<Destructor> m_list = new ArrayList<Destructor>();
  /**
   * Held weakly so the scope does not keep its activity or service alive; Context() can return
   * null.
   */
  private final WeakReference<Context> m_context;
  public Scope(Context context) {
    m_context = new WeakReference<Context>(context);
  }
  public Context Context() { return m_context.get(); }

  /**
   * Ignores a destructor that is already present (identity check), so it runs at most once per
   * destroy. Returns the context either way.
   */
  public synchronized Context Register(Destructor d) {
    final ListIterator<Destructor> list = m_list.listIterator();
    while (list.hasNext()) {
      if (list.next() == d) {
        return Context();
      }
    }
    m_list.add(d);
    return Context();
  }
  /**
   * List.remove drops only the first element equal to d.
   */
  public synchronized void Unregister(Destructor d) {
    m_list.remove(d);
  }
  public synchronized void onDestroy(boolean reverse_order) {
    if (reverse_order) {
      final ListIterator<Destructor> list = m_list.listIterator(m_list.size());
      while (list.hasPrevious()) list.previous().onDestructor(Context());
    } else {
      final ListIterator<Destructor> list = m_list.listIterator();
      while (list.hasNext()) list.next().onDestructor(Context());
    }
    // Cleared after all callbacks run, so the same scope can collect new destructors afterwards.
    m_list.clear();
  }
}
