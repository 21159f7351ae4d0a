/*
 * Static router state: init records the application and debug flag, and addInterceptor appends to
 * one shared list that keeps call order and duplicates.
 */
package com.quararen.prouter;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** Path router: holds the application and the interceptors each route's postcard passes through. */
public class PRouter {
    static final List<Interceptor> interceptors = new ArrayList<>();
    static Application app;
    static boolean debug;

    public static void init(Application application, boolean isDebug) {
        app = application;
        debug = isDebug;
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public interface Interceptor {
        Postcard intercept(Postcard postcard);
    }

    /**
     * Carries a route path that cannot change after construction.
     */
    public static class Postcard {
        private final String path;

        public Postcard(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
