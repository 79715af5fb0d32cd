package solrivo.picmotion.view.gallery;

/**
 * An enum class, with tag for decoding.
 */
enum DecodeState {
    /**
     * CANCEL refuses new decodes on a thread until allowDecode restores ALLOW.
     */
    CANCEL, ALLOW
}
