// Stands in for ViewPump: creates each inflated view through the fallback creator, then runs the interceptors on it.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ViewPump {
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit.", "android.app."};
    private static final Map<String, String> CLASS_NAMES = new ConcurrentHashMap<>();
    private static ViewPump instance;
    private final List<Interceptor> interceptors;
    private final FallbackViewCreator fallback = new ReflectiveFallbackViewCreator();

    private ViewPump(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void init(ViewPump viewPump) {
        instance = viewPump;
    }

    public static ViewPump get() {
        if (instance == null) {
            instance = builder().build();
        }
        return instance;
    }

    /** The view for a layout tag, or null to leave the tag to the inflater (fragments, unknown names). */
    public View inflate(View parent, String name, Context context, AttributeSet attrs) {
        String className = name.indexOf('.') >= 0 ? name : CLASS_NAMES.computeIfAbsent(name, ViewPump::platformClass);
        if (className.isEmpty()) {
            return null;
        }
        // Unlike ViewPump, whose inflate takes an InflateRequest, returns an InflateResult and
        // runs the interceptors as a chain around view creation, this stub creates the view first
        // and then passes it to each interceptor in turn, stopping once one returns null.
        View view = fallback.onCreateView(parent, className, context, attrs);
        for (int i = 0; view != null && i < interceptors.size(); i++) {
            view = interceptors.get(i).intercept(view, name, context, attrs);
        }
        return view;
    }

    private static String platformClass(String name) {
        for (String prefix : PREFIXES) {
            try {
                Class.forName(prefix + name);
                return prefix + name;
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        return "";
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public ViewPump build() {
            return new ViewPump(new ArrayList<>(interceptors));
        }
    }
}
