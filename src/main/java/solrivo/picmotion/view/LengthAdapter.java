/*
 * Feeds the drop-down's parallel label and millisecond arrays to its popup list, drawing each row
 * in a Raleway font that is loaded once and then reused.
 */
package solrivo.picmotion.view;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solrivo.picmotion.R;

class LengthAdapter extends BaseAdapter {
    final VideoLengthDropDown dropDown;
    private Typeface typeface;

    LengthAdapter(VideoLengthDropDown dropDown) {
        this.dropDown = dropDown;
    }

    @Override
    public int getCount() {
        // Item ids are the millisecond values, so onItemClick can tell presets from the custom
        // row.
        return dropDown.durationValues.length;
    }

    @Override
    public Object getItem(int i) {
        return dropDown.durationLabels[i];
    }

    @Override
    public long getItemId(int i) {
        return dropDown.durationValues[i];
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call; the recycled view is not reused.
        View listItem = LayoutInflater.from(dropDown.getContext()).inflate(R.layout.my_spinner_style, viewGroup, false);
        TextView text = (TextView) listItem.findViewById(R.id.txtSpinnerItem);
        if (typeface == null)
            typeface = Typeface.createFromAsset(dropDown.getContext().getAssets(), "font/Raleway-Light.otf");
        text.setTypeface(typeface);
        long id = getItemId(i);
        // A non-positive value marks the custom row; once a custom length is set, that row shows
        // its seconds, so 45000 ms appears as 45s inside the custom string.
        if (id > 0)
            text.setText(dropDown.durationLabels[i]);
        else {
            if (dropDown.customDuration > 0) {
                id = (dropDown.customDuration / 1000);
                text.setText(dropDown.getContext().getString(R.string.custom, id + "s"));
            } else
                text.setText(dropDown.durationLabels[i]);
        }
        return listItem;
    }
}
