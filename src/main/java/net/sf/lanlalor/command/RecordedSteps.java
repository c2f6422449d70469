package net.sf.lanlalor.command;

import java.util.ArrayList;
import java.util.List;

/** The steps that one session recorded, in order. */
public class RecordedSteps {
	private final List<String> steps = new ArrayList<String>();
	private int taken = 0;

	public synchronized void record(String step) {
		steps.add(step);
	}

	/** The steps recorded since the last call, joined with ","; "" when there are none. */
	public synchronized String getNewStepsAsString() {
		String newSteps = String.join(",", steps.subList(taken, steps.size()));
		taken = steps.size();
		return newSteps;
	}

	public synchronized String getAllStepsAsString() {
		return String.join(",", steps);
	}

	public synchronized void clear() {
		steps.clear();
		taken = 0;
	}
}
