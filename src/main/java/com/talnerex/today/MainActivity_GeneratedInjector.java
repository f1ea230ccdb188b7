package com.talnerex.today;

/**
 * ActivityC implements this, so MainActivity is injected from the activity-level component.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
