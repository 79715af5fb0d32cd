/*
 * Text view that shows the chosen video length and, when clicked, opens a popup list of preset
 * lengths. Picking a preset with a positive millisecond value saves it to Preferences and updates
 * the label. Picking a non-positive entry opens CustomLengthDialog, and closing that dialog saves
 * the slider's length instead. A length with no matching preset is kept in customDuration and
 * shown on the last entry, which serves as the custom one.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import solrivo.picmotion.R;
import solrivo.picmotion.data.Preferences;

public class VideoLengthDropDown extends TextView implements AdapterView.OnItemClickListener {

    /**
     * Parallel arrays: label i names the length durationValues[i] in milliseconds.
     */
    String [] durationLabels;
    int [] durationValues;

    AnchoredPopup popup;
    private LengthAdapter adapter;
    OnClickListener clickListener;
    AdapterView.OnItemSelectedListener itemSelectedListener;
    CustomLengthDialog customDialog;
    /**
     * Custom length in milliseconds, where 0 means the selection is a preset.
     */
    long customDuration;
    Preferences settings;
    private int selectedIndex = -1;

    public VideoLengthDropDown(Context context) {
        super(context);
        init(context, null, 0);
    }

    public VideoLengthDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public VideoLengthDropDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * The list is as wide as this view and tall enough for every row, since no maximum height is
     * set, and an unset selection falls back to row 0.
     */
    final MaxHeightListView createListPopup() {
        MaxHeightListView listPopup = new MaxHeightListView(getContext());
        listPopup.setLayoutParams(new ViewGroup.LayoutParams(this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        listPopup.setBackgroundColor(0xDBDCDCDC);
        listPopup.setAdapter(adapter);
        listPopup.setOnItemClickListener(this);
        if(selectedIndex < 0)
            selectedIndex = 0;
        listPopup.setSelection(selectedIndex);
        return listPopup;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        settings = new Preferences(context);

        if (!isInEditMode()) {
            durationValues = context.getResources().getIntArray(R.array.video_length_vals);
            durationLabels = context.getResources().getStringArray(R.array.video_length);
        } else {
            durationValues = new int[]{1000,2000,3000};
            durationLabels = new String[]{"Picmotion (1s)","Picmotion (2s)","Picmotion (3s)"};
        }

        adapter = new LengthAdapter(this);

        // super is called because setOnClickListener here only stores the caller's listener, which
        // DropDownClickListener forwards to.
        super.setOnClickListener(new DropDownClickListener(this));

        // In the layout editor the literal 0 is an int and selects index 0; at run time the stored
        // length picks its matching preset or the custom entry.
        if (!isInEditMode()) {
            long duration = settings.getMaxLength();
            setSelection(duration);
        } else
            setSelection(0);
    }

    private void showCustomDialog(final AdapterView<?> parent, final View clickedView, final int position) {
        if (customDialog != null)
            customDialog.dismiss();
        customDialog = new CustomLengthDialog(getContext());

        DialogInterface.OnDismissListener dismisListener = new CustomLengthDismissListener(this, parent, clickedView, position);
        customDialog.setOnDismissListener(dismisListener);
        customDialog.show();
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's value replaces the incoming id, so presets and the custom row are told
        // apart by sign.
        id = adapter.getItemId(position);
        if (id > 0) {
            settings.setMaxLength(id);
            customDuration = 0;
            adapter.notifyDataSetChanged();
            setSelection(position);
            if (itemSelectedListener != null)
                itemSelectedListener.onItemSelected(parent, view, position, id);
        } else {
            // custom button, show dialog
            showCustomDialog(parent, view, position);
        }
        // The popup closes in both branches, while the custom dialog shows in its own window.
        popup.dismiss();
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        itemSelectedListener = l;
    }

    public void setSelection(int index) {
        selectedIndex = index;
        if (index == durationValues.length - 1 && customDuration > 0)
            setText(getContext().getString(R.string.custom, (customDuration / 1000) + "s"));
        else
            setText(durationLabels[index]);
    }

    /**
     * With values 1000, 2000 and 3000, a length of 2000 selects index 1 and clears customDuration,
     * while 45000 matches nothing, so it is kept as custom and index 2 shows 45s.
     */
    public void setSelection(long duration) {
        for (int i = 0; i < durationValues.length; i++) {
            if (durationValues[i] == duration) {
                customDuration = 0;
                setSelection(i);
                return;
            }
        }

        customDuration = duration;
        setSelection(durationValues.length - 1);
    }
}
