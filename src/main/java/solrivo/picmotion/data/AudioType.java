/*
 * Separates picked music from recorded audio, and BgMusic parcels it by ordinal, so reordering the
 * constants changes how saved values decode.
 */
package solrivo.picmotion.data;

public enum AudioType {
	MUSIC,
	RECORD
}
