/*
 * Loads a named class from a dex or jar path through a new DexClassLoader, then links it with
 * resolveClass before returning it to the caller.
 */
package th.garvilio.petplus;

import dalvik.system.DexClassLoader;

public class AndroidClassLoader extends ClassLoader {

	public AndroidClassLoader() {
		super();
	}
	
	public synchronized Class loadClassByPath(String dexPath,
			String optimizedDirectory,
			String libraryPath,
			ClassLoader parent,
			String classFullName) throws ClassNotFoundException {
		DexClassLoader loader=new DexClassLoader(dexPath, optimizedDirectory, libraryPath, parent);
		Class cls=loader.loadClass(classFullName);
		resolveClass(cls);
		return cls;
	}
}
