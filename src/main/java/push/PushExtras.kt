package push

/**
 * Keys of the extras that a push notification's intent carries to MainActivity: the tag names the
 * screen to open, the type refines it.
 */
class PushExtras {
    companion object {
        val tagKey = "msgTag"
        val typeKey = "type"
    }
}
