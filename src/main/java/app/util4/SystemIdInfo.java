/*
 * An immutable value that ties a work spec id and generation to a system id, with equals comparing
 * all three fields and hashCode combining them the same way.
 */
package app.util4;

public final class SystemIdInfo {
    public final int generation;
    public final int systemId;
    public final String workSpecId;

    public SystemIdInfo(String workSpecId, int generation, int systemId) {
        V2.h.f(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }

    @Override
    public final java.lang.String toString() {
        return "SystemIdInfo(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ", systemId=" + this.systemId + ")";
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemIdInfo)) {
            return false;
        }
        SystemIdInfo systemIdInfo = (SystemIdInfo) obj;
        if (!V2.h.a(this.workSpecId, systemIdInfo.workSpecId)) {
            return false;
        }
        if (this.generation != systemIdInfo.generation) {
            return false;
        }
        return this.systemId == systemIdInfo.systemId;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode of an int is the int itself, so this is (idHash*31 + generation)*31 +
        // systemId; an id hash of 1, generation 2 and systemId 3 give (31+2)*31+3 = 1026.
        return java.lang.Integer.hashCode(this.systemId) + ((java.lang.Integer.hashCode(this.generation) + (this.workSpecId.hashCode() * 31)) * 31);
    }
}
