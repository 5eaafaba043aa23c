import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
  The purpose of the <B>Connector</B> is to provide the 
  bot with a <B>socket connection</B> and <B>input- and 
  print writers</B> in order for it to be able to talk to 
  the battle.net servers. It also logs in to a specified 
  user account.
*/
public class Connector {
	protected static final char CTRL_C = 0x03;
	protected static final char CTRL_D = 0x04;
	protected Socket sockan;
	protected PrintWriter out;
	protected BufferedReader in;
	protected Bot bot;
	protected String host;
	/**
	 * Port the socket always connects to.
	 */
	protected int port = 6112;
	
	
	public Connector(Bot b) {
		bot = b;
	}
	
	/**
	  The <CODE>closeSocket()</CODE> method closes the socket
	  (no shit :). Using it is the same as logging out from 
	  battle.net, or "<code>/quit</code>".
	  
	  @see #getIn
	  @see #getOut
	*/
	public void closeSocket() {
		try {
			sockan.close();
		} catch (IOException ioe) {
			Bot.message(3, "Error while trying to close socket: " + ioe);
		}
	}
	
	/**
	  This is the crucial junk (it's the thing that 
	  connects the bot to the beef itself). It logs in for
	  account <I>username</I> with a password <I>password</I> 
	  and 
	  stores the input- and output references. This way, 
	  the bot can send and receive data directly from the 
	  battle.net servers.
	  
	  @see #getIn
	  @see #getOut
	*/
	public boolean connect(String host, String username, String password) {
		// Returns true only after the server reports the logged in name; every failure is reported
		// and returns false.
		this.host = host;
		Bot.message(2, "Connecting to " + host + "...");
		try {
			sockan = new Socket(host, port);
			out = new PrintWriter(sockan.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(sockan.getInputStream()));
		} catch (InterruptedIOException ioie) {
			Bot.message(2, "Too slow!");
			return false;
		} catch (NullPointerException npe) {
			Bot.message(2, "Nah, don't like that one!");
			return false;
		} catch (NoRouteToHostException nrthe) {
			Bot.message(2, "Nopes, can't find a route to that!");
			return false;
		} catch (UnknownHostException uhe) {
			Bot.message(2, "Couldn't find " + host + ".");
			return false;
		} catch (ConnectException ce) {
			Bot.message(2, "There's no answer!");
			return false;
		} catch (Exception e) {
			Bot.message(3, "Error attempting to connect: " + e);
			return false;
		}

		// If the bot was told to stop while connecting, the open socket is left and false is
		// returned.
		if (bot.threadStop()) {
			Bot.message(2, "Connector returning");
			return false;
		} else {
			try {
				// The timeout also governs the login reads below, so a silent server ends in the
				// lag message.
				sockan.setSoTimeout(bot.getTimeout());
			} catch(SocketException se) {
				Bot.message(3, "Could not set socket timeout.");
			}
			try {
				Bot.message(2, "Connected! Logging in...");
				int n = 1;
				// Control-C and control-D go first, then the username and password, each on its
				// own line.
				out.print(CTRL_C);
				out.print(CTRL_D);
				out.println(username + "\r\n" + password + "\r\n");
				// read until the server reports the logged in name
				while (n != 0) {
					// readLine gives null at end of stream; the copy then throws the
					// NullPointerException reported as a refused connection.
					String temp = new String(in.readLine());
					Bot.message(0, temp);
					// A "2010" line carries the name as its third token, e.g. "2010 NAME someone"
					// sets someone.
					if (temp.startsWith("2010")) {
						StringTokenizer toker = new StringTokenizer(temp);
						toker.nextToken();
						toker.nextToken();
						bot.setBnetName(toker.nextToken());
						n = 0;
					}
				}
			} catch (InterruptedIOException ioie) {
				Bot.message(2, "Sorry, the server is lagging too much!");
				return false;
			} catch (NullPointerException npe) {
				Bot.message(2, "Connection refused!");
				return false;
			} catch (SocketException se) {
				Bot.message(2, "Connection refused!");
				return false;
			} catch (Exception e) {
				Bot.message(3, "Error in login sequence: " + e);
				return false;
			}
		}
		
		Bot.message(2, "Logged in! Party on!");
		return true;
	}
	
	/**
	  Returns the input reader. If you need the input reader
	  or output writer elsewhere, use this. 
	  
	  @see #getOut
	*/
	public BufferedReader getIn() {
		return in;
	}
	
	/**
	  Returns the output writer. If you need the input reader
	  or output writer elsewhere, use this. 
	  
	  @see #getIn
	*/
	public PrintWriter getOut() {
		return out;
	}
	
} // end of class Connector
