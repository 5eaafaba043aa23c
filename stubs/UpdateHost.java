// A stand-in for the update host that the console's "Update..." window asks (port 80): it answers
// "GET <path>" with the file at that path under the folder it serves, and nothing when there is
// none. Not the real host. Start it with: java stubs/UpdateHost.java [folder] [port]
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class UpdateHost {
	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 0 ? args[0] : "stubs/update");
		ServerSocket server = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("Update host stand-in serving " + root + " on port " + server.getLocalPort());
		while (true) {
			try (Socket s = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				if (line != null && line.startsWith("GET ")) {
					File file = new File(root, line.substring(4).trim());
					System.out.println(line + (file.isFile() ? "" : " (no such file)"));
					if (file.isFile()) {
						Files.copy(file.toPath(), s.getOutputStream());
					}
				}
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
		}
	}
}
