/*
 * setLoading saves the current text and shows the loading string when loading turns on. It
 * restores the saved text when loading turns off and keeps the button disabled in between.
 */
package jalberex.com.jalberex.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import jalberex.com.jalberex.R;

/**
 * A button that, while loading, says so and takes no taps.
 */
public class ButtonWithLoading extends AppCompatButton {

    private CharSequence idleText;

    public ButtonWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        // isEnabled serves as the loading flag. A second setLoading(true) keeps the saved text,
        // and setLoading(false) on an enabled button leaves its text alone.
        if (loading && isEnabled()) {
            idleText = getText();
            setText(R.string.loading);
        } else if (!loading && !isEnabled()) {
            setText(idleText);
        }
        setEnabled(!loading);
    }
}
