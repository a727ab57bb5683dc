package core;

public class ServerConfig {
    // The site's API server: the system property server.url, this machine by default.
    public static String baseUrl = System.getProperty("server.url", "http://localhost:8080");
    public static String uuid;
    public static String packageName;

    public static String buildUrl(String urlAppend) {
        return baseUrl + urlAppend;
    }
}
