package app.updater;

/** One file of an update: where it comes from, where it goes, and the digest it must have. */
final class FileEntry {
    String remotePath;
    String expectedDigest;
    String fileUrl;
    String patchUrl;
    String localPath;
    String existingPath;
}
