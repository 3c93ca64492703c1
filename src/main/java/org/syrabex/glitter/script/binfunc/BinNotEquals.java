package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.library.BPGeneralEquals;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * The "!=" comparison. In the blueprint it is the negated general equality, so == and != always
 * agree on which values are equal.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BinNotEquals extends AbstractBinaryCompare
{
	// Declared before INSTANCE, which needs it while the class is being set up.
	private static final FunctionHandler BP_NODE = new FunctionHandler()
	{
		@Override
		public BPItemI createItem(BPItemI... args)
		{
			return StandardBPExpressions.createNot(new BPGeneralEquals(args[0], args[1]));
		}
	};

	public static final BinNotEquals INSTANCE = new BinNotEquals();

	private BinNotEquals()
	{
		super("!=", MacroBinaryCompare.Operation.NOT_EQUALS, BP_NODE);
	}
}
