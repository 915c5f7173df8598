package app.graphics;

import android.util.FloatMath;

import io.DataSource;
import io.FileSystem;

public final class Track {

    private float duration = 25f;

    private int boneCount = 0;
    protected int frameCount = 0;
    private int valCount = 0;

    private float[][][] keys;
    private float[] cachedReturn;

    public float getDuration() {
        return duration;
    }

    protected void load(String resourcePath) {

        DataSource src = FileSystem.openSource(resourcePath + ".anm", true);

        boneCount = (int) src.readShort();
        frameCount = (int) src.readShort();
        // The duration is read as a short, so it is always a whole number.
        duration = (int) src.readShort();
        valCount = (int) src.readShort();

        // first dimension: bone number,
        // per bone the keyframes, and its data quaternion/pos there
        keys = new float[boneCount][frameCount][valCount];
        // sample() returns this same array every time, so each call overwrites the previous
        // result; callers copy values before sampling again.
        cachedReturn = new float[valCount];

        int bone, key, kVal;

        // load bones keys
        for (bone = 0; bone < boneCount; bone++) {
            for (key = 0; key < frameCount; key++) {
                // read keyframe data: valCount floats
                for (kVal = 0; kVal < valCount; kVal++)
                    keys[bone][key][kVal] = src.readFloat();
            }// for
        }// for

        src.close();

    }// load

    protected float[] sample(int _node, float _time, boolean _loop) {

    	
        // _time is normalized, and values outside [0,1] are clamped.
        if (_time < 0f)
            _time = 0f;
        else if (_time >= 1f)
            _time = 1f;

        // With 10 frames and _time 0.37 this gives frame 3 and t = 0.7, blending frames 3 and 4.
        // With _time 1 the index clamps to 9 and t is 0.
        float timeBeforeInterpolation = FloatMath.floor((float) (frameCount) * _time);
        int frameIndex = (int) timeBeforeInterpolation;
        if (frameIndex >= frameCount) {
            frameIndex = frameCount - 1;
        }

        // data from consecutive frames
        int frameDataA = frameIndex;
        int frameDataB = frameDataA + 1;

        // 2 ways, depending if the animation should loop or not
        if (frameDataB >= frameCount) {
            // if the animation loops because it is a cycle
            if (_loop) {
                // A looping track blends its last frame into frame 0.
                frameDataB = 0;
            } else { // not a cycle: hold the last frame
                frameDataB = frameDataA;
            }
        }

        float t = ((float) (frameCount) * _time) - timeBeforeInterpolation;

        float[] a = keys[_node][frameDataA];

        float[] b = keys[_node][frameDataB];

        for (int something = 0; something < valCount; something++) {
            cachedReturn[something] = (a[something] * (1f - t)) + (b[something] * t);
        }

        return cachedReturn;
    }

}
