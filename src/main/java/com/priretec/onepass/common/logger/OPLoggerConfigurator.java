/*
 * Sets up log4j so that root logger output goes to one rolling file whose path comes from
 * OPLoggerManager. getInstance returns a lazily made shared instance and records the caller's tag
 * for info logs. configure discards any earlier log4j setup, attaches a single appender to the
 * root logger and only then calls OnePassLogger.SetLogger.
 */
package com.priretec.onepass.common.logger;

import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggerRepository;

public class OPLoggerConfigurator {

    private static final String CLASS_NAME = "";

    private static OPLoggerConfigurator mOLoggerConfigurator = null;
    private static String mTag;
    private String mFilePattern = "";
    private int mMaxBackupSize = 10; // default max backup size

    private final long bytesPerMegabyte = 1024 * 1024;

    public static OPLoggerConfigurator getInstance(String tag) {

        OnePassLogger.d(tag, CLASS_NAME, KSHsm.decryptString(""), OPUIDesign.decodeString(""));

        if (mOLoggerConfigurator == null) {
            mOLoggerConfigurator = new OPLoggerConfigurator();
        }
        // Overwritten on every call, so configure logs under the tag of the most recent
        // getInstance caller.
        mTag = tag;

        OnePassLogger.d(tag, CLASS_NAME, KSHsm.decryptString(""), OPUIDesign.decodeString(""));
        return mOLoggerConfigurator;
    }

    public void configure(int inMaxFileSize) {
        LoggerRepository repo = LogManager.getLoggerRepository();
        // Clears existing appenders and levels, so repeated configure calls do not stack duplicate
        // appenders.
        repo.resetConfiguration();

        Logger root = org.apache.log4j.Logger.getRootLogger();
        root.setLevel(Level.ALL);

        PatternLayout layout = new PatternLayout(mFilePattern);

        OPLoggerManager mgr = OPLoggerManager.getInstance(KSHsm.decryptString(""));

        RollingFileAppender appender;
        try {
            // The directory path and the file name are joined with no separator added; an
            // IOException while opening the file is rethrown unchecked.
            appender = new RollingFileAppender(layout, mgr.getRootDirPath() + mgr.getLogFileName());
        } catch (IOException e) {
            throw new RuntimeException(OPUIDesign.decodeString(""), e);
        }

        appender.setMaxBackupIndex(mMaxBackupSize);
        OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decryptString(""), OPUIDesign.decodeString("") + mMaxBackupSize);

        // The int is widened to long before the multiplication, so 5 gives 5 * 1,048,576 =
        // 5,242,880 bytes without int overflow.
        appender.setMaximumFileSize(inMaxFileSize * bytesPerMegabyte);
        OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decryptString(""), OPUIDesign.decodeString("") + mgr.getMaxSize());
        appender.setImmediateFlush(true);
        appender.setThreshold(Level.TRACE);

        root.addAppender(appender);
        OnePassLogger.SetLogger();
    }
}
