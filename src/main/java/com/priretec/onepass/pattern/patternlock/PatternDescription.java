package com.priretec.onepass.pattern.patternlock;

/**
 * 패턴 설명 저장 클래스.
 */
class PatternDescription {
    final PatternAccessibility owner;
    CharSequence text;

    public PatternDescription(PatternAccessibility owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }
}
