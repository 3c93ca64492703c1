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
	private int currentCostume_;
	private double x_;
	private double y_;
	private double size_ = 100;
	private double direction_ = 90;
	private boolean visible_ = true;
	private int layerOrder_;
	private String rotationStyle_ = "all around";
	private boolean draggable_;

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
		currentCostume_ = (int) JSONReader.getDouble(values, "currentCostume", currentCostume_);
		x_ = JSONReader.getDouble(values, "x", x_);
		y_ = JSONReader.getDouble(values, "y", y_);
		size_ = JSONReader.getDouble(values, "size", size_);
		direction_ = JSONReader.getDouble(values, "direction", direction_);
		visible_ = JSONReader.getBoolean(values, "visible", visible_);
		layerOrder_ = (int) JSONReader.getDouble(values, "layerOrder", layerOrder_);
		rotationStyle_ = JSONReader.getString(values, "rotationStyle", rotationStyle_);
		draggable_ = JSONReader.getBoolean(values, "draggable", draggable_);
		if(name_.isEmpty()) {
			errors.addError("A target has no name");
		}
	}

	@SuppressWarnings("unchecked")
	private static void readLists(Object from, Map<String, List<Object>> into) {
		if(from instanceof Map) {
			for(Map.Entry<String, Object> e : ((Map<String, Object>) from).entrySet()) {
				if((e.getValue() instanceof List) && !((List<Object>) e.getValue()).isEmpty()) {
					into.put(e.getKey(), (List<Object>) e.getValue());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Asset[] readAssets(List<Object> list) {
		return list.stream().filter(o -> o instanceof Map).map(o -> new Asset((Map<String, Object>) o)).toArray(Asset[]::new);
	}

	public boolean isStageValue() {
		return isStage_;
	}

	public String getNameValue() {
		return name_;
	}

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

	public int getCurrentCostumeValue() {
		return currentCostume_;
	}

	public double getXValue() {
		return x_;
	}

	public double getYValue() {
		return y_;
	}

	public double getSizeValue() {
		return size_;
	}

	public double getDirectionValue() {
		return direction_;
	}

	public boolean getVisibleValue() {
		return visible_;
	}

	public int getLayerOrderValue() {
		return layerOrder_;
	}

	public String getRotationStyleValue() {
		return rotationStyle_;
	}

	public boolean getDraggableValue() {
		return draggable_;
	}
}
