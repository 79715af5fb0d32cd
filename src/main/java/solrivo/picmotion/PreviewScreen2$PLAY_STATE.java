/*
 * Defines three playback states as constants: stopped, paused and playing.
 */
package solrivo.picmotion;

enum PreviewScreen2$PLAY_STATE {
    STOPPED,
    PAUSED,
    PLAYING;
}
