// Stand-in for the JSON reader's target: an object filled from a parsed JSON object's values.
package shell.simple.reader;

import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

public interface JSONTargetI {
  public void buildFromJSON(Map<String, Object> values, ErrorOutput errors);
}
