/*
 * Runs SftpUploader and LogUploader against an in-process sshd SFTP server. The server starts for
 * each test on a free loopback port, with one user/password login and a virtual root inside a
 * temporary folder. The uploader's static knownHosts path points at a file holding the server's
 * key when a test needs the host accepted. It is reset after each test because it is shared state.
 * The tests cover a full upload, two refused connects and LogUploader's early stop.
 */
package com.pax.poslink.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jcraft.jsch.ChannelSftp;
import com.pax.poslink.entity.UploadResult;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;

// Plain JUnit, against an SFTP server (sshd, test scope) on 127.0.0.1.
public class SftpUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 picks a free port, and the socket is closed at once so sshd can bind the
        // same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        // The host key is generated inside the temporary folder, so a connect that checks it needs
        // the known_hosts file that knowTheServer writes.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.newFile("hostkey").toPath()));
        // Only this one user and password pair is accepted, which is what the wrong-password test
        // relies on.
        server.setPasswordAuthenticator((user, password, session) -> "logs".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Remote paths resolve under the root folder, which is why the upload is looked for at
        // root/logs/SN42 in the temporary folder.
        server.setFileSystemFactory(new VirtualFileSystemFactory(tmp.newFolder("root").toPath()));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
        // knownHosts is static, so it is put back to the per-user default to keep one test's
        // temporary path out of the next test.
        SftpUploader.knownHosts = System.getProperty("user.home") + "/.ssh/known_hosts";
    }

    /** A known_hosts file that holds the server's host key. */
    private void knowTheServer() throws Exception {
        KeyPair key = server.getKeyPairProvider().loadKeys(null).iterator().next();
        File knownHosts = tmp.newFile("known_hosts");
        // A host on a non-default port is written as [host]:port in known_hosts, followed by the
        // key in its public-key text form.
        Files.writeString(knownHosts.toPath(), "[127.0.0.1]:" + port + " " + PublicKeyEntry.toString(key.getPublic()) + "\n");
        SftpUploader.knownHosts = knownHosts.getPath();
    }

    // L3: connect with a password, make the remote folder, put the zip into it as RenvaNix<timestamp>.zip.
    @Test
    public void uploadsIntoRemoteDir() throws Exception {
        knowTheServer();
        SftpUploader uploader = new SftpUploader();
        ChannelSftp channel = uploader.connect("127.0.0.1", port, "logs", "secret");
        assertNotNull(channel);
        // The nested remote folder must exist before upload puts the file into it.
        LogUploader.ensureRemoteDir(channel, "/logs/SN42");
        byte[] zip = {'P', 'K', 3, 4, 1, 2};
        uploader.upload("/logs/SN42", new ByteArrayInputStream(zip), channel);
        uploader.disconnect();

        File[] put = new File(tmp.getRoot(), "root/logs/SN42").listFiles();
        assertEquals(1, put.length);
        // Exactly one file is expected: the prefix, fourteen digits and .zip, holding the six sent
        // bytes unchanged.
        assertEquals(true, put[0].getName().matches("RenvaNix\\d{14}\\.zip"));
        assertArrayEquals(zip, Files.readAllBytes(put[0].toPath()));
    }

    @Test
    public void wrongPasswordGivesNoChannel() throws Exception {
        knowTheServer();
        assertNull(new SftpUploader().connect("127.0.0.1", port, "logs", "wrong"));
    }

    @Test
    public void serverWithAnUnknownHostKeyGivesNoChannel() {
        // The path names a file that was never created in the temporary folder, so no known key
        // matches the server and connect gives null.
        SftpUploader.knownHosts = new File(tmp.getRoot(), "known_hosts").getPath();
        assertNull(new SftpUploader().connect("127.0.0.1", port, "logs", "secret"));
    }

    // LogUploader decrypts its parameter with a key that the code leaves empty, so it stops there with 2.
    @Test
    public void logUploaderStopsAtItsEmptyKey() throws Exception {
        File log = tmp.newFile("POSLog20260101.log");
        Files.write(log.toPath(), "line".getBytes());
        UploadResult result = new UploadResult();
        // The call returns 2 and leaves the result's sn null.
        assertEquals(2, LogUploader.uploadLogs("00112233445566778899aabbccddeeff", new String[]{log.getPath()}, result));
        assertNull(result.sn);
    }
}
