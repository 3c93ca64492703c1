/*
 * Reads one target object of a Scratch 3 project into maps and arrays that the rest of the import
 * walks. buildFromJSON keys the variables, lists, broadcasts and blocks by their Scratch ids, and
 * it builds each block through the builder given at creation. It also reads costumes and sounds as
 * assets, and copies the starting attributes under this tool's key names with the rotation style
 * translated. Callers make an instance through createDefault and must call buildFromJSON before
 * the getters hold anything.
 */
package org.syrabex.glitter.walnut.json.s3.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/**
 * One target of a Scratch 3 project (the stage or a sprite), or the whole of a sprite.json. Maps
 * keep the file's order, which is the order Scratch shows them in.
 */
public class S3TargetJSONBlock implements JSONTargetI {
	/**
	 * Supplies the block objects, so the caller decides which block class gets filled.
	 */
	private final S3JSONBuilderI builder_;
	private boolean isStage_;
	private String name_ = "";
	/** id to [name, value]. */
	private final Map<String, List<Object>> variables_ = new LinkedHashMap<String, List<Object>>();
	/** id to [name, [items]]. */
	private final Map<String, List<Object>> lists_ = new LinkedHashMap<String, List<Object>>();
	private final Map<String, String> broadcasts_ = new LinkedHashMap<String, String>();
	private final Map<String, S3BlockJSONBlock> blocks_ = new LinkedHashMap<String, S3BlockJSONBlock>();
	private Asset[] costumes_ = {};
	private Asset[] sounds_ = {};
	/** The sprite's starting attributes, under the keys of this tool's project file. */
	private final Map<String, Object> spriteAttributes_ = new LinkedHashMap<String, Object>();

	/** Scratch's attribute names, each followed by the project file's. */
	private static final String[] ATTRIBUTE_KEYS = { "x", "x", "y", "y", "size", "size", "direction", "direction",
			"currentCostume", "currentCostumeIndex", "visible", "visible", "draggable", "draggable", "layerOrder", "layer" };

	private S3TargetJSONBlock(S3JSONBuilderI builder) {
		builder_ = builder;
	}

	public static S3TargetJSONBlock createDefault(S3JSONBuilderI builder) {
		return new S3TargetJSONBlock(builder);
	}

	/** A costume or sound: its name in Scratch and its file in the archive. */
	public static final class Asset {
		private final String name_;
		private final String md5ext_;
		private final String dataFormat_;

		private Asset(Map<String, Object> values) {
			name_ = JSONReader.getString(values, "name", "");
			dataFormat_ = JSONReader.getString(values, "dataFormat", "");
			// dataFormat_ must be set first because the fallback file name uses it. With no
			// md5ext, an assetId of abc and a dataFormat of png give abc.png.
			md5ext_ = JSONReader.getString(values, "md5ext", JSONReader.getString(values, "assetId", "") + "." + dataFormat_);
		}

		public String getName() {
			return name_;
		}

		public String getMd5ext() {
			return md5ext_;
		}

		public String getDataFormat() {
			return dataFormat_;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
		isStage_ = JSONReader.getBoolean(values, "isStage", false);
		name_ = JSONReader.getString(values, "name", name_);
		readLists(values.get("variables"), variables_);
		readLists(values.get("lists"), lists_);
		if(values.get("broadcasts") instanceof Map) {
			((Map<String, Object>) values.get("broadcasts")).forEach((id, name) -> broadcasts_.put(id, String.valueOf(name)));
		}
		if(values.get("blocks") instanceof Map) {
			for(Map.Entry<String, Object> e : ((Map<String, Object>) values.get("blocks")).entrySet()) {
				// Loose variable reporters on the workspace are stored as arrays and run nothing.
				if(e.getValue() instanceof Map) {
					final S3BlockJSONBlock block = builder_.createBlockBlock();
					block.buildFromJSON((Map<String, Object>) e.getValue(), errors);
					blocks_.put(e.getKey(), block);
				}
			}
		}
		costumes_ = readAssets(JSONReader.getList(values, "costumes"));
		sounds_ = readAssets(JSONReader.getList(values, "sounds"));
		// The loop steps two at a time through the name pairs. ATTRIBUTE_KEYS[i] is the key looked
		// up in Scratch's object, and ATTRIBUTE_KEYS[i + 1] is the key the value is stored under;
		// for example, layerOrder is stored as layer.
		for(int i = 0; i < ATTRIBUTE_KEYS.length; i += 2) {
			if(values.get(ATTRIBUTE_KEYS[i]) != null) {
				// The value is stored as read, with no conversion. A key that is missing or null
				// is left out rather than given a default.
				spriteAttributes_.put(ATTRIBUTE_KEYS[i + 1], values.get(ATTRIBUTE_KEYS[i]));
			}
		}
		final String style = JSONReader.getString(values, "rotationStyle", "all around");
		// Only left-right and don't rotate are matched. All around, which is the default when the
		// key is missing, and any other text both become normal.
		spriteAttributes_.put("rotationStyle",
				style.equals("left-right") ? "leftRight" : style.equals("don't rotate") ? "none" : "normal");
		if(name_.isEmpty()) {
			errors.addError("A target has no name");
		}
	}

	@SuppressWarnings("unchecked")
	private static void readLists(Object from, Map<String, List<Object>> into) {
		if(from instanceof Map) {
			for(Map.Entry<String, Object> e : ((Map<String, Object>) from).entrySet()) {
				// Empty arrays are skipped, so an entry with no name or value never reaches the
				// variable or list maps.
				if((e.getValue() instanceof List) && !((List<Object>) e.getValue()).isEmpty()) {
					into.put(e.getKey(), (List<Object>) e.getValue());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Asset[] readAssets(List<Object> list) {
		// Entries that are not objects are dropped, so the array can be shorter than the file's
		// list. An index into the array therefore need not match the same index in the file.
		return list.stream().filter(o -> o instanceof Map).map(o -> new Asset((Map<String, Object>) o)).toArray(Asset[]::new);
	}

	public boolean isStageValue() {
		return isStage_;
	}

	public String getNameValue() {
		return name_;
	}

	/**
	 * Returns the live map in file order, so callers see and change this target's own entries.
	 */
	public Map<String, List<Object>> getVariablesValue() {
		return variables_;
	}

	public Map<String, List<Object>> getListsValue() {
		return lists_;
	}

	public Map<String, String> getBroadcastsValue() {
		return broadcasts_;
	}

	public Map<String, S3BlockJSONBlock> getBlocksValue() {
		return blocks_;
	}

	public Asset[] getCostumesValue() {
		return costumes_;
	}

	public Asset[] getSoundsValue() {
		return sounds_;
	}

	public Map<String, Object> getSpriteAttributesValue() {
		return spriteAttributes_;
	}
}
