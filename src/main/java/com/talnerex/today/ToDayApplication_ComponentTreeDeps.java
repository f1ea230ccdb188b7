/*
 * Empty class holding only a public no-argument constructor.
 */
package com.talnerex.today;

public final class ToDayApplication_ComponentTreeDeps {
    public ToDayApplication_ComponentTreeDeps() {
    }
}
