/*
 * A plain set of fields with no behaviour. Whoever builds an effect row fills these fields and
 * later reads them back.
 */
package solrivo.picmotion;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one effect list item, with its id.
 */
class EffectListViewHolder {
    int id;

    ImageView img;

    RelativeLayout rlOrange;

    TextView tvEffect;
}
