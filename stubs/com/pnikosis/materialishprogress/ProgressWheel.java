// Stand-in for materialish-progress's ProgressWheel: the platform's spinning progress bar.
package com.pnikosis.materialishprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressWheel extends ProgressBar {
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Library attributes such as bar colour are ignored here.
        setIndeterminate(true);
    }
}
