package com.eltenor.jaltatix.suite.service;

public final class R {
  private R() {}
}
