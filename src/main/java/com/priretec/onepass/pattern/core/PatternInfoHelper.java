/*
 * Stores, reads, counts and deletes pattern records, called pages, in one of two backends chosen
 * when the helper is built: a PatternFileStore rooted at a path under the app's data directory, or
 * a PatternDbManager opened from the Context. Only the backend that matches the mode is created,
 * and the other field stays null. Each method compares mode with fileMode to reach that same
 * backend. Methods log on entry, reject bad input early, delegate to the backend and log the
 * outcome. Lookups, deletes and existence checks by string key reach only the database; in file
 * mode they skip the store entirely.
 */
package com.priretec.onepass.pattern.core;

import app.util.GeneralUtils;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.PatternMessages;
import com.priretec.onepass.pattern.u.PatternRecord;

/**
 * 패턴 정보 저장 및 관리 클래스.
 * 패턴 정보를 DB 또는 파일에 저장하고 관리한다.
 */
public class PatternInfoHelper {
    /**
     * Replaced by the constructor's storeMode. Any value other than fileMode takes the database
     * branch everywhere, so an unrecognised mode behaves as database mode.
     */
    private int mode = PatternDesign.MODE_DB;
    private static int defaultMode = PatternDesign.MODE_DB;
    /**
     * The single value every branch tests mode against; only an exact match selects the file
     * store.
     */
    private static int fileMode = PatternDesign.MODE_FILE;

    /**
     * Non-null only in database mode; it stays null in file mode.
     */
    private PatternDbManager dbStore = null;
    /**
     * Non-null only in file mode, where it is built from storagePath.
     */
    private PatternFileStore fileStore = null;
    /**
     * Built in the constructor from the data directory and storeKey. Only the file store receives
     * it.
     */
    private String storagePath;
    private static final String logTag = "PatternInfoHelper";

