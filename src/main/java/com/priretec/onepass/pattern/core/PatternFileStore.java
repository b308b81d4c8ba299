/*
 * Keeps pattern records in memory as one JSON object keyed by each record's index written as a
 * decimal string, and saves that whole object as one property entry under DATA_KEY in a Java
 * properties file at the path given to the constructor. The constructor calls readProperty to seed
 * the in-memory object, and readProperty creates the file when it is missing. savePattern,
 * removePattern and clearAll first change the in-memory object, then serialize all of it and pass
 * it to writeProperty, so each write sends the full map rather than a change. getPattern and
 * getCount read only from memory and never open the file.
 */
package com.priretec.onepass.pattern.core;

import app.util.GeneralUtils;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.u.PatternRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.json.JSONObject;

public class PatternFileStore {

    private final String logTag = "FileProperty";

    /**
     * The single property key under which the serialized JSON of every record is read at
     * construction and rewritten on each change.
     */
    private static final String DATA_KEY = "P_DATA";
    private String filePath;
    /**
     * Shared by readProperty and writeProperty; writeProperty loads the file into it before
     * setting the key, so other entries already in the file are kept when the whole set is stored
     * back.
     */
    private Properties properties;
    /**
     * Maps index strings to record JSON objects; it is the only source for getPattern and
     * getCount, and it is updated before any write is attempted.
     */
    private JSONObject data;

