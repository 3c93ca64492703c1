// Stand-in for the JSON reader the project uses: parses JSON text (the parsing itself is handed on
// to Gson) and gives the values to a JSONTargetI; syntax errors go to the error output.
package shell.simple.reader;

import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.syrabex.solar.language.ErrorOutput;

public class JSONReader {

  private final ErrorOutput errors_;

  public JSONReader(ErrorOutput errors) {
    this.errors_ = errors;
  }

  /** Returns false, with the error reported, when the text is not a JSON object. */
  @SuppressWarnings("unchecked")
  public boolean buildObject(JSONTargetI target, String jsonText) {
    Object parsed;
    try {
      parsed = new Gson().fromJson(jsonText, Object.class);
    } catch (JsonParseException e) {
      errors_.addError("Not valid JSON: " + e.getMessage());
      return false;
    }
    if (!(parsed instanceof Map)) {
      errors_.addError("Expected a JSON object");
      return false;
    }
    target.buildFromJSON((Map<String, Object>) parsed, errors_);
    return true;
  }

  public static String getString(Map<String, Object> values, String key, String defaultValue) {
    Object v = values.get(key);
    return v == null ? defaultValue : v.toString();
  }

  public static double getDouble(Map<String, Object> values, String key, double defaultValue) {
    Object v = values.get(key);
    return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
  }

  public static boolean getBoolean(Map<String, Object> values, String key, boolean defaultValue) {
    Object v = values.get(key);
    return v instanceof Boolean ? (Boolean) v : defaultValue;
  }

  @SuppressWarnings("unchecked")
  public static List<Object> getList(Map<String, Object> values, String key) {
    Object v = values.get(key);
    return v instanceof List ? (List<Object>) v : List.of();
  }
}