    /**
     * 지정된 인덱스의 페이지를 삭제한다.
     *
     * @param pageIndex 페이지 인덱스
     * @return boolean - 인덱스가 유효하면 true
     */
    public boolean hasPage(int pageIndex) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternStrings.decode(""), PatternMessages.decode(""));
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                new StringBuilder().insert(0, PatternMessages.decode("")).append(pageIndex).toString());
        // A negative index returns false before either store is touched.
        if (pageIndex < 0) {
            OnePassLogger.d(logTag,
                    new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                    PatternMessages.decode(""));
            OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternStrings.decode("")).toString(), PatternMessages.decode(""));
            return false;
        }
        boolean bRet = false;
        // Removes the record at pageIndex through whichever store the mode selects.
        if (mode == fileMode) {
            bRet = fileStore.removePattern(pageIndex);
        } else {
            bRet = dbStore.deletePattern(pageIndex);
        }
        // The store's success flag is only written to the log here.
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                new StringBuilder().insert(0, PatternMessages.decode("")).append(bRet).toString());
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(),
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(), PatternMessages.decode(""));
        // Every non-negative index gets true, whatever the store reported.
        return true;
    }

    /**
     * 지정된 인덱스의 페이지 정보를 반환한다.
     *
     * @param pageIndex 페이지 인덱스
     * @return PatternRecord - 해당 인덱스의 패턴 기록 (없으면 null)
     */
    public PatternRecord getPage(int pageIndex) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternMessages.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode("")).append(pageIndex).toString());

        // A negative index yields null without any store lookup.
        if (pageIndex < 0) {
            OnePassLogger.i(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    PatternStrings.decode(""));
            OnePassLogger.d(logTag,
                    new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    PatternStrings.decode(""));
            return null;
        }

        PatternRecord prInfo = null;

        // The record comes straight from the selected store, so a missing page gives whatever that
        // store returns.
        if (mode == fileMode) {
            prInfo = fileStore.getPattern(pageIndex);
        } else {
            prInfo = dbStore.getPattern(pageIndex);
        }
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(),
                new StringBuilder().insert(0, PatternMessages.decode("")).toString(), PatternStrings.decode(""));
        return prInfo;
    }

    /**
     * 키로 페이지 정보를 찾아 반환한다. 파일 모드에서는 항상 null을 반환한다.
     *
     * @param key 검색할 페이지 키
     * @return PatternRecord - 검색된 패턴 기록 (없으면 null)
     */
    public PatternRecord findPage(String key) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternMessages.decode(""), PatternStrings.decode(""));
        PatternRecord pResult = null;

        // A null or empty key returns null before logging the key or touching a store.
        if (key == null || key.isEmpty()) {
            OnePassLogger.w(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    PatternStrings.decode(""));
            OnePassLogger.d(logTag,
                    new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    PatternStrings.decode(""));
            return null;
        }

        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode("")).append(key).toString());
        // Only the database can look up by id; in file mode pResult stays null.
        if (mode != fileMode) {
            pResult = dbStore.getPatternById(key);
        }

        OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                PatternStrings.decode(""));
        return pResult;
    }

    /**
     * 지정된 키의 페이지를 삭제한다.
     *
     * @param key 삭제할 페이지 키
     * @return boolean - 키가 비어 있지 않으면 true
     */
    public boolean containsPageKey(String key) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternStrings.decode(""),
                PatternMessages.decode(""));
        // A null or empty key returns false and removes nothing.
        if (key == null || key.isEmpty()) {
            OnePassLogger.w(logTag, new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                    new StringBuilder().insert(0, PatternMessages.decode("")).append(key).toString());
            OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                    PatternMessages.decode(""));
            return false;
        }
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                new StringBuilder().insert(0, PatternMessages.decode("")).append(key).toString());
        boolean bRet = false;

        // File mode has no delete-by-key step, so nothing is removed and bRet stays false.
        if (mode == fileMode) {

        } else {
            // Deletes the database record whose id equals key.
            bRet = dbStore.deletePatternById(key);
        }
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                new StringBuilder().insert(0, PatternMessages.decode("")).append(bRet).toString());
        OnePassLogger.d(logTag,
                new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                PatternMessages.decode(""));
        // Any non-empty key gets true; the delete result appears only in the log.
        return true;
    }

    /**
     * 저장된 페이지 수를 반환한다.
     *
     * @return int - 저장된 페이지 수
     */
    public int getPageCount() {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternStrings.decode(""), PatternMessages.decode(""));
        int nCount = -1;

        // Both branches overwrite the -1, so the caller receives the store's own count.
        if (mode == fileMode) {
            nCount = fileStore.getCount();
        } else {
            nCount = dbStore.getPatternCount();
        }
        OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                PatternMessages.decode(""));
        return nCount;
    }

    /**
     * 지정된 인덱스에 페이지가 존재하는지 확인한다.
     *
     * @param index 확인할 페이지 인덱스
     * @return boolean - 페이지 존재 여부
     */
    public boolean hasPageAt(int index) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternMessages.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode("")).append(index).toString());
        boolean bRet = false;

        // The file store has no existence check, so the full record is loaded and tested for null.
        // Unlike getPage, there is no negative-index guard, and index goes straight to the store.
        if (mode == fileMode) {
            PatternRecord result = fileStore.getPattern(index);
            if (result != null) {
                bRet = true;
            } else {
                bRet = false;
            }
        } else {
            bRet = dbStore.hasPatternAt(index);
        }
        OnePassLogger.i(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode(""))
                        .append(bRet).toString());
        OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                PatternStrings.decode(""));
        return bRet;
    }

    /**
     * 지정된 키를 가진 페이지가 존재하는지 확인한다.
     *
     * @param key 확인할 페이지 키
     * @return boolean - 페이지 존재 여부
     */
    public boolean containsKey(String key) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternMessages.decode(""), PatternStrings.decode(""));
        OnePassLogger.i(logTag,
                new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode("")).append(key).toString());

        boolean bSuc = false;
        // There is no null or empty-key guard here. In file mode bSuc stays false, so the method
        // reports absent.
        if (mode == fileMode) {

        } else {
            bSuc = dbStore.hasPatternWithId(key);
        }
        OnePassLogger.i(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                new StringBuilder().insert(0, PatternStrings.decode(""))
                        .append(bSuc).toString());
        OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                PatternStrings.decode(""));
        return bSuc;
    }

    /**
     * 페이지를 저장한다.
     *
     * @param page 저장할 패턴 기록 정보
     * @return boolean - 저장 성공 여부
     */
    public boolean savePage(PatternRecord page) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternMessages.decode(""), PatternStrings.decode(""));
        // A null page returns false before any store is touched.
        if (page == null || page.equals("")) {
            OnePassLogger.w(logTag,
                    new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    new StringBuilder().insert(0, PatternStrings.decode("")).toString());
            OnePassLogger.d(logTag,
                    new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                    PatternStrings.decode(""));
            return false;
        }

        boolean bRet = false;

        // Returns the selected store's own success flag unchanged.
        if (mode == fileMode) {
            bRet = fileStore.savePattern(page);
        } else {
            bRet = dbStore.savePattern(page);
        }
        OnePassLogger.d(logTag,
                new StringBuilder().insert(0, PatternMessages.decode("")).toString(),
                PatternStrings.decode(""));
        return bRet;
    }

    /**
     * 모든 페이지 정보를 삭제한다.
     */
    public void clearAll() {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), PatternStrings.decode(""), PatternMessages.decode(""));
        // Any exception from either store is caught and handed to GeneralUtils.appendErrorAndLog.
        // The caller gets no signal that the clear failed.
        try {
            if (mode == fileMode) {
                fileStore.clearAll();
            } else {
                dbStore.deleteAllPatterns();
            }
        } catch (Exception re) {
            GeneralUtils.appendErrorAndLog(re, new StringBuilder()
                            .insert(0, PatternMessages.decode("")),
                    this.logTag, PatternStrings.decode(""));
        }
        OnePassLogger.d(logTag, new StringBuilder().insert(0, PatternStrings.decode("")).toString(),
                PatternMessages.decode(""));
    }

    /**
     * 지정된 키와 모드로 패턴 정보 저장 객체를 생성한다.
     *
     * @param con 컨텍스트
     * @param storeKey 저장소 키
     * @param storeMode 저장소 모드 (DB 또는 FILE)
     */
    public PatternInfoHelper(Context con, String storeKey, int storeMode) {
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), "PatternInfoHelper", PatternStrings.decode(""));
        OnePassLogger.i(logTag, "PatternInfoHelper",
                new StringBuilder().insert(0, PatternMessages.decode("")).append(storeKey).toString());
        OnePassLogger.i(logTag, "PatternInfoHelper",
                new StringBuilder().insert(0, PatternStrings.decode("")).append(storeMode).toString());

        // Set before the store is chosen, because the branch below and every later method read it.
        this.mode = storeMode;
        // getFilesDir().getParent() is the app's private data directory, the parent of its files
        // folder.
        String path = con.getFilesDir().getParent();
        storagePath = new StringBuilder().insert(0, path).append(PatternMessages.decode("")).append(storeKey).toString();

        // Only the chosen backend is constructed. The database manager receives just the Context,
        // so storeKey and storagePath affect file mode alone.
        if (this.mode == fileMode) {
            fileStore = new PatternFileStore(storagePath);
        } else {
            dbStore = new PatternDbManager(con);
        }
        OnePassLogger.d(new StringBuilder().insert(0, logTag).toString(), "PatternInfoHelper", PatternStrings.decode(""));
    }
}
