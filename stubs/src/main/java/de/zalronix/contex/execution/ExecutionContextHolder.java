package de.zalronix.contex.execution;

/**
 * Stand-in for the outside execution context library, which no registry serves: holds one
 * {@link ExecutionContext} per thread, made on first use.
 */
public final class ExecutionContextHolder {

    private static final ThreadLocal<ExecutionContext> CONTEXT = new ThreadLocal<ExecutionContext>() {
        @Override
        protected ExecutionContext initialValue() {
            return new ExecutionContext();
        }
    };

    private ExecutionContextHolder() {
    }

    /**
     * @return the current thread's execution context
     */
    public static ExecutionContext get() {
        return CONTEXT.get();
    }

}
