package ch.fenravia.titilisexplore.host;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ch.fenravia.titilisexplore.TitlisApplication;
import dalvik.system.DexFile;

/**
 * Host part that Robolectric lacks: on a device, the app's dex lists its classes; here a DexFile opened on the app's
 * code path lists the classes the build compiled for the app (the folder or jar that holds TitlisApplication).
 * Registered for every run and test in robolectric.properties.
 */
@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowDexFile {

    /**
     * The file name is ignored: every DexFile lists the same classes, those found where
     * TitlisApplication was loaded from.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        try {
            String self = TitlisApplication.class.getName().replace('.', '/') + ".class";
            String location = TitlisApplication.class.getClassLoader().getResource(self).toString();
            // Cutting the class's own path leaves the root URL, e.g.
            // "file:/x/classes/ch/…/TitlisApplication.class" becomes "file:/x/classes/".
            location = location.substring(0, location.length() - self.length());
            if (location.startsWith("jar:")) {
                // A jar root reads "jar:file:/x/app.jar!/"; dropping "jar:" and the trailing "!/"
                // leaves the jar file's URL.
                location = location.substring("jar:".length(), location.length() - "!/".length());
            }
            Path root = new File(new java.net.URI(location)).toPath();
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(className(root.relativize(p).toString())));
                }
            } else {
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(root.toFile())) {
                    jar.stream().filter(e -> e.getName().endsWith(".class")).forEach(e -> names.add(className(e.getName())));
                }
            }
        } catch (java.io.IOException | URISyntaxException e) {
            // entries() declares no checked exception, so a failed listing surfaces unchecked.
            throw new IllegalStateException(e);
        }
        // Sorted so the order depends neither on the file walk nor on the jar's entry order.
        Collections.sort(names);
        return Collections.enumeration(names);
    }

    private static String className(String path) {
        // A folder walk gives the platform's separator and jar entries always use '/', so both are
        // replaced. For example, "a/b/C.class" becomes "a.b.C".
        return path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
    }
}
