package app.handler

import kotlinx.coroutines.flow.FlowCollector

/**
 * Argument order sets priority. The first non-default marker wins, e.g. (Default, A, B) emits A.
 * All Default emits Default.
 */
suspend fun FlowCollector<Markers>.firstMatchCoroutine(vararg targets: Markers){
    // emits the first marker that differs from the default one, otherwise the default marker
    val firstMatch = targets.filter{ it != Markers.Default }
    emit( firstMatch.firstOrNull() ?: Markers.Default )
}
