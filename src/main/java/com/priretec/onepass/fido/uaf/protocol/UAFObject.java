/*
 * Contract for protocol messages: conversion to and from JSON, plus validation that may throw
 * InvalidException.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;

public interface UAFObject {

    String toJson();

    void fromJson(String json) throws InvalidException;

    void validate() throws InvalidException;

}
