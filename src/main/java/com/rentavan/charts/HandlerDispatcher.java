/*
 * Dispatches a visited target by casting it to Handler2 and calling handle; a target of any other
 * type throws ClassCastException.
 */
package com.rentavan.charts;

/**
 * Dispatches visits to {@link Handler2} targets.
 */
class HandlerDispatcher extends VisitorBase {
    /**
     * Static, so every HandlerDispatcher returns this same helper from getDefaultHelper.
     */
    static final VisitorDispatcherBase INSTANCE = new VisitorDispatcherBase();

    interface Handler2 extends VisitorTarget {
        public void handle();
    }

    @Override
    void dispatch(VisitorTarget visitableBase) {
        onDispatch((Handler2) visitableBase);
    }

    public void onDispatch(Handler2 target) {
        target.handle();
    }

    @Override
    VisitorDispatcherBase getDefaultHelper() {
        return INSTANCE;
    }
}
