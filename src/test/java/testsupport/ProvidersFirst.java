package testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.spi.FileSystemProvider;

/**
 * Lists the installed file system providers once, before any test, so that the JDK builds and keeps that list
 * with the test class path's own loader and not with Robolectric's sandbox, which cannot make sshd's provider.
 */
public class ProvidersFirst extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
