// Stand-in for AndroidX's AppCompatActivity under its shortened name (see AppCompatActivity).
package androidx.appcompat.app;

public class j_2 extends AppCompatActivity {
    public j_2() {
        super();
    }

    public j_2(int contentLayoutId) {
        super(contentLayoutId);
    }
}
