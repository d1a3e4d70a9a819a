/*
 * Part of the stand-in Hytale server: stands in for Hytale's Query, which entities a system ticks.
 */
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;

import java.util.List;

public class Query<S> {
    private final List<ComponentType<S, ?>> required;

    private Query(List<ComponentType<S, ?>> required) {
        this.required = required;
    }

    @SafeVarargs
    public static <S> Query<S> and(ComponentType<S, ?>... types) {
        return new Query<>(List.of(types));
    }

    public boolean test(Holder<S> holder) {
        return required.stream().allMatch(holder::has);
    }
}
