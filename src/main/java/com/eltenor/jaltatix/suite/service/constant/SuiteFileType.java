/*
 * Lists the suite's files: a native core library and a policy data file. Each entry carries a file
 * name, a prefix hint, a preferences name, a version key and a one-byte flag. isModule tells
 * modules apart from the policy data by file name, and moduleValues gives the module entries.
 */
package com.eltenor.jaltatix.suite.service.constant;

public enum SuiteFileType {

    /** JaltaTix Suite 코어 모듈 */
    CORE_MODULE("libJaltaTix-Suite-Core.so", "libJaltaTix-Suite-Core", "dtm-asc", "core", (byte) 0x1),
    /** 정책 데이터 */
    POLICY_DATA("policy.dat", "policy.dat", "jaltatix_suite_data_policy", "policyData", (byte) 0x10);

    private final String fileName;
    private final String prefixHint;
    private final String prefName;
    private final String versionName;
    /**
     * The flags are 0x1 and 0x10, which share no bit, so they stay distinguishable when combined
     * with OR.
     */
    private final byte   flag;

    SuiteFileType(final String   fileName,
                  final String   prefixHint,
                  final String   prefName,
                  final String   versionName,
                  final byte     flag) {
        this.fileName   = fileName;
        this.prefixHint = prefixHint;
        this.prefName   = prefName;
        this.versionName   = versionName;
        this.flag       = flag;
    }

    public byte flag() {
        return this.flag;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getPrefName() {
        return this.prefName;
    }

    public String getPrefixHint() {
        return this.prefixHint;
    }

    public String getVersionName() { return this.versionName; }

    /**
     * Anything whose file name differs from POLICY_DATA's counts as a module: CORE_MODULE gives
     * true and POLICY_DATA gives false.
     */
    public boolean isModule() {
        // 정책 파일 이름이 다르면 모듈
        return (this.fileName.compareTo(POLICY_DATA.getFileName()) != 0);
    }


    public static SuiteFileType[] moduleValues() {
        // A new array is built on each call, and it lists CORE_MODULE by hand, so any new module
        // constant must be added here as well.
        return new SuiteFileType[] { CORE_MODULE };
    }

}
