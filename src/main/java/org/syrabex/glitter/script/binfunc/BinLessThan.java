package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * The "<" comparison. The blueprint has a less-than node.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BinLessThan extends AbstractBinaryCompare
{
	// Declared before INSTANCE, which needs it while the class is being set up.
	private static final FunctionHandler BP_NODE = new FunctionHandler()
	{
		@Override
		public BPItemI createItem(BPItemI... args)
		{
			return StandardBPExpressions.createLessThan(args[0], args[1]);
		}
	};

	public static final BinLessThan INSTANCE = new BinLessThan();

	private BinLessThan()
	{
		super("<", MacroBinaryCompare.Operation.LESS_THAN, BP_NODE);
	}
}
