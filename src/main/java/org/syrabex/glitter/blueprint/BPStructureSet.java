package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.EventIndex;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.RootBlockIndex;

/**
 * The structures of one object: its custom blocks, its event blocks and its variables. The
 * block arrays are sized when the object's root data is made, one slot per block.
 */
public final class BPStructureSet {
	private final BCommandSet[] functions_;
	private final BCommandSet[] eventBlocks_;
	private final EventBlock[] eventTriggers_;
	private final BPVariableSet variables_;

	public BPStructureSet(int functionCount, int eventBlockCount, BPVariableSet variables) {
		functions_ = new BCommandSet[functionCount];
		eventBlocks_ = new BCommandSet[eventBlockCount];
		eventTriggers_ = new EventBlock[eventBlockCount];
		variables_ = variables;
	}

	public void setFunction(LocalFunctionIndex index, BCommandSet commands) {
		functions_[index.getLookupIndex()] = commands;
	}

	/**
	 * The event block in its slot, with what starts it: the message, key, backdrop or scene name,
	 * or the timer or loudness value, where the kind has one.
	 */
	public void setEventBlock(RootBlockIndex blockIndex, BPEventInfo.EventKind kind, EventIndex eventIndex,
			MessageIndex messageOrNull, String nameOrNull, BPItemI valueOrNull, BCommandSet commands) {
		eventBlocks_[blockIndex.getLookupIndex()] = commands;
		eventTriggers_[blockIndex.getLookupIndex()] = new EventBlock(kind, eventIndex, messageOrNull, nameOrNull,
				valueOrNull, commands);
		commands.setEventTrigger(eventTriggers_[blockIndex.getLookupIndex()]);
	}

	public static final EventBlock[] formAllEventTriggers(BPStructureSet structures) {
		return structures.eventTriggers_.clone();
	}

	public static final class EventBlock {
		private final BPEventInfo.EventKind kind_;
		private final EventIndex eventIndex_;
		private final MessageIndex messageOrNull_;
		private final String nameOrNull_;
		private final BPItemI valueOrNull_;
		private final BCommandSet commands_;

		EventBlock(BPEventInfo.EventKind kind, EventIndex eventIndex, MessageIndex messageOrNull, String nameOrNull,
				BPItemI valueOrNull, BCommandSet commands) {
			kind_ = kind;
			eventIndex_ = eventIndex;
			messageOrNull_ = messageOrNull;
			nameOrNull_ = nameOrNull;
			valueOrNull_ = valueOrNull;
			commands_ = commands;
		}

		public BPEventInfo.EventKind getKind() {
			return kind_;
		}

		public EventIndex getEventIndex() {
			return eventIndex_;
		}

		public MessageIndex getMessageOrNull() {
			return messageOrNull_;
		}

		public String getNameOrNull() {
			return nameOrNull_;
		}

		public BPItemI getValueOrNull() {
			return valueOrNull_;
		}

		public BCommandSet getCommands() {
			return commands_;
		}
	}

	public static final BPVariableSet formAllVariables(BPStructureSet structures) {
		return structures.variables_;
	}

	/**
	 * Copies, so a result already formed is not changed by later use of the set.
	 */
	public static final BCommandSet[] formAllFunctions(BPStructureSet structures) {
		return structures.functions_.clone();
	}

	public static final BCommandSet[] formAllEventBlocks(BPStructureSet structures) {
		return structures.eventBlocks_.clone();
	}
}
