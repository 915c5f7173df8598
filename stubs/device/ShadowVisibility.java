package device;

import android.opengl.Visibility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in: a Java frustumCullSpheres for Robolectric, whose native Visibility returns 0.
 * A sphere is kept unless it lies wholly outside one plane of the frustum of the given
 * column-major matrix.
 */
@Implements(Visibility.class)
public class ShadowVisibility {

	@Implementation
	protected static int frustumCullSpheres(float[] mvp, int mvpOffset, float[] spheres, int spheresOffset,
			int spheresCount, int[] results, int resultsOffset, int resultsCapacity) {
		int found = 0;
		for (int s = 0; s < spheresCount && found < resultsCapacity; s++) {
			int p = spheresOffset + 4 * s;
			boolean inside = true;
			for (int plane = 0; plane < 6 && inside; plane++) {
				int row = plane / 2;
				float sign = plane % 2 == 0 ? 1f : -1f;
				float a = mvp[mvpOffset + 3] + sign * mvp[mvpOffset + row];
				float b = mvp[mvpOffset + 7] + sign * mvp[mvpOffset + 4 + row];
				float c = mvp[mvpOffset + 11] + sign * mvp[mvpOffset + 8 + row];
				float d = mvp[mvpOffset + 15] + sign * mvp[mvpOffset + 12 + row];
				float length = (float) Math.sqrt(a * a + b * b + c * c);
				inside = a * spheres[p] + b * spheres[p + 1] + c * spheres[p + 2] + d >= -spheres[p + 3] * length;
			}
			if (inside)
				results[resultsOffset + found++] = s;
		}
		return found;
	}
}
