package connection;

// Why a service connection failed (task type 14).
public final class ConnectionStatus {
    /**
     * The failed connection's error code; nothing is derived from it here.
     */
    public final int errorCode;

    public ConnectionStatus(int errorCode) {
        this.errorCode = errorCode;
    }
}
