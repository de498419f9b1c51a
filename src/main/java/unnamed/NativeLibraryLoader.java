package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/***
 * ネイティブライブラリ sakasho を読み込むためのクラス。
 */
public class NativeLibraryLoader
    implements Logger2 {

    /**
     * A missing library is caught, so class initialization still completes.
     */
    private static final String TAG;

    static {
        TAG = "d";
        try {
            System.loadLibrary("sakasho");
        }
        catch (UnsatisfiedLinkError error) {
            SakashoSystem.h();
        }
    }

}
