// Stands in for androidx.core ViewCompat (obfuscated members), backed by the View property setters.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void b(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void c(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void d(View view, float pivotX) {
        view.setPivotX(pivotX);
    }

    public static void e(View view, float pivotY) {
        view.setPivotY(pivotY);
    }

    public static void p(View view) {
        view.setTranslationX(0);
    }

    public static void q(View view) {
        view.setTranslationY(0);
    }

    public static void r(View view) {
        view.setRotation(0);
    }

    public static void s(View view) {
        view.setRotationX(0);
    }

    public static void t(View view) {
        view.setRotationY(0);
    }

    /** animate. */
    public static ViewPropertyAnimatorCompat o(View view) {
        return new ViewPropertyAnimatorCompat(view.animate());
    }
}
