/*
 * Caches the image, title and highlight views of one effect cell, so EffectAdapter looks them up
 * only when a cell is inflated.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class EffectViewHolder {
    ImageView image;
    TextView title;
    View highlight;

    public EffectViewHolder(View view) {
      image = (ImageView) view.findViewById(R.id.imgEffect);
      title = (TextView) view.findViewById(R.id.tvNameEffect);
      highlight = view.findViewById(R.id.rl_orange);
    }
  }
