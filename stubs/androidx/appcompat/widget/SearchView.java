// Stand-in for androidx.appcompat.widget.SearchView: the platform SearchView, whose query listener need not handle text changes.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    /** onQueryTextSubmit(query) is called when a query is submitted; text changes are left to the view. */
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
        @Override
        default boolean onQueryTextChange(String newText) {
            return false;
        }
    }

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
