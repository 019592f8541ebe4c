/*
 * Opens a password-authenticated SFTP session and stores an input stream in a remote directory as
 * a timestamped zip file. connect keeps the channel in sftpChannel and returns it, upload takes a
 * channel explicitly, and disconnect closes the stored channel. Calls therefore go connect, then
 * upload with the returned channel, then disconnect.
 */
package com.pax.poslink.device;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class SftpUploader {

    /** The known_hosts file (OpenSSH's format) that holds the host keys of the upload servers. */
    public static String knownHosts = System.getProperty("user.home") + "/.ssh/known_hosts";

    public ChannelSftp sftpChannel = null;

    public ChannelSftp connect(String host, int port, String username, String password) {
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts(knownHosts);
            Session session = jsch.getSession(username, host, port);
            session.setPassword(password);
            final Properties properties = new Properties();
            // A server whose host key is not in knownHosts is refused.
            properties.put("StrictHostKeyChecking", "yes");
            session.setConfig("PreferredAuthentications", "password");
            session.setConfig(properties);
            // The session and channel connects each wait up to 15000 ms. Any failure is logged,
            // and connect returns the current sftpChannel, which is null if no earlier connect
            // succeeded.
            session.connect(15000);
            Channel channel = session.openChannel("sftp");
            channel.connect(15000);
            sftpChannel = (ChannelSftp) channel;
        } catch (Exception e) {
            LogStaticWrapper.getLog().e(e.getLocalizedMessage());
        }
        return sftpChannel;
    }

    public void upload(String sftpDir, InputStream inputStream, ChannelSftp channel) throws SftpException {
        channel.cd(sftpDir);
        Date currentTime = Calendar.getInstance().getTime();
        // The remote name is a fixed prefix plus the local time as yyyyMMddHHmmss and .zip, so two
        // uploads in the same second get the same name.
        channel.put(inputStream, "RenvaNix" + new SimpleDateFormat("yyyyMMddHHmmss").format(currentTime).concat(".zip"));
    }

    public void disconnect() {
        // Requires a prior successful connect, since sftpChannel is null until then.
        sftpChannel.disconnect();
    }
}
