package scene;

import io.DataSource;

/**
 * Channel is used to hold animated transformation values
 * in a compressed evenly-spaced keyframed representation.
 */
public final class Channel {
	
	// ********* Fields/Attributes ***********************************************************
	
	/**
	 * A constant value that is used during playback if the channel is not animated
	 */
	private float constant; // Constant value to hold

	/**
	 * Animation values, one per frame
	 */
	private float[] values;
	
	/**
	 * Flag whether this channel is animated
	 */
	private boolean animated = false;
	
	// ********* Methods ********************************************************************** 
	
	public final float evaluate(final float t, final int frameA, final int frameB) {
		if (animated == false) {
			return constant;
		} else {
			// Linear blend between two stored frames. For example, t = 0.25 with values 4 and 8
			// gives 4 * 0.75 + 8 * 0.25 = 5.
			return values[frameA] * (1 - t) + values[frameB] * t;
		}
	}
	
	public final void load(final DataSource source, final int frameCount) {		
		final byte animationFlag = source.readByte();
		// Flag 0 means a single constant float follows. Any other value means per-frame data
		// follows.
		if (animationFlag == 0) {
			animated = false;
			constant = source.readFloat();
		} else {
			animated = true;
			values = new float[frameCount];
			for (int i = 0; i < frameCount;) {
				final float in = source.readFloat();
				// Marker for a run of repeated values: count, then the value
				if (in == 7654321) {
					short repeat = source.readShort();
					float repeatValue = source.readFloat();
					// i advances in both branches, so one marker entry fills repeat slots with a
					// single float read.
					for(int j=0; j < repeat; j++) values[i++] = repeatValue;
				} else {
					values[i] = in;
					i++;
				}
			}
		}
	}
	
}
