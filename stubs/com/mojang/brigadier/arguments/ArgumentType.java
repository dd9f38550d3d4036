// Stand-in for Brigadier's ArgumentType (com.mojang.brigadier.arguments), written for this project's host stand-in.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier also has default listSuggestions and getExamples.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
