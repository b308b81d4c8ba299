/*
 * Builds one flow per target of finalTargets that passes isConstrained(spec), each filled by
 * stateObserverCoroutine. It combines their latest markers, emits the first non-Default one (else
 * Default), drops consecutive repeats and passes each result to MultiHolderImpl.
 */
package app.handler

import app.constraints.stateObserverCoroutine
import app.util4.MultiHolderImpl
import app.util4.WorkSpec
import app.vpn.HeaderBuilder
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

suspend fun Callback.handlerFilterCoroutine(  finalTargets: HeaderBuilder, spec: WorkSpec){
    finalTargets.target
        .filter { it.isConstrained(spec) }
        .map { constraintController -> flow<Markers> { stateObserverCoroutine( constraintController ) } }
        .let { flows -> combineTransform<Markers, Markers>(flows) { firstMatchCoroutine(*it) } }
        .distinctUntilChanged()
        .collect(MultiHolderImpl(this, spec, false))
}
