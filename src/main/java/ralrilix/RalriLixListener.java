package ralrilix;

/**
 * Hears how a bio request ended. type is the RalriLixUtil request type: 1 register, 2 release,
 * 3 login.
 */
public interface RalriLixListener {
    void onCertSuccess(int type);

    void onCertFailure(int type);
}
