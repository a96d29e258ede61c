// A small working replacement for the app's update server (FTP, numbered files of SQL lines in
// /update/), which can't be had here. MockFtpServer's FakeFtpServer does the FTP work; its
// /update/ folder holds the files of stubs/update/.
package com.cynotro.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FtpServer {

	private static FakeFtpServer server;

	/** Starts the server on port 21, once. */
	public static synchronized void avvia() {
		if (server != null)
			return;
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/update"));
		try {
			for (File f : new File("stubs/update").listFiles())
				fs.add(new FileEntry("/update/" + f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			server = new FakeFtpServer();
			server.setServerControlPort(21);
			server.addUserAccount(new UserAccount("ftpuser", "FTP_PASSWORD", "/"));
			server.setFileSystem(fs);
			server.start();
			while (!server.isStarted())
				Thread.sleep(10);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
