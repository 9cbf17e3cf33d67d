/*
 * Supplies one shared zero-argument Kotlin callback whose invocation does nothing and returns
 * Unit.
 */
package com.pelrotor.android;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

/** No-op callback that does nothing when invoked. */
final class EmptyAction extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final EmptyAction INSTANCE = new EmptyAction();

    EmptyAction() {
        // Arity 0 matches Function0's no-parameter invoke.
        super(0);
    }

    public final void perform() {
    }

    @Override
    public final Object invoke() {
        perform();
        // Function0 must return an object, so Unit stands in for no result.
        return Unit.INSTANCE;
    }
}
