/*
 * Shows a welcome frame with fixed instructions above and an animated scrolling banner below, and
 * can also be started on its own through main. CoolText paints the static text. CoolScroller runs
 * on its own thread, drawing each character into an off-screen image along a wave path and
 * repainting about every 10 ms. The frame's closing listener clears the shared volatile
 * keepRunning flag, which the scroller checks after every frame before it returns.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AWTWelcomeWindow {
	Frame frame;

	public static void main(String[] args) {
		new AWTWelcomeWindow();
	}

	static class CoolScroller extends Canvas implements Runnable {
		private final AWTWelcomeWindow welcomeWindow;
		String[] text;
		int x;
		double foo;
		double bar;
		boolean erase;
		Font f;
		int xpos, ypos;
		Image img;
		Graphics gr;
		Color[] col;
		int len;
		Dimension size;

		public CoolScroller(AWTWelcomeWindow welcomeWindow) {
			this.welcomeWindow = welcomeWindow;

			this.setSize(445,70);

			f = new Font("monospaced",Font.BOLD,20);

			// Colour i has red i, green 2*(75-|37-i|) and blue 255-2i; e.g. index 0 is (0,76,255)
			// and index 37 is (37,150,181), and every part stays within 0..255.
			col = new Color[75];
			for(int i = 0; i < col.length; i++) {
				int blue = 255 - i * 2;
				int green = 75 - Math.abs(37 - i);
				green = 2 * green;
				col[i] = new Color(i,green,blue);
			}
		}

		/**
		 * Tells AWT that the canvas buffers its own drawing; the image built in painta is what
		 * gets shown.
		 */
		public boolean isDoubleBuffered() { return true; }

		/**
		 * Redraws the whole banner into img on the scroller thread: it clears the background, then
		 * places each character at its offset from x plus a sine and cosine wobble.
		 */
		protected void painta() {
			gr = img.getGraphics();
			gr.setFont(f);

			gr.setColor(Color.lightGray);
			gr.fillRect(0,0,445,70);

			for(int i = 0; i < len; i++) {
				xpos = x + i*18 + (int)(60 * Math.sin((x + i*5) / 150.) * (Math.cos(i + x/100.)));
				// Characters placed at 800 or more, or at -10 or less, are not drawn.
				if(xpos >= 800 || xpos <= -10) continue;
				// The product of cosine and sine lies in -1..1, so ypos stays within 9..69 and is
				// a valid index into the 75 colours.
				ypos = 39 + (int)(30 * Math.cos((x + i*5) / 80.) * Math.sin((x + i*30) / 50.));
				if(ypos < 0 && ypos >= 75) continue;
				gr.setColor(col[ypos]);
				gr.drawString(text[i],xpos,ypos);
		   }
			gr.dispose();
		}

		public void run() {
			String version;
			// Falls back to a banner without a version when the setting is missing, and to test
			// text when a NullPointerException is raised while reading it.
			try {
				version = "Java Battle.net Bot " + Settings.getSetting("versionID") + ".....";
			} catch(NoSuchSettingException e) {
				version = "Java Battle.net Bot.....";
			} catch(NullPointerException e) {
				version = "Testing testing.....";
			}

			String[] txt = {
				version,
				"hope you like the new bot.....",
				"big thanks to all who have contributed.....",
				"extra big thanks to the beta testers.....",
				"just wanted the world to know I too can make a scroller in Java.....",
				"                            "
			};

			try {
				// createImage needs the canvas to be displayable, which is why the thread is
				// started only after the frame is packed and shown.
				img = createImage(445,70);
				if(img == null) throw new NullPointerException();
			} catch(Exception ex) {
				System.err.println("Couldn't create Image: " + ex);
			}

			String scrolltext = new String();
			for(int k = 0; k < txt.length; k++) {
				// Fourteen spaces before each phrase keep the phrases apart on the banner.
				scrolltext = scrolltext.concat("              " + txt[k]);
			}
			len = scrolltext.length();

			// Splitting the text into one-character strings lets each character be drawn at its
			// own position.
			text = new String[len];
			for (int k = 0; k < len; k++) {
				text[k] = scrolltext.substring(k,k+1);
			}

			size = getSize();

			try {
				while (welcomeWindow.keepRunning) {
					foo = 0;
					bar = 0;
					// x counts down from 550 by one per frame until it passes 17 pixels per
					// character plus 50 below zero, and then the whole pass starts again while
					// keepRunning holds.
					int limit = -text.length*17-50;
					for(x = 550; x > limit; x--) {
						long time = System.currentTimeMillis();
						painta();
						repaint();
						long elapsedTime = System.currentTimeMillis() - time;
						// Pads each frame to about 10 ms; e.g. a 4 ms paint then sleeps 6 ms, and
						// a slower frame still sleeps 1 ms.
						if(elapsedTime < 10) {
							Thread.sleep(10 - elapsedTime);
						}
						else { Thread.sleep(1); }
						// Checked after every frame, so the thread ends within one frame of the
						// window closing.
						if(!welcomeWindow.keepRunning) return;
					}
				}
			} catch(Exception e) {
				System.err.println("Exception in AWTWelcomeWindow.CoolScroller.run: " + e + " - " + e.getMessage());
			}
		}

		/**
		 * Overriding update skips the default background clear and draws the finished image
		 * straight onto the canvas.
		 */
		public void update( Graphics g ) {
			img.flush();
			g.drawImage(img,0,0,this);
		}
	}

	static class CoolText extends Canvas {
		private final AWTWelcomeWindow welcomeWindow;

		CoolText(AWTWelcomeWindow welcomeWindow) {
			this.welcomeWindow = welcomeWindow;

			this.setSize(445,240);
		}

		public void paint(Graphics g) {
			g.setFont(new Font("sans-serif",Font.BOLD,24));
			g.setColor(new Color(96,96,160));
			g.drawString("Welcome!",8,30);
			g.setFont(new Font("monospaced",Font.PLAIN,12));
			g.setColor(Color.black);
			g.drawString("Looks like you got your bot running, that's good! :-)",10,50);
			g.drawString("A good thing to do now would be to add a new",10,80);
			g.drawString("user, yourself probably, as one of the bot's operators.",10,100);
			g.drawString("This will give you access to the battle.net-side",10,120);
			g.drawString("administrative services. Do this by clicking",10,140);
			g.drawString("'New User...' in the Users menu, enter your battle.net",10,160);
			g.drawString("username (CaSe sEnSiTiVe), and select 'operator' as group.",10,180);
			g.drawString("Thank you for using the Java Battle.net Bot!",10,210);
		}
	}

	/**
	 * Written by the event thread when the window closes and read by the scroller thread; volatile
	 * makes that write visible to the reader.
	 */
	volatile boolean keepRunning;

	public AWTWelcomeWindow() {
		keepRunning = true;
		frame = new Frame("Java Battle.net Bot");
		frame.setLayout(new BorderLayout());
		frame.setBackground(Color.lightGray);
		frame.setSize(445,310);

		CoolScroller c = new CoolScroller(this);
		Thread scrollerThread = new Thread(c);
		frame.add(new CoolText(this),BorderLayout.CENTER);
		frame.add(c,BorderLayout.SOUTH);

		frame.setResizable(false);

		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				keepRunning = false;
				e.getWindow().setVisible(false);
				e.getWindow().dispose();
			}
		});

		Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension window = frame.getSize();
		frame.setLocation((scrn.width - window.width) / 2, (scrn.height - window.height) / 2);

		frame.setVisible(true);

		scrollerThread.start();
	}
}
