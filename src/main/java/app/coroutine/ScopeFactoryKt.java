package app.coroutine;

import kotlin.NotImplementedError;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import w1.N_2;
import w1.y0_2;

public abstract class ScopeFactoryKt {

    public static final CoroutineScopeHolder currentScope() {
        CoroutineContext context;
        // If obtaining the context throws NotImplementedError or IllegalStateException, an empty
        // context is used instead, then combined as usual.
        try {
            context = N_2.c().S();
        } catch (NotImplementedError e) {
            context = EmptyCoroutineContext.INSTANCE;
        } catch (IllegalStateException e) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        CoroutineContext e = y0_2.b(null, 1, null);
        return new CoroutineScopeHolder(context.plus(e));
    }

}
