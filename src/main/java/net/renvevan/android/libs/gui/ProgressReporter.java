package net.renvevan.android.libs.gui;

/**
 * Receives the progress of a long piece of work.
 */
public interface ProgressReporter {
  /** current of total steps are done, for example 3 of 5. */
  void SetProgress(int current, int total);
}
