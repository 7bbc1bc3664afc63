// Stand-in for soulwolf's MaterialRadioButton: a platform RadioButton.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MaterialRadioButton extends RadioButton {
    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
