package com.selnedor.hub;

/**
 * Results are plain Objects: anything not a Failure counts as success, and box and of pass values
 * through unchanged.
 */
final class KResult {
    static Object failure(Throwable t) { return new Failure(t); }
    static boolean isSuccess(Object x) { return !(x instanceof Failure); }
    static boolean isFailure(Object x) { return x instanceof Failure; }
    static Throwable exceptionOrNull(Object x) { return (x instanceof Failure) ? ((Failure) x).exception : null; }
    static Object box(Object x) { return x; }
    static Object of(Object x) { return x; }
    /**
     * Rethrows the stored throwable itself, so checked exceptions escape without a wrapper.
     */
    static void throwOnFailure(Object x) { if (x instanceof Failure) throw sneaky(((Failure) x).exception); }
    // Rethrows any throwable unchecked; never actually returns.
    static RuntimeException sneaky(Throwable t) { KResult.<RuntimeException>sneaky0(t); return null; }
    @SuppressWarnings("unchecked")
    static <E extends Throwable> void sneaky0(Throwable t) throws E { throw (E) t; }

    static final class Failure {
        final Throwable exception;
        Failure(Throwable t) { exception = t; }
    }
}
