package device;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Device stand-in: a GL11 with no GPU behind it. It counts every call by name and hands out
 * fresh names for glGen*; every other call returns zero.
 */
public final class RecordingGL {

	/** Calls seen so far, by method name. */
	public final Map<String, Integer> calls = new TreeMap<>();
	private int nextName = 1;
	public final GL11 gl;

	public RecordingGL() {
		gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
					String name = method.getName();
					calls.merge(name, 1, Integer::sum);
					if (name.startsWith("glGen") && args != null && args.length >= 2) {
						int n = (Integer) args[0];
						if (args[1] instanceof int[])
							for (int i = 0; i < n; i++)
								((int[]) args[1])[(Integer) args[2] + i] = nextName++;
						else if (args[1] instanceof IntBuffer)
							for (int i = 0; i < n; i++)
								((IntBuffer) args[1]).put(nextName++);
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					if (type == String.class)
						return "";
					if (method.getDeclaringClass() == Object.class)
						return name.equals("hashCode") ? System.identityHashCode(proxy)
								: name.equals("equals") ? proxy == args[0] : "RecordingGL";
					return null;
				});
	}

	/** @return how often the named GL call was made */
	public int count(String name) {
		return calls.getOrDefault(name, 0);
	}
}
