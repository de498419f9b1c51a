package jp.obtarel.sakasho.core.shimeharitsuru;

import java.util.ArrayList;
import java.util.List;

/**
 * The NG words the game checks text against.
 */
public final class SakashoNgWords {
    private static final List<String> ngWords = new ArrayList<>();

    private SakashoNgWords() {
    }

    /** Forgets the NG words (at finish). */
    public static synchronized void clear() {
        ngWords.clear();
    }
}
