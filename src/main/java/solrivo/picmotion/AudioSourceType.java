/*
 * Kinds of audio source; RECORD's ordinal is compared with the timing screen's "mode" argument.
 */
package solrivo.picmotion;

public enum AudioSourceType {
	MUSIC, RECORD, SILENCE;
}
