package org.syrabex.glitter.script.general;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * "backdropIndex": the number of the stage's current backdrop, the first being 1, as for
 * costumeIndex. Read only; the backdrop is switched through "backdrop".
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BackdropIndexVariable extends AbstractAppItemVariable
{
	private static final int FIRST_BACKDROP_INDEX = 1;

	// Made before INSTANCE, which is built with it.
	private static final BPItemI BACKDROP_INDEX = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
			.setAsBackdropIndex(FIRST_BACKDROP_INDEX);

	public static final BackdropIndexVariable INSTANCE = new BackdropIndexVariable();

	private BackdropIndexVariable()
	{
		super(StandardGTypes.INT_TYPE, BACKDROP_INDEX);
	}
}
