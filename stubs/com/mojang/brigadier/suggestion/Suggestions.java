// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion), written for this project's host stand-in.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Strings here; Brigadier's list holds Suggestion objects.
 */
public class Suggestions {
    private final List<String> list;

    Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
