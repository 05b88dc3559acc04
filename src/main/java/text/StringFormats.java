package text;

public final class StringFormats {
    // The two token header values; no token (null or empty) gives null.
    public static String formatFirst(Object authToken) {
        String token = formatSecond(authToken);
        // For example, the token "abc" gives "Firebase abc".
        return token == null ? null : "Firebase " + token;
    }

    public static String formatSecond(Object appCheckToken) {
        return appCheckToken == null || appCheckToken.toString().isEmpty() ? null : appCheckToken.toString();
    }
}
