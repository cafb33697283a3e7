package net.renvevan.android.libs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A piece of work run on the context (UI) thread or on a thread of its own. The running task
 * gets a Status, whose Continue() turns false once the task is cancelled or its owner (the
 * activity or service) is destroyed.
 */
public abstract class Task {
  public abstract void onTask(Status st);

  public interface Provider {
    Context Context();
    Controller.Starter NewContextTask(Task task);
    Controller.Starter NewThreadTask(Task task);
  }

  /**
   * The state of one task as seen from inside it. It can start further tasks for the same owner.
   */
  public static class Status implements Provider {
    /** The pause of Sleep(), short enough for polling loops to notice a cancel soon. */
    static final long SLEEP_MS = 50;
    private final Manager m_manager;
    private final Controller m_controller;
    Status(Manager manager, Controller controller) {
      m_manager = manager;
      m_controller = controller;
    }
    public Scope Scope() { return m_manager.m_scope; }
    public boolean Continue() {
      return !m_controller.m_cancel && !m_manager.m_destroyed;
    }
    static public void Sleep() {
      try {
        Thread.sleep(SLEEP_MS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    @Override public Context Context() { return m_manager.Context(); }
    @Override public Controller.Starter NewContextTask(Task task) {
      return m_manager.NewContextTask(task);
    }
    @Override public Controller.Starter NewThreadTask(Task task) {
      return m_manager.NewThreadTask(task);
    }
  }

  /**
   * Controls a started task. A task cancelled before it begins does not run at all.
   */
  public static class Controller {
    private final Manager m_manager;
    private final Task m_task;
    private final boolean m_context;
    private final Status m_status;
    private volatile boolean m_cancel;
    private boolean m_running;
    private boolean m_finished;
    private Runnable m_repeat;

    Controller(Manager manager, Task task, boolean context) {
      m_manager = manager;
      m_task = task;
      m_context = context;
      m_status = new Status(manager, this);
    }
    public void Cancel() {
      synchronized (this) { m_cancel = true; }
      if (m_repeat != null) m_manager.m_handler.removeCallbacks(m_repeat);
    }
    /**
     * Cancels, then waits until a run that has already begun has ended.
     */
    public void CancelWait() {
      Cancel();
      synchronized (this) {
        while (m_running) {
          try {
            wait();
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
          }
        }
      }
    }
    synchronized boolean Running() { return m_running; }

    private void m_run() {
      synchronized (this) {
        if (!m_status.Continue()) {
          m_finished = true;
          notifyAll();
          return;
        }
        m_running = true;
      }
      try {
        m_task.onTask(m_status);
      } finally {
        synchronized (this) {
          m_running = false;
          m_finished = true;
          notifyAll();
        }
      }
    }
    private void m_launch() {
      final Runnable r = new Runnable() {
        @Override public void run() { m_run(); }
      };
      if (m_context) m_manager.m_handler.post(r);
      else new Thread(r, "Task").start();
    }

    public static final class Starter {
      private final Controller m_controller;
      Starter(Controller controller) { m_controller = controller; }
      /** Starts the task and returns at once. */
      public Controller Async() {
        m_controller.m_launch();
        return m_controller;
      }
      /**
       * Runs the task and blocks until it has finished. A context task asked for on the context
       * thread runs at once in the caller.
       */
      public void Wait() {
        final Controller c = m_controller;
        if (c.m_context && Looper.myLooper() == Looper.getMainLooper()) {
          c.m_run();
          return;
        }
        c.m_launch();
        synchronized (c) {
          while (!c.m_finished) {
            try {
              c.wait();
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              return;
            }
          }
        }
      }
      /**
       * Runs the task now and then every interval_ms, until it is cancelled or its owner is
       * destroyed.
       */
      public Controller RepeatTimer(final int interval_ms) {
        final Controller c = m_controller;
        c.m_repeat = new Runnable() {
          @Override public void run() {
            if (!c.m_status.Continue()) return;
            if (c.m_context) c.m_run();
            else c.m_launch();
            c.m_manager.m_handler.postDelayed(this, interval_ms);
          }
        };
        c.m_manager.m_handler.post(c.m_repeat);
        return c;
      }
    }
  }

  /**
   * Starts tasks for one owner. Once the owner's Scope is destroyed, every task of the owner
   * reads Continue() as false.
   */
  public static final class Manager implements Provider {
    private final Context m_context;
    private final Scope m_scope;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private volatile boolean m_destroyed;

    private Manager(Context context, Scope scope) {
      m_context = context;
      m_scope = scope;
      scope.Register(new Scope.Destructor() {
        @Override public void onDestructor(Context c) { m_destroyed = true; }
      });
    }
    static Provider New(Scope.Activity owner) { return new Manager(owner, owner.Scope()); }
    static Provider New(Scope.Service owner) { return new Manager(owner, owner.Scope()); }

    @Override public Context Context() { return m_context; }
    @Override public Controller.Starter NewContextTask(Task task) {
      return new Controller.Starter(new Controller(this, task, true));
    }
    @Override public Controller.Starter NewThreadTask(Task task) {
      return new Controller.Starter(new Controller(this, task, false));
    }
  }

  /**
   * Lets one task run a section at a time: IsUnique is false while another task that passed it
   * is still running.
   */
  public static final class UniqueFlag {
    private Controller m_owner;
    public UniqueFlag() {}
    public synchronized boolean IsUnique(Status st) {
      if (m_owner != null && m_owner != st.m_controller && m_owner.Running()) return false;
      m_owner = st.m_controller;
      return true;
    }
  }
}
