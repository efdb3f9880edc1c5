/*
 * Builds a coroutine scope on the main thread's immediate dispatcher. If getting that dispatcher
 * throws NotImplementedError or IllegalStateException, it uses an empty context instead. Either
 * way a new supervisor job is added, so one child failing does not cancel the others.
 */
package app.coroutine;

import kotlin.NotImplementedError;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class ScopeFactoryKt {

    public static final CoroutineScope currentScope() {
        CoroutineContext context;
        try {
            context = Dispatchers.getMain().getImmediate();
        } catch (NotImplementedError e) {
            context = EmptyCoroutineContext.INSTANCE;
        } catch (IllegalStateException e) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        // Each call creates its own SupervisorJob, so cancelling one returned scope leaves scopes
        // from other calls untouched.
        CoroutineContext e = SupervisorKt.SupervisorJob(null);
        return CoroutineScopeKt.CoroutineScope(context.plus(e));
    }

}
