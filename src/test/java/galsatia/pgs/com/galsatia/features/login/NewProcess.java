package galsatia.pgs.com.galsatia.features.login;

/** Kept for the tests that still call it: TestApp now lets the static trip database go for every test. */
public final class NewProcess {
    private NewProcess() {}

    public static void forgetStaticDatabase() {
    }
}
