/**
 * How long ago a time in seconds since 1970 was, in words such as "3 hours, 12 minutes": the
 * largest unit, and the next one when it isn't zero.
 */
public class RelativeTime {
	static final String[] UNITS = {"day", "hour", "minute", "second"};
	static final long[] SECONDS = {86400, 3600, 60, 1};
	long time;
	
	public RelativeTime(long time) {
		this.time = time;
	}
	
	static String count(long n, int unit) {
		return n + " " + UNITS[unit] + (n == 1 ? "" : "s");
	}
	
	public String toString() {
		long ago = System.currentTimeMillis() / 1000 - time;
		int unit = 0;
		// Drops to the largest unit that fits, with seconds as the floor. A negative or zero gap
		// stays in seconds, e.g. "0 seconds".
		while (unit < SECONDS.length - 1 && ago < SECONDS[unit]) {
			unit++;
		}
		String text = count(ago / SECONDS[unit], unit);
		// With 11520 seconds: 11520 / 3600 = 3 hours, and the remainder 720 / 60 = 12 minutes.
		if (unit < SECONDS.length - 1 && ago % SECONDS[unit] / SECONDS[unit + 1] > 0) {
			text += ", " + count(ago % SECONDS[unit] / SECONDS[unit + 1], unit + 1);
		}
		return text;
	}
}
