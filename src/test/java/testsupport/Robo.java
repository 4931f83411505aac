package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

/** Helpers for tests whose work hops between the main looper and worker threads. */
public final class Robo {
    private Robo() {
    }

    /** Idles the main looper until the condition holds; false when the time runs out first. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The argument of the last message Unity got for this method, or null. */
    public static String lastUnity(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    /** Clears the recorded messages, idles until Unity gets one for this method and returns its argument. */
    public static String awaitUnity(Runnable call, String method, long timeoutMs) {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        call.run();
        idleUntil(() -> lastUnity(method) != null, timeoutMs);
        return lastUnity(method);
    }
}
