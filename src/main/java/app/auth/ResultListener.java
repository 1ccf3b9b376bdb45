package app.auth;

public interface ResultListener {
    void onResult(String resultJson);
}
