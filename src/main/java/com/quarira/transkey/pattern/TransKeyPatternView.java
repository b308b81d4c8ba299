/*
 * Extends a pattern-lock view so that each cell the user adds becomes a 16-byte message, encrypted
 * with the supplied cipher and appended to the shared view data. The cipher and view data must be
 * set before the first cell is added, because both are used without null checks. When noise is
 * enabled, about half the added cells are preceded by a dummy packet, and the spare bytes of each
 * message are random. The packet count therefore differs from the real input count kept in
 * inputCount. The reset override wipes the collected buffer and zeros both counters.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;

import cell.PatternCell;

import com.quarira.transkey.pattern.zhanghai.PatternView;

import core.TransKeyCipher;
import core.TransKeyLog;
import core.TransKeyViewData;

import java.util.Arrays;

import random.RandomSource;

public class TransKeyPatternView extends PatternView {
    public TransKeyCipher transKeyCipher;
    public TransKeyViewData transKeyViewData;
    /**
     * Packets appended since the last reset, dummies included. The buffer is grown on the basis of
     * 16 bytes per packet.
     */
    public int packetCount = 0;

    public void setTransKeyCipher(TransKeyCipher transKeyCipher) {
        this.transKeyCipher = transKeyCipher;
    }

    public void setTransKeyViewData(TransKeyViewData transKeyViewData) {
        this.transKeyViewData = transKeyViewData;
    }

    public TransKeyCipher getTransKeyCipher() {
        return transKeyCipher;
    }

    public TransKeyViewData getTransKeyViewData() {
        return transKeyViewData;
    }


    public TransKeyPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineColor(int color) {
        // Stores the color in both inherited fields, m and v.
        super.m = color;
        v = color;
    }

    @Override
    public final void b(PatternCell cell) {
        // 절반의 확률로 더미 패킷을 먼저 추가한다.
        if (RandomSource.random.nextInt(10) < 5) {
            // A dummy is attempted before the real packet, and appendPacket drops it unless noise
            // is enabled.
            appendPacket(cell, true);
        }
        appendPacket(cell, false);
        super.b(cell);
    }

    @Override
    public final void h() {
        super.h();
        // The old buffer is overwritten with ones in place before the counters are cleared. The
        // view data still references this array afterwards.
        byte[] tempbyte = transKeyViewData.encryptedData;
        if (tempbyte != null) {
            Arrays.fill(tempbyte, (byte) 1);
        }

        transKeyViewData.inputCount = 0;
        packetCount = 0;
    }

    /**
     * 사용자가 클릭한 이벤트 정보를 저장한다.
     *
     * @param cell 선택된 셀
     * @param isDummy 더미패킷여부
     */
    public final void appendPacket(PatternCell cell, Boolean isDummy) {
        // Dummy packets are built only when noise is enabled, while real packets are always
        // attempted.
        if (isDummy) {
            if (! transKeyViewData.noiseEnabled) {
                return;
            }
        }
        int index = cell.index;
        // Negative indexes are dropped except -4, which passes through and is encoded as -3 in
        // byte 1.
        if (index < 0 && index != -4) {
            return;
        }

        // 16 byte packet만들기
        byte[] transKeyClientMessage = new byte[16];
        if (isDummy) {
            for (int i = 0; i < 2; i++) {
                // Dummy messages set both header bytes to -1. Real messages use 0x0b and the cell
                // index plus one, so index 0 gives 1.
                transKeyClientMessage[i] = -1;
            }
        } else {
            transKeyClientMessage[0] = (byte) 0x0b;

            transKeyClientMessage[1] = (byte) (cell.index + 1); // pressed position value
        }
        // Without noise, bytes 2 to 15 stay zero.
        if (transKeyViewData.noiseEnabled) {
            // transKeyClientMessage [2] ~ [15] 를 난수로 채운다.
            byte[] noise = new byte[14];
            RandomSource.random.nextBytes(noise);
            System.arraycopy(noise, 0, transKeyClientMessage, 2, 14);
        }

        try {
            // (1) 암호화 수행.
            byte[] response = transKeyCipher.encrypt(transKeyClientMessage);

            // (2) 구성된 packet 내용에 대한 저장 수행.
            if (packetCount > 0) {
                // Example: with 2 packets stored (32 bytes), the new array is 48 bytes, with the
                // old bytes copied first and the new ciphertext after them. This sizing assumes
                // encrypt returns 16 bytes.
                byte[] arr = new byte[16 * (packetCount + 1)];

                System.arraycopy(transKeyViewData.encryptedData, 0, arr, 0, transKeyViewData.encryptedData.length);
                System.arraycopy(response, 0, arr, transKeyViewData.encryptedData.length, response.length);

                transKeyViewData.encryptedData = arr;
            } else {
                transKeyViewData.encryptedData = response;
            }

            // (3) 실제 입력 개수를 증가시킨다.
            if (!isDummy) {
                transKeyViewData.inputCount++;
            }
            // packetCount also counts dummies, while inputCount counts only real cells.
            packetCount++;
        } catch (Exception e) {
            e.getStackTrace().toString();
            int logLevel = TransKeyLog.level;
        }
    }

    @Override
    public void setInStealthMode(boolean stealthMode) {
        super.setInStealthMode(stealthMode);
    }

    public void setTalkBack(boolean isTalkbackMode) {
        // Writes the talkback flag into the inherited field a.
        a = isTalkbackMode;
    }

}
