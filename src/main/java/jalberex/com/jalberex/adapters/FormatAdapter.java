/*
 * An ArrayAdapter of format names. setFormats replaces them all and bringToTop moves one to index
 * 0. Each batches its edits with notification off and notifies once at the end.
 */
package jalberex.com.jalberex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/**
 * The formats of a format spinner, the chosen one brought to the top.
 */
public class FormatAdapter extends ArrayAdapter<String> {

    public FormatAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public void setFormats(String[] formats) {
        // Off so clear and addAll don't each notify; notifyDataSetChanged turns it back on.
        setNotifyOnChange(false);
        clear();
        addAll(Arrays.asList(formats));
        notifyDataSetChanged();
    }

    public void bringToTop(int position) {
        String format = getItem(position);
        setNotifyOnChange(false);
        // remove drops the first equal string, so with duplicate names the earliest copy moves.
        remove(format);
        insert(format, 0);
        notifyDataSetChanged();
    }
}
