/*
 * Callback interface that receives a single EffectItem through onEffectClick.
 */
package solrivo.picmotion;

public interface EffectClickListener {
	void onEffectClick(EffectItem item);
}
