package com.alvolor.macros;

import com.atlassian.confluence.macro.Macro;

/**
 * A Zen macro that takes no body: the editor offers it none and the old renderer renders none.
 */
public abstract class NoBodyMacro extends ZenBaseMacro
{
	/**
	 * The editor reads this; the old renderer reads hasBody below.
	 */
	@Override
	public Macro.BodyType getBodyType()
	{
		return Macro.BodyType.NONE;
	}

	@Override
	public boolean hasBody()
	{
		return false;
	}
}
