/*
 * Shows a fixed-size, centred black about frame whose single canvas cycles through pairs of
 * caption and name lines on a background thread. The constructor builds the frame around a
 * NameScroller, packs and shows it, and adds a close handler. It starts the scroller thread last.
 * The volatile keepRunning flag is the only link between the threads: the close handler clears it,
 * and the run loop checks it after each pair and before each cycle. The scroller sets current and
 * erase, then calls repaint, and update draws from those two fields.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

public class AWTAboutWindow {
	final Frame frame;
	/**
	 * Volatile so the scroller thread sees the close handler's write without any other
	 * synchronisation.
	 */
	volatile boolean keepRunning;
		
	/**
	 * Frame background, reused by the scroller to paint over the text column when erasing.
	 */
	final Color bakgrund;
	
	Image image;
	
	/**
	 * A canvas that is also its own Runnable, so run drives the drawing through repaint calls that
	 * end in update.
	 */
	static class NameScroller
	extends Canvas
	implements Runnable {
		
		final private AWTAboutWindow aboutWindow;
		
		String[] caption;
		String[] people;
		int[] location;
		Point[][] pos;
		
		int max;
		Font f1, f2, f3, f4;
		Dimension size;
		Color farbe1, farbe2;
		
		Polygon poly;
		Graphics g;
		int loops;
		
		Image robot;
		
		int current;
		boolean erase;
		
		public NameScroller(AWTAboutWindow window) {
			aboutWindow = window;
			this.farbe1 = new Color(206, 206, 206);
			this.farbe2 = new Color(96, 128, 192);
			this.loops = 0;
			try {
				// Both strings are split on "/", and entry i of one is paired with entry i of the
				// other. StringTokenizer drops empty tokens, so a blank entry is written as a
				// single space.
				StringTokenizer st = new StringTokenizer("J a v a/ / /Programming/Graphics/Server Hosting/Very Special Thanks to/Beta Testing/Beta Testing/Beta Testing/Beta Testing/Greets to/Greets to/Greets to/Greets to/ /and Lastly... :-)/but Definately Not Leastly... :-)/the Test Subjects of.../", "/");
				StringTokenizer st2 = new StringTokenizer(" B a t t l e . n e t   B o t/ / /Jordan Placeholder/Robin Testperson/Kilo/Casey Sample/Taylor Demo/Morgan Example/Riley Mock/tester@mail.example/Quill/Bolt/Mosk/#Java on DALnet/ / / /ZQX on Battle.net!/", "/");
				
				max = st.countTokens();
				// A count mismatch ends the whole JVM with status 1 instead of showing a partial
				// list.
				if (st2.countTokens() != this.max) {
					System.exit(1);	
				}
				
				poly = new Polygon();
				poly.addPoint(0, 0);
				poly.addPoint(310, 0);
				poly.addPoint(310, 440);
				poly.addPoint(0, 440);
				
				// Two paths of 500 points each. For path 0, i=0 gives (41, -30), and x then swings
				// between about 1 and 81 as i grows.
				pos = new Point[2][500];
				pos[0] = new Point[500];
				pos[1] = new Point[500];
				
				for (int i = 0; i < 500; i++) {
					pos[0][i] = new Point((int)(41 + 40 * Math.sin(i / 40.0)), -30 + (int)(i + 7 * Math.sin(i / 30.0)));
					pos[1][i] = new Point((int)(80 + 79 * Math.cos(i / 70.0)), -50 + (int)(i + 4 * Math.sin(i / 50.0)));
				}
				
				caption = new String[max];
				people = new String[max];
				location = new int[max];
				for (int i = 0; i < this.max; i++) {
					caption[i] = st.nextToken();
					people[i] = st2.nextToken();
					// Offsets grow by 120 per entry: entry 0 is at 500 and entry 3 is at 860.
					location[i] = 500 + 120 * i;
				}
				// Replaces the second name with the versionID setting; any lookup failure keeps
				// the tokenized text.
				try {
					people[1] = Settings.getSetting("versionID");	
				}
				catch (Exception e) {}
				f1 = new Font("helvetica", Font.BOLD, 10);
				f2 = new Font("helvetica", Font.PLAIN, 24);
				f3 = new Font("monospaced", Font.BOLD, 48);
				f4 = new Font("monospaced", Font.BOLD, 13);	
			}
			catch(Exception e) {
				System.err.println("NameScroller: " + e);	
			}	
		}
		
		/**
		 * Each pair takes about 3 s: an erase repaint, a 500 ms pause, a draw repaint, then 2500
		 * ms. After the whole list it waits 6 s and repeats. Any exception, interrupts included,
		 * ends the thread with a printed message.
		 */
		public void run() {
			// The size is captured once, here, and update uses it for the erase width and the
			// vertical centre.
			size = getSize();
			robot = getToolkit().getImage("robot.gif");
			if (robot == null) {
				System.out.println("Robot picture missing :(");	
			}
			try {
				while (aboutWindow.keepRunning) {
					for (int i = 0; i < max; i++) {
						current = i;
						erase = true;
						repaint();
						Thread.sleep(500);
						erase = false;
						repaint();
						Thread.sleep(2500);
						if (!aboutWindow.keepRunning) return;
					}
					Thread.sleep(6000);
				}
			}
			catch(Exception e) {
				System.err.println("run: " + e);	
			}
		}
		
		/**
		 * Does not call paint or clear the canvas, so old text goes away only in the erase pass.
		 * That pass fills from x=280 to the right edge with the frame background. Entry 0 is drawn
		 * as a large red monospaced title over a small blue line. Other entries show a small grey
		 * caption 24 px above a large white name at the vertical centre.
		 */
		public void update(Graphics g) {
			if (erase) {
				g.setColor(aboutWindow.bakgrund);
				g.fillRect(280, 0, size.width - 280, size.height);
				return;	
			}
			else {
				
				int i = current;
				
				if (robot != null) {
					g.drawImage(robot, 0, 10, null);
				}
				
				if (i == 0) {
					g.setFont(f3);	
					g.setColor(Color.red);
				}
				else {
					g.setFont(f1);	
					g.setColor(farbe1);
				}
				
				g.drawString(caption[i], 281, size.height / 2 - 24);
				
				if (i == 0) {
					g.setFont(f4);	
					g.setColor(farbe2);
				}
				else {
					g.setFont(f2);
					g.setColor(Color.white);
				}
				
				g.drawString(people[i], 280, size.height / 2);
			}
		}
		
	}
	
	
	public AWTAboutWindow() {
		
		keepRunning = true;
		
		frame   = new Frame("About - Java Battle.net Bot");
		
		bakgrund = Color.black;
		
		frame.setLayout(new GridLayout(1, 2));
		frame.setBackground(bakgrund);
		
		NameScroller ns;
		frame.add(ns = new NameScroller(this));
		// This 600x450 size is what pack uses to size the frame.
		ns.setSize(600, 450);
		
		Thread t = new Thread(ns);
		
		frame.setResizable(false);
		frame.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		Dimension size = frame.getSize();
		frame.setLocation((screenSize.width - size.width)/2,
						  (screenSize.height - size.height)/2);
		frame.setVisible(true);
		
		// Closing clears keepRunning before disposing, so the scroller returns at its next check.
		frame.addWindowListener(
			new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						keepRunning = false;
					frame.setVisible(false);
					frame.dispose();
					
				}
			}
		);
		
		try {
			// Started after the frame is visible, so the getSize call in run sees the laid-out
			// canvas.
			t.start();	
		}
		catch (Exception e) {
			System.err.println("bla: " + e.getMessage());	
		}
	}
	
	public static void main(String[] args) {
		new AWTAboutWindow();	
	}
				
	
}
