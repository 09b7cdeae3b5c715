package sdk.auth.core.license.check;

/**
 * Stand-in for the SDK's licence check, whose service can't be had here. It always refuses: no
 * key passes it.
 */
public class AuthVerifier {
    public static boolean verify(String appId, String appKey) {
        return false;
    }
}
