// A stand-in for the chat server that the bot logs on to: a small working server written from
// shared/chat-protocol.md, not the real one. It logs on any name with any password, puts each
// client in the channel "Chat" and carries channels, talk, whispers, emotes, /whois, op, /kick,
// /ban, /unban, /rejoin and /ignore between its clients. Any plain line client can log on beside
// the bot (nc localhost 6112, then a name line and a password line).
// Start it with: java stubs/ChatServer.java [port]
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class ChatServer {
	static final Vector<Client> clients = new Vector<Client>();
	//Banned names (lower case) of each channel
	static final Hashtable<String, Set<String>> bans = new Hashtable<String, Set<String>>();

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 6112);
		System.out.println("Chat server stand-in on port " + server.getLocalPort());
		Thread keepAlive = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {}
					synchronized (clients) {
						for (Client c : clients) c.send("2000 NULL");
					}
				}
			}
		};
		keepAlive.setDaemon(true);
		keepAlive.start();
		while (true) {
			new Client(server.accept()).start();
		}
	}

	static Client find(String name) {
		for (Client c : clients) {
			if (c.name.equalsIgnoreCase(name)) return c;
		}
		return null;
	}

	static Set<String> bans(String channel) {
		String key = channel.toLowerCase();
		if (!bans.containsKey(key)) bans.put(key, new HashSet<String>());
		return bans.get(key);
	}

	static class Client extends Thread {
		final Socket socket;
		PrintWriter out;
		String name = "", channel;
		boolean op;
		final Set<String> ignored = new HashSet<String>();

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				//The bot sends 0x03 0x04 before its name; a person just types the name
				String wanted = in.readLine().replaceAll("[\\x00-\\x1f]", "").trim();
				in.readLine();
				synchronized (clients) {
					name = wanted;
					for (int n = 2; find(name) != null; n++) name = wanted + "#" + n;
					clients.add(this);
					System.out.println(name + " logged on");
					send("2010 NAME " + name);
					join("Chat");
				}
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					synchronized (clients) {
						handle(line.trim());
					}
				}
			} catch (Exception e) {
			} finally {
				synchronized (clients) {
					if (clients.remove(this)) System.out.println(name + " logged off");
					if (channel != null) leave();
				}
				try {
					socket.close();
				} catch (Exception e) {}
			}
		}

		void send(String line) {
			out.println(line);
		}

		void error(String text) {
			send("1019 ERROR \"" + text + "\"");
		}

		String flags() {
			return op ? "0002" : "0000";
		}

		//To everyone else in the channel who doesn't ignore this client
		void toChannel(String line) {
			for (Client c : clients) {
				if (c != this && channel != null && channel.equals(c.channel) && !c.ignored.contains(name.toLowerCase())) {
					c.send(line);
				}
			}
		}

		void join(String to) {
			if (bans(to).contains(name.toLowerCase())) {
				error("You are banned from that channel.");
				return;
			}
			if (channel != null) leave();
			// The first client in any channel, Chat included, becomes its operator here, whereas
			// on Battle.net public channels such as Chat have no operator.
			op = true;
			for (Client c : clients) {
				if (to.equals(c.channel)) op = false;
			}
			channel = to;
			send("1007 CHANNEL \"" + to + "\"");
			for (Client c : clients) {
				if (to.equals(c.channel)) send("1001 USER " + c.name + " " + c.flags() + " [CHAT]");
			}
			for (Client c : clients) {
				if (c != this && to.equals(c.channel)) c.send("1002 JOIN " + name + " " + flags() + " [CHAT]");
			}
		}

		void leave() {
			for (Client c : clients) {
				if (c != this && channel.equals(c.channel)) c.send("1003 LEAVE " + name + " " + flags());
			}
			channel = null;
			op = false;
		}

		void handle(String line) {
			if (line.length() == 0) return;
			if (!line.startsWith("/")) {
				if (channel == null) error("You are not in a channel.");
				else toChannel("1005 TALK " + name + " " + flags() + " \"" + line + "\"");
				return;
			}
			String command = line.split(" ")[0].toLowerCase();
			String rest = line.substring(command.length()).trim();
			String target = rest.split(" ")[0];
			String text = rest.substring(target.length()).trim();
			Client c = find(target);
			if (command.equals("/join") && rest.length() > 0) {
				join(rest);
			} else if (command.equals("/rejoin") && channel != null) {
				join(channel);
			} else if (command.equals("/msg") || command.equals("/w") || command.equals("/whisper")) {
				if (c == null) {
					error("That user is not logged on.");
					return;
				}
				if (!c.ignored.contains(name.toLowerCase())) c.send("1004 WHISPER " + name + " " + flags() + " \"" + text + "\"");
				send("1010 WHISPER " + c.name + " " + c.flags() + " \"" + text + "\"");
			} else if (command.equals("/me") && channel != null) {
				toChannel("1023 EMOTE " + name + " " + flags() + " \"" + rest + "\"");
			} else if (command.equals("/whois")) {
				if (c == null) error("That user is not logged on.");
				else send("1018 INFO \"" + c.name + " is using [CHAT] in " + (c.channel == null ? "no channel" : "the channel " + c.channel) + ".\"");
			} else if (command.equals("/kick") || command.equals("/ban") || command.equals("/unban")) {
				if (!op) {
					error("You are not a channel operator.");
				} else if (c == this) {
					error("You can't " + command.substring(1) + " yourself.");
				} else if (command.equals("/unban")) {
					bans(channel).remove(target.toLowerCase());
				} else if (command.equals("/kick") && (c == null || !channel.equals(c.channel))) {
					error("That user is not in the channel.");
				} else {
					if (command.equals("/ban")) bans(channel).add(target.toLowerCase());
					if (c != null && channel.equals(c.channel)) {
						c.leave();
						c.send("1018 INFO \"You were " + (command.equals("/ban") ? "banned" : "kicked") + " out of the channel by " + name + ".\"");
					}
				}
			} else if (command.equals("/ignore") && target.length() > 0) {
				ignored.add(target.toLowerCase());
				send("1018 INFO \"Ignoring " + target + ".\"");
			} else {
				error("That is not a valid command.");
			}
		}
	}
}
