// Stand-in for WorkManager's ListenableWorker.Result under its shortened name.
package j0;

public class o_2 {
}
