package com.melverio.flashlightlanterna;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The light switch that the pages hold. A toggle shows its state as a word (ON or OFF) and a lit
 * or dark bar, so both states show apart.
 */
public class MeuSwitch extends ToggleButton {
	
	public MeuSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
