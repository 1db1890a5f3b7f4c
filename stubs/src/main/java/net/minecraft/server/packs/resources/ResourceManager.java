// Stand-in for Minecraft's ResourceManager: finds resources on the class path under one root ("data" for the server, "assets" for the client), as <root>/<namespace>/<path>; no resource packs, no reloading.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Looks up one id by asking the class loader for root/namespace/path. Lists a folder by walking
 * each class-path copy of the root, whether a jar or a directory, and passing every file name to
 * offer, which splits it into namespace and path and keeps the ids the filter accepts, sorted by
 * their string form. Minecraft's ResourceManager is an interface backed by packs, not a class
 * reading the class path.
 */
public class ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public ResourceManager(String root) {
        this.root = root;
        this.loader = ResourceManager.class.getClassLoader();
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = loader.getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every resource whose path lies under the given folder and whose id passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection jar) {
                    jar.setUseCaches(false);
                    try (JarFile file = jar.getJarFile()) {
                        Enumeration<JarEntry> entries = file.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory()) offer(entry.getName(), folder, filter, found);
                        }
                    }
                } else if ("file".equals(url.getProtocol())) {
                    Path base = Paths.get(url.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve(root))) {
                        files.filter(Files::isRegularFile)
                                .forEach(p -> offer(base.relativize(p).toString().replace('\\', '/'), folder, filter, found));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException("Could not list resources under " + root + "/*/" + folder, e);
        }
        return found;
    }

    private void offer(String name, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) {
        String prefix = root + "/";
        if (!name.startsWith(prefix)) return;
        String rest = name.substring(prefix.length());
        int slash = rest.indexOf('/');
        if (slash < 0) return;
        String namespace = rest.substring(0, slash);
        String path = rest.substring(slash + 1);
        if (!path.startsWith(folder + "/")) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        if (filter.test(id)) found.put(id, new Resource(loader.getResource(name)));
    }
}
