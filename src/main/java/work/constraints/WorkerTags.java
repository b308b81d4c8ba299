/*
 * Holds a log tag computed once, during class initialization, by Logger2.tagWithPrefix.
 */
package work.constraints;

import worker.Logger2;

public abstract class WorkerTags {
                public static final String TAG;

                static {
                                String tagWithPrefix = Logger2.tagWithPrefix("");
                                TAG = tagWithPrefix;
                }
}
