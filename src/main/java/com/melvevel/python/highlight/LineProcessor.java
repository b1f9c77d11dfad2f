package com.melvevel.python.highlight;

/**
 * A line processor reports whether it is ready and done, and can be reset.
 */
public interface LineProcessor {

    boolean isReady();

    void reset();

    boolean isDone();

}
