/*
 * Unchecked Error carrying, as its cause, why a so library failed to load.
 */
package com.lib.base.util.exception;

/**
 * so库加载失败，包装导致失败的原因
 */
public class SoLoadError extends Error {

    public SoLoadError(Throwable cause) {
        super(cause);
    }
}
