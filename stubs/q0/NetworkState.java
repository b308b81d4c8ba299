// Stand-in for WorkManager's NetworkState (the code never names its shortened class): the state
// the network tracker holds.
package q0;

public final class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }
}
