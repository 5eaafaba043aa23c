import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Fetches a file from the update host the way AWTUpdateChecker asks for its info, and saves it
 * under its own name in the working folder. Starts itself from its constructor.
 */
public class Downloader extends Thread {
	String host, file;
	int size;
	
	public Downloader(String host, String file, int size) {
		this.host = host;
		this.file = file;
		this.size = size;
		start();
	}
	
	public void run() {
		// The part after the last '/', or the whole path when there is none: "/javabot/bot.jar"
		// gives "bot.jar". A file of that name is overwritten.
		String name = file.substring(file.lastIndexOf('/') + 1);
		int total = 0;
		try {
			Socket s = new Socket(host, 80);
			// A single bare GET line; everything the host sends until it closes the connection is
			// written to the file.
			new PrintWriter(s.getOutputStream(), true).println("GET " + file);
			InputStream in = s.getInputStream();
			FileOutputStream out = new FileOutputStream(name);
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				total += n;
			}
			out.close();
			s.close();
			// size is only reported beside the count of bytes received.
			Bot.message(2, "Downloaded " + name + ": " + total + " of " + size + " bytes");
		} catch (Exception e) {
			Bot.message(3, "Couldn't download " + file + ": " + e);
		}
	}
}
