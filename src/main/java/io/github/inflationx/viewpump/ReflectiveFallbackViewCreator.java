/*
 * Builds a View by reflection from its fully qualified class name when nothing else produced one.
 * It loads the class and prefers the public (Context, AttributeSet) constructor, falling back to
 * the (Context) one. If loading, lookup or construction throws one of the caught checked
 * exceptions, it prints the stack trace and returns null.
 */
package io.github.inflationx.viewpump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ReflectiveFallbackViewCreator implements FallbackViewCreator {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        try {
            Class viewClass = Class.forName(name).asSubclass(View.class);
            Constructor constructor;
            Object[] args;
            try {
                // getConstructor only finds public constructors, so a View whose matching
                // constructor is not public also lands in the fallback path or the catch.
                constructor = viewClass.getConstructor(constructorSignature2);
                args = new Object[]{context, attrs};
            } catch (NoSuchMethodException e2) {
                constructor = viewClass.getConstructor(constructorSignature1);
                args = new Object[]{context};
            }
            // setAccessible is set before newInstance, so the call does not depend on the
            // constructor's access checks.
            constructor.setAccessible(true);
            return (View) constructor.newInstance(args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers must handle a null view.
        return null;
    }

    private static final Class[] constructorSignature1 = new Class[]{
            Context.class
    };

    private static final Class[] constructorSignature2 = new Class[]{
            Context.class, AttributeSet.class
    };

}
