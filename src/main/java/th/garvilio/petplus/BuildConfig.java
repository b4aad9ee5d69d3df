package th.garvilio.petplus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
