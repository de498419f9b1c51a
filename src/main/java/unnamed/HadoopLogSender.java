/*
 * Hands Hadoop log entries to LogUploader for the "/v1/hadoop_logs" path, answering the given
 * callback.
 */
package unnamed;

/**
 * ログ解析基盤 (Hadoop) にログを送信する API です。
 */
public class HadoopLogSender {
    private HadoopLogSender() {
    }

    public static void sendLog(HadoopLogEntry[] logs, ResponseCallback delegate) {
        LogUploader.upload("/v1/hadoop_logs", logs, delegate);
    }
}
