/*
 * Immutable row and column position in the pattern grid. The constructor is private, so other code
 * creates cells through of(), which returns a new instance on every call. equals and hashCode are
 * not overridden, so two cells with equal coordinates remain distinct objects.
 */
package com.priretec.onepass.pattern.patternlock;

import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.core.PatternFileStore;

/**
 * 패턴의 셀(격자)을 나타내는 클래스.
 */
public final class PatternCell {
    final int row;
    final int column;

    public int getColumn() {
        return column;
    }

    public static PatternCell of(int row, int column) {
        return new PatternCell(row, column);
    }

    public char[] getChars() {
        char[] output = {};
        return output;
    }

    private PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        // Places row and column between decoded text fragments.
        String text = PatternFileStore.xorDecode("") +
                this.row +
                PatternSvrResultCode.decode("") +
                this.column +
                PatternFileStore.xorDecode("");

        return text;
    }

    public static final int GRID_SIZE = 14;
}
