/*
 * Keeps one process-wide pressed flag per game action, fed by Android key events and read by
 * polling. onKeyEvent sets a flag on ACTION_DOWN and clears it on ACTION_UP for the keys mapped to
 * that action, and the is* getters return the latest value. A caller must route key events here
 * before the getters reflect them. Because all fields are static, every reader sees the same
 * state.
 */
package app.engine;

import android.view.KeyEvent;

public final class KeyInput
{
    /**
     * Each flag starts false and stays true from a mapped key's ACTION_DOWN until an ACTION_UP for
     * any key mapped to the same action. For example, with A and DPAD_LEFT both held, releasing A
     * sets left to false although DPAD_LEFT is still down.
     */
    private static boolean left;
    private static boolean right;
    private static boolean up;
    private static boolean down;
    private static boolean boost;
    private static boolean confirm;
    private static boolean fire;
    private static boolean back;

    /**
     * Returns true only for an ACTION_DOWN or ACTION_UP of a mapped key. An unmapped key, or any
     * other action such as ACTION_MULTIPLE, returns false and changes no flag.
     */
    public static boolean onKeyEvent(KeyEvent event)
    {
        boolean consume = true;
        if(event.getAction() == KeyEvent.ACTION_DOWN)
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_Q:
                    left = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_D:
                    right = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_S:
                    down = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_Z:
                    up = true;
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_J:
                    confirm = true;
                    break;

                case KeyEvent.KEYCODE_K:
                case KeyEvent.KEYCODE_BUTTON_X:
                    fire = true;
                    break;

                case KeyEvent.KEYCODE_L:
                case KeyEvent.KEYCODE_BUTTON_Y:
                    boost = true;
                    break;

                case KeyEvent.KEYCODE_BACK:
                    back = true;
                    break;

                // Unmapped keys report false, so Android treats the event as unhandled.
                default:
                    consume = false;
            }
        else if(event.getAction() == KeyEvent.ACTION_UP)
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_Q:
                    left = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_D:
                    right = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_S:
                    down = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_Z:
                    up = false;
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_J:
                    confirm = false;
                    break;

                case KeyEvent.KEYCODE_K:
                case KeyEvent.KEYCODE_BUTTON_X:
                    fire = false;
                    break;

                case KeyEvent.KEYCODE_L:
                case KeyEvent.KEYCODE_BUTTON_Y:
                    boost = false;
                    break;

                case KeyEvent.KEYCODE_BACK:
                    back = false;
                    break;

                default:
                    consume = false;
            }
        else
            consume = false;

        return consume;
    }

    /**
     * Each getter returns the flag as onKeyEvent last wrote it; nothing resets the flags between
     * polls, so a held key reads true on every poll.
     */
    public static boolean isLeft()
    {
        return left;
    }

    public static boolean isRight()
    {
        return right;
    }

    public static boolean isUp()
    {
        return up;
    }

    public static boolean isDown()
    {
        return down;
    }

    public static boolean isConfirm()
    {
        return confirm;
    }

    public static boolean isFire()
    {
        return fire;
    }

    public static boolean isBoost()
    {
        return boost;
    }

    public static boolean isBack()
    {
        return back;
    }
}
