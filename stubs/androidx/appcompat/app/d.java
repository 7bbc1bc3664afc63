// Stand-in for androidx.appcompat.app.d (an obfuscated AlertDialog); its builder a_2 wraps the platform builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public class d {

    public static class a_2 {
        private final android.app.AlertDialog.Builder mBuilder;

        public a_2(Context context, int themeResId) {
            mBuilder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        /** setTitle */
        public a_2 a(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        /** setAdapter: a list whose click passes the item index */
        public a_2 a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mBuilder.setAdapter(adapter, listener);
            return this;
        }

        /** setNegativeButton with the platform "Cancel" label */
        public a_2 a(DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** setCancelable(false) */
        public a_2 a() {
            mBuilder.setCancelable(false);
            return this;
        }

        /** create */
        public android.app.AlertDialog b() {
            return mBuilder.create();
        }
    }
}
