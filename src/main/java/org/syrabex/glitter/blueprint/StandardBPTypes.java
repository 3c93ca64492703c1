package org.syrabex.glitter.blueprint;

/**
 * The shared blueprint types. Each is a single instance, so the same type is always the same
 * object.
 */
public final class StandardBPTypes {
	public static final BPTypeI ANY_TYPE = BPTypeI.TypeUserI::setIsAny;
	public static final BPTypeI DOUBLE_TYPE = BPTypeI.TypeUserI::setIsDouble;
	public static final BPTypeI INT_TYPE = BPTypeI.TypeUserI::setIsInt;
	public static final BPTypeI UBYTE_TYPE = BPTypeI.TypeUserI::setIsUnsignedByte;

	private StandardBPTypes() {
	}
}
