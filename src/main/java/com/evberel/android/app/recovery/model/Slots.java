package com.evberel.android.app.recovery.model;

/**
 * The planning of a PDLP2 child. Its parsing, serial form and quota arithmetic now live in
 * com.android.arsnova.utils.stats.Slots, which the planning screens use too.
 */
public class Slots extends com.android.arsnova.utils.stats.Slots {

	public Slots() {
		super();
	}

	public Slots(String slotsMaxesStats) {
		super(slotsMaxesStats);
	}
}
