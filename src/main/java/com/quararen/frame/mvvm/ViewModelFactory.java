/*
 * Creates view models by reflection for ViewModelProvider, trying a public (Application, Bundle)
 * constructor and then a public (Application) one; typeArgument finds a generic type argument by
 * walking a class's superclasses.
 */
package com.quararen.frame.mvvm;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Builds view models through their (Application, Bundle) or (Application) constructor. */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final Bundle data;

    public ViewModelFactory(Application application, Bundle data) {
        this.application = application;
        this.data = data;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            try {
                return modelClass.getConstructor(Application.class, Bundle.class).newInstance(application, data);
            } catch (NoSuchMethodException e) {
                // Reached only when the two-argument constructor is absent, so the stored bundle
                // goes unused.
                return modelClass.getConstructor(Application.class).newInstance(application);
            }
        } catch (Exception e) {
            // Any failure, such as neither constructor existing or a constructor throwing, becomes
            // a RuntimeException naming the class.
            throw new RuntimeException("Cannot create " + modelClass, e);
        }
    }

    /** The first class type argument of cls's generic superclasses that is a subtype of bound, or null. */
    public static Class<?> typeArgument(Class<?> cls, Class<?> bound) {
        // For class A extends B<Api> with bound Object, the first pass reads B<Api> and returns
        // Api.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                for (Type a : ((ParameterizedType) t).getActualTypeArguments()) {
                    // Type variables and parameterized arguments such as List<String> are not
                    // Class objects, so they are skipped.
                    if (a instanceof Class && bound.isAssignableFrom((Class<?>) a)) {
                        return (Class<?>) a;
                    }
                }
            }
        }
        return null;
    }
}
