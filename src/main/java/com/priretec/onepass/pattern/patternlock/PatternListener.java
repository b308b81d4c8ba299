package com.priretec.onepass.pattern.patternlock;

import java.util.List;

/**
 * 패턴 이벤트 리스너.
 */
public interface PatternListener {
    void onPatternStart();

    void onPatternCleared();

    void onPatternProgress(List<PatternCell> pattern);

    void onPatternDetected(List<PatternCell> pattern);
}