    public boolean savePattern(PatternRecord patternRecord) {
        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
        
        try {
            if (patternRecord == null) {
                OnePassLogger.w(logTag, PatternStrings.get(""), PatternMessages.get(""));
                OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
                return false;
            }

            // Index 3 becomes the key "3"; saving a record whose index is already present replaces
            // the earlier entry, because JSONObject.put overwrites.
            String keyIndex = "" + patternRecord.getIndex();
            // The in-memory map is changed before the file write, so a false result from
            // writeProperty leaves the new record in memory.
            data.put(keyIndex, patternRecord.toJson());
            
            boolean result = writeProperty(DATA_KEY, data.toString());
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternStrings.get(""), e.getMessage());
            OnePassLogger.e(logTag, PatternMessages.get(""), "파일 저장에 실패했습니다");
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return false;
        }
    }

    public boolean removePattern(int index) {
        OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
        
        try {
            // Negative indexes are rejected before the map or the file is touched.
            if (index < 0) {
                OnePassLogger.w(logTag, PatternMessages.get(""), PatternStrings.get(""));
                OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
                return false;
            }

            OnePassLogger.i(logTag, PatternMessages.get(""), PatternStrings.get("") + index);
            String keyIndex = "" + index;
            // Removing an index that is not present does not throw, so the file is still rewritten
            // and the write result returned.
            data.remove(keyIndex);
            
            boolean result = writeProperty(DATA_KEY, data.toString());
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternMessages.get(""), PatternStrings.get("") + e.getMessage());
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return false;
        }
    }

    public boolean clearAll() {
        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
        
        try {
            // A fresh object serializes to "{}", which is not empty, so it passes writeProperty's
            // empty-value check and the stored entry becomes an empty map.
            data = new JSONObject();
            boolean result = writeProperty(DATA_KEY, data.toString());
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e.getMessage());
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return false;
        }
    }

    public PatternRecord getPattern(int index) {
        OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
        
        if (index < 0) {
            OnePassLogger.w(logTag, PatternMessages.get(""), PatternStrings.get("") + index);
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return null;
        }

        OnePassLogger.i(logTag, PatternMessages.get(""), PatternStrings.get("") + index);
        String keyIndex = "" + index;
        PatternRecord pattern;
        
        try {
            // An absent key makes data.get throw, and that exception, like any missing or mistyped
            // field below, is caught and turned into a null result.
            JSONObject patternJson = (JSONObject) data.get(keyIndex);
            
            int patternIndex = patternJson.getInt("PATTERN_INDEX");
            String patternId = patternJson.getString("PATTERN_ID");
            int patternWrong = patternJson.getInt("PATTERN_WRONG");
            String patternHash = patternJson.getString("PATTERN_HASH");
            String patternSr = patternJson.getString("PATTERN_SR");
            String Pattern_Time = patternJson.getString("PATTERN_TIME");
            
            String Resolve_a = patternJson.getString("PATTERN_RESOLVE1");
            String Resolve_b = patternJson.getString("PATTERN_RESOLVE2");
            String Resolve_c = patternJson.getString("PATTERN_RESOLVE3");
            
            // Arguments follow the constructor's order, not the read order: hash comes before sr,
            // and the wrong count comes after sr.
            pattern = new PatternRecord(patternIndex, patternId, patternHash, patternSr, patternWrong, Pattern_Time, Resolve_a, Resolve_b, Resolve_c);
            
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get(""));
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + patternSr);
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + patternWrong);
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + Pattern_Time);
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + Resolve_a);
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + Resolve_b);
            OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + Resolve_c);
            
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e.getMessage());
            OnePassLogger.e(logTag, PatternStrings.get(""), "등록된 데이터가 없습니다");
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return null;
        }

        OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
        return pattern;
    }

    public int getCount() {
        // Counts the keys held in memory, which can differ from the file after a failed write.
        OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + data.length());
        return data.length();
    }

    private boolean writeProperty(String key, String value) {
        OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
        OnePassLogger.i(logTag, PatternMessages.get(""), PatternStrings.get("") + key);
        OnePassLogger.i(logTag, PatternMessages.get(""), PatternStrings.get(""));
        
        // An empty path, key or value each ends the write with false before the file is opened.
        if (filePath.equals("") || filePath == null) {
            OnePassLogger.w(logTag, PatternMessages.get(""), PatternStrings.get(""));
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return false;
        }

        if (key.equals("")) {
            OnePassLogger.w(logTag, PatternMessages.get(""), PatternStrings.get(""));
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return false;
        }

        if (value.equals("")) {
            OnePassLogger.w(logTag, PatternMessages.get(""), PatternStrings.get(""));
            OnePassLogger.d(logTag, PatternMessages.get(""), PatternStrings.get(""));
            return false;
        }

        boolean status = false;
        
        try {
            // Loading the file first lets store write back every existing entry along with the
            // updated key, since store replaces the file contents.
            FileInputStream inputStream = new FileInputStream(filePath);
            properties.load(inputStream);
            inputStream.close();

            properties.setProperty(key, value);
            
            FileOutputStream outputStream = new FileOutputStream(filePath);
            properties.store(outputStream, null);
            outputStream.close();
            status = true;
        } catch (FileNotFoundException e) {
            OnePassLogger.e(logTag, PatternMessages.get(""), PatternStrings.get("") + e.getMessage());
            OnePassLogger.e(logTag, PatternMessages.get(""), "데이터 파일이 존재하지 않습니다");
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e.getMessage());
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return false;
        }

        // The data file was missing: append the entry to it directly; the result stays false.
        if (!status) {
            Writer fileWriter = null;
            
            try {
                // The second argument opens the file in append mode, so existing content is not
                // truncated.
                fileWriter = new FileWriter(filePath, true);
                // The line joins key and value with a separator string and ends with the value of
                // a system property looked up by name.
                fileWriter.write(key + PatternStrings.get("") + value + System.getProperty(PatternMessages.get("")));
            } catch (IOException e) {
                OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e.getMessage());
                OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
                return false;
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e.getMessage());
                        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
                        return false;
                    }
                }
            }
        }

        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
        // True only when both the load and the store finished without an exception.
        return status;
    }

    /**
     * Returns the stored value for key, or null when the path or key is empty, the file is
     * missing, or the key is absent. Exceptions other than a missing file are logged, and whatever
     * value had been read by then is returned.
     */
    private String readProperty(String key) {
        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
        
        if (filePath.equals("") || filePath == null) {
            OnePassLogger.w(logTag, PatternStrings.get(""), PatternMessages.get(""));
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return null;
        }

        if (key.equals("")) {
            OnePassLogger.w(logTag, PatternStrings.get(""), PatternMessages.get(""));
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return null;
        }

        OnePassLogger.i(logTag, PatternStrings.get(""), PatternMessages.get("") + key);

        String fileValue = null;
        FileInputStream inputStream = null;
        
        try {
            inputStream = new FileInputStream(filePath);
            properties.load(inputStream);
            fileValue = properties.getProperty(key);
        } catch (FileNotFoundException e) {
            // Create the missing data file so later writes can use it.
            File file = new File(filePath);
            try {
                file.createNewFile();
            } catch (IOException e2) {
                OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e2.getMessage());
            }
            
            OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
            return null;
        } catch (Exception e2) {
            OnePassLogger.e(logTag, PatternStrings.get(""), PatternMessages.get("") + e2.getMessage());
        } finally {
            // Closes the stream whether or not loading succeeded; when the file was missing the
            // stream was never opened, so there is nothing to close, though this block still runs
            // before the early return.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e3) {
                    GeneralUtils.appendErrorAndLog(e3, new StringBuilder().insert(0, PatternMessages.get("")), logTag, PatternStrings.get(""));
                }
            }
        }
        
        OnePassLogger.d(logTag, PatternStrings.get(""), PatternMessages.get(""));
        return fileValue;
    }

    
    /**
     * An empty path makes the constructor return before any field is assigned, so filePath,
     * properties and data stay null.
     */
    public PatternFileStore(String path) {
        OnePassLogger.d(logTag, logTag, PatternStrings.get(""));
        
        if (path.equals("")) {
            OnePassLogger.w(logTag, logTag, PatternMessages.get(""));
            OnePassLogger.d(logTag, logTag, PatternStrings.get(""));
            return;
        }

        OnePassLogger.i(logTag, logTag, PatternMessages.get("") + path);
        filePath = path;
        properties = new Properties();
        
        try {
            // A null from readProperty, meaning the file or the key is missing, gives an empty
            // map; text that is not valid JSON throws, and the catch below also falls back to an
            // empty map.
            String dataString = readProperty(DATA_KEY);
            if (dataString != null) {
                data = new JSONObject(dataString);
            } else {
                data = new JSONObject();
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternStrings.get("")), logTag, logTag);
            OnePassLogger.e(logTag, logTag, "파일 로딩에 실패했습니다");
            data = new JSONObject();
        }

        OnePassLogger.d(logTag, logTag, PatternMessages.get(""));
    }

    // Decodes an embedded string: characters are XORed from the end, alternating 0x6A and 0x5C.
    public static String xorDecode(String encoded) {
        // The loop walks backward two characters at a time, so the last character and every
        // position of the same parity get 0x6A, and the others get 0x5C. For length 4, indexes 3
        // and 1 take 0x6A and indexes 2 and 0 take 0x5C. For length 3, index 2 takes 0x6A, index 1
        // takes 0x5C and index 0 takes 0x6A, after which next is -1 and the loop breaks. An empty
        // input skips the loop and returns an empty string.
        int length = encoded.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char current = encoded.charAt(i);
            int next = i - 1;
            chars[i] = (char) (current ^ 0x6a);
            if (next < 0) {
                break;
            }
            i -= 2;
            chars[next] = (char) (encoded.charAt(next) ^ 0x5c);
        }
        return new String(chars);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
