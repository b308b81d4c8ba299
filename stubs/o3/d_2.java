// Stand-in for OkHttp 4's TaskRunner under its shortened name: i = TaskRunner.INSTANCE.
package o3;

public final class d_2 {
    public static final d_2 i = new d_2();

    private d_2() {
    }
}
