/*
 * Pairs a content URI with a descendants flag. equals and hashCode both use the two fields, so
 * triggers with the same URI and flag count as equal keys.
 */
package worker

import android.net.Uri

/**
 * 콘텐츠 URI 변경을 감지하기 위한 트리거.
 */
class UriTrigger(val uri: Uri, val includeDescendants: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UriTrigger
        if (uri != other.uri) return false
        return includeDescendants == other.includeDescendants
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + includeDescendants.hashCode()
        return result
    }
}
