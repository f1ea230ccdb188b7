package com.talnerex.today.services;

public interface TaskActionReceiver_GeneratedInjector {
  /**
   * Injects into an instance that already exists instead of constructing a new one.
   */
  void injectTaskActionReceiver(TaskActionReceiver taskActionReceiver);
}
