package com.talnerex.today;

/**
 * SingletonC implements this, so ToDayApplication is injected from the root component.
 */
public interface ToDayApplication_GeneratedInjector {
    void injectToDayApplication(ToDayApplication toDayApplication);
}
