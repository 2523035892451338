/*
 * Loads native libraries by name, letting a per-call filter and then a process-wide filter claim a
 * name before falling back to ReLinker with the application context. Any Throwable raised along
 * that path goes to handleError, which offers it to the per-call handler, then to the global
 * errorHandler, and wraps it in SoLoadError if neither returns true. The global filter and handler
 * are static fields set through the setters and shared by every call.
 */
package com.lib.base.util;

import com.getkeepsafe.relinker.ReLinker;
import com.lib.base.util.exception.SoLoadError;

import java.util.HashSet;

import app.util.AppContext;

/**
 * Description: so库加载工具类
 */
public class SoLoader {

    public static LibraryLoadFilter libraryFilter;
    public static LoaderHandler errorHandler;

    /**
     * accept records each name for which isLoadable returned true in loadedNames, so a repeat
     * request for that name returns true without calling isLoadable again; a false result is not
     * recorded and is asked again on the next request.
     */
    public abstract static class LibraryLoadFilter {
        public HashSet<String> loadedNames = new HashSet<>();

        public boolean accept(String libName) {
            if (loadedNames.contains(libName)) {
                return true;
            }
            if (isLoadable(libName)) {
                loadedNames.add(libName);
                return true;
            }
            return false;
        }

        /**
         * 由过滤器处理so库
         * @param libName so库名
         * @return true: 该库已处理，记录后不再通过ReLinker加载
         *         false: 未处理，继续后续加载流程
         */
        public abstract boolean isLoadable(String libName);
    }

    public interface LoaderHandler {

        /**
         * 所有的SoLoader异常会上报给业务处理，如果返回true标识异常被业务方处理了，
         * 否则交给全局SoLoader errorHandler处理，仍未处理则抛出SoLoadError
         * @param cause 导致SoLoader异常的原因
         * @return true: 异常被业务处理了，不需要后续的全局处理
         *         false: 业务没处理，后续交给全局SoLoader errorHandler
         */
        boolean onError(Throwable cause);
    }

    /**
     * Returns normally only when a handler returns true; a null handler is skipped rather than
     * counted as unhandled.
     */
    public static void handleError(LoaderHandler handler, Throwable e) {
        if (null != handler && handler.onError(e)) {
            return;
        }
        if (null != errorHandler && errorHandler.onError(e)) {
            return;
        }
        throw new SoLoadError(e);
    }

    public static void loadLibraryInternal(LibraryLoadFilter customFilter,
                                           String libName,
                                           LoaderHandler customHandler) {
        try {
            if (null != customFilter && customFilter.accept(libName)) {
                return;
            }
            if (null != libraryFilter && libraryFilter.accept(libName)) {
                return;
            }

            // Reached only when neither filter accepted the name; exceptions thrown by the filters
            // themselves also land in the catch below.
            ReLinker.OooO00o()
                    .loadLibrary(AppContext.getContext(),
                            libName);
        } catch (Throwable t) {
            handleError(customHandler, t);
        }
    }

    public static void loadLibrary(String libName) {
        loadLibrary(libName, null);
    }

    public static void loadLibrary(String libName, LoaderHandler customHandler) {
        loadLibraryInternal(null, libName, customHandler);
    }

    public static void setErrorHandler(LoaderHandler handler) {
        errorHandler = handler;
    }

    public static void setLibraryFilter(LibraryLoadFilter filter) {
        libraryFilter = filter;
    }
}
