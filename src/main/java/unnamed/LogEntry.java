package unnamed;

/**
 * One log to upload: its label and its data as JSON object text.
 */
public class LogEntry {
    public String label;
    public String jsonData;
}
