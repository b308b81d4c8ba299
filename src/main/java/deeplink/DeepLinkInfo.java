package deeplink;

/** A deep link kept until it can run: its host (the link type), the page URL and the user id. */
public final class DeepLinkInfo {
    public final String host;
    public final String url;
    public final String userId;

    public DeepLinkInfo(String host, String url, String userId) {
        this.host = host;
        this.url = url;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "DeepLinkInfo(host=" + host + ", url=" + url + ", userId=" + userId + ")";
    }
}
