package jp.obtarel.sakasho.core.shimeharitsuru;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArgValidator;
import unnamed.BodyCodec;
import unnamed.ErrorCode;
import unnamed.ErrorResponder;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;

/**
 * The NG words the game checks text against: on the server, or on the device with a morphological
 * analyser (MeCab, with a system and a user dictionary), so that an NG word counts only where it
 * stands as whole words, in their written or their dictionary form.
 */
public final class SakashoNgWords {
    private static final List<String> ngWords = new ArrayList<>();
    private static Tagger tagger;

    private SakashoNgWords() {
    }

    /** NG ワードの一覧を取得します。 */
    public static void getNgWords(ResponseCallback callback) {
        new SakashoRequest().setPath("/v1/ng_words").send(new CookedResponseDelegate(callback));
    }

    /** Checks each named text on the server: {"targets": {name: text, ...}}. */
    public static void validate(Map<String, String> targets, ResponseCallback callback) {
        if (targets == null || targets.isEmpty()) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("targets", new JSONObject(targets));
        } catch (JSONException e) {
            ErrorResponder.sendError(callback, "Can't make JSON.");
            return;
        }
        new SakashoRequest().setPath("/v1/ng_words/validation").setMethod(1)
                .setBody(new CookedRequestBody(json.toString()))
                .send(new CookedResponseDelegate(callback));
    }

    /**
     * Loads the analyser with the system dictionary's folder and a compiled user dictionary (null
     * for none), and keeps the NG words, given as a JSON array of strings.
     */
    public static synchronized void initializeMorphEngine(String systemDicPath, String userDicPath, String ngWordsJson,
            ResponseCallback callback) {
        List<String> words = new ArrayList<>();
        try {
            ArgValidator.validate(systemDicPath);
            ArgValidator.validate(ngWordsJson);
            JSONArray array = new JSONArray(ngWordsJson);
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        } catch (JSONException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_JSON, null);
            return;
        }
        Tagger loaded;
        try {
            System.loadLibrary("MeCab");
            loaded = new Tagger("-r /dev/null -d " + systemDicPath + (userDicPath != null ? " -u " + userDicPath : ""));
        } catch (UnsatisfiedLinkError e) {
            ErrorResponder.sendError(callback, ErrorCode.NOT_SUPPORTED, "No morphological analyser: " + e.getMessage());
            return;
        } catch (RuntimeException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, "Can't load the dictionaries");
            return;
        }
        clear();
        tagger = loaded;
        ngWords.addAll(words);
        JSONObject json = new JSONObject();
        try {
            json.put("ng_words", ngWords.size());
        } catch (JSONException e) {
            // an int value cannot fail
        }
        callback.onSuccess(200, new ResponseHeader[0], BodyCodec.encode(json.toString()));
    }

    /**
     * Answers {"is_valid": ..., "ng_words": [the NG words found]}. An NG word is found where it
     * equals a run of whole morphemes, the last one also in its dictionary form (so a verb is
     * found in its inflected forms too).
     */
    public static synchronized void validateAtClientSide(String text, ResponseCallback callback) {
        try {
            ArgValidator.validate(text);
        } catch (IllegalArgumentException e) {
            ErrorResponder.sendError(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        if (tagger == null) {
            ErrorResponder.sendError(callback, ErrorCode.UNEXPECTED_ERROR, "The morphological analyser is not initialized");
            return;
        }
        List<String> surfaces = new ArrayList<>();
        List<String> baseForms = new ArrayList<>();
        for (Node node = tagger.parseToNode(text); node != null; node = node.getNext()) {
            if (node.getSurface().isEmpty()) {
                continue; // the sentence's start and end
            }
            String[] feature = node.getFeature().split(",");
            surfaces.add(node.getSurface());
            baseForms.add(feature.length > 6 && !feature[6].equals("*") ? feature[6] : node.getSurface());
        }
        Set<String> found = new LinkedHashSet<>();
        for (int from = 0; from < surfaces.size(); from++) {
            StringBuilder run = new StringBuilder();
            for (int to = from; to < surfaces.size(); to++) {
                String asWritten = run + surfaces.get(to);
                String inDictionaryForm = run + baseForms.get(to);
                if (ngWords.contains(asWritten)) {
                    found.add(asWritten);
                } else if (ngWords.contains(inDictionaryForm)) {
                    found.add(inDictionaryForm);
                }
                run.append(surfaces.get(to));
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("is_valid", found.isEmpty());
            json.put("ng_words", new JSONArray(found));
        } catch (JSONException e) {
            // boolean and array values cannot fail
        }
        callback.onSuccess(200, new ResponseHeader[0], BodyCodec.encode(json.toString()));
    }

    /** Forgets the NG words and the analyser (at finish). */
    public static synchronized void clear() {
        ngWords.clear();
        if (tagger != null) {
            tagger.delete();
            tagger = null;
        }
    }
}
